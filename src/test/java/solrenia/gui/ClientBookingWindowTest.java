package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solrenia.gui.WindowTestSupport.client;
import static solrenia.gui.WindowTestSupport.close;
import static solrenia.gui.WindowTestSupport.field;
import static solrenia.gui.WindowTestSupport.saveCycle;
import static solrenia.gui.WindowTestSupport.presentation;
import static solrenia.gui.WindowTestSupport.stored;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;

class ClientBookingWindowTest {

	@BeforeAll
	static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	/** An insert or update the database refuses is reported and keeps the input for another try. */
	@Test
	void refusedSaveIsReportedAndKeepsTheInput() throws Exception {
		ClientBookingWindow window = new ClientBookingWindow(MainWindow.getInstance().getShell(), null,
				(AssociationTabControl) null);
		ForeignKeyConstraintSelector presentation = field(window, "presentationSelector");
		((ForeignKeyConstraintSelector) field(window, "clientSelector")).setSelectedId(client("CBWT").getId());
		presentation.setSelectedId(presentation().getId());
		int other = presentation().getId();
		int id = saveCycle(window, "booking", () -> presentation.setSelectedId(other));
		assertEquals("" + other, stored("SELECT presentationid FROM clientbooking WHERE booking_fk=" + id));
		close(window);
	}
}

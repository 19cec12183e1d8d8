package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static solrenia.gui.WindowTestSupport.DATABASE_ERROR;
import static solrenia.gui.WindowTestSupport.answering;
import static solrenia.gui.WindowTestSupport.call;
import static solrenia.gui.WindowTestSupport.client;
import static solrenia.gui.WindowTestSupport.close;
import static solrenia.gui.WindowTestSupport.company;
import static solrenia.gui.WindowTestSupport.field;
import static solrenia.gui.WindowTestSupport.saveCycle;
import static solrenia.gui.WindowTestSupport.presentation;
import static solrenia.gui.WindowTestSupport.refusedSave;
import static solrenia.gui.WindowTestSupport.stored;
import static solrenia.gui.WindowTestSupport.without;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.ClientBooking;

class ClientWindowTest {

	@BeforeAll
	static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	/** An insert, update or booking delete the database refuses is reported and keeps the input. */
	@Test
	void refusedSaveIsReportedAndKeepsTheInput() throws Exception {
		ClientWindow window = new ClientWindow(MainWindow.getInstance().getShell(), null, (AssociationTabControl) null);
		((Combo) field(window, "salutationCombo")).setText("Mr");
		((Text) field(window, "nameText")).setText("ClientWindowTest");
		int id = saveCycle(window, "person", () -> ((Text) field(window, "nameText")).setText("ClientWindowTest changed"));
		assertEquals("ClientWindowTest changed", stored("SELECT name FROM person WHERE number_pk=" + id));

		// a booking disconnected in the tab is deleted on save
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int booking = new ClientBooking(0, null, null, null, null, null, presentation().getId(), id, 0, 0, now, now)
				.insertIntoDB();
		AssociationTabControl bookings = field(window, "bookingsControl");
		bookings.setInput(id);
		((TableViewer) field(bookings, "mainTableViewer")).setSelection(new StructuredSelection(bookings.getObjects().get(0)));
		call(bookings, "onDisconnect");
		refusedSave(window, "booking");
		assertEquals(true, call(window, "onSave"));
		assertNull(stored("SELECT id_pk FROM booking WHERE id_pk=" + booking));
		close(window);
	}

	/**
	 * An employer that cannot be read stays linked and is reported; in a second window of the same
	 * client the employer field is read-only like the rest.
	 */
	@Test
	void employerField() throws Exception {
		Client client = client("ClientWindowTest employed");
		int employer = company("CWT emp").getId();
		client.setEmployerId(employer);
		client.updateDB();
		ClientWindow[] first = new ClientWindow[1];
		assertEquals(List.of(DATABASE_ERROR), without("company", () -> answering(0, () -> first[0] =
				new ClientWindow(MainWindow.getInstance().getShell(), client, (AssociationTabControl) null))));
		ForeignKeyConstraintSelector selector = field(first[0], "employerSelector");
		assertEquals(employer, selector.getSelectedId());
		ClientWindow second = new ClientWindow(MainWindow.getInstance().getShell(), client, (AssociationTabControl) null);
		assertEquals(false, field(field(second, "employerSelector"), "controlEnabled"));
		close(second);
		close(first[0]);
	}
}

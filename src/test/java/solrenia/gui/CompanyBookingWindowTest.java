package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solrenia.gui.WindowTestSupport.close;
import static solrenia.gui.WindowTestSupport.company;
import static solrenia.gui.WindowTestSupport.field;
import static solrenia.gui.WindowTestSupport.saveCycle;
import static solrenia.gui.WindowTestSupport.stored;

import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.sql.tables.CompanyInternalPresentation;
import solrenia.sql.tables.SeminarType;

class CompanyBookingWindowTest {

	@BeforeAll
	static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	/** An insert or update the database refuses is reported and keeps the input for another try. */
	@Test
	void refusedSaveIsReportedAndKeepsTheInput() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int type = new SeminarType(0, "CBWT", "", "", "", "", "", null, "", "", "", null, null, null, now, now).insertIntoDB();
		int presentation = new CompanyInternalPresentation(0, type, null, null, null, null, null, null, null, "", "", "",
				"", "", "", false, null, null, now, now).insertIntoDB();
		CompanyBookingWindow window = new CompanyBookingWindow(MainWindow.getInstance().getShell(), null,
				(AssociationTabControl) null);
		ForeignKeyConstraintSelector company = field(window, "companySelector");
		company.setSelectedId(company("CBWT one").getId());
		((ForeignKeyConstraintSelector) field(window, "presentationSelector")).setSelectedId(presentation);
		int other = company("CBWT two").getId();
		int id = saveCycle(window, "booking", () -> company.setSelectedId(other));
		assertEquals("" + other, stored("SELECT companyid FROM companybooking WHERE booking_fk=" + id));
		close(window);
	}
}

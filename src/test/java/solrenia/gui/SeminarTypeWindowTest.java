package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solrenia.gui.WindowTestSupport.DATABASE_ERROR;
import static solrenia.gui.WindowTestSupport.answering;
import static solrenia.gui.WindowTestSupport.call;
import static solrenia.gui.WindowTestSupport.close;
import static solrenia.gui.WindowTestSupport.field;
import static solrenia.gui.WindowTestSupport.saveCycle;
import static solrenia.gui.WindowTestSupport.presentation;
import static solrenia.gui.WindowTestSupport.refusedSave;
import static solrenia.gui.WindowTestSupport.stored;
import static solrenia.gui.WindowTestSupport.without;

import java.util.List;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.util.AssociationTabControl;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.tables.SimpleIDKey;

class SeminarTypeWindowTest {

	@BeforeAll
	static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	/** An insert, update or tab commit the database refuses is reported and keeps the input. */
	@Test
	void refusedSaveIsReportedAndKeepsTheInput() throws Exception {
		SeminarTypeWindow window = new SeminarTypeWindow(MainWindow.getInstance().getShell(), null,
				(AssociationTabControl) null);
		((Text) field(window, "shortTitleText")).setText("STWT");
		int id = saveCycle(window, "seminartype", () -> ((Text) field(window, "shortTitleText")).setText("STWT two"));
		assertEquals("STWT two", stored("SELECT shorttitle FROM seminartype WHERE id_pk=" + id));
		SeminarType saved = field(window, "input");

		SimpleIDKey presentation = presentation();
		((AssociationTabControl) field(window, "presentationControl")).addSelectedIds(new SimpleIDKey[] { presentation }, true);
		refusedSave(window, "presentation");
		assertEquals(true, call(window, "onSave"));
		close(window);

		// tabs that cannot be loaded are reported
		SeminarTypeWindow[] reopened = new SeminarTypeWindow[1];
		assertEquals(List.of(DATABASE_ERROR), without("conduct", () -> answering(0, () -> reopened[0] =
				new SeminarTypeWindow(MainWindow.getInstance().getShell(), saved, (AssociationTabControl) null))));
		close(reopened[0]);
	}
}

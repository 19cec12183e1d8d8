package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static solrenia.gui.WindowTestSupport.call;
import static solrenia.gui.WindowTestSupport.field;
import static solrenia.gui.WindowTestSupport.saveCycle;
import static solrenia.gui.WindowTestSupport.presentation;
import static solrenia.gui.WindowTestSupport.refusedSave;
import static solrenia.gui.WindowTestSupport.stored;
import static solrenia.gui.WindowTestSupport.without;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.util.AssociationTabControl;
import solrenia.sql.tables.SimpleIDKey;

class LecturerWindowTest {

	@BeforeAll
	static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	/** An insert or update the database refuses is reported and keeps the input for another try. */
	@Test
	void refusedSaveIsReportedAndKeepsTheInput() throws Exception {
		LecturerWindow window = new LecturerWindow(MainWindow.getInstance().getShell(), null, null);
		((Combo) field(window, "salutationCombo")).setText("Ms");
		((Text) field(window, "nameText")).setText("LecturerWindowTest");
		int id = saveCycle(window, "person", () -> ((Text) field(window, "nameText")).setText("LecturerWindowTest changed"));
		assertEquals("LecturerWindowTest changed", stored("SELECT name FROM person WHERE number_pk=" + id));

		// a chosen presentation is linked at once and again on save; a refused link is reported
		AssociationTabControl supervised = field(window, "supervisorControl");
		SimpleIDKey first = presentation(), second = presentation();
		supervised.addSelectedIds(new SimpleIDKey[] { first }, false);
		assertEquals(true, call(window, "onSave"));
		without("supervisor", () -> {
			supervised.addSelectedIds(new SimpleIDKey[] { second }, false);
			return null;
		});
		refusedSave(window, "supervisor");
		assertEquals(true, call(window, "onSave"));
		assertNotNull(stored("SELECT lecturerid FROM supervisor WHERE lecturerid=" + id + " AND presentationid=" + first.getId()));
		assertNotNull(stored("SELECT lecturerid FROM supervisor WHERE lecturerid=" + id + " AND presentationid=" + second.getId()));
		((Shell) field(window, "shell")).close();
	}
}

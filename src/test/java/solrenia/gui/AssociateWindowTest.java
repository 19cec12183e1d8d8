package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solrenia.gui.WindowTestSupport.close;
import static solrenia.gui.WindowTestSupport.field;
import static solrenia.gui.WindowTestSupport.saveCycle;
import static solrenia.gui.WindowTestSupport.stored;

import java.sql.Timestamp;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.sql.tables.Associate;

class AssociateWindowTest {

	@BeforeAll
	static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	/** An insert or update the database refuses is reported and keeps the input for another try. */
	@Test
	void refusedSaveIsReportedAndKeepsTheInput() throws Exception {
		AssociateWindow window = new AssociateWindow(MainWindow.getInstance().getShell(), null);
		((Combo) field(window, "salutationCombo")).setText("Ms");
		((Text) field(window, "nameText")).setText("AssociateWindowTest");
		((Button[]) field(window, "entitlementButtons"))[1].setSelection(true);
		int id = saveCycle(window, "person", () -> ((Text) field(window, "nameText")).setText("AssociateWindowTest changed"));
		assertEquals("AssociateWindowTest changed", stored("SELECT name FROM person WHERE number_pk=" + id));
		close(window);
	}

	/** An associate stored without entitlement opens with none chosen. */
	@Test
	void associateWithoutEntitlementOpens() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Associate associate = new Associate(0, "Mr", "", "", "AssociateWindowTest none", "", "", "", "", "", "", "",
				"", "", null, null, 0, "", "", "", "", now, now);
		associate.insertIntoDB();
		AssociateWindow window = new AssociateWindow(MainWindow.getInstance().getShell(), associate);
		assertTrue(((Shell) field(window, "shell")).getText().startsWith(associate.getId() + ", Mr, AssociateWindowTest none, "));
		close(window);
	}
}

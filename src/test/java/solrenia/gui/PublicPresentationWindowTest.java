package solrenia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solrenia.gui.WindowTestSupport.DATABASE_ERROR;
import static solrenia.gui.WindowTestSupport.answering;
import static solrenia.gui.WindowTestSupport.close;
import static solrenia.gui.WindowTestSupport.field;
import static solrenia.gui.WindowTestSupport.saveCycle;
import static solrenia.gui.WindowTestSupport.presentation;
import static solrenia.gui.WindowTestSupport.stored;
import static solrenia.gui.WindowTestSupport.without;

import java.util.List;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.sql.tables.PublicPresentation;

class PublicPresentationWindowTest {

	@BeforeAll
	static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	/** An insert or update the database refuses is reported and keeps the input for another try. */
	@Test
	void refusedSaveIsReportedAndKeepsTheInput() throws Exception {
		PublicPresentationWindow window = new PublicPresentationWindow(MainWindow.getInstance().getShell(), null,
				(AssociationTabControl) null);
		((ForeignKeyConstraintSelector) field(window, "semTypeSelector")).setSelectedId(presentation().getSeminarTypeId());
		((Text) field(window, "locationText")).setText("PPWT");
		int id = saveCycle(window, "presentation", () -> ((Text) field(window, "locationText")).setText("PPWT changed"));
		assertEquals("PPWT changed", stored("SELECT location FROM presentation WHERE id_pk=" + id));
		close(window);
	}

	/** Tabs that cannot be loaded are reported. */
	@Test
	void unreadableTabsAreReported() throws Exception {
		PublicPresentation presentation = presentation();
		PublicPresentationWindow[] window = new PublicPresentationWindow[1];
		assertEquals(List.of(DATABASE_ERROR), without("supervisor", () -> answering(0, () -> window[0] =
				new PublicPresentationWindow(MainWindow.getInstance().getShell(), presentation, (AssociationTabControl) null))));
		close(window[0]);
	}
}

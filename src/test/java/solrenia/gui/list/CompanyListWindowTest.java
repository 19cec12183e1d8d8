/*
 * Checks the company list window in both of its uses. Two inserted companies must appear in the
 * shared main list. A popup opened for a company foreign-key field must close when its choose
 * button fires and leave the chosen company's id in the field. Both companies are deleted
 * afterwards.
 */
package solrenia.gui.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solrenia.gui.list.ListWindowTestSupport.row;

import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.MainWindow;
import solrenia.gui.WindowTestSupport;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.sql.tables.Company;

public class CompanyListWindowTest {

	@BeforeAll
	public static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	@Test
	public void mainListShowsCompaniesAndPopupHandsTheChosenOneToTheField() throws Exception {
		Company first = WindowTestSupport.company("CLWTest");
		Company second = WindowTestSupport.company("CLWTest");
		CompanyListWindow.openList();
		ListWindow list = CompanyListWindow.instance;
		assertTrue(list.shell.isVisible());
		// row throws an AssertionError when a record is not listed, so these two calls alone
		// assert that both companies are shown.
		row(list, first);
		row(list, second);

		Shell editShell = new Shell(MainWindow.getInstance().getShell());
		ForeignKeyConstraintSelector field = new ForeignKeyConstraintSelector(editShell, ForeignKeyConstraintSelector.FK_COMPANY);
		CompanyListWindow popup = new CompanyListWindow(field);
		popup.mainTableViewer.setSelection(new StructuredSelection(popup.mainTable.getItem(row(popup, second)).getData()));
		popup.chooseButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(popup.shell.isDisposed());
		assertEquals(second.getId(), field.getSelectedId());

		Company.removeFromDB(Arrays.asList(first, second));
	}


}

/*
 * Drives the client list window in both of its uses. Two clients are inserted, and the shared main
 * list must show them without being reopened. Clicking the number header sorts the list ascending,
 * then descending. When the filter holds the first client's number, the list must narrow to that
 * one row. A popup opened for a client foreign-key field must close on choose and pass the chosen
 * client's id to that field; both clients are deleted at the end.
 */
package solrenia.gui.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solrenia.gui.list.ListWindowTestSupport.row;
import static solrenia.gui.list.ListWindowTestSupport.firstText;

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
import solrenia.sql.tables.Client;

public class ClientListWindowTest {

	@BeforeAll
	public static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	@Test
	public void mainListSortsAndFiltersAndPopupHandsTheChosenClientToTheField() throws Exception {
		// Both clients get the same name, so only their ids tell them apart in the list.
		Client first = WindowTestSupport.client("ClientListTest");
		Client second = WindowTestSupport.client("ClientListTest");
		ClientListWindow.openList();
		ListWindow list = ClientListWindow.instance;
		assertTrue(list.shell.isVisible());

		// the inserts refreshed the list through its update listener; the number header sorts
		// ascending, a second click descending
		list.mainTable.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertTrue(row(list, first) < row(list, second));
		list.mainTable.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertTrue(row(list, first) > row(list, second));

		// The first client's id goes into the first filter line; with the filter item checked,
		// update must leave exactly that client.
		firstText(list.filter).setText("" + first.getId());
		list.filterItem.setSelection(true);
		list.update();
		assertEquals(1, list.mainTable.getItemCount());
		assertEquals(first.getId(), ((Client) list.mainTable.getItem(0).getData()).getId());

		Shell editShell = new Shell(MainWindow.getInstance().getShell());
		ForeignKeyConstraintSelector field = new ForeignKeyConstraintSelector(editShell, ForeignKeyConstraintSelector.FK_CLIENT);
		ClientListWindow popup = new ClientListWindow(field);
		// The popup is selected through its viewer, using the data object of the row that lists
		// the second client.
		popup.mainTableViewer.setSelection(new StructuredSelection(popup.mainTable.getItem(row(popup, second)).getData()));
		popup.chooseButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(popup.shell.isDisposed());
		assertEquals(second.getId(), field.getSelectedId());

		// Both test clients are deleted together so later runs don't find leftover ClientListTest
		// rows.
		Client.removeFromDB(Arrays.asList(first, second));
	}



}

/*
 * Exercises the presentation list windows against the database. The first test builds two seminar
 * types, plus a public and a company-internal presentation of the first type. A popup opened from
 * the second type's presentation tab must list both kinds. Choosing the internal one must add it
 * to the tab and move it to the second type in the database. The second test sorts the
 * company-internal list by maximum entrants with no dialog, then expects a refused delete in the
 * public list to report a database error and keep the row.
 */
package solrenia.gui.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solrenia.gui.WindowTestSupport.DATABASE_ERROR;
import static solrenia.gui.WindowTestSupport.answering;
import static solrenia.gui.WindowTestSupport.without;
import static solrenia.gui.list.ListWindowTestSupport.row;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solrenia.gui.MainWindow;
import solrenia.gui.WindowTestSupport;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.CompanyInternalPresentation;
import solrenia.sql.tables.Presentation;
import solrenia.sql.tables.PublicPresentation;
import solrenia.sql.tables.SeminarType;

public class PresentationListWindowTest {

	@BeforeAll
	public static void start() throws Exception {
		WindowTestSupport.startProgram();
	}

	@Test
	public void popupListsAllPresentationsAndHandsTheChosenOneToTheSeminarTypeTab() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// insertIntoDB returns the new id; typeA owns both presentations, and typeB is the type
		// the choice is expected to move one of them to.
		int typeA = new SeminarType(0, "PLWA", "", "", "", "", "", null, "", "", "", null, null, null, now, now).insertIntoDB();
		int typeB = new SeminarType(0, "PLWB", "", "", "", "", "", null, "", "", "", null, null, null, now, now).insertIntoDB();
		int pub = new PublicPresentation(0, typeA, null, null, null, null, null, null, null, "", "", "", "", "", "", false, "", null,
				now, now).insertIntoDB();
		int internal = new CompanyInternalPresentation(0, typeA, null, null, null, null, null, null, null, "", "", "", "", "", "",
				false, null, null, now, now).insertIntoDB();

		Shell editShell = new Shell(MainWindow.getInstance().getShell());
		AssociationTabControl tab = new AssociationTabControl(editShell, AssociationTabControl.TYPE_PRESENTATION_SEMTYPE, editShell);
		tab.setInput(typeB);
		PresentationListWindow popup = new PresentationListWindow(tab);

		Presentation chosen = null;
		boolean pubListed = false;
		// pubListed shows the popup offers public presentations as well; the internal one is kept
		// as the one to choose.
		for (TableItem item : popup.mainTable.getItems()) {
			Presentation p = (Presentation) item.getData();
			pubListed |= p.getId() == pub;
			if (p.getId() == internal)
				chosen = p;
		}
		assertTrue(pubListed && chosen != null);

		popup.mainTableViewer.setSelection(new StructuredSelection(chosen));
		popup.chooseButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(popup.shell.isDisposed());
		assertTrue(tab.getObjects().contains(chosen));
		// Reloaded from the database, the internal presentation now points at typeB, so choosing
		// writes the new seminar type, not just the tab.
		assertEquals(typeB, Presentation.getPresentation(internal).getSeminarTypeId());
	}

	/** The company-internal list sorts by its maximum entrants; a delete the database refuses is reported. */
	@Test
	public void internalListSortsByMaxEntrantsAndPublicListReportsRefusedDelete() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		PublicPresentation pub = WindowTestSupport.presentation();
		CompanyInternalPresentation internal = new CompanyInternalPresentation(0, pub.getSeminarTypeId(), null, null,
				null, null, null, null, null, "", "", "", "", "", "", false, null, 3, now, now);
		internal.insertIntoDB();
		ListWindow internalList = CompanyInternalPresentationListWindow.instance;
		int maxEntrants = 0;
		// The maximum-entrants column is found by its public label in getColumnsWithSemtype rather
		// than by a fixed index; if no label matches, Vector.get throws once the index passes the
		// end.
		while (!CompanyInternalPresentation.getColumnsWithSemtype().get(maxEntrants).getPublicColumnName()
				.equals(Messages.getString("MAP.CompanyInternalPresentation.MaxEntrants")))
			maxEntrants++;
		// maxEntrants changes in the loop, so the lambda below needs this effectively final copy.
		int column = maxEntrants;
		// An empty list from answering means the header click raised nothing to answer.
		assertEquals(List.of(), answering(0,
				() -> internalList.mainTable.getColumn(column).notifyListeners(SWT.Selection, new Event())));
		row(internalList, internal);

		ListWindow publicList = PublicPresentationListWindow.instance;
		// update loads the newly inserted public presentation before its row is looked up.
		publicList.update();
		publicList.mainTableViewer.setSelection(new StructuredSelection(publicList.mainTable.getItem(row(publicList, pub)).getData()));
		// The delete must bring up the delete dialog and then the database error, in that order,
		// each answered with 0.
		assertEquals(List.of(Messages.getString("GUIText.DeleteItemMessageDialogTitle"), DATABASE_ERROR),
				without("presentation", () -> answering(0, () -> publicList.deleteItem.notifyListeners(SWT.Selection, new Event()))));
		// After the refused delete the presentation must still be listed.
		row(publicList, pub);
	}
}

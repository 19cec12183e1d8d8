/*
 * Shows associates loaded from the database in the table of the shared ListWindow base, one window
 * per program run. Double-click and the edit and new buttons each open an AssociateWindow under
 * the main shell. createWindow fills the static instance and openList shows it, so MainWindow must
 * be constructed first. Loading applies the base class's filter toggle and sort string. Deleting
 * asks for confirmation, refuses if any selected associate is locked, then removes the rows and
 * refreshes the table.
 */
package solrenia.gui.list;

import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

import solrenia.gui.AssociateWindow;
import solrenia.gui.MainWindow;
import solrenia.gui.provider.AssociateTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.Associate;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;

/**
 * List window for associates. It has only the main mode: the window built by createWindow, which
 * is only hidden on close. No field or tab chooses associates, so there is no popup mode.
 */
public class AssociateListWindow extends ListWindow {

	/**
	 * Null until createWindow runs; openList and the delete handler both dereference it.
	 */
	public static ListWindow instance=null;

	private AssociateListWindow() {
		// The parent comes from MainWindow.getInstance(), so constructing this before MainWindow
		// fails with a null reference.
		super(MainWindow.getInstance().getShell(), Associate.getColumns());
		mainTableViewer.setLabelProvider(new AssociateTableProvider());
		shell.setText(Messages.getString("GUIText.AssociateListWindowTitleText"));
		// The main window is not opened here; openList shows it.
		update();
	}

	@Override
	protected void createSpecializedMainTableListener() {
		//In der Tabelle werden Veränderungen der Associate-Tabelle nachvollzogen.
		this.addUpdateListener(DBTableChangedListener.TYPE_ASSOCIATE);
		// Opens an edit window for the first selected row. On an empty selection getFirstElement
		// yields null, which is the same argument the new button passes.
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Associate selectedItem = (Associate) selection.getFirstElement();
				new AssociateWindow(MainWindow.getInstance().getShell(), selectedItem);
			}
		});
	}
	
	// Associates have no popup mode, so the popup hooks do nothing.
	@Override
	protected void createSpecializedMainTableListener(AssociationTabControl caller) {
	}
	
	@Override
	protected void createSpecializedMainTableListener(ForeignKeyConstraintSelector caller) {
	}

	@Override
	protected void createChooseButtonListener(AssociationTabControl caller) {
	}
	
	@Override
	protected void createChooseButtonListener(ForeignKeyConstraintSelector caller) {
	}

	@Override
	protected void createSpecializedToolBarListeners() {
		//Listener für jeden Button
		editItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// With several rows selected, only the first one is handed to the edit window.
				IStructuredSelection selection = (IStructuredSelection) mainTableViewer.getSelection();
				Associate selectedElement = (Associate) selection.getFirstElement();
				new AssociateWindow(MainWindow.getInstance().getShell(), selectedElement);
			}
			
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		deleteItem.addSelectionListener(new SelectionListener() {
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection();
				// The row count picks the wording: one row gets the singular question, and three
				// rows get the plural Items text.
				DistinctVector<Associate> selectedElements = new DistinctVector<Associate>(selection.toList());
				String question = selectedElements.size() > 1 ? Messages.getString("GUIText.DeleteAssociateItemsMessageDialogText")
													   		 : Messages.getString("GUIText.DeleteAssociateItemMessageDialogText");
				
				MessageDialog dlg;
				dlg = new MessageDialog(MainWindow.getInstance().getShell(), 
										Messages.getString("GUIText.DeleteItemMessageDialogTitle"), 
										null, 
										question, 
										MessageDialog.QUESTION, 
										new String[] { Messages.getString("GUIText.DeleteItemMessageDialogYesButtonText"), Messages.getString("GUIText.DeleteItemMessageDialogNoButtonText") },
										0);

				// Button 0 is the yes button; anything else cancels the delete.
				if(dlg.open() != 0) return;
				
				try {
					// One locked associate aborts the whole delete, so none are removed.
					for(Associate a : selectedElements) {
						int id = a.getId();
						// lockedIds is a static collection on Associate; boxing the id makes
						// contains compare it by value.
						if(Associate.lockedIds.contains(new Integer(id))) {
							MessageDialog.openInformation(shell, 
									Messages.getString("GUIText.DeleteErrorDialogTitle"),
									Messages.getString("GUIText.DeleteErrorDialogText"));
							return;
						}
					}
					// Associates are persons, so Person.removeFromDB deletes them.
					Associate.removeFromDB(selectedElements);
					// Refreshes the stored window, which is the one holding this toolbar, so the
					// deleted rows leave the table straight away.
					instance.update();
				} catch(SQLException e) {
					e.printStackTrace();
					MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
							Messages.getString("GUIText.DatabaseErrorDeleteText"));
				}
			}
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		newItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				new AssociateWindow(MainWindow.getInstance().getShell(), null);
			}
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
	}

	/**
	 * Öffnet das instance-Fenster.
	 */
	public static void openList() { 
		// Throws a NullPointerException if createWindow has not run. On an already visible shell,
		// SWT's open brings it to the front and gives it focus.
		instance.shell.open();
	}

	@Override
	protected Object getTableInputFromDB() {
		Vector<DBConstraint> constraints=null;
		// If the filter toggle is on but its constraints cannot be built, the toggle is switched
		// off and the list loads unfiltered with null constraints.
		if(filterItem.getSelection()) {
			try {
				constraints = filter.getConstraints();
			} catch (Exception e) { filterItem.setSelection(false); }
		}
		
		try {
			// constraints stays null whenever the filter is off; sortString is inherited from
			// ListWindow.
			return Associate.getVectorFromDB(constraints, sortString);
		} catch(SQLException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			// After the error message the table gets an empty list, so a failed load shows no
			// rows.
			return new DistinctVector<Associate>();
		}
	}
	
	/**
	 * The parent is ignored; the window always parents to the main window shell.
	 */
	public static void createWindow(Shell parent) {
		// Calling this again replaces the stored window; the earlier window is not disposed here.
		instance = new AssociateListWindow();
	}
}

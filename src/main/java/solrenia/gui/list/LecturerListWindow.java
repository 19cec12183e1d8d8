/*
 * Lists lecturers from the database in a table window, either as the single main list or as a
 * modal popup that hands a chosen lecturer back to an AssociationTabControl or a
 * ForeignKeyConstraintSelector. The ListWindow constructors call the hooks here: the table
 * listeners first, then the toolbar listeners in main mode or the choose button listener in popup
 * mode. Each mode registers a reload on lecturer table changes, and every load goes through
 * getTableInputFromDB, which applies the current filter and sort. The main window is built by
 * createWindow, kept in instance and shown by openList.
 */
package solrenia.gui.list;

import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

import solrenia.gui.LecturerWindow;
import solrenia.gui.MainWindow;
import solrenia.gui.provider.LecturerTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.Lecturer;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

public class LecturerListWindow extends ListWindow {

	/**
	 * The main, non-popup list; null until createWindow runs, and read by openList and by the
	 * delete handler.
	 */
	public static ListWindow instance=null;

	/**
	 * Main-mode constructor: it builds and fills the table but does not open the shell, which
	 * openList shows later.
	 */
	public LecturerListWindow() {
		super(MainWindow.getInstance().getShell(), Lecturer.getColumns());
		mainTableViewer.setLabelProvider(new LecturerTableProvider());
		shell.setText(Messages.getString("GUIText.LecturerListWindowTitleText"));
		update();
	}
	
	/**
	 * POPUP-Konstruktor
	 * @param caller Referenz auf den Aufrufer (AssociationTabControl)
	 */
	public LecturerListWindow(AssociationTabControl caller) {
		super(caller.getShell(), Lecturer.getColumns(), caller);
		mainTableViewer.setLabelProvider(new LecturerTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpLecturerListWindowTitleText"));
		update();
		// Popups open at once, unlike the main window; closing one disposes it and unregisters its
		// reload listener in ListWindow.
		shell.open();
	}
	
	/**
	 * POPUP-Konstruktor
	 * @param caller Referenz auf den Aufrufer (ForeignKeyConstraintSelector)
	 */
	public LecturerListWindow(ForeignKeyConstraintSelector caller) {
		super(caller.getShell(), Lecturer.getColumns(), caller);
		mainTableViewer.setLabelProvider(new LecturerTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpLecturerListWindowTitleText"));
		update();
		shell.open();
	}


	@Override
	protected void createSpecializedMainTableListener() {
		//In der Tabelle werden Veränderungen der Lecturer-Tabelle nachvollzogen.
		this.addUpdateListener(DBTableChangedListener.TYPE_LECTURER);
		// In main mode a double-click opens the lecturer in a LecturerWindow instead of returning
		// it to a caller.
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Lecturer selectedItem = (Lecturer) selection.getFirstElement();
				new LecturerWindow(MainWindow.getInstance().getShell(), selectedItem, null);
			}
		});
	}
	
	@Override
	protected void createSpecializedMainTableListener(final AssociationTabControl caller) {
		//In der Tabelle werden Veränderungen der Lecturer-Tabelle nachvollzogen.
		this.addUpdateListener(DBTableChangedListener.TYPE_LECTURER);
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Lecturer selectedItem = (Lecturer) selection.getFirstElement();
				// A Lecturer is passed as a SimpleIDKey in a one-element array; closing the shell
				// then unregisters this popup's reload listener.
				caller.addSelectedIds(new SimpleIDKey[] { selectedItem }, true);
				shell.close();
			}
		});
	}
	
	@Override
	protected void createSpecializedMainTableListener(final ForeignKeyConstraintSelector caller) {
		//In der Tabelle werden Veränderungen der Lecturer-Tabelle nachvollzogen.
		this.addUpdateListener(DBTableChangedListener.TYPE_LECTURER);
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Lecturer selectedItem = (Lecturer) selection.getFirstElement();
				// Only the id goes back to the selector, not the Lecturer object.
				caller.setSelectedId(selectedItem.getId());
				shell.close();
			}
		});
	}

	/**
	 * Runs only in main mode, after createListToolbarBasics has created newItem, editItem and
	 * deleteItem.
	 */
	@Override
	protected void createSpecializedToolBarListeners() {
		//Listener für jeden Button
		editItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// The main table allows a single selection, so the first element is the only one.
				IStructuredSelection selection = (IStructuredSelection) mainTableViewer.getSelection();
				Lecturer selectedElement = (Lecturer) selection.getFirstElement();
				new LecturerWindow(MainWindow.getInstance().getShell(), selectedElement, null);
			}
			
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		deleteItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection();
				// The selection is copied into a DistinctVector, and its size picks the singular
				// or the plural question.
				DistinctVector<Lecturer> selectedElements = new DistinctVector<Lecturer>(selection.toList());
				String question = selectedElements.size() > 1 ? Messages.getString("GUIText.DeleteLecturerItemsMessageDialogText")
													   		 : Messages.getString("GUIText.DeleteLecturerItemMessageDialogText");
				
				MessageDialog dlg;
				// Yes is button 0 and also the default button.
				dlg = new MessageDialog(MainWindow.getInstance().getShell(), 
										Messages.getString("GUIText.DeleteItemMessageDialogTitle"), 
										null, 
										question, 
										MessageDialog.QUESTION, 
										new String[] { Messages.getString("GUIText.DeleteItemMessageDialogYesButtonText"), Messages.getString("GUIText.DeleteItemMessageDialogNoButtonText") },
										0);

				// Any result other than the Yes button cancels before the database is touched.
				if(dlg.open() != 0) return;
				
				try {
					// If even one selected lecturer is in Lecturer.lockedIds, an info dialog is
					// shown and nothing is deleted.
					for(Lecturer l : selectedElements) {
						int id = l.getId();
						if(Lecturer.lockedIds.contains(new Integer(id))) {
							MessageDialog.openInformation(shell, 
									Messages.getString("GUIText.DeleteErrorDialogTitle"),
									Messages.getString("GUIText.DeleteErrorDialogText"));
							return;
						}
					}
					// All selected lecturers are removed in one call; it is reached only when none
					// is locked.
					Lecturer.removeFromDB(selectedElements);
					// Reloads the main list held in instance.
					instance.update();
				} catch(SQLException e) {
					// A failed delete is reported, and the list is not reloaded.
					e.printStackTrace();
					MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
							Messages.getString("GUIText.DatabaseErrorDeleteText"));
				}
			}
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		newItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// The new-item button opens LecturerWindow with no lecturer.
				new LecturerWindow(MainWindow.getInstance().getShell(), null, null);
			}
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
	}

	@Override
	protected void createChooseButtonListener(final AssociationTabControl caller) {
		chooseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection selection = (StructuredSelection) mainTableViewer.getSelection();
				if (!selection.isEmpty()) {
					Object[] selectedItems = selection.toArray();
					// Every selected row is cast to SimpleIDKey, so a multi-row selection adds all
					// of them; an empty selection leaves the popup open.
					SimpleIDKey[] selectedElements = (SimpleIDKey[]) UtilitySQL.castArray(selectedItems, SimpleIDKey.class);
					caller.addSelectedIds(selectedElements, true);
					shell.close();
				}
			}
		});
	}
	
	@Override
	protected void createChooseButtonListener(final ForeignKeyConstraintSelector caller) {
		chooseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection selection = (StructuredSelection) mainTableViewer.getSelection();
				if (!selection.isEmpty()) {
					// A foreign key takes one id, so only the first selected lecturer counts even
					// when several are selected.
					Lecturer selectedItem = (Lecturer) selection.getFirstElement();
					caller.setSelectedId(selectedItem.getId());
					shell.close();
				}
			}
		});
	}

	/**
	 * Öffnet das instance-Fenster.
	 */
	public static void openList() { 
		// createWindow must have run first, since instance starts as null; this shows the shell
		// again after the close listener hid it.
		instance.shell.open();
	}

	@Override
	protected Object getTableInputFromDB() {
		Vector<DBConstraint> constraints=null;
		// Constraints stay null, meaning no filtering, unless the filter tool item is checked.
		if(filterItem.getSelection()) {
			try {
				// If the filter cannot build its constraints, the check is cleared and the list
				// loads unfiltered.
				constraints = filter.getConstraints();
			} catch (Exception e) { filterItem.setSelection(false); }
		}
		
		try {
			// sortString is either null or the ORDER BY clause built by a column header click.
			return Lecturer.getVectorFromDB(constraints, sortString);
		} catch(SQLException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			// After a load error the table is emptied, so it does not keep showing old rows.
			return new DistinctVector<Lecturer>();
		}
	}
	
	public static void createWindow(Shell parent) {
		// Replaces the main window reference that openList and the delete handler use.
		instance = new LecturerListWindow();
	}
}

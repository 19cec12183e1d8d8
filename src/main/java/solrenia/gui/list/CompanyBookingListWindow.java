package solrenia.gui.list;

import java.sql.SQLException;
import java.util.Iterator;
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

import solrenia.gui.CompanyBookingWindow;
import solrenia.gui.MainWindow;
import solrenia.gui.provider.CompanyBookingTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.CompanyBooking;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

/**
 * Shows all the CompanyBookings
 */
public class CompanyBookingListWindow extends ListWindow {
	
	/**
	 * Single list window shared by the static openList and the delete handler; it stays null until
	 * createWindow runs, so openList before createWindow throws a NullPointerException.
	 */
	public static ListWindow instance;
	
	
	
	/**
	 * Creates a new list with all columns of all CompanyBooking
	 */
	public CompanyBookingListWindow() {
		// Main list constructor: parented to the main window shell and shows all CompanyBooking
		// columns. It does not open the shell; openList does that later.
		super(MainWindow.getInstance().getShell(), CompanyBooking.getColumns());
		mainTableViewer.setLabelProvider(new CompanyBookingTableProvider());
		shell.setText(Messages.getString("GUIText.CompanyBookingListWindowTitleText")); //$NON-NLS-1$
		update();
	}
	

	/**
	 * This constructor generates a selectable ListWindow of all CompanyBookings with their more important attributes
	 * By double clicking an object or by selecting it and pressing choose button it will be selected in the corresponding foreign key constraint selector
	 * @param caller the calling ForeignKeyConstraintSelector
	 */
	public CompanyBookingListWindow(ForeignKeyConstraintSelector caller) {
		// Pop-up variant for a foreign key field. It opens at once and hands the chosen id back to
		// the caller instead of opening an edit window.
		super(caller.getShell(), CompanyBooking.getColumns(), caller);
		mainTableViewer.setLabelProvider(new CompanyBookingTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpCompanyBookingListWindowTitleText")); //$NON-NLS-1$
		update();
		shell.open();
	}

	
	/**
	 * This constructor generates a selectable ListWindow of all CompanyBookings with their more important attributes
	 * By double clicking an object or by selecting it and pressing choose button it will be selected
	 * in the corresponding AssociationTabControl if it is table type 
	 * @param caller the calling AssociationTabControl
	 */
	public CompanyBookingListWindow(AssociationTabControl caller) {
		// Pop-up variant for an association tab; choosing here adds whole SimpleIDKey objects to
		// the caller rather than a single id.
		super(caller.getShell(), CompanyBooking.getColumns(), caller);
		mainTableViewer.setLabelProvider(new CompanyBookingTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpCompanyBookingListWindowTitleText")); //$NON-NLS-1$
		update();
		shell.open();
	}

	
	/**
	 * Creates the specialized DoubleClickListener of mainTableViewer 
	 * It will show the selected object in the corresponding CompanyBookingWindow
	 */
	@Override
	protected void createSpecializedMainTableListener() {
		addUpdateListener(DBTableChangedListener.TYPE_COMPANYBOOKING);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				CompanyBooking selectedItem = (CompanyBooking) selection.getFirstElement();
				// No null check here, so this relies on a double click always carrying a selected
				// row.
				new CompanyBookingWindow(MainWindow.getInstance().getShell(), selectedItem, null);
			}
		});
		
	}


	@Override
	protected void createSpecializedMainTableListener(
			final AssociationTabControl caller) {
		addUpdateListener(DBTableChangedListener.TYPE_COMPANYBOOKING);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				CompanyBooking selectedItem = (CompanyBooking)selection.getFirstElement();
				// A CompanyBooking is passed directly as a SimpleIDKey, so the caller gets the
				// object itself and not a copy of its id.
				caller.addSelectedIds(new SimpleIDKey[]{selectedItem}, true); //move the selected item (Id only) 
				shell.close();
			}
		});
	}


	@Override
	protected void createSpecializedMainTableListener(
			final ForeignKeyConstraintSelector caller) {
		addUpdateListener(DBTableChangedListener.TYPE_COMPANYBOOKING);		
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				CompanyBooking selectedItem = (CompanyBooking)selection.getFirstElement();
				// Only the int id reaches the selector, and the pop-up closes right after so the
				// selection is used once.
				caller.setSelectedId(selectedItem.getId()); //move the selected Id to the caller
				shell.close();
			}
		});		
	}






	/**
	 * Adds the listener to the ToolBar buttons (edit, delete, new)
	 */
	@Override
	protected void createSpecializedToolBarListeners() {
		
		
		editItem.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent arg0) {
				// With nothing selected, getFirstElement yields null and the booking window is
				// opened with null, the same call the new button makes.
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection(); //get the selected elements
				CompanyBooking selectedElement = (CompanyBooking)selection.getFirstElement(); //cast the first selected element
				new CompanyBookingWindow(MainWindow.getInstance().getShell(), selectedElement, null); //show in edit mode
					
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
				
			}
			
		});
		
		
		
		
		deleteItem.addSelectionListener(new SelectionListener() {

			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection();
				// Wrapping the selection in a DistinctVector gives the count used for the question
				// text and the list later passed to removeFromDB.
				DistinctVector<CompanyBooking> selectedElements = new DistinctVector<CompanyBooking>(selection.toList());
				
				String question;
				// Picks the plural question for more than one row; an empty selection gets the
				// singular text.
				if(selectedElements.size() > 1) {
					question = Messages.getString("GUIText.DeleteCompanyBookingItemsMessageDialogText"); //$NON-NLS-1$
				}
				else {
					question = Messages.getString("GUIText.DeleteCompanyBookingItemMessageDialogText"); //$NON-NLS-1$
				}
				
				MessageDialog dlg = new MessageDialog(
						MainWindow.getInstance().getShell(), //parent
						Messages.getString("GUIText.DeleteItemMessageDialogTitle"), //title //$NON-NLS-1$
						null, //no icon
						question, //message
						MessageDialog.QUESTION, //kind of dialog
						new String[] {
							Messages.getString("GUIText.DeleteItemMessageDialogYesButtonText"), //first button //$NON-NLS-1$ 
							Messages.getString("GUIText.DeleteItemMessageDialogNoButtonText") //second button //$NON-NLS-1$
						}, 0); //first option is the default
				// Index 0 is the Yes button; No or closing the dialog returns without deleting.
				if(dlg.open() != 0) {
					return;
				}
				
				try {
	
					// Checks every id before deleting anything, so if a single booking is locked
					// nothing is removed.
					Iterator<CompanyBooking> it = selectedElements.iterator();
					while(it.hasNext()) {
						int id = it.next().getId();
						if(CompanyBooking.lockedIds.contains(new Integer(id))) {
							MessageDialog.openInformation(
									shell,
									Messages.getString("GUIText.DeleteErrorDialogTitle"), //$NON-NLS-1$
									Messages.getString("GUIText.DeleteErrorDialogText")); //$NON-NLS-1$
							return;
						}
					}
					CompanyBooking.removeFromDB(selectedElements);
					// Refreshes the main list window through the static instance.
					instance.update();
					
				} catch (SQLException e) {
					
					// A failed delete is reported, and the list is not refreshed.
					e.printStackTrace();
					MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
							Messages.getString("GUIText.DatabaseErrorDeleteText"));
				}
				
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
			}
			
		});
		
		
		
		newItem.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent arg0) {
				new CompanyBookingWindow(MainWindow.getInstance().getShell(), null, null);
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
				
			}

		});
	}


	@Override
	protected void createChooseButtonListener(final AssociationTabControl caller) {
		chooseButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection selection = (StructuredSelection)mainTableViewer.getSelection(); //get the selected item
				// With an empty selection the pop-up stays open and the caller is left unchanged.
				if(! selection.isEmpty()) { //if something is selected
					Object[] selectedItems = selection.toArray(); //array of selected items
					// UtilitySQL.castArray turns the Object array into a typed SimpleIDKey array
					// so addSelectedIds can take every selected row at once.
					SimpleIDKey[] selectedElements = (SimpleIDKey[])UtilitySQL.castArray(selectedItems, SimpleIDKey.class);
					
					caller.addSelectedIds(selectedElements, true); //move the selected item to the caller
					shell.close(); //end
				}
			}
		});
	}







	@Override
	protected void createChooseButtonListener(
			final ForeignKeyConstraintSelector caller) {
		
		chooseButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection selection = (StructuredSelection)mainTableViewer.getSelection(); //get the selected item
				if(! selection.isEmpty()) { //if something is selected
					// Only the first element is used even if several rows are selected.
					CompanyBooking selectedItem =  (CompanyBooking)selection.getFirstElement(); //cast the selected item
					caller.setSelectedId(selectedItem.getId()); //move the selected item to the caller
					shell.close(); //end
				}
			}
		});
		
	}
	public static void openList() {
		instance.shell.open();
		
	}


	/*   (non-Javadoc)
	 * @see solrenia.gui.list.ListWindow#getTableInputFromDB()
	 */
	@Override
	protected Object getTableInputFromDB() {
		DistinctVector<CompanyBooking> tableVector;
		Vector<DBConstraint> constraints = null;
		// When the filter is on but its constraints cannot be read, the filter is switched off and
		// the full table is loaded, since constraints stays null.
		if(filterItem.getSelection()) {
			try {
				constraints = filter.getConstraints();
			} catch (Exception e) { //something with the selection was wrong
				filterItem.setSelection(false);
			}
		}
		try {
			tableVector = CompanyBooking.getVectorFromDB(constraints, this.sortString);
		} catch (SQLException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			// On a database error the error is shown, and so is an empty table.
			tableVector = new DistinctVector<CompanyBooking>();
		}

		return tableVector;
		
	}
	
	/**
	 * The parent argument is unused; the window always parents to the main window shell.
	 */
	public static void createWindow(Shell parent) {
		instance = new CompanyBookingListWindow();
	}
}

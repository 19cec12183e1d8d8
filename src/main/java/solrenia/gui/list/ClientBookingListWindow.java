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

import solrenia.gui.ClientBookingWindow;
import solrenia.gui.MainWindow;
import solrenia.gui.provider.ClientBookingTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.ClientBooking;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

/**
 * Shows all the ClientBookings
 */
public class ClientBookingListWindow extends ListWindow {
	
	/**
	 * Single list window shared by the static openList and the delete handler; it stays null until
	 * createWindow runs.
	 */
	public static ListWindow instance;
	
	
	
	/**
	 * Creates a new list with all columns of all ClientBookings
	 */
	private ClientBookingListWindow() {
		// Main-mode constructor, used only by createWindow. The label provider is set before
		// update, so the first load already renders with it.
		super(MainWindow.getInstance().getShell(), ClientBooking.getColumns());
		mainTableViewer.setLabelProvider(new ClientBookingTableProvider());
		shell.setText(Messages.getString("GUIText.ClientBookingListWindowTitleText")); //$NON-NLS-1$
		update();
	}

	
	/**
	 * This constructor generates a selectable ListWindow of all ClientBookings with their more important attributes
	 * By double clicking an object or by selecting it and pressing choose button it will be selected
	 * in the corresponding AssociationTabControl if it is table type 
	 * @param caller the calling AssociationTabControl
	 */
	public ClientBookingListWindow(AssociationTabControl caller) {
		// Popup mode: parented to the caller's shell and opened at once, after update, so rows are
		// present when it shows.
		super(caller.getShell(), ClientBooking.getColumns(), caller);
		mainTableViewer.setLabelProvider(new ClientBookingTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpClientBookingListWindowTitleText")); //$NON-NLS-1$
		update();
		shell.open();
	}

	
	/**
	 * Creates the specialized DoubleClickListener of mainTableViewer 
	 * It will show the selected object in the corresponding ClientBookingWindow
	 */
	@Override
	protected void createSpecializedMainTableListener() {
		// Keeps the main list in step with changes to the client booking table.
		addUpdateListener(DBTableChangedListener.TYPE_CLIENTBOOKING);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				ClientBooking selectedItem = (ClientBooking) selection.getFirstElement();
				// Only the first element is opened; the third argument is null here as in the edit
				// and new buttons.
				new ClientBookingWindow(MainWindow.getInstance().getShell(), selectedItem, null);
			}
		});
		
	}


	@Override
	protected void createSpecializedMainTableListener(
			final AssociationTabControl caller) {
		// The popup also follows table changes while it is open.
		addUpdateListener(DBTableChangedListener.TYPE_CLIENTBOOKING);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				ClientBooking selectedItem = (ClientBooking)selection.getFirstElement();
				// Hands over only the double-clicked first element, while the choose button passes
				// every selected row. The popup closes after one pick.
				caller.addSelectedIds(new SimpleIDKey[]{selectedItem}, true); //move the selected item (Id only) 
				shell.close();
			}
		});
	}


	/**
	 * No foreign key field refers to client bookings, so this mode has no popup.
	 */
	@Override
	protected void createSpecializedMainTableListener(
			final ForeignKeyConstraintSelector caller) {
	}



	/**
	 * Adds the listener to the ToolBar buttons (edit, delete, new)
	 */
	@Override
	protected void createSpecializedToolBarListeners() {
		
		editItem.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection(); //get the selected elements
				// With an empty selection this is null, so the edit window opens the way the new
				// button opens it.
				ClientBooking selectedElement = (ClientBooking)selection.getFirstElement(); //cast the first selected element
				new ClientBookingWindow(MainWindow.getInstance().getShell(), selectedElement, null); //show in edit mode
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
			}
			
		});
		
		
		deleteItem.addSelectionListener(new SelectionListener() {

			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection();
				DistinctVector<ClientBooking> selectedElements = new DistinctVector<ClientBooking>(selection.toList());
				
				String question;
				// An empty or single selection gets the singular question.
				if(selectedElements.size() > 1) {
					question = Messages.getString("GUIText.DeleteClientBookingItemsMessageDialogText"); //$NON-NLS-1$
				}
				else {
					question = Messages.getString("GUIText.DeleteClientBookingItemMessageDialogText"); //$NON-NLS-1$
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
					Iterator<ClientBooking> it = selectedElements.iterator();
					while(it.hasNext()) {
						int id = it.next().getId();
						if(ClientBooking.lockedIds.contains(new Integer(id))) {
							MessageDialog.openInformation(
									shell,
									Messages.getString("GUIText.DeleteErrorDialogTitle"), //$NON-NLS-1$
									Messages.getString("GUIText.DeleteErrorDialogText")); //$NON-NLS-1$
							return;
						}
					}
					ClientBooking.removeFromDB(selectedElements);
					// Refreshes the shared main list, not this window; in popup mode those are
					// different windows.
					instance.update();
					
				} catch (SQLException e) {
					// On a database error nothing is refreshed; the trace goes to standard error
					// and the user sees the delete error dialog.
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
				new ClientBookingWindow(MainWindow.getInstance().getShell(), null, null);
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
				// With nothing selected the click is ignored and the popup stays open.
				if(! selection.isEmpty()) { //if something is selected
					Object[] selectedItems = selection.toArray(); //array of selected items
					// All selected rows are passed, not just the first, as the key type
					// addSelectedIds takes.
					SimpleIDKey[] selectedElements = (SimpleIDKey[])UtilitySQL.castArray(selectedItems, SimpleIDKey.class);
					
					caller.addSelectedIds(selectedElements, true); //move the selected item to the caller
					shell.close(); //end
				}
			}
		});
	}


	/**
	 * Client bookings have no foreign key popup, so the choose button gets no listener in that
	 * mode.
	 */
	@Override
	protected void createChooseButtonListener(
			final ForeignKeyConstraintSelector caller) {
	}

	public static void openList() {
		// Shows the existing main window; a NullPointerException follows if createWindow has not
		// run.
		instance.shell.open();
	}


	/*   (non-Javadoc)
	 * @see solrenia.gui.list.ListWindow#getTableInputFromDB()
	 */
	@Override
	protected Object getTableInputFromDB() {
		DistinctVector<ClientBooking> tableVector;
		Vector<DBConstraint> constraints = null;
		// If reading the filter fails, the toggle is switched off and this load runs unfiltered.
		if(filterItem.getSelection()) {
			try {
				constraints = filter.getConstraints();
			} catch (Exception e) { //something with the selection was wrong
				filterItem.setSelection(false);
			}
		}
		try {
			tableVector = ClientBooking.getVectorFromDB(constraints, this.sortString);
		} catch (SQLException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			// An empty list keeps the table usable after a load error instead of leaving it
			// without input.
			tableVector = new DistinctVector<ClientBooking>();
		}

		return tableVector;
	}
	
	/**
	 * The parent argument is unused; the window always parents to the main window shell.
	 */
	public static void createWindow(Shell parent) {
		// Each call replaces the shared window; the previous one is not closed here.
		instance = new ClientBookingListWindow();
	}
}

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

import solrenia.gui.ClientWindow;
import solrenia.gui.MainWindow;
import solrenia.gui.provider.ClientTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

/**
 * List window for clients with three modes. The main window is only hidden on close; the popups
 * hand the chosen clients back to the association tab (employees) or to the foreign key field
 * (client, debitor, substitute) that opened them.
 */
public class ClientListWindow extends ListWindow {

	/**
	 * Set only by createWindow. openList and the delete handler dereference it, so createWindow
	 * must run before either is used.
	 */
	public static ListWindow instance=null;

	/**
	 * Main-mode constructor, used only by createWindow. The label provider is set before update,
	 * so the first load already renders with it.
	 */
	private ClientListWindow() {
		super(MainWindow.getInstance().getShell(), Client.getColumns());
		mainTableViewer.setLabelProvider(new ClientTableProvider());
		shell.setText(Messages.getString("GUIText.ClientListWindowTitleText"));
		update();
	}
	
	/**
	 * POPUP-Konstruktor
	 * @param caller Referenz auf den Aufrufer (AssociationTabControl)
	 */
	public ClientListWindow(AssociationTabControl caller) {
		// Popup for an association tab: parented to the caller's shell and opened at once, after
		// update, so rows are present when it shows.
		super(caller.getShell(), Client.getColumns(), caller);
		mainTableViewer.setLabelProvider(new ClientTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpClientListWindowTitleText"));
		update();
		shell.open();
	}
	
	/**
	 * POPUP-Konstruktor
	 * @param caller Referenz auf den Aufrufer (ForeignKeyConstraintSelector)
	 */
	public ClientListWindow(ForeignKeyConstraintSelector caller) {
		// Popup for a foreign key field; built like the association popup, but the pick goes back
		// as a single id.
		super(caller.getShell(), Client.getColumns(), caller);
		mainTableViewer.setLabelProvider(new ClientTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpClientListWindowTitleText"));
		update();
		shell.open();
	}


	@Override
	protected void createSpecializedMainTableListener() {
		//In der Tabelle werden Veränderungen der Client-Tabelle nachvollzogen.
		this.addUpdateListener(DBTableChangedListener.TYPE_CLIENT);
		// Only the first element of the double-clicked selection is opened.
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Client selectedItem = (Client) selection.getFirstElement();
				// The cast picks the ClientWindow constructor; a null caller opens a standalone window.
				new ClientWindow(MainWindow.getInstance().getShell(), selectedItem, (AssociationTabControl)null);
			}
		});
	}
	
	@Override
	protected void createSpecializedMainTableListener(final AssociationTabControl caller) {
		// Each popup also follows client table changes while it is open.
		this.addUpdateListener(DBTableChangedListener.TYPE_CLIENT);
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Client selectedItem = (Client) selection.getFirstElement();
				// Only the double-clicked first element is handed over, while the choose button
				// passes every selected row. The popup closes after one pick.
				caller.addSelectedIds(new SimpleIDKey[] { selectedItem }, true);
				shell.close();
			}
		});
	}
	
	@Override
	protected void createSpecializedMainTableListener(final ForeignKeyConstraintSelector caller) {
		this.addUpdateListener(DBTableChangedListener.TYPE_CLIENT);
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Client selectedItem = (Client) selection.getFirstElement();
				// The foreign key selector receives only the id, not the object.
				caller.setSelectedId(selectedItem.getId());
				shell.close();
			}
		});
	}

	@Override
	protected void createSpecializedToolBarListeners() {
		//Listener für jeden Button
		editItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection) mainTableViewer.getSelection();
				Client selectedElement = (Client) selection.getFirstElement();
				// Same constructor choice as the double-click handler. With an empty selection the
				// client is null, the same value the new button passes.
				new ClientWindow(MainWindow.getInstance().getShell(), selectedElement, (AssociationTabControl)null);
			}
			
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		deleteItem.addSelectionListener(new SelectionListener() {
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection();
				DistinctVector<Client> selectedElements = new DistinctVector<Client>(selection.toList());
				// An empty or single selection gets the singular question.
				String question = selectedElements.size() > 1 ? Messages.getString("GUIText.DeleteClientItemsMessageDialogText")
													   		 : Messages.getString("GUIText.DeleteClientItemMessageDialogText");
				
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
					// One client open in an edit window aborts the whole delete, so none are removed.
					for(Client c : selectedElements) {
						int id = c.getId();
						if(Client.lockedIds.contains(new Integer(id))) {
							MessageDialog.openInformation(shell, 
									Messages.getString("GUIText.DeleteErrorDialogTitle"),
									Messages.getString("GUIText.DeleteErrorDialogText"));
							return;
						}
					}
					// Deleting the person rows removes the client rows through the cascade.
					Client.removeFromDB(selectedElements);
					// Refreshes the shared main list, not this window; in popup mode those are
					// different windows. On an SQLException it is skipped.
					instance.update();
				} catch(SQLException e) {
					// The trace goes to standard error and the user sees the delete error dialog;
					// the selection stays as it was.
					e.printStackTrace();
					MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
							Messages.getString("GUIText.DatabaseErrorDeleteText"));
				}
			}
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		newItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				new ClientWindow(MainWindow.getInstance().getShell(), null, (AssociationTabControl)null);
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
					// All selected clients are handed over as SimpleIDKeys. With an empty selection
					// the popup stays open.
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
					// A foreign key takes a single value, so only the first selected row is used.
					Client selectedItem = (Client) selection.getFirstElement();
					// The popup closes only after an id was set; with nothing selected it stays
					// open.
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
		// Shows the existing main window; a NullPointerException follows if createWindow has not
		// run.
		instance.shell.open();
	}

	@Override
	protected Object getTableInputFromDB() {
		// A null value means an unfiltered query.
		Vector<DBConstraint> constraints=null;
		// If reading the filter fails, the toggle is switched off and this load runs unfiltered.
		if(filterItem.getSelection()) {
			try {
				constraints = filter.getConstraints();
			} catch (Exception e) { filterItem.setSelection(false); }
		}
		
		try {
			return Client.getVectorFromDB(constraints, sortString);
		} catch(SQLException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			// An empty list keeps the table usable after a load error instead of leaving it
			// without input.
			return new DistinctVector<Client>();
		}
	}
	
	/**
	 * The parent is not used; the window is parented to the main window shell.
	 */
	public static void createWindow(Shell parent) {
		// Each call replaces the shared window; the previous one is not closed here.
		instance = new ClientListWindow();
	}
}

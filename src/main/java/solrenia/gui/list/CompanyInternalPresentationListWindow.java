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

import solrenia.gui.CompanyInternalPresentationWindow;
import solrenia.gui.MainWindow;
import solrenia.gui.provider.CompanyInternalPresentationTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.CompanyInternalPresentation;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

/**
 * Lists all Companyinternalpresentation items in the Database
 */
public class CompanyInternalPresentationListWindow extends ListWindow {

	/**
	 * Shared window used by openList and by the delete handler's refresh; it stays null until
	 * createWindow has run.
	 */
	public static ListWindow instance;			

	/**
	 * Creates a simple CompanyInternalPresentation list
	 */
	private CompanyInternalPresentationListWindow() {
		// Private, so only createWindow can build the main list. The columns include the seminar
		// type, unlike the booking list's plain getColumns.
		super(MainWindow.getInstance().getShell(), CompanyInternalPresentation.getColumnsWithSemtype());

		mainTableViewer.setLabelProvider(new CompanyInternalPresentationTableProvider());
		shell.setText(Messages.getString("GUIText.CompanyInternalPresentationListWindowTitleText")); //$NON-NLS-1$
		update();

	}



	/**
	 * This constructor generates a selectable ListWindow of all CompanyInternalPresentations with their more important attributes
	 * By double clicking an object or by selecting it and pressing choose button it will be selected in the corresponding foreign key constraint selector
	 * @param caller the calling ForeignKeyConstraintSelector
	 */
	public CompanyInternalPresentationListWindow(ForeignKeyConstraintSelector caller) {
		// Foreign key pop-up: it opens right away and returns only the id of the chosen
		// presentation.
		super(caller.getShell(), CompanyInternalPresentation.getColumnsWithSemtype(), caller);
		mainTableViewer.setLabelProvider(new CompanyInternalPresentationTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpCompanyInternalPresentationListWindowTitleText")); //$NON-NLS-1$
		update();
		shell.open();
	}

	/**
	 * This constructor generates a selectable ListWindow of all CompanyInternalPresentations with their more important attributes
	 * By double clicking an object or by selecting it and pressing choose button it will be selected
	 * in the corresponding AssociationTabControl if it is table type 
	 * @param caller the calling AssociationTabControl
	 */
	public CompanyInternalPresentationListWindow(AssociationTabControl caller) {
		// Association tab pop-up: chosen presentations are passed on as SimpleIDKey objects.
		super(caller.getShell(), CompanyInternalPresentation.getColumnsWithSemtype(), caller);
		mainTableViewer.setLabelProvider(new CompanyInternalPresentationTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpCompanyInternalPresentationListWindowTitleText")); //$NON-NLS-1$
		update();
		shell.open();
	}

	/**
	 * Creates the specialized DoubleClickListener of mainTableViewer 
	 * It will show the selected object in the corresponding CompanyInternalPresentationWindow
	 */
	@Override
	protected void createSpecializedMainTableListener() {
		addUpdateListener(DBTableChangedListener.TYPE_COMPANYINTERNALPRESENTATION);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				CompanyInternalPresentation selectedItem = (CompanyInternalPresentation) selection.getFirstElement();

				// The cast on null picks which CompanyInternalPresentationWindow constructor
				// overload is called.
				new CompanyInternalPresentationWindow(MainWindow.getInstance().getShell(), selectedItem, (AssociationTabControl)null);
			}

		});

	}

	@Override
	protected void createSpecializedMainTableListener(
			final AssociationTabControl caller) {
		addUpdateListener(DBTableChangedListener.TYPE_COMPANYINTERNALPRESENTATION);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				CompanyInternalPresentation selectedItem = (CompanyInternalPresentation)selection.getFirstElement();
				
				// The presentation itself goes in as the key, and the pop-up closes after a single
				// pick.
				caller.addSelectedIds(new SimpleIDKey[]{selectedItem}, true); //move the selected item (Id only) 
				shell.close();
			}
		});
	}


	@Override
	protected void createSpecializedMainTableListener(
			final ForeignKeyConstraintSelector caller) {
		addUpdateListener(DBTableChangedListener.TYPE_COMPANYINTERNALPRESENTATION);

		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				CompanyInternalPresentation selectedItem = (CompanyInternalPresentation)selection.getFirstElement();
				
				// Hands over only the int id, then closes so one selection is applied.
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
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection(); //get the selected elements
				// No selection gives null here, which opens the window the same way the new button
				// does.
				CompanyInternalPresentation selectedElement = (CompanyInternalPresentation)selection.getFirstElement(); //cast the first selected element
				new CompanyInternalPresentationWindow(MainWindow.getInstance().getShell(), selectedElement, (AssociationTabControl)null);	
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);

			}

		});

		deleteItem.addSelectionListener(new SelectionListener() {

			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection();
				// The size of this distinct list decides between the singular and plural question
				// and is what removeFromDB receives.
				DistinctVector<CompanyInternalPresentation> selectedElements = new DistinctVector<CompanyInternalPresentation>(selection.toList());

				String question;
				if(selectedElements.size() > 1) {
					question = Messages.getString("GUIText.DeleteCompanyInternalPresentationItemsMessageDialogText"); //$NON-NLS-1$
				}
				else {
					question = Messages.getString("GUIText.DeleteCompanyInternalPresentationItemMessageDialogText"); //$NON-NLS-1$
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
				// Anything other than the default Yes at index 0 cancels the delete.
				if(dlg.open() != 0) {
					return;
				}


				try {
	
					// All ids are checked before any delete; one locked presentation cancels the
					// whole batch and shows the error dialog.
					Iterator<CompanyInternalPresentation> it = selectedElements.iterator();
					while(it.hasNext()) {
						int id = it.next().getId();
						if(CompanyInternalPresentation.lockedIds.contains(new Integer(id))) {
							MessageDialog.openInformation(
									shell,
									Messages.getString("GUIText.DeleteErrorDialogTitle"), //$NON-NLS-1$
									Messages.getString("GUIText.DeleteErrorDialogText")); //$NON-NLS-1$
							return;
						}
					}
					CompanyInternalPresentation.removeFromDB(selectedElements);

					// Refreshes the single main list through the static instance.
					instance.update();

				} catch (SQLException e) {

					// A database failure is reported; the table keeps showing the old rows.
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

			public void widgetSelected(SelectionEvent event) {
				// Both arguments are cast null so the constructor call is not ambiguous between
				// overloads; a null presentation opens the window for a new entry.
				new CompanyInternalPresentationWindow(MainWindow.getInstance().getShell(), null, (AssociationTabControl)null);
			}


			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);			
			}

		});
	}


	@Override
	protected void createChooseButtonListener(final AssociationTabControl caller) {
		chooseButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection selection = (StructuredSelection)mainTableViewer.getSelection(); //get the selected item
				// An empty selection does nothing and leaves the pop-up open.
				if(! selection.isEmpty()) { //if something is selected
					Object[] selectedItems = selection.toArray(); //array of selected items
					// Converts the raw selection array to SimpleIDKey so several presentations can
					// be added in one call.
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
					// With several rows selected only the first one is returned.
					CompanyInternalPresentation selectedItem =  (CompanyInternalPresentation)selection.getFirstElement(); //cast the selected item
					caller.setSelectedId(selectedItem.getId()); //move the selected item to the caller
					shell.close(); //end
				}
			}
		});
		
	}



	/**
	 * Reopens the existing window instead of building a new one, so instance must be set by
	 * createWindow first.
	 */
	public static void openList() { //single instance
		instance.shell.open();

	}


	/* (non-Javadoc)
	 * @see solrenia.gui.list.ListWindow#getTableInputFromDB()
	 */
	@Override
	protected Object getTableInputFromDB() {
		DistinctVector<CompanyInternalPresentation> tableVector;
		Vector<DBConstraint> constraints = null;
		if(filterItem.getSelection()) {
			try {
				constraints = filter.getConstraints();
			} catch (Exception e) { //something with the selection was wrong
				e.printStackTrace();
				filterItem.setSelection(false);
			}
		}
		try {
			tableVector = CompanyInternalPresentation.getVectorFromDB(constraints, this.sortString);
		} catch (SQLException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			// Falls back to an empty table so the viewer still gets valid input.
			tableVector = new DistinctVector<CompanyInternalPresentation>();
		}

		return tableVector;

	}

	/**
	 * The parent is ignored; each call replaces instance with a new window.
	 */
	public static void createWindow(Shell parent) {
		instance = new CompanyInternalPresentationListWindow();
	}
}

/*
 * Shows public presentation records in a table and lets the user edit, create or delete them, or
 * pick rows for another control. The private constructor builds one shared list window, reached
 * through the static instance, which createWindow sets and openList shows. The two public
 * constructors build pop-ups for an AssociationTabControl or a ForeignKeyConstraintSelector. The
 * pop-ups send chosen rows back to that caller and close. Rows come from getTableInputFromDB,
 * which applies the active filter and sort and turns a database error into an empty list.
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

import solrenia.gui.MainWindow;
import solrenia.gui.PublicPresentationWindow;
import solrenia.gui.provider.PublicPresentationTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.PublicPresentation;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

public class PublicPresentationListWindow extends ListWindow{

	/**
	 * Shared list window; stays null until createWindow runs, and openList and the delete handler
	 * both dereference it.
	 */
	public static ListWindow instance;

	/**
	 * Unlike the pop-up constructors, this one does not open the shell; openList shows it later.
	 */
	private PublicPresentationListWindow() {
		super(MainWindow.getInstance().getShell(),PublicPresentation.getColumnsWithSemtype());
		   
		  
		mainTableViewer.setLabelProvider(new PublicPresentationTableProvider());
		shell.setText(Messages.getString("GUIText.PublicPresentationListWindowTitleText"));
		update();
	   }
	/**
	 * Pop-up form: parented to the caller's shell, and opened only after the label provider is set
	 * and update has loaded the rows.
	 */
	public PublicPresentationListWindow(AssociationTabControl caller) {
		super(caller.getShell(),PublicPresentation.getColumnsWithSemtype(),caller);
		   
		  
		mainTableViewer.setLabelProvider(new PublicPresentationTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpPublicPresentationListWindowTitleText"));
		update();
		shell.open();
	}
public PublicPresentationListWindow(ForeignKeyConstraintSelector caller) {
	super(caller.getShell(),PublicPresentation.getColumnsWithSemtype(),caller);
	   
	  
	mainTableViewer.setLabelProvider(new PublicPresentationTableProvider());
	shell.setText(Messages.getString("GUIText.PopUpPublicPresentationListWindowTitleText"));
	update();
	shell.open();
}

	@Override
	protected void createSpecializedMainTableListener() {
		
		// Registers for table-change events of the public presentation type, the same type each of
		// the three listener overloads uses.
		addUpdateListener(DBTableChangedListener.TYPE_PUBLICPRESENTATION);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener(){
			@Override
			public void doubleClick(DoubleClickEvent event){
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				PublicPresentation selectedItem = (PublicPresentation)selection.getFirstElement();
			
				// The null cast picks the editor constructor overload that takes an
				// AssociationTabControl; no caller is passed, so the editor is opened standalone.
				new PublicPresentationWindow(MainWindow.getInstance().getShell(),selectedItem,(AssociationTabControl)null);
			
			}
		
		}
		);
		
	}
	@Override
	protected void createSpecializedMainTableListener(final AssociationTabControl caller) {
		
		addUpdateListener(DBTableChangedListener.TYPE_PUBLICPRESENTATION);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener(){
			@Override
			public void doubleClick(DoubleClickEvent event){
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				PublicPresentation selectedItem = (PublicPresentation)selection.getFirstElement();
				// The selected record goes in as a SimpleIDKey, which compiles only because
				// PublicPresentation is assignable to it; only the first selected row is sent on a
				// double-click.
				caller.addSelectedIds(new SimpleIDKey[]{selectedItem},true);
				shell.close();
			
			
			}
		
		}
		);
		
	}
	@Override
	protected void createSpecializedMainTableListener(final ForeignKeyConstraintSelector caller) {
		
		addUpdateListener(DBTableChangedListener.TYPE_PUBLICPRESENTATION);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener(){
			@Override
			public void doubleClick(DoubleClickEvent event){
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				PublicPresentation selectedItem = (PublicPresentation)selection.getFirstElement();
				// The foreign-key selector takes just the numeric id, not the record itself.
				caller.setSelectedId(selectedItem.getId());
				shell.close();
			
			}
		
		}
		);
		
	}
	@Override
	protected void createSpecializedToolBarListeners() {
		editItem.addSelectionListener(new SelectionListener(){
			
			@Override
			public void widgetSelected(
					SelectionEvent event) {

			IStructuredSelection selection = (IStructuredSelection) mainTableViewer.getSelection();
			PublicPresentation selectedElement = (PublicPresentation)selection.getFirstElement();
			
			// With nothing selected, getFirstElement returns null, which is the same item argument
			// the New button passes.
			new PublicPresentationWindow(MainWindow.getInstance().getShell(),selectedElement,(AssociationTabControl)null);
			
																									
				}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				// Default selection, such as pressing Enter on the item, runs the same code as a
				// click.
				widgetSelected(arg0);
				
			}
			
			
		});
	deleteItem.addSelectionListener(new SelectionListener(){  
			
		@Override
		public void widgetSelected(
				SelectionEvent event) {

	
		IStructuredSelection selection = (IStructuredSelection) mainTableViewer.getSelection();
		DistinctVector<PublicPresentation> selectedElements = new DistinctVector<PublicPresentation>(selection.toList());
		String question;
		// The plural question is used only for two or more rows; one row, or an empty selection,
		// gets the singular text.
		if(selectedElements.size()>1){
			question = Messages.getString("GUIText.DeletePublicPresentationItemsMessageDialogText");
		  }else{
			  question = Messages.getString("GUIText.DeletePublicPresentationItemMessageDialogText");
		  }
		  MessageDialog dlg = new MessageDialog(MainWindow.getInstance().getShell(),
				  Messages.getString("GUIText.DeleteItemMessageDialogTitle"), null, 
				  question,
			MessageDialog.QUESTION, new String[]{Messages.getString("GUIText.DeleteItemMessageDialogYesButtonText"), 
												Messages.getString("GUIText.DeleteItemMessageDialogNoButtonText")}, 0); 
		  int result = dlg.open();
		  // Index 0 is the first button label, Yes; any other result, for example No at index 1,
		  // leaves the database untouched.
		  if(result!=0){
			  return;
		  }
		  try {
			  // elements that are currently locked must not be deleted
			  for(PublicPresentation element : selectedElements){
				  int id = element.getId();
				  // The id is boxed so that contains compares by equals. One locked id aborts the
				  // whole delete: with three rows selected and one locked, none of the three are
				  // removed.
				  if(PublicPresentation.lockedIds.contains(new Integer(id))){
					  MessageDialog.openInformation(shell,
							  Messages.getString("GUIText.DeleteErrorDialogTitle"),
							  Messages.getString("GUIText.DeleteErrorDialogText"));
							  return;
				  }
			  }
			  // Runs only after every selected id has passed the lock check.
			  PublicPresentation.removeFromDB(selectedElements);
			  // Refreshes the shared main window through instance.
			  instance.update();
	
								
					} catch (SQLException e) {
			  
						e.printStackTrace();
						MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
								Messages.getString("GUIText.DatabaseErrorDeleteText"));
						}

						
    
                    }

		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
			widgetSelected(arg0);
		
		}
		
		
	});
		
		
		
		newItem.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent event) {
			
				// A null item here opens the editor for a new record rather than an existing one.
				new PublicPresentationWindow(MainWindow.getInstance().getShell(),null,(AssociationTabControl)null);

				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);		
			}
			
			
		});
		
	}
	
	@Override
	protected void createChooseButtonListener(final AssociationTabControl caller) {
		chooseButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e){
				StructuredSelection selection = (StructuredSelection)mainTableViewer.getSelection();
				
				if(!selection.isEmpty()){
					Object[] selectedItems = selection.toArray();
					// Every selected row is passed to the association control, unlike the
					// double-click, which passes only the first.
					SimpleIDKey[] selectedElements = (SimpleIDKey[])UtilitySQL.castArray(selectedItems,SimpleIDKey.class);
					caller.addSelectedIds(selectedElements,true);
					shell.close();
					}
				}
			
				
				
			
			});
		
	}
	

@Override
protected void createChooseButtonListener(
		final ForeignKeyConstraintSelector caller) {
	chooseButton.addSelectionListener(new SelectionAdapter(){

		@Override
		public void widgetSelected(SelectionEvent e){
			StructuredSelection selection = (StructuredSelection)mainTableViewer.getSelection();
			
			if(!selection.isEmpty()){
			
				
				// The foreign-key pick uses only the first row even when several are selected.
				PublicPresentation selectedItem = (PublicPresentation)selection.getFirstElement();
				caller.setSelectedId(selectedItem.getId());
				shell.close();
				}
			}
		
			
			
		
		});
	
}


	/**
	 * Throws NullPointerException if createWindow has not been called first.
	 */
	public static void openList() {
		instance.shell.open();
	}

	@Override
	protected Object getTableInputFromDB() {
		Vector<DBConstraint> constraints = null;
		// With the filter toggle off, constraints stays null and the query is unfiltered.
		if(filterItem.getSelection()){
			try{
			constraints = filter.getConstraints();
			}
			catch(Exception e){
				// If reading the filter throws, the toggle is switched off and constraints remains
				// null. For example, a bad filter entry yields the full, unfiltered list instead
				// of an error.
				filterItem.setSelection(false);
			}
		}
		try {
			// sortString comes from the base window and is passed through unchanged.
			return PublicPresentation.getVectorFromDB(constraints,sortString);
		} catch (SQLException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			// On a database error the table gets an empty list instead of failing, and the
			// error is shown.
			return new DistinctVector<PublicPresentation>();
		}
	}

	/**
	 * Replaces any earlier shared instance; the window is always parented to the main window's
	 * shell.
	 */
	public static void createWindow(Shell parent) {
		instance = new PublicPresentationListWindow();
		
	}

}

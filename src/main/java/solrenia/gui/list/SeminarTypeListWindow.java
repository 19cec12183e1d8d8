/*
 * Lists seminar type records and offers editing, creation, deletion and selection for other
 * controls. A single shared window is kept in the static instance: createWindow builds it and
 * openList makes it visible. Two public constructors open pop-ups for an AssociationTabControl or
 * ForeignKeyConstraintSelector, which hand chosen rows back and close. Table contents come from
 * getTableInputFromDB, which honours the filter toggle and sort order and falls back to an empty
 * list when the query fails.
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
import solrenia.gui.SeminarTypeWindow;
import solrenia.gui.provider.SeminarTypeTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

public class SeminarTypeListWindow extends ListWindow{

	/**
	 * Remains null until createWindow is called; openList and the delete handler use it without
	 * checking.
	 */
	public static ListWindow instance;

	/**
	 * Built with SeminarType.getColumns for the table columns; the shell is not opened here but by
	 * openList.
	 */
	private SeminarTypeListWindow() {
		super(MainWindow.getInstance().getShell(),SeminarType.getColumns());
		   
		  
		mainTableViewer.setLabelProvider(new SeminarTypeTableProvider());
		shell.setText(Messages.getString("GUIText.SeminarTypeListWindowTitleText"));
		update();
	   }
	/**
	 * Opens itself at the end, once the label provider and title are set and update has filled the
	 * table.
	 */
	public SeminarTypeListWindow(AssociationTabControl caller) {
		super(caller.getShell(),SeminarType.getColumns(),caller);
		   
		  
		mainTableViewer.setLabelProvider(new SeminarTypeTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpSeminarTypeListWindowTitleText"));
		update();
		shell.open();
	}
public SeminarTypeListWindow(ForeignKeyConstraintSelector caller) {
	super(caller.getShell(),SeminarType.getColumns(),caller);
	   
	  
	mainTableViewer.setLabelProvider(new SeminarTypeTableProvider());
	shell.setText(Messages.getString("GUIText.PopUpSeminarTypeListWindowTitleText"));
	update();
	shell.open();
}

	@Override
	protected void createSpecializedMainTableListener() {
		
		// Subscribes to table-change events for the seminar type table, as all three listener
		// overloads do.
		addUpdateListener(DBTableChangedListener.TYPE_SEMINARTYPE);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener(){
			@Override
			public void doubleClick(DoubleClickEvent event){
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				SeminarType selectedItem = (SeminarType)selection.getFirstElement();
			
				// The cast on null selects the editor constructor taking an AssociationTabControl,
				// so the editor opens with no calling control.
				new SeminarTypeWindow(MainWindow.getInstance().getShell(),selectedItem,(AssociationTabControl)null);
			
			}
		
		}
		);
		
	}
	@Override
	protected void createSpecializedMainTableListener(final AssociationTabControl caller) {
		
		addUpdateListener(DBTableChangedListener.TYPE_SEMINARTYPE);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener(){
			@Override
			public void doubleClick(DoubleClickEvent event){
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				SeminarType selectedItem = (SeminarType)selection.getFirstElement();
				// Wrapping in a SimpleIDKey array works because SeminarType is assignable to
				// SimpleIDKey; a double-click sends only the first selected row.
				caller.addSelectedIds(new SimpleIDKey[]{selectedItem},true);
				shell.close();
			
			
			}
		
		}
		);
		
	}
	@Override
	protected void createSpecializedMainTableListener(final ForeignKeyConstraintSelector caller) {
		
		addUpdateListener(DBTableChangedListener.TYPE_SEMINARTYPE);
		
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener(){
			@Override
			public void doubleClick(DoubleClickEvent event){
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				SeminarType selectedItem = (SeminarType)selection.getFirstElement();
				// The selector receives the id alone, then the pop-up closes.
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
			SeminarType selectedElement = (SeminarType)selection.getFirstElement();
			
			// If no row is selected the editor receives null, the same argument used for a new
			// record.
			new SeminarTypeWindow(MainWindow.getInstance().getShell(),selectedElement,(AssociationTabControl)null);
			
																									
				}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				// Treats default selection the same as a normal click.
				widgetSelected(arg0);
				
			}
			
			
		});
	deleteItem.addSelectionListener(new SelectionListener(){  
			
		@Override
		public void widgetSelected(
				SelectionEvent event) {

	
		IStructuredSelection selection = (IStructuredSelection) mainTableViewer.getSelection();
		DistinctVector<SeminarType> selectedElements = new DistinctVector<SeminarType>(selection.toList());
		String question;
		// Two or more rows select the plural question; a single row or no row selects the singular
		// one.
		if(selectedElements.size()>1){
			question = Messages.getString("GUIText.DeleteSeminarTypeItemsMessageDialogText");
		  }else{
			  question = Messages.getString("GUIText.DeleteSeminarTypeItemMessageDialogText");
		  }
		  MessageDialog dlg = new MessageDialog(MainWindow.getInstance().getShell(),
				  Messages.getString("GUIText.DeleteItemMessageDialogTitle"), null, 
				  question,
			MessageDialog.QUESTION, new String[]{Messages.getString("GUIText.DeleteItemMessageDialogYesButtonText"), 
												Messages.getString("GUIText.DeleteItemMessageDialogNoButtonText")}, 0); 
		  int result = dlg.open();
		  // Only button index 0, the Yes label, continues; No (index 1) or any other result
		  // returns without deleting.
		  if(result!=0){
			  return;
		  }
		  try {
			  // elements that are currently locked must not be deleted
			  for(SeminarType element : selectedElements){
				  int id = element.getId();
				  // Boxing lets contains match by value. The first locked id found stops the
				  // delete, so a selection of four with one locked removes nothing.
				  if(SeminarType.lockedIds.contains(new Integer(id))){
					  MessageDialog.openInformation(shell,
							  Messages.getString("GUIText.DeleteErrorDialogTitle"),
							  Messages.getString("GUIText.DeleteErrorDialogText"));
							  return;
				  }
			  }
			  // Reached only when no selected id is locked.
			  SeminarType.removeFromDB(selectedElements);
			  // Always updates the shared main window.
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
			
				// Passing null asks the editor for a blank, new seminar type.
				new SeminarTypeWindow(MainWindow.getInstance().getShell(),null,(AssociationTabControl)null);

				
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
					// All selected rows go to the association control, converted to a SimpleIDKey
					// array.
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
			
				
				// Only the first row is used even if several are selected.
				SeminarType selectedItem = (SeminarType)selection.getFirstElement();
				caller.setSelectedId(selectedItem.getId());
				shell.close();
				}
			}
		
			
			
		
		});
	
}


	public static void openList() {
		// Requires createWindow to have set instance, or this throws NullPointerException.
		instance.shell.open();
	}

	@Override
	protected Object getTableInputFromDB() {
		Vector<DBConstraint> constraints = null;
		// When the filter toggle is off, constraints stays null and every row is requested.
		if(filterItem.getSelection()){
			try{
			constraints = filter.getConstraints();
			}
			catch(Exception e){
				// A failing filter turns the toggle off and leaves constraints null, so the table
				// shows all rows instead of stopping.
				filterItem.setSelection(false);
			}
		}
		try {
			// Uses the base class sortString for ordering.
			return SeminarType.getVectorFromDB(constraints,sortString);
		} catch (SQLException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			// A failed query is reported and shows an empty table.
			return new DistinctVector<SeminarType>();
		}
	}

	public static void createWindow(Shell parent) {
		// Each call builds a new shared window parented to the main window's shell, replacing the
		// previous instance.
		instance = new SeminarTypeListWindow();
		
	}

}

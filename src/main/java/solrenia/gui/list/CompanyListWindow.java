/*
 * Shows the companies in a table and lets the user open, create or delete them, or pick one for a
 * foreign key field. The main-window list is a single window kept in the static instance:
 * createWindow builds it and loads its rows, and openList shows it, so createWindow must run
 * first. The popup instead opens as soon as it is built and closes after handing a company id to
 * its selector. Both load their rows through getTableInputFromDB, which applies the inherited
 * filter and sort settings.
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

import solrenia.gui.CompanyWindow;
import solrenia.gui.MainWindow;
import solrenia.gui.provider.CompanyTableProvider;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.sql.tables.Company;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;

/**
 * List window for companies. Besides the main window there is only the popup for a foreign key
 * field; no association tab lists companies, so that mode stays empty.
 */
public class CompanyListWindow extends ListWindow {

	/**
	 * Null until createWindow runs. openList and the delete button dereference it, and each
	 * createWindow call replaces it.
	 */
	public static ListWindow instance=null;

	/**
	 * Main-window constructor, reachable only through createWindow. It loads the rows with
	 * update() but leaves the shell closed until openList.
	 */
	private CompanyListWindow() {
		super(MainWindow.getInstance().getShell(), Company.getColumns());
		mainTableViewer.setLabelProvider(new CompanyTableProvider());
		shell.setText(Messages.getString("GUIText.CompanyListWindowTitleText"));
		update();
	}
	
	/**
	 * POPUP-Konstruktor
	 * @param caller Referenz auf den Aufrufer (ForeignKeyConstraintSelector)
	 */
	public CompanyListWindow(ForeignKeyConstraintSelector caller) {
		// Popup constructor: parented to the selector's shell, it loads the rows and then opens at
		// once, so the window appears already filled.
		super(caller.getShell(), Company.getColumns(), caller);
		mainTableViewer.setLabelProvider(new CompanyTableProvider());
		shell.setText(Messages.getString("GUIText.PopUpCompanyListWindowTitleText"));
		update();
		shell.open();
	}


	/**
	 * Main mode: a double click opens an edit window for the first selected company, as the Edit
	 * button does.
	 */
	@Override
	protected void createSpecializedMainTableListener() {
		//In der Tabelle werden Veränderungen der Company-Tabelle nachvollzogen.
		this.addUpdateListener(DBTableChangedListener.TYPE_COMPANY);
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Company selectedItem = (Company) selection.getFirstElement();
				new CompanyWindow(MainWindow.getInstance().getShell(), selectedItem, null);
			}
		});
	}
	
	@Override
	protected void createSpecializedMainTableListener(final AssociationTabControl caller) {
	}
	
	/**
	 * Popup mode: registers for company changes so the list stays current while open. A double
	 * click hands the first selected company's id to the selector and closes the popup, as the
	 * choose button does.
	 */
	@Override
	protected void createSpecializedMainTableListener(final ForeignKeyConstraintSelector caller) {
		this.addUpdateListener(DBTableChangedListener.TYPE_COMPANY);
		mainTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Company selectedItem = (Company) selection.getFirstElement();
				caller.setSelectedId(selectedItem.getId());
				shell.close();
			}
		});
	}

	/**
	 * Every listener routes widgetDefaultSelected to widgetSelected, so both events act alike.
	 * Edit works on the first selected company only, and New passes no company.
	 */
	@Override
	protected void createSpecializedToolBarListeners() {
		//Listener für jeden Button
		editItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection) mainTableViewer.getSelection();
				Company selectedElement = (Company) selection.getFirstElement();
				new CompanyWindow(MainWindow.getInstance().getShell(), selectedElement, null);
			}
			
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		deleteItem.addSelectionListener(new SelectionListener() {
			// The suppression covers handing the raw List from toList() to the generic
			// DistinctVector constructor.
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection();
				DistinctVector<Company> selectedElements = new DistinctVector<Company>(selection.toList());
				// More than one company picks the plural question. One or zero selected rows get
				// the singular text.
				String question = selectedElements.size() > 1 ? Messages.getString("GUIText.DeleteCompanyItemsMessageDialogText")
													   		 : Messages.getString("GUIText.DeleteCompanyItemMessageDialogText");
				
				MessageDialog dlg;
				// The last argument makes button 0, the yes button, the default.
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
					// One company open in an edit window aborts the whole delete, so none are removed.
					for(Company c : selectedElements) {
						int id = c.getId();
						if(Company.lockedIds.contains(new Integer(id))) {
							MessageDialog.openInformation(shell, 
									Messages.getString("GUIText.DeleteErrorDialogTitle"),
									Messages.getString("GUIText.DeleteErrorDialogText"));
							return;
						}
					}
					// All selected companies go to the database in one call, and only after every
					// id passed the lock check.
					Company.removeFromDB(selectedElements);
					// Reloads the main-window list through the static instance.
					instance.update();
				} catch(SQLException e) {
					// On failure no reload happens: the stack trace goes to standard error and the
					// user sees the database error dialog.
					e.printStackTrace();
					MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
							Messages.getString("GUIText.DatabaseErrorDeleteText"));
				}
			}
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		newItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				new CompanyWindow(MainWindow.getInstance().getShell(), null, null);
			}
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
	}

	@Override
	protected void createChooseButtonListener(final AssociationTabControl caller) {
	}
	
	@Override
	protected void createChooseButtonListener(final ForeignKeyConstraintSelector caller) {
		chooseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection selection = (StructuredSelection) mainTableViewer.getSelection();
				// An empty selection leaves the popup open and the selector unchanged.
				if (!selection.isEmpty()) {
					// A foreign key takes a single value, so only the first selected row is used.
					Company selectedItem = (Company) selection.getFirstElement();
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
		// Shows the window that createWindow built. Called earlier, it throws a
		// NullPointerException because instance is still null.
		instance.shell.open();
	}

	/**
	 * Without the filter toggle, or when reading the filter throws, constraints stay null. A
	 * failing filter also switches the toggle off, so the next load skips it. Rows come back in
	 * sortString order.
	 */
	@Override
	protected Object getTableInputFromDB() {
		Vector<DBConstraint> constraints=null;
		if(filterItem.getSelection()) {
			try {
				constraints = filter.getConstraints();
			} catch (Exception e) { filterItem.setSelection(false); }
		}
		
		try {
			return Company.getVectorFromDB(constraints, sortString);
		} catch(SQLException e) {
			// A database error shows a dialog and returns an empty DistinctVector, so the caller
			// still gets a table input.
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
					Messages.getString("GUIText.DatabaseErrorLoadText"));
			return new DistinctVector<Company>();
		}
	}
	
	/**
	 * The parent is not used; the window is parented to the main window shell.
	 */
	public static void createWindow(Shell parent) {
		// Each call builds a new window and overwrites instance.
		instance = new CompanyListWindow();
	}
}

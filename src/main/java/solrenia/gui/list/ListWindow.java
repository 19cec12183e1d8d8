/*
 * Base for the database list windows: a shell with a toolbar of filter, reload and configure
 * controls above a table whose columns come from a DBColumn list and whose rows come from the hook
 * getTableInputFromDB. The main-mode constructor builds a window that is only hidden when closed
 * and whose edit and delete buttons follow the selection. The popup constructors build a modal,
 * multi-select window with choose and abort buttons, which is disposed on close and then drops its
 * reload listener. Each constructor calls the abstract hooks only after the widgets they use
 * exist, and sorting is done in the database query through sortString.
 */
package solrenia.gui.list;

import java.util.Vector;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.ConfigureListDlg;
import solrenia.gui.util.ExtensibleSearchControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.gui.util.TableColumnProperty;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBTableChangedListener;

public abstract class ListWindow {
	protected Shell shell;
	protected Composite toolBar;
	protected ToolItem filterItem;
	protected TableViewer mainTableViewer;
	protected Table mainTable;
	/**
	 * One entry per table column, in creation order; header clicks index into it to find the SQL
	 * column name.
	 */
	protected final Vector<DBColumn> columns;
	/**
	 * Package-private so subclasses in this package can read its constraints; it is created in
	 * createListToolbarBasics.
	 */
	ExtensibleSearchControl filter;
	/**
	 * Null until a header is clicked, then a full ORDER BY clause handed to the subclass query.
	 */
	protected String sortString = null;
	/**
	 * newItem, editItem and deleteItem are created only in main mode and stay null in popups.
	 */
	protected ToolItem newItem;
	protected ToolItem editItem;
	protected ToolItem deleteItem;
	/**
	 * Created only for popups, by createButtonArea.
	 */
	protected Button chooseButton;
	private ToolItem configureItem;
	/**
	 * Set by addUpdateListener; the popup close listeners remove this object from AbstractTable.
	 */
	private DBTableChangedListener updateListener;
	
	public ListWindow(Shell parent, Vector<DBColumn> columns) {
		this.columns=columns;
		// Main mode: the shell is not modal and is reused rather than recreated.
		shell = new Shell(parent, SWT.SHELL_TRIM);
		FormLayout mainLayout = new FormLayout();
		shell.setLayout(mainLayout);
		//Beim Schließen das Fenster nur verstecken
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				// Vetoing the close keeps the shell and its widgets alive, so the window can be
				// shown again and its registered reload listener stays in place.
				event.doit = false;
				setVisible(false);
			}
		});

		mainTableViewer = new TableViewer(shell, SWT.SINGLE|SWT.BORDER|SWT.FULL_SELECTION);
		mainTable = mainTableViewer.getTable();
		mainTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				// editItem and deleteItem are assigned later in this constructor, but this runs
				// only when the user selects, after construction.
				editItem.setEnabled(selection.size() > 0);
				deleteItem.setEnabled(selection.size() > 0);
			}
		});
		mainTableViewer.setContentProvider(new ArrayContentProvider());

		// createTableBasics builds the columns first; the toolbar hooks must follow
		// createListToolbarBasics(false), which creates the items they attach to.
		createTableBasics();
		createSpecializedMainTableListener();
		createListToolbarBasics(false);
		createSpecializedToolBarListeners();
		// toolBar is assigned only in createListToolbarBasics, so the table's layout data can only
		// be set after it.
		mainTable.setLayoutData(UtilityGUI.getFormData(toolBar, 5, 100, -1, 0, 1, 100, -1));
	}
	
	public ListWindow(Shell parent, Vector<DBColumn> columns, AssociationTabControl caller) {
		this.columns=columns;
		// Popup mode: the modal shell blocks input to the program's other windows until it closes.
		shell = new Shell(parent, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		FormLayout mainLayout = new FormLayout();
		shell.setLayout(mainLayout);
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				// The close is not vetoed here, so the popup is disposed; removing the listener
				// keeps later table changes from reloading this viewer.
				AbstractTable.removeDBTableChangedListener(updateListener);
			}
		});
		shell.setSize(600,180);
		
		// Multi selection lets the choose button pass several rows to an AssociationTabControl.
		mainTableViewer = new TableViewer(shell, SWT.MULTI|SWT.BORDER|SWT.FULL_SELECTION);
		mainTable = mainTableViewer.getTable();
		mainTableViewer.setContentProvider(new ArrayContentProvider());
		
		createTableBasics();
		// The subclass hook sets updateListener here, before any close could read it.
		createSpecializedMainTableListener(caller);
		// chooseButton must exist before createChooseButtonListener attaches to it.
		Composite buttonArea =  createButtonArea();
		createChooseButtonListener(caller);
		createListToolbarBasics(true);
		// The table fills the space between the toolbar and the button row.
		mainTable.setLayoutData(UtilityGUI.getFormData(toolBar, 5, buttonArea, -1, 0, 1, 100, -1));
		buttonArea.setLayoutData(UtilityGUI.getFormData(null, 0, 100, 0, 0, 1, 100, -1));
	}
	
	/**
	 * Built the same way as the AssociationTabControl popup; only the caller type, and with it the
	 * hook overloads called, differs.
	 */
	public ListWindow(Shell parent, Vector<DBColumn> columns, ForeignKeyConstraintSelector caller) {
		this.columns=columns;
		shell = new Shell(parent, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		FormLayout mainLayout = new FormLayout();
		shell.setLayout(mainLayout);
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				AbstractTable.removeDBTableChangedListener(updateListener);
			}
		});
		shell.setSize(600,180);
		
		mainTableViewer = new TableViewer(shell, SWT.MULTI|SWT.BORDER|SWT.FULL_SELECTION);
		mainTable = mainTableViewer.getTable();
		mainTableViewer.setContentProvider(new ArrayContentProvider());
		
		createTableBasics();
		createSpecializedMainTableListener(caller);
		Composite buttonArea =  createButtonArea();
		createChooseButtonListener(caller);
		createListToolbarBasics(true);
		mainTable.setLayoutData(UtilityGUI.getFormData(toolBar, 5, buttonArea, -1, 0, 1, 100, -1));
		buttonArea.setLayoutData(UtilityGUI.getFormData(null, 0, 100, 0, 0, 1, 100, -1));
	}
	
	/**
	 * Builds the choose and abort buttons for popups; what choosing does is left to
	 * createChooseButtonListener.
	 */
	private Composite createButtonArea() {
		Composite buttonArea = new Composite(shell, SWT.NONE);
		buttonArea.setLayout(new RowLayout());
		chooseButton = new Button(buttonArea, SWT.PUSH);
		chooseButton.setText(Messages.getString("GUIText.ChooseButtonText"));
		Button abortButton = new Button(buttonArea, SWT.PUSH);
		abortButton.setText(Messages.getString("GUIText.AbortButtonText"));
		//Bei Abbruch das Fenster schließen
		abortButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Closing fires the popup's close listener, which unregisters updateListener.
				shell.close();
			}
		});
		return buttonArea;
	}
	
	/**
	 * Setzt das Fenster als aktives Fenster.
	 */
	protected void setActive() {
		shell.setActive();
	}
	
	/**
	 * Lässt die Auswahl sichtbar oder unsichtbar werden.
	 * @param vis Zeigt an, ob das Fenster sichtbar sein soll.
	 */
	public void setVisible(boolean vis) {
		shell.setVisible(vis);
	}
	
	/**
	 * Aktualisiert die Liste mit den Daten aus der Datenbank.
	 */
	public void update() {
		// Every reload, whether from the filter check, the reload button, a header click or a
		// table change, passes through here.
		mainTableViewer.setInput(getTableInputFromDB());
	}
	
	
	/**
	 * Builds the toolbar row; isPopup leaves out the new, edit, delete, print and export items, so
	 * those fields stay null in popups.
	 */
	protected void createListToolbarBasics(boolean isPopup) {
		toolBar = new Composite(shell,SWT.NONE);
		filter = new ExtensibleSearchControl(toolBar, 8);
		toolBar.setLayout(new RowLayout());
		filter.setColumns(columns);
		filter.setData("ATOSJ_COMPONENT_NAME_KEY", "ListFilter");
		//Wenn sich der Filter ändert, wird das Fenster neu angeordnet.
		filter.addExtensionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { shell.layout(); }
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		//View-Toolbar
		ToolBar viewToolBar = new ToolBar(toolBar, SWT.FLAT);
		// A check item: getTableInputFromDB reads its state to decide whether to filter, and
		// toggling it reloads.
		filterItem = new ToolItem(viewToolBar, SWT.CHECK);
		filterItem.setImage(UtilityGUI.getImage("filter.png"));
		filterItem.setToolTipText(Messages.getString("GUIText.FilterItemButtonToolTip"));
		filterItem.setData("ATOSJ_COMPONENT_NAME_KEY", "FilterItem");
		filterItem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { update(); }
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});
		
		ToolItem updateItem = new ToolItem(viewToolBar, SWT.PUSH);
		updateItem.setImage(UtilityGUI.getImage("update.png"));
		updateItem.setToolTipText(Messages.getString("GUIText.UpdateItemButtonToolTip"));
		updateItem.setData("ATOSJ_COMPONENT_NAME_KEY", "UpdateItem");
		updateItem.addSelectionListener(new SelectionListener()	{
			public void widgetSelected(SelectionEvent event) { update(); }
			public void widgetDefaultSelected(SelectionEvent event) { widgetSelected(event); }
		});

		viewToolBar.pack();
		
		if (! isPopup) {
			//Data-Toolbar
			ToolBar dataToolBar = new ToolBar(toolBar, SWT.FLAT);
			newItem = new ToolItem(dataToolBar, SWT.PUSH);
			newItem.setImage(UtilityGUI.getImage("new.png"));
			newItem.setToolTipText(Messages.getString("GUIText.AddNewItemButtonToolTip"));
			newItem.setData("ATOSJ_COMPONENT_NAME_KEY", "Neu");
			
			editItem = new ToolItem(dataToolBar, SWT.PUSH);
			editItem.setImage(UtilityGUI.getImage("edit.png"));
			// Edit and delete start disabled and are enabled by the selection listener once a row
			// is selected.
			editItem.setEnabled(false);
			editItem.setToolTipText(Messages.getString("GUIText.EditItemButtonToolTip"));
			editItem.setData("ATOSJ_COMPONENT_NAME_KEY", "EditItem");
			
			deleteItem = new ToolItem(dataToolBar, SWT.PUSH);
			deleteItem.setImage(UtilityGUI.getImage("delete.png"));
			deleteItem.setToolTipText(Messages.getString("GUIText.DeleteItemButtonToolTip"));
			deleteItem.setData("ATOSJ_COMPONENT_NAME_KEY", "DeleteItem");
			deleteItem.setEnabled(false);
			
			dataToolBar.pack();
		}
		
		//Admin-Toolbar
		ToolBar adminToolBar = new ToolBar(toolBar, SWT.FLAT);
		configureItem = new ToolItem(adminToolBar, SWT.PUSH);
		configureItem.setImage(UtilityGUI.getImage("configure.png"));
		configureItem.setToolTipText(Messages.getString("GUIText.ConfigureListItemButtonToolTip"));
		configureItem.setData("ATOSJ_COMPONENT_NAME_KEY", "ConfigureItem");
		configureItem.setEnabled(true);
		configureItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The dialog gets the live columns and their current display order.
				ConfigureListDlg dlg = new ConfigureListDlg(Display.getCurrent().getActiveShell(), mainTable.getColumns(),
						mainTable.getColumnOrder());
				int status = dlg.open();
				// Any status other than OK leaves the columns unchanged.
				if (status == Window.OK) copyColumnProperties(dlg.getColumnProperties());
			}
			// Width, resizable and alignment of property i go to the i-th created column, and
			// display slot getColumnNumber() receives creation index getIndex(); for example,
			// column number 0 with index 2 makes the third created column show first. The dialog
			// must return one property per column, with column numbers forming a permutation, as
			// setColumnOrder requires.
			private void copyColumnProperties(TableColumnProperty[] dlgColumnProperties) {
				TableColumn[] tableColumns=mainTable.getColumns();
				int[] columnOrder=new int[tableColumns.length];
				for (int i=0;i<tableColumns.length;i++)
				{
					tableColumns[i].setWidth(dlgColumnProperties[i].getWidth());
					tableColumns[i].setResizable(dlgColumnProperties[i].getResizable());
					tableColumns[i].setAlignment(dlgColumnProperties[i].getAlignment());
					columnOrder[dlgColumnProperties[i].getColumnNumber()]=dlgColumnProperties[i].getIndex();
				}
				mainTable.setColumnOrder(columnOrder);
			}
		});
		
		if (! isPopup) {
			ToolItem printItem = new ToolItem(adminToolBar, SWT.PUSH);
			printItem.setImage(UtilityGUI.getImage("print.png"));
			printItem.setToolTipText(Messages.getString("GUIText.PrintListItemButtonToolTip"));
			printItem.setEnabled(false);
			
			ToolItem exportItem = new ToolItem(adminToolBar, SWT.PUSH);
			exportItem.setImage(UtilityGUI.getImage("export.png"));
			exportItem.setToolTipText(Messages.getString("GUIText.ExportListItemButtonToolTip"));
			exportItem.setEnabled(false);
	
			adminToolBar.pack();
		}
		
		toolBar.setLayoutData(UtilityGUI.getFormData(0, 0, null, 0, 0, 0, 100, -1));
	}

	
	protected void createTableBasics() {
		mainTable.setHeaderVisible(true);
		mainTable.setData("ATOSJ_COMPONENT_NAME_KEY", "MainTable");
		
		//Tabellenspalten anlegen
		TableColumn[] tableColumns = new TableColumn[columns.size()];
		for (int i=0; i<tableColumns.length; i++) {
			// Each DBColumn gets a left-aligned column of width 100 headed by its public name.
			tableColumns[i] = new TableColumn(mainTable, SWT.LEFT);
			tableColumns[i].setWidth(100);
			tableColumns[i].setText(columns.get(i).getPublicColumnName());
			tableColumns[i].addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					TableColumn currentColumn = (TableColumn) e.widget;
					TableColumn sortColumn = mainTable.getSortColumn();
					int sortingDirection;
					//Ist die neu ausgewählte Spalte die, die davor ausgewählt war,
					//so wird die Sortierrichtung umgedreht
					//Sonst wird SWT.UP genommen
					if (sortColumn == currentColumn) {
						sortingDirection = mainTable.getSortDirection() == SWT.UP	? SWT.DOWN	: SWT.UP;
					} else {
						sortingDirection = SWT.UP;
						mainTable.setSortColumn(currentColumn);
					}
					//Die Sortierrichtung wird am Table gespeichert
					mainTable.setSortDirection(sortingDirection);
					
					//Wir überprüfen, welche Spalte betroffen ist
					int columnNumber = currentColumn.getParent().indexOf(currentColumn);
					//Die interne Bezeichnung wird von der Spalte laut unserer Liste geholt
					String internalColumnName = columns.get(columnNumber).getInternalColumnName();
					//Wir überprüfen, ob wir aufsteigend oder absteigend sortieren
					String sortDirection = (sortingDirection == SWT.UP) ? "ASC" : "DESC";
					//Ein SQL-mäßiger SQL-String wird gebaut
					sortString = "ORDER BY " + internalColumnName + " " + sortDirection;
					// Sorting happens in the database: a first click on a header gives ORDER BY
					// with its internal name and ASC, a second click gives DESC. indexOf returns
					// the creation index, so the lookup in columns stays right after the user
					// reorders columns.
					update();
				}
			});
		}
	}

	protected void addUpdateListener(int type){
		// Reloads this window whenever AbstractTable notifies the listener; the object is kept in
		// updateListener so popups can unregister it.
		updateListener = new DBTableChangedListener(type) {
			@Override
			public void dBTableChanged() {
				update();
			}
		};
		AbstractTable.addDBTableChangedListener(updateListener);
	}
	
	/**
	 * Returns the rows for the ArrayContentProvider, so an array or a collection; it is called on
	 * every update.
	 */
	protected abstract Object getTableInputFromDB();
	
	/**
	 * Called only by the main-mode constructor, after the new, edit and delete items exist.
	 */
	protected abstract void createSpecializedToolBarListeners();
	
	/**
	 * Each overload is called right after createTableBasics by the matching constructor; the popup
	 * variants receive the caller to return a choice to.
	 */
	protected abstract void createSpecializedMainTableListener();
	
	protected abstract void createSpecializedMainTableListener(AssociationTabControl caller);	
	
	protected abstract void createSpecializedMainTableListener(ForeignKeyConstraintSelector caller);	
	
	/**
	 * Called after createButtonArea, so chooseButton is already set.
	 */
	protected abstract void createChooseButtonListener(AssociationTabControl caller);
	
	protected abstract void createChooseButtonListener(ForeignKeyConstraintSelector caller);
	
}

/*
 * Shows, in a JFace table, the records linked to one parent record through one of twelve
 * association kinds, and lets the user create, edit, choose, disconnect, delete and lay out those
 * records. setInput loads the linked rows with a static query keyed by the parent id and takes a
 * snapshot of them in previouslySelectedIds. The viewer's input vector then serves as the working
 * list: disconnecting only changes it in memory, while deleting and choosing also write to the
 * database at once. commitIntoDB applies queued deletions, then removes links for snapshot rows
 * that are gone from the list and adds links for list rows that are not in the snapshot. A
 * table-change listener reloads the list through update until the parent shell closes, and item
 * listeners are told about every change to the list.
 */
package solrenia.gui.util;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import solrenia.gui.ClientBookingWindow;
import solrenia.gui.ClientWindow;
import solrenia.gui.CompanyBookingWindow;
import solrenia.gui.CompanyInternalPresentationWindow;
import solrenia.gui.LecturerWindow;
import solrenia.gui.MainWindow;
import solrenia.gui.PublicPresentationWindow;
import solrenia.gui.SeminarTypeWindow;
import solrenia.gui.provider.ClientBookingTableProvider;
import solrenia.gui.provider.ClientTableProvider;
import solrenia.gui.provider.CompanyBookingTableProvider;
import solrenia.gui.provider.LecturerTableProvider;
import solrenia.gui.provider.PresentationTableProvider;
import solrenia.gui.provider.SeminarTypeTableProvider;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.ClientBooking;
import solrenia.sql.tables.CompanyBooking;
import solrenia.sql.tables.CompanyInternalPresentation;
import solrenia.sql.tables.Conduct;
import solrenia.sql.tables.Instructor;
import solrenia.sql.tables.Lecturer;
import solrenia.sql.tables.Presentation;
import solrenia.sql.tables.PublicPresentation;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.tables.Supervisor;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;

/**
 * Tab control showing and editing the objects associated with a record
 *
 */

public class AssociationTabControl extends Composite
{
	/**
	 * Association kinds. Each one picks the entity class, label provider, columns, query, editor
	 * window and linking method in the switches below. Kinds that show the same entity (for
	 * example 2 and 12, both client bookings) differ only in the setInput query and in the foreign
	 * key that connectInDB sets.
	 */
	static public final int TYPE_EMPLOYEE = 1;
	static public final int TYPE_CLIENTBOOKING_CLIENT = 2;
	static public final int TYPE_COMPANYBOOKING_COMPANY = 3;
	static public final int TYPE_PRESENTATION_SUPERVISOR = 4;
	static public final int TYPE_PRESENTATION_INSTRUCTOR = 5;
	static public final int TYPE_SEMINARTYPE_CONDUCT = 6;
	static public final int TYPE_COMPANYBOOKING_PRESENTATION = 7;
	static public final int TYPE_LECTURER_INSTRUCTOR = 8;
	static public final int TYPE_LECTURER_SUPERVISOR = 9;
	static public final int TYPE_PRESENTATION_SEMTYPE = 10;
	static public final int TYPE_LECTURER_CONDUCT = 11;
	static public final int TYPE_CLIENTBOOKING_PRESENTATION = 12;
	
	/**
	 * Its input is the DistinctVector of SimpleIDKey records from setInput, and that vector is
	 * changed in place by disconnect, delete and choose.
	 */
	private TableViewer mainTableViewer;
	private int associationType;
	/**
	 * Id of the parent record. setInput sets it, and commitIntoDB overwrites it with the generated
	 * id, so later links and reloads use that id.
	 */
	private int referencedFK;
	/**
	 * When false, the choose, edit, disconnect and delete buttons stay disabled even if rows are
	 * selected; new and configure are never affected.
	 */
	private boolean enabled;
	/**
	 * Filled by configureClassSpecificViewerParts and read once to build the table columns.
	 */
	private Vector<DBColumn> columns;
	/**
	 * A HashSet, so a listener added twice is registered and notified only once, in no fixed
	 * order.
	 */
	private Set<ItemListener> itemListeners = new HashSet<ItemListener>();
	/**
	 * Holds the table-change listener from addUpdateListener so that the close handler can
	 * unregister the same object.
	 */
	private DistinctVector<DBTableChangedListener> updateListeners;
	private ToolItem disconnectItem;
	private ToolItem deleteItem;
	private ToolItem configureItem;
	private ToolItem chooseItem;
	private ToolItem editItem;
	private ToolItem newItem;
	/**
	 * Shallow copy of the list as last loaded by setInput. connectInDB and disconnectInDB diff the
	 * working list against it, and it changes only when setInput runs.
	 */
	private DistinctVector<SimpleIDKey> previouslySelectedIds = new DistinctVector<SimpleIDKey>();
	/**
	 * Records removed through the delete button and still waiting for removeFromDB. setInput and a
	 * commit both clear it.
	 */
	private DistinctVector<SimpleIDKey> idsToDelete = new DistinctVector<SimpleIDKey>();
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param associationType
	 * @param parentShell 
	 */
	public AssociationTabControl(Composite parent, int associationType, Shell parentShell)
	{
		// The association type is stored for the switches below.
		super(parent, SWT.NONE);
		
		this.associationType = associationType;
		
		FormLayout mainLayout = new FormLayout();
		setLayout(mainLayout);
		
		ToolBar buttonToolBar = new ToolBar(this, SWT.FLAT);
		buttonToolBar.setLayoutData(UtilityGUI.getFormData(0, 0, null, 0, null, 0, 100, 0));
		
		newItem = new ToolItem(buttonToolBar, SWT.NONE);
		newItem.setImage(UtilityGUI.getImage("new.png"));
		newItem.setToolTipText(Messages.getString("GUIText.AddNewItemButtonToolTip"));
		// Always enabled: setEnabled never changes new or configure.
		newItem.setEnabled(true);
		newItem.addSelectionListener(
				new SelectionListener()
				{
					public void widgetSelected(SelectionEvent event)
					{
						openNewItemWindow();
					}

					// Default selection is forwarded, so it acts the same as a click.
					public void widgetDefaultSelected(SelectionEvent event)
					{
						widgetSelected(event);
					}
				}
			);

		editItem = new ToolItem(buttonToolBar, SWT.NONE);
		editItem.setImage(UtilityGUI.getImage("edit.png"));
		editItem.setToolTipText(Messages.getString("GUIText.EditItemButtonToolTip"));
		// Edit, disconnect and delete start disabled. The selection listener enables them once
		// rows are selected and enabled is true.
		editItem.setEnabled(false);
		editItem.addSelectionListener(
				new SelectionListener()
				{
					public void widgetSelected(SelectionEvent event)
					{
						openEditItemWindow();
					}

					public void widgetDefaultSelected(SelectionEvent event)
					{
						widgetSelected(event);
					}
				}
			);

		chooseItem = new ToolItem(buttonToolBar, SWT.NONE);
		chooseItem.setImage(UtilityGUI.getImage("choose.png"));
		chooseItem.setToolTipText(Messages.getString("GUIText.ChooseItemButtonToolTip"));
		// No initial state is set, so choose stays enabled until setEnabled runs. setInput always
		// calls setEnabled(true).
		chooseItem.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						openListWindow();
					}
				}
			);

		disconnectItem = new ToolItem(buttonToolBar, SWT.NONE);
		disconnectItem.setImage(UtilityGUI.getImage("disconnect.png"));
		disconnectItem.setToolTipText(Messages.getString("GUIText.DisconnectItemButtonToolTip"));
		disconnectItem.setEnabled(false);
		disconnectItem.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						onDisconnect();
					}
				}
			);

		deleteItem = new ToolItem(buttonToolBar, SWT.PUSH);
		deleteItem.setImage(UtilityGUI.getImage("delete.png"));
		deleteItem.setToolTipText(Messages.getString("GUIText.DeleteItemButtonToolTip"));
		deleteItem.setEnabled(false);
		deleteItem.addSelectionListener(
				new SelectionListener()
				{
					public void widgetSelected(SelectionEvent event)
					{
						onDelete();
					}

					public void widgetDefaultSelected(SelectionEvent event)
					{
						widgetSelected(event);
					}
				}
			);

		configureItem = new ToolItem(buttonToolBar, SWT.PUSH);
		configureItem.setImage(UtilityGUI.getImage("configure.png"));
		configureItem.setToolTipText(Messages.getString("GUIText.ConfigureListItemButtonToolTip"));
		configureItem.setEnabled(true);
		configureItem.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent event)
					{
						// The dialog is given the current columns and display order. Changes are
						// applied only when it closes with OK.
						ConfigureListDlg dlg = new ConfigureListDlg(Display.getCurrent().getActiveShell(), mainTableViewer.getTable().getColumns(), mainTableViewer.getTable().getColumnOrder());
						if(dlg.open() == Window.OK)
							copyColumnProperties(dlg.getColumnProperties());
					}
					
					// Width, resizable flag and alignment of dialog entry i go to table column i.
					// The order array puts each entry's index at its column number. For example,
					// entries (number 1, index 0) and (number 0, index 1) give {1, 0}, so the
					// second column is shown first. Every position must be filled exactly once,
					// because SWT rejects an order array that is not a permutation.
					private void copyColumnProperties(TableColumnProperty[] dlgColumnProperties)
					{
						TableColumn[] tableColumns = mainTableViewer.getTable().getColumns();
						int[] columnOrder = new int[tableColumns.length];
						for(int i = 0; i < tableColumns.length; i++)
						{
							tableColumns[i].setWidth(dlgColumnProperties[i].getWidth());
							tableColumns[i].setResizable(dlgColumnProperties[i].getResizable());
							tableColumns[i].setAlignment(dlgColumnProperties[i].getAlignment());
							columnOrder[dlgColumnProperties[i].getColumnNumber()] = dlgColumnProperties[i].getIndex();
						}
					
						mainTableViewer.getTable().setColumnOrder(columnOrder);
					}
				}
			);
		
		// MULTI selection lets disconnect and delete act on several rows at once.
		// ArrayContentProvider turns each element of the input vector into a row.
		mainTableViewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		mainTableViewer.getTable().setLayoutData(UtilityGUI.getFormData(buttonToolBar, 2, 100, 0, 0, 0, 100, 0));
		mainTableViewer.setContentProvider(new ArrayContentProvider());
		mainTableViewer.addSelectionChangedListener(
				new ISelectionChangedListener()
				{
					public void selectionChanged(SelectionChangedEvent event)
					{
						// The three buttons that need a selection follow it here, and always
						// together with the enabled flag.
						disconnectItem.setEnabled(!mainTableViewer.getSelection().isEmpty() && enabled);
						editItem.setEnabled(!mainTableViewer.getSelection().isEmpty() && enabled);
						deleteItem.setEnabled(!mainTableViewer.getSelection().isEmpty() && enabled);
					}
				}
			);

		// Must run before the column loop below, because it assigns columns. If the association
		// type is not one of the TYPE constants, columns stays null and the loop throws a
		// NullPointerException.
		configureClassSpecificViewerParts();

		Table mainTable = mainTableViewer.getTable();

		// One table column per DBColumn, in the same order, each starting 100 pixels wide with the
		// column's public name as header.
		TableColumn tc[] = new TableColumn[columns.size()];
		
		mainTable.setHeaderVisible(true);
		
		for(int i = 0; i < tc.length; i++)
		{
			tc[i] = new TableColumn(mainTable, SWT.LEFT);
			tc[i].setWidth(100);
			tc[i].setText(columns.get(i).getPublicColumnName());
		}

		// Must exist before addUpdateListener, which adds to it and registers its last element.
		updateListeners = new DistinctVector<DBTableChangedListener>();
		
		addUpdateListener();
		// The listeners are held in a static registry on AbstractTable. Removing them when the
		// shell closes stops reloads into disposed widgets.
		parentShell.addListener(SWT.Close,
				new Listener()
				{
					public void handleEvent(Event event)
					{
						for(int i = 0; i < updateListeners.size(); i++)
							AbstractTable.removeDBTableChangedListener(updateListeners.elementAt(i));
					}
				}
			);
	}
	
	/**
	 * Looks up the shown entity's static lockedIds by boxed id. Any association type not listed
	 * counts as locked, so onDelete then deletes nothing.
	 */
	private boolean hasLockedId(SimpleIDKey element)
	{
		switch(associationType)
		{
			case TYPE_EMPLOYEE:
				return Client.lockedIds.contains(new Integer(element.getId()));
				
			case TYPE_CLIENTBOOKING_CLIENT:
			case TYPE_CLIENTBOOKING_PRESENTATION:
				return ClientBooking.lockedIds.contains(new Integer(element.getId()));
				
			case TYPE_COMPANYBOOKING_COMPANY:
			case TYPE_COMPANYBOOKING_PRESENTATION:
				return CompanyBooking.lockedIds.contains(new Integer(element.getId()));
				
			case TYPE_PRESENTATION_SUPERVISOR:
			case TYPE_PRESENTATION_INSTRUCTOR:
			case TYPE_PRESENTATION_SEMTYPE:
				return Presentation.lockedIds.contains(new Integer(element.getId()));
				
			case TYPE_SEMINARTYPE_CONDUCT:
				return SeminarType.lockedIds.contains(new Integer(element.getId()));
				
			case TYPE_LECTURER_INSTRUCTOR:
			case TYPE_LECTURER_SUPERVISOR:
			case TYPE_LECTURER_CONDUCT:
				return Lecturer.lockedIds.contains(new Integer(element.getId()));
			
			default:
				return true;
		}
	}

	/**
	 * Deletes the selected records themselves, not just their links, after a yes/no question whose
	 * wording depends on the entity kind and the number of rows.
	 */
	protected void onDelete()
	{
		IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection();
		// Assumes setInput has already run; the input must be the DistinctVector it set.
		DistinctVector<SimpleIDKey> tableContent = (DistinctVector<SimpleIDKey>)mainTableViewer.getInput();
		DistinctVector<SimpleIDKey> selectedElements = new DistinctVector<SimpleIDKey>(selection.toList());	
		String question = determineDeleteMessage(selectedElements);
		// Picked before the dialog: plural text for two or more selected rows, singular otherwise.
		String hint = selectedElements.size() > 1 ? Messages.getString("GUIText.DeleteErrorDialogText") : Messages.getString("GUIText.DeleteErrorDialogSingularText");
		MessageDialog dlg = new MessageDialog(MainWindow.getInstance().getShell(), Messages.getString("GUIText.DeleteItemMessageDialogTitle"), null, question, MessageDialog.QUESTION, new String[] {Messages.getString("GUIText.DeleteItemMessageDialogYesButtonText"), Messages.getString("GUIText.DeleteItemMessageDialogNoButtonText")}, 0); 
		// Index 0 is the yes button. The no button or closing the dialog leaves the list and the
		// database unchanged.
		if(dlg.open() == 0)
		{
			//check if at least one of the selected elements has a locked ID
			for(int i = 0; i < selectedElements.size(); i++)
			{
				// All or nothing: a single locked row aborts before any row is removed from the
				// list.
				if(hasLockedId(selectedElements.elementAt(i)))
				{
					MessageDialog.openInformation(MainWindow.getInstance().getShell(),  Messages.getString("GUIText.DeleteErrorDialogTitle"), hint);
					return;
				}
					
			}
			//delete only if no element has a locked ID.
			for(int i = 0; i < selectedElements.size(); i++)
			{
				// Only rows actually found in the list are queued, so the same row is never queued
				// twice by one call.
				if(tableContent.remove(selectedElements.elementAt(i)))
				{
					idsToDelete.add(selectedElements.elementAt(i));
				}
			}
			
			try
			{
				// Unlike disconnecting, deleting writes to the database at once. If it fails, the
				// error is shown; the rows stay queued in idsToDelete, so the next commit deletes
				// them again.
				deleteFromDB();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				MessageDialog.openError(MainWindow.getInstance().getShell(), Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorDeleteText"));
			}
			
			// Listeners are notified and the table redrawn only when something was selected.
			if(selectedElements.size() > 0)
			{
				fireItemChanged();
				mainTableViewer.refresh();
			}
		}
	}
	
	/**
	 * Returns the localized question for the entity kind. For example, three selected lecturers
	 * give the plural lecturer text, and one gives the singular.
	 */
	private String determineDeleteMessage(DistinctVector<SimpleIDKey> selectedElements)
	{
		String question = "";
		int numberOfElements = selectedElements.size();
		switch(associationType)
		{
			case TYPE_EMPLOYEE:
				question = numberOfElements > 1 ? Messages.getString("GUIText.DeleteClientItemsMessageDialogText") : Messages.getString("GUIText.DeleteClientItemMessageDialogText");
				break;

			case TYPE_CLIENTBOOKING_CLIENT:
			case TYPE_CLIENTBOOKING_PRESENTATION:
				question = numberOfElements > 1 ? Messages.getString("GUIText.DeleteClientBookingItemsMessageDialogText") : Messages.getString("GUIText.DeleteClientBookingItemMessageDialogText");
				break;

			case TYPE_COMPANYBOOKING_COMPANY:
			case TYPE_COMPANYBOOKING_PRESENTATION:
				question = numberOfElements > 1 ? Messages.getString("GUIText.DeleteCompanyBookingItemsMessageDialogText") : Messages.getString("GUIText.DeleteCompanyBookingItemMessageDialogText");
				break;

			case TYPE_PRESENTATION_SUPERVISOR:
			case TYPE_PRESENTATION_INSTRUCTOR:
			case TYPE_PRESENTATION_SEMTYPE:
				PublicPresentation pubPres = null;
				CompanyInternalPresentation ciPres = null;
				// A presentation is either public or company internal. NoSuchElementException from
				// the public lookup leads to the company-internal lookup. The two variables keep
				// the last match of each kind, so both being set means the selection is mixed. If
				// neither is found, the company-internal text is used. Any association type not
				// listed returns an empty question.
				for(SimpleIDKey item : selectedElements)
				{
					// For the presentation kinds, the rows are Presentation objects; each is
					// looked up again to learn its subtype.
					Presentation selectedItem = ((Presentation)item);
					try
					{
						pubPres =  PublicPresentation.getPublicPresentation(selectedItem.getId());
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
					catch (NoSuchElementException e)
					{
						try
						{
							ciPres = CompanyInternalPresentation.getCompanyInternalPresentation(selectedItem.getId());
						}
						catch (SQLException e1)
						{
							e1.printStackTrace();
						}
						catch (NoSuchElementException emptyE)
						{
							//do nothing here
						}
					}
				}
				if(pubPres != null && ciPres != null)
				{
					question = Messages.getString("GUIText.DeleteMixedPresentationItemsMessageDialogText");
				}
				else if(pubPres != null)
				{
					question = numberOfElements > 1 ? Messages.getString("GUIText.DeletePublicPresentationItemsMessageDialogText") : Messages.getString("GUIText.DeletePublicPresentationItemMessageDialogText");
					
				}
				else
				{
					question = numberOfElements > 1 ? Messages.getString("GUIText.DeleteCompanyInternalPresentationItemsMessageDialogText") : Messages.getString("GUIText.DeleteCompanyInternalPresentationItemMessageDialogText");
				}

				break;

			case TYPE_SEMINARTYPE_CONDUCT:
				question = numberOfElements > 1 ? Messages.getString("GUIText.DeleteSeminarTypeItemsMessageDialogText") : Messages.getString("GUIText.DeleteSeminarTypeItemMessageDialogText");
				break;

			case TYPE_LECTURER_INSTRUCTOR:
			case TYPE_LECTURER_SUPERVISOR:
			case TYPE_LECTURER_CONDUCT:
				question = numberOfElements > 1 ? Messages.getString("GUIText.DeleteLecturerItemsMessageDialogText") : Messages.getString("GUIText.DeleteLecturerItemMessageDialogText");
				break;
		}
		
		return question;
	}
	
	/**
	 * Opens the editor for the first selected row only, even when several rows are selected, and
	 * passes this control to the window.
	 */
	protected void openEditItemWindow()
	{
		IStructuredSelection selection = (IStructuredSelection)mainTableViewer.getSelection();
		
		switch(associationType)
		{
			case TYPE_EMPLOYEE:
				new ClientWindow(MainWindow.getInstance().getShell(), (Client)selection.getFirstElement(), this);
				break;
				
			case TYPE_CLIENTBOOKING_CLIENT:
			case TYPE_CLIENTBOOKING_PRESENTATION:
				new ClientBookingWindow(MainWindow.getInstance().getShell(), (ClientBooking)selection.getFirstElement(), this);
				break;

			case TYPE_COMPANYBOOKING_COMPANY:
			case TYPE_COMPANYBOOKING_PRESENTATION:
				new CompanyBookingWindow(MainWindow.getInstance().getShell(), (CompanyBooking)selection.getFirstElement(), this);
				break;

			case TYPE_PRESENTATION_SUPERVISOR:
			case TYPE_PRESENTATION_INSTRUCTOR:
			case TYPE_PRESENTATION_SEMTYPE:
				// The shown row is a plain Presentation. The editor needs the subtype, so the
				// public lookup is tried first and the company-internal lookup second.
				Presentation selectedItem = ((Presentation)selection.getFirstElement());
				PublicPresentation pubPres = null;
				CompanyInternalPresentation ciPres = null;
				try
				{
					pubPres =  PublicPresentation.getPublicPresentation(selectedItem.getId());
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				catch (NoSuchElementException e)
				{
					try
					{
						ciPres = CompanyInternalPresentation.getCompanyInternalPresentation(selectedItem.getId());
					}
					catch (SQLException e1)
					{
						e1.printStackTrace();
					}
					catch(NoSuchElementException emptyE)
					{
						//do nothing here
					}
				}
				
				// If neither lookup found the record, or the public lookup failed with an SQL
				// error, no window opens.
				if(pubPres != null)
					new PublicPresentationWindow(MainWindow.getInstance().getShell(), pubPres, this);
				else if(ciPres != null)
					new CompanyInternalPresentationWindow(MainWindow.getInstance().getShell(), ciPres, this);
				
				break;

			case TYPE_SEMINARTYPE_CONDUCT:
				new SeminarTypeWindow(MainWindow.getInstance().getShell(), (SeminarType)selection.getFirstElement(), this);
				break;

			case TYPE_LECTURER_INSTRUCTOR:
			case TYPE_LECTURER_SUPERVISOR:
			case TYPE_LECTURER_CONDUCT:
				new LecturerWindow(MainWindow.getInstance().getShell(), (Lecturer)selection.getFirstElement(), this);
				break;
		}
		
	}

	/**
	 * Opens the editor for the shown entity with null in place of a record.
	 */
	protected void openNewItemWindow()
	{
		switch(associationType)
		{
			case TYPE_EMPLOYEE:
				new ClientWindow(MainWindow.getInstance().getShell(), null, this);
				break;
				
			case TYPE_CLIENTBOOKING_CLIENT:
			case TYPE_CLIENTBOOKING_PRESENTATION:
				new ClientBookingWindow(MainWindow.getInstance().getShell(), null, this);
				break;

			case TYPE_COMPANYBOOKING_COMPANY:
			case TYPE_COMPANYBOOKING_PRESENTATION:
				new CompanyBookingWindow(MainWindow.getInstance().getShell(), null, this);
				break;

			case TYPE_PRESENTATION_SUPERVISOR:
			case TYPE_PRESENTATION_INSTRUCTOR:
			case TYPE_PRESENTATION_SEMTYPE:
				// Buttons: 0 public, 1 company internal, 2 abort. Abort or closing the dialog
				// matches no case, so nothing opens.
				MessageDialog dlg = new MessageDialog(MainWindow.getInstance().getShell(), Messages.getString("GUIText.ChoosePresentationTypeDialogWindowTitle"), null, Messages.getString("GUIText.ChoosePresentationTypeDialogQuestionText"), MessageDialog.QUESTION, new String[] {Messages.getString("GUIText.ChoosePresentationTypeDialogButtonPublicText"), Messages.getString("GUIText.ChoosePresentationTypeDialogButtonCompanyInternalText"), Messages.getString("GUIText.ChoosePresentationTypeDialogButtonAbortText")}, 0); 
				switch(dlg.open())
				{
					case 0:
						new PublicPresentationWindow(MainWindow.getInstance().getShell(), null, this);
						break;
						
					case 1:
						new CompanyInternalPresentationWindow(MainWindow.getInstance().getShell(), null, this);
						break;
				}

				break;

			case TYPE_SEMINARTYPE_CONDUCT:
				new SeminarTypeWindow(MainWindow.getInstance().getShell(), null, this);
				break;

			case TYPE_LECTURER_INSTRUCTOR:
			case TYPE_LECTURER_SUPERVISOR:
			case TYPE_LECTURER_CONDUCT:
				new LecturerWindow(MainWindow.getInstance().getShell(), null, this);
				break;
		}
	}

	/**
	 * Opens the list window for the shown entity so that the user can pick existing records; this
	 * control is passed to it.
	 */
	protected void openListWindow()
	{
		switch(associationType)
		{
			case TYPE_EMPLOYEE:
				new solrenia.gui.list.ClientListWindow(this);
				break;
				
			case TYPE_CLIENTBOOKING_CLIENT:
			case TYPE_CLIENTBOOKING_PRESENTATION:
				new solrenia.gui.list.ClientBookingListWindow(this);
				break;

			case TYPE_COMPANYBOOKING_COMPANY:
			case TYPE_COMPANYBOOKING_PRESENTATION:
				new solrenia.gui.list.CompanyBookingListWindow(this);
				break;

			case TYPE_PRESENTATION_SUPERVISOR:
			case TYPE_PRESENTATION_INSTRUCTOR:
			case TYPE_PRESENTATION_SEMTYPE:
				new solrenia.gui.list.PresentationListWindow(this);
				break;

			case TYPE_SEMINARTYPE_CONDUCT:
				new solrenia.gui.list.SeminarTypeListWindow(this);
				break;

			case TYPE_LECTURER_INSTRUCTOR:
			case TYPE_LECTURER_SUPERVISOR:
			case TYPE_LECTURER_CONDUCT:
				new solrenia.gui.list.LecturerListWindow(this);
				break;
		}
	}
	
	/**
	 * Removes the selected rows only from the in-memory list. The database links are removed
	 * later, when commitIntoDB finds these rows in the snapshot but not in the list.
	 */
	protected void onDisconnect()
	{
		DistinctVector<SimpleIDKey> input = (DistinctVector<SimpleIDKey>)mainTableViewer.getInput();
		Object[] selectedItems = ((IStructuredSelection)mainTableViewer.getSelection()).toArray();
		for(int i = 0; i < selectedItems.length; i++)
		{
			input.remove(selectedItems[i]);
		}
		
		// Listeners are notified and the table redrawn only if something was selected.
		if(selectedItems.length > 0)
		{
			fireItemChanged();
			mainTableViewer.refresh();
		}
	}

	/*
	 * Initialize the label provider and the columns of the TableViewer depending
	 * on the class the GUI is currently associated with
	 */
	private void configureClassSpecificViewerParts()
	{
		// Kinds that show the same entity share one label provider and one column set.
		switch(associationType)
		{
			case TYPE_EMPLOYEE:
				mainTableViewer.setLabelProvider(new ClientTableProvider());
				columns = Client.getColumns();
				break;

			case TYPE_CLIENTBOOKING_CLIENT:
			case TYPE_CLIENTBOOKING_PRESENTATION:
				mainTableViewer.setLabelProvider(new ClientBookingTableProvider());
				columns = ClientBooking.getColumns();
				break;

			case TYPE_COMPANYBOOKING_COMPANY:
			case TYPE_COMPANYBOOKING_PRESENTATION:
				mainTableViewer.setLabelProvider(new CompanyBookingTableProvider());
				columns = CompanyBooking.getColumns();
				break;

			case TYPE_PRESENTATION_SUPERVISOR:
			case TYPE_PRESENTATION_INSTRUCTOR:
			case TYPE_PRESENTATION_SEMTYPE:
				mainTableViewer.setLabelProvider(new PresentationTableProvider());
				columns = Presentation.getColumns();
				break;

			case TYPE_SEMINARTYPE_CONDUCT:
				mainTableViewer.setLabelProvider(new SeminarTypeTableProvider());
				columns = SeminarType.getColumns();
				break;

			case TYPE_LECTURER_INSTRUCTOR:
			case TYPE_LECTURER_SUPERVISOR:
			case TYPE_LECTURER_CONDUCT:
				mainTableViewer.setLabelProvider(new LecturerTableProvider());
				columns = Lecturer.getColumns();
				break;
		}
	}
	
	/*
	 * Loads the objects associated with the given foreign key into the table
	 */
	public void setInput(int referencedFK) throws SQLException
	{
		// Kept so that update and a later commit use the same parent id.
		this.referencedFK = referencedFK;
		// Any deletions still queued from the previous record are dropped.
		idsToDelete.clear();
		// With NULL_ID no query runs and an empty list is shown, so a parent that is not yet saved
		// can still collect associations.
		if(referencedFK == AbstractTable.NULL_ID)
		{
			mainTableViewer.setInput(new DistinctVector<Object>());
		}
		else
		{
			
			try
			{
				// Each kind runs its own static query for the rows linked to referencedFK; the
				// returned collection becomes the table input.
				switch(associationType)
				{
					case TYPE_EMPLOYEE:
							mainTableViewer.setInput(Client.getEmployees(referencedFK));
							break;
							
					case TYPE_CLIENTBOOKING_CLIENT:
							mainTableViewer.setInput(ClientBooking.getBookingsOfClient(referencedFK));
							break;

					case TYPE_COMPANYBOOKING_COMPANY:
							mainTableViewer.setInput(CompanyBooking.getBookingsOfCompany(referencedFK));
							break;
						
					case TYPE_PRESENTATION_SUPERVISOR:
							mainTableViewer.setInput(Presentation.getPresSupervisedBy(referencedFK));
							break;
							
					case TYPE_PRESENTATION_INSTRUCTOR:
							mainTableViewer.setInput(Presentation.getPresInstructedBy(referencedFK));
							break;
							
					case TYPE_SEMINARTYPE_CONDUCT:
							mainTableViewer.setInput(SeminarType.getSemTypeConductedBy(referencedFK));
							break;

					case TYPE_COMPANYBOOKING_PRESENTATION:
							mainTableViewer.setInput(CompanyBooking.getBookingsForPresentation(referencedFK));
							break;
							
					case TYPE_LECTURER_INSTRUCTOR:
							mainTableViewer.setInput(Lecturer.getLectInstructing(referencedFK));
							break;
							
					case TYPE_LECTURER_SUPERVISOR:
							mainTableViewer.setInput(Lecturer.getLectSupervising(referencedFK));
							break;
							
					case TYPE_PRESENTATION_SEMTYPE:
							mainTableViewer.setInput(Presentation.getPresForSemType(referencedFK));
							break;
							
					case TYPE_LECTURER_CONDUCT:
							mainTableViewer.setInput(Lecturer.getLectConducting(referencedFK));
							break;
	
					case TYPE_CLIENTBOOKING_PRESENTATION:
							mainTableViewer.setInput(ClientBooking.getBookingsForPresentation(referencedFK));
							break;
							
					default:
						break;
				}
			}
			catch (SQLException e)
			{
				// On failure the table is emptied before rethrowing, so getObjects then returns
				// null.
				mainTableViewer.setInput(null);
				throw e;
			}
			
			// A query that returned null leaves the table empty and the snapshot empty too.
			if(mainTableViewer.getInput() == null)
			{
				previouslySelectedIds.clear();
			}
			else
			{
				DistinctVector<SimpleIDKey> input = (DistinctVector<SimpleIDKey>)mainTableViewer.getInput();
				// The clone is a separate list holding the same record objects. Without it, the
				// in-place edits to the list would also change the snapshot and the commit diff
				// would always be empty.
				previouslySelectedIds = (DistinctVector<SimpleIDKey>)input.clone();
			}
		}
		// Every load, including the NULL_ID case, re-enables the buttons.
		this.setEnabled(true);
	}
	
	/**
	 * Returns the live input vector, not a copy, so changes by the caller change the table
	 * contents.
	 */
	public DistinctVector<SimpleIDKey> getObjects()
	{
		return ((DistinctVector<SimpleIDKey>)mainTableViewer.getInput());
	}
	
	/**
	 * Overrides Composite.setEnabled without calling it, so only the buttons change. The
	 * selection-dependent buttons also need a non-empty selection.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		chooseItem.setEnabled(enabled);
		disconnectItem.setEnabled(!mainTableViewer.getSelection().isEmpty() && enabled);
		editItem.setEnabled(!mainTableViewer.getSelection().isEmpty() && enabled);
		deleteItem.setEnabled(!mainTableViewer.getSelection().isEmpty() && enabled);
	}
	
	/**
	 * Adds the chosen records to the list and writes their links at once. For the seminar-type
	 * presentations kind, records are added only when checkAlreadyAssigned is true; for every
	 * other kind they are always added. In both branches a record already in the list sets
	 * alreadyAssigned.
	 */
	public void addSelectedIds(SimpleIDKey[] selectedElements, boolean checkAlreadyAssigned)
	{
		DistinctVector<SimpleIDKey> input = (DistinctVector<SimpleIDKey>)mainTableViewer.getInput();
		boolean alreadyAssigned = false;
		
		if(associationType == TYPE_PRESENTATION_SEMTYPE)
		{
			for(int i = 0; i < selectedElements.length; i++)
			{
				//the conditions are checked first because the commit to db actually also only adds the same id 
				//to the db if it is not already in the input
				if(input.contains(selectedElements[i]))
					alreadyAssigned = true;					
				if(checkAlreadyAssigned)
					input.add(selectedElements[i]);
			}
		}
		else
		{
			for(int i = 0; i < selectedElements.length; i++)
			{
				//the conditions are checked first because the commit to db actually also only adds the same id 
				//to the db if it is not already in the input
				if(input.contains(selectedElements[i]))
					alreadyAssigned = true;					
				input.add(selectedElements[i]);
			}
		}

		// Notify, redraw and link only when something was chosen. A database error from
		// connectInDB is only printed, and the records stay in the list.
		if(selectedElements.length > 0)
		{
			fireItemChanged();
			mainTableViewer.refresh();
			try
			{
				connectInDB();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		// The hint appears once, only if the caller asked for the check and at least one chosen
		// record was already listed. For example, choosing two records where one is already shown
		// gives one hint.
		if(checkAlreadyAssigned && alreadyAssigned)
			MessageDialog.openInformation(MainWindow.getInstance().getShell(), Messages.getString("GUIText.AlreadyAssignedDialogWindowTitle"), Messages.getString("GUIText.AlreadyAssignedDialogHintText"));
	}
	
	/**
	 * The order matters. The parent id is set first, so a record just saved as, say, id 42 gets
	 * every link with 42. Queued deletions run next, and the queue is cleared only if they
	 * succeed, because an exception leaves it for the next commit. Links that are gone are removed
	 * before new ones are added.
	 */
	public void commitIntoDB(int generatedId) throws SQLException
	{
		this.referencedFK = generatedId;
		deleteFromDB();
		idsToDelete.clear();
		disconnectInDB();
		connectInDB();
	}
	
	/**
	 * Handles every snapshot row missing from the current list. Employees keep their row with the
	 * employer set to NULL_ID, bookings and seminar-type presentations are deleted as rows, and
	 * the other kinds delete a link-table row.
	 */
	private void disconnectInDB() throws SQLException
	{
		try
		{
		Iterator<SimpleIDKey> it;
		Presentation presentation;
		SeminarType semType;
		Lecturer lecturer;
		it = previouslySelectedIds.iterator();
		DistinctVector<SimpleIDKey> input = (DistinctVector<SimpleIDKey>)mainTableViewer.getInput();

		switch(associationType)
		{
			case TYPE_EMPLOYEE:
				while(it.hasNext())
				{
					Client employee = (Client)it.next();
					if(!input.contains(employee))
					{
						// The employee record stays; only its link to the employer is cleared and
						// written back.
						employee.setEmployerId(AbstractTable.NULL_ID);
						employee.updateDB();
					}
				}
				break;

			case TYPE_CLIENTBOOKING_CLIENT:
			case TYPE_CLIENTBOOKING_PRESENTATION:
				DistinctVector<ClientBooking> clientBookings = new DistinctVector<ClientBooking>();
				while(it.hasNext())
				{
					ClientBooking booking = (ClientBooking)it.next();
					if(!input.contains(booking))
					{
						clientBookings.add(booking);
					}
				}
				ClientBooking.removeFromDB(clientBookings);
				break;

			case TYPE_COMPANYBOOKING_COMPANY:
			case TYPE_COMPANYBOOKING_PRESENTATION:
				DistinctVector<CompanyBooking> companyBookings = new DistinctVector<CompanyBooking>();
				while(it.hasNext())
				{
					CompanyBooking booking = (CompanyBooking)it.next();
					if(!input.contains(booking))
					{
						companyBookings.add(booking);
					}
				}
				CompanyBooking.removeFromDB(companyBookings);
				break;
				
			case TYPE_PRESENTATION_SUPERVISOR:
				while(it.hasNext())
				{
					presentation = (Presentation)it.next();
					if(!input.contains(presentation))
					{
						// Link rows take the lecturer id first and the presentation or seminar
						// type id second. Here the parent is the lecturer, so referencedFK comes
						// first.
						Supervisor supervisor = new Supervisor(referencedFK, presentation.getId(), new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						supervisor.deleteFromDB();
					}
				}
				break;
				
			case TYPE_PRESENTATION_INSTRUCTOR:
				while(it.hasNext())
				{
					presentation = (Presentation)it.next();
					if(!input.contains(presentation))
					{
						Instructor instructor = new Instructor(referencedFK, presentation.getId(), new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						instructor.deleteFromDB();
					}
				}
				break;
				
			case TYPE_SEMINARTYPE_CONDUCT:
				while(it.hasNext())
				{
					semType = (SeminarType)it.next();
					if(!input.contains(semType))
					{
						Conduct conduct = new Conduct(referencedFK, semType.getId(), new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						conduct.deleteFromDB();
					}
				}
				break;

			case TYPE_LECTURER_INSTRUCTOR:
				while(it.hasNext())
				{
					lecturer = (Lecturer)it.next();
					if(!input.contains(lecturer))
					{
						// Here the parent is the presentation, so the lecturer id comes first and
						// referencedFK second.
						Instructor instructor = new Instructor(lecturer.getId(), referencedFK, new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						instructor.deleteFromDB();
					}
				}
				break;
				
			case TYPE_LECTURER_SUPERVISOR:
				while(it.hasNext())
				{
					lecturer = (Lecturer)it.next();
					if(!input.contains(lecturer))
					{
						Supervisor supervisor = new Supervisor(lecturer.getId(), referencedFK, new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						supervisor.deleteFromDB();
					}
				}
				break;
				
			case TYPE_PRESENTATION_SEMTYPE:
				DistinctVector<Presentation> presentations = new DistinctVector<Presentation>();
				while(it.hasNext())
				{
					presentation = (Presentation)it.next();
					if(!input.contains(presentation))
					{
						presentations.add(presentation);
					}
				}
				Presentation.removeFromDB(presentations);
				break;
	
			case TYPE_LECTURER_CONDUCT:
				while(it.hasNext())
				{
					lecturer = (Lecturer)it.next();
					if(!input.contains(lecturer))
					{
						Conduct conduct = new Conduct(lecturer.getId(), referencedFK, new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						conduct.deleteFromDB();
					}
				}
				break;
		}
		}
		catch(NoSuchElementException e)
		{
			// removeFromDB was given an empty list: nothing was disconnected
		}
	}
	
	/**
	 * Links every row of the current list that is not in the snapshot. Rows that were already
	 * loaded are skipped, so nothing is updated twice within one load.
	 */
	private void connectInDB() throws SQLException
	{
		Iterator<SimpleIDKey> it = ((DistinctVector<SimpleIDKey>)mainTableViewer.getInput()).iterator();
		while(it.hasNext())
		{
			SimpleIDKey element = it.next();
			if(!previouslySelectedIds.contains(element))
			{
				switch(associationType)
				{
					case TYPE_EMPLOYEE:
						Client employee = ((Client)element);
						// Employees, bookings and the presentations of a seminar type are linked
						// by setting their foreign key to referencedFK and updating the row.
						// Supervisor, instructor and conduct links instead insert a row into the
						// link table.
						employee.setEmployerId(referencedFK);
						employee.updateDB();
						break;
						
					case TYPE_CLIENTBOOKING_CLIENT:
						ClientBooking booking = (ClientBooking)element;
						booking.setClientId(referencedFK);
						booking.updateDB();
						break;
						
					case TYPE_COMPANYBOOKING_COMPANY:
						CompanyBooking companyBooking = ((CompanyBooking)element);
						companyBooking.setCompanyId(referencedFK);
						companyBooking.updateDB();
						break;
						
					case TYPE_PRESENTATION_SUPERVISOR:
						// Parent is a lecturer: supervisor link (lecturer referencedFK,
						// presentation element).
						Supervisor supervisor = new Supervisor(referencedFK, element.getId(), new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						try
						{
							supervisor.insertIntoDB();
						}
						catch (SQLIntegrityConstraintViolationException e)
						{
							// linked already when chosen, or the record has no id yet
						}
						break;
						
					case TYPE_PRESENTATION_INSTRUCTOR:
						Instructor instructor = new Instructor(referencedFK, element.getId(), new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						try
						{
							instructor.insertIntoDB();
						}
						catch (SQLIntegrityConstraintViolationException e)
						{
							// linked already when chosen, or the record has no id yet
						}
						break;
						
					case TYPE_SEMINARTYPE_CONDUCT:
						Conduct conduct = new Conduct(referencedFK, element.getId(), new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						try
						{
							conduct.insertIntoDB();
						}
						catch (SQLIntegrityConstraintViolationException e)
						{
							// linked already when chosen, or the record has no id yet
						}
						break;
						
					// The company booking is moved to the parent presentation through its foreign
					// key.
					case TYPE_COMPANYBOOKING_PRESENTATION:
						companyBooking = (CompanyBooking)element;
						companyBooking.setPresentationId(referencedFK);
						companyBooking.updateDB();
						break;
						
					case TYPE_LECTURER_INSTRUCTOR:
						// Parent is a presentation, so the lecturer id from the element goes
						// first.
						instructor = new Instructor(element.getId(), referencedFK, new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						try
						{
							instructor.insertIntoDB();
						}
						catch (SQLIntegrityConstraintViolationException e)
						{
							// linked already when chosen, or the record has no id yet
						}
						break;
						
					case TYPE_LECTURER_SUPERVISOR:
						supervisor = new Supervisor(element.getId(), referencedFK, new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						try
						{
							supervisor.insertIntoDB();
						}
						catch (SQLIntegrityConstraintViolationException e)
						{
							// linked already when chosen, or the record has no id yet
						}
						break;

					case TYPE_PRESENTATION_SEMTYPE:
						Presentation presentation = (Presentation)element;
						// The presentation's seminar type is set to the parent, which moves the
						// presentation from any other seminar type.
						presentation.setSeminarTypeId(referencedFK);
						presentation.updateDB();
						break;
						
					case TYPE_LECTURER_CONDUCT:
						conduct = new Conduct(element.getId(), referencedFK, new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
						try
						{
							conduct.insertIntoDB();
						}
						catch (SQLIntegrityConstraintViolationException e)
						{
							// linked already when chosen, or the record has no id yet
						}
						break;
	
					case TYPE_CLIENTBOOKING_PRESENTATION:
						ClientBooking clientBooking = (ClientBooking)element;
						clientBooking.setPresentationId(referencedFK);
						clientBooking.updateDB();
						break;
				}
			}
		}
	}
	
	private void deleteFromDB() throws SQLException
	{
		// Does nothing when no deletions are queued. The entity class is chosen by the association
		// type, like in onDelete.
		if(!idsToDelete.isEmpty())
		{
			switch(associationType)
			{
				case TYPE_EMPLOYEE:
					// The whole queue goes to removeFromDB in one call. The queue is not cleared
					// here; commitIntoDB or setInput clears it.
					Client.removeFromDB(idsToDelete);
					break;
					
				case TYPE_CLIENTBOOKING_CLIENT:
				case TYPE_CLIENTBOOKING_PRESENTATION:
					ClientBooking.removeFromDB(idsToDelete);
					break;
					
				case TYPE_COMPANYBOOKING_COMPANY:
				case TYPE_COMPANYBOOKING_PRESENTATION:
					CompanyBooking.removeFromDB(idsToDelete);
	
					break;
					
				case TYPE_PRESENTATION_SUPERVISOR:
				case TYPE_PRESENTATION_INSTRUCTOR:
				case TYPE_PRESENTATION_SEMTYPE:
					Presentation.removeFromDB(idsToDelete);
					break;
		
				case TYPE_SEMINARTYPE_CONDUCT:
					SeminarType.removeFromDB(idsToDelete);
					break;
	
				case TYPE_LECTURER_INSTRUCTOR:
				case TYPE_LECTURER_SUPERVISOR:
				case TYPE_LECTURER_CONDUCT:
					Lecturer.removeFromDB(idsToDelete);
					break;
			}
		}
	}

	/**
	 * Beyond storing the pair on the composite, the component-name key gives each child widget a
	 * name derived from it. For example, the value "Lect" names the table "Lect_Table" and the
	 * delete button "Lect_DeleteItem". Other keys stay on the composite only.
	 */
	public void setData(String key, String value)
	{
		super.setData(key, value);
		if(key.equals("ATOSJ_COMPONENT_NAME_KEY"))
		{
			mainTableViewer.getTable().setData(key, value + "_Table");
			disconnectItem.setData(key, value + "_DisconnectItem");
			deleteItem.setData(key, value + "_DeleteItem");
			configureItem.setData(key, value + "_ConfigureItem");
			chooseItem.setData(key, value + "_ChooseItem");
			editItem.setData(key, value + "_EditItem");
			newItem.setData(key, value + "_NewItem");
		}
	}
	
	public void addItemListener(ItemListener listener)
	{
		itemListeners.add(listener);
	}
	
	public void removeItemListener(ItemListener listener)
	{
		itemListeners.remove(listener);
	}
	
	/**
	 * Notifies each registered listener once, with no argument. Listeners learn only that the list
	 * changed, not what changed.
	 */
	private void fireItemChanged()
	{
		Iterator<ItemListener> iter = itemListeners.iterator();
		while(iter.hasNext())
		{
			ItemListener listener = iter.next();
			listener.itemChanged();
		}
	}
	
	/**
	 * Registers exactly one change listener for the table shown by this association type. The same
	 * object is kept in updateListeners so the close handler can remove it.
	 */
	private void addUpdateListener()
	{
		switch(associationType)
		{
			case TYPE_EMPLOYEE:
				// Each listener watches the one table that backs the shown entity and reloads the
				// list when that table changes.
				updateListeners.add(new DBTableChangedListener(DBTableChangedListener.TYPE_CLIENT)
				{
					public void dBTableChanged() 
					{
						update(); 
					}
				});
				break;
				
			case TYPE_CLIENTBOOKING_CLIENT:
			case TYPE_CLIENTBOOKING_PRESENTATION:
				updateListeners.add(new DBTableChangedListener(DBTableChangedListener.TYPE_CLIENTBOOKING)
				{
					public void dBTableChanged() 
					{
						update(); 
					}
				});
				break;
				
			case TYPE_COMPANYBOOKING_COMPANY:
			case TYPE_COMPANYBOOKING_PRESENTATION:
				updateListeners.add(new DBTableChangedListener(DBTableChangedListener.TYPE_COMPANYBOOKING)
				{
					public void dBTableChanged() 
					{
						update();
					}
				});
				break;
			
			case TYPE_PRESENTATION_SUPERVISOR:
			case TYPE_PRESENTATION_INSTRUCTOR:
			case TYPE_PRESENTATION_SEMTYPE:
				updateListeners.add(new DBTableChangedListener(DBTableChangedListener.TYPE_PRESENTATION)
				{
					public void dBTableChanged() 
					{
						update();
					}
				});
				break;
				
			case TYPE_SEMINARTYPE_CONDUCT:
				updateListeners.add(new DBTableChangedListener(DBTableChangedListener.TYPE_SEMINARTYPE)
				{
					public void dBTableChanged() 
					{
						update();
					}
				});
				break;
				
			case TYPE_LECTURER_INSTRUCTOR:
			case TYPE_LECTURER_SUPERVISOR:
			case TYPE_LECTURER_CONDUCT:
				updateListeners.add(new DBTableChangedListener(DBTableChangedListener.TYPE_LECTURER)
				{
					public void dBTableChanged()
					{
						update();
					}
				});
				break;
		}
		// lastElement throws NoSuchElementException when no case matched. So, as in
		// configureClassSpecificViewerParts, the association type must be one of the TYPE
		// constants.
		AbstractTable.addDBTableChangedListener(updateListeners.lastElement());
	}
	
	/**
	 * Reloads from the database with the current parent id. This replaces the working list, resets
	 * the snapshot and clears the deletion queue, so changes not yet committed are lost. Errors
	 * are only printed.
	 */
	public void update()
	{
		try
		{
			setInput(referencedFK);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Lets a form pick, create, clear or delete the record that one foreign key field points to, in
 * one of five tables chosen by the type code. The linked id lives in selectedId. setSelectedId is
 * the normal way to change it: it recomputes the button states, then calls updateText, which loads
 * the record and writes a short label into a read-only text box. The new and choose buttons open
 * an edit window or a list window for the table and hand this selector to it. Delete asks for
 * confirmation, checks the table's locked ids, removes the row and then unlinks the field.
 */
package solrenia.gui.util;

import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import solrenia.gui.ClientWindow;
import solrenia.gui.CompanyInternalPresentationWindow;
import solrenia.gui.CompanyWindow;
import solrenia.gui.MainWindow;
import solrenia.gui.PublicPresentationWindow;
import solrenia.gui.SeminarTypeWindow;
import solrenia.gui.list.ClientListWindow;
import solrenia.gui.list.CompanyInternalPresentationListWindow;
import solrenia.gui.list.CompanyListWindow;
import solrenia.gui.list.PublicPresentationListWindow;
import solrenia.gui.list.SeminarTypeListWindow;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.Company;
import solrenia.sql.tables.CompanyInternalPresentation;
import solrenia.sql.tables.PublicPresentation;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DistinctVector;

public class ForeignKeyConstraintSelector extends Composite {

    /**
     * Table codes for the type argument. Every switch below handles exactly these five. With any
     * other value the new and choose buttons do nothing, updateText leaves the label as it was for
     * a set id, and isLockedId reports the id as locked, so delete is refused.
     */
    public static final int FK_COMPANY = 1;
    public static final int FK_CLIENT = 2;
    public static final int FK_SEMINARTYPE = 3;
    public static final int FK_COMPANYINTERNALPRESENTATION = 4;
    public static final int FK_PUBLICPRESENTATION = 5;

    private final Text selectedValueText;
    private final ToolBar toolBar;
    private final ToolItem showListItem;
    private final ToolItem disconnectItem;
    private final ToolItem newItem;
    private final ToolItem deleteItem;
    /**
     * Table code fixed at construction; it picks the branch in every switch of this class.
     */
    private final int type;
    /**
     * Id of the linked record, or AbstractTable.NULL_ID while the field is unlinked. Besides
     * setSelectedId, updateText also resets it when the lookup fails with a non-SQL exception.
     */
    private int selectedId = AbstractTable.NULL_ID;
    /**
     * Last value given to setEnabled. Disconnect and delete are enabled only when this is true and
     * an id is set, so setSelectedId and setEnabled both recompute them from the pair.
     */
    private boolean controlEnabled;

    /**
     * Builds an optional field, the same as passing false for isMandatory, so the text box is
     * white.
     */
    public ForeignKeyConstraintSelector(Composite parent, int type) {
        this(parent, type, false);
    }

    public ForeignKeyConstraintSelector(Composite parent, int type, boolean isMandatory) {
        super(parent, SWT.NONE);
        this.type = type;
        // Set before any button exists, so at first the button-state calculation depends on the id
        // alone.
        controlEnabled = true;

        // layout
        RowLayout mainLayout = new RowLayout();
        // Zero margins so the text box and tool bar sit flush with the edges of this composite;
        // RowLayout places them side by side in creation order.
        mainLayout.marginLeft = 0;
        mainLayout.marginRight = 0;
        mainLayout.marginTop = 0;
        mainLayout.marginBottom = 0;
        this.setLayout(mainLayout);

        // display selectedId
        selectedValueText = new Text(this, SWT.BORDER | SWT.SINGLE);
        // Mandatory fields get the light yellow background and the focus listener from UtilityGUI;
        // optional ones get a plain white background.
        if (isMandatory) {
            selectedValueText.setBackground(UtilityGUI.LIGHT_YELLOW);
            selectedValueText.addFocusListener(UtilityGUI.checkEmptyListener);
        } else {
            selectedValueText.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        }
        // Not editable: the shown text changes only through updateText, so no typed value can
        // exist without an id behind it.
        selectedValueText.setEditable(false);
        RowData valueTextRowData = new RowData();
        // Fixed width of 130 pixels for the label, whatever its length.
        valueTextRowData.width = 130;
        selectedValueText.setLayoutData(valueTextRowData);

        toolBar = new ToolBar(this, SWT.FLAT);

        newItem = new ToolItem(toolBar, SWT.PUSH);
        newItem.setImage(UtilityGUI.getImage("new.png"));
        newItem.setToolTipText(Messages.getString("GUIText.AddNewItemButtonToolTip"));
        newItem.setEnabled(true);
        newItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Opens an empty edit window for the table, with null as the record, and passes
                // this selector along. No reference to the window is kept here.
                switch (type) {
                    case FK_COMPANY:
                        new CompanyWindow(getShell(), null, ForeignKeyConstraintSelector.this);
                        break;
                    case FK_CLIENT:
                        new ClientWindow(getShell(), null, ForeignKeyConstraintSelector.this);
                        break;
                    case FK_SEMINARTYPE:
                        new SeminarTypeWindow(getShell(), null, ForeignKeyConstraintSelector.this);
                        break;
                    case FK_COMPANYINTERNALPRESENTATION:
                        new CompanyInternalPresentationWindow(getShell(), null, ForeignKeyConstraintSelector.this);
                        break;
                    case FK_PUBLICPRESENTATION:
                        new PublicPresentationWindow(getShell(), null, ForeignKeyConstraintSelector.this);
                        break;
                }
            }
        });

        showListItem = new ToolItem(toolBar, SWT.PUSH);
        showListItem.setImage(UtilityGUI.getImage("choose.png"));
        showListItem.setToolTipText(Messages.getString("GUIText.ChooseItemButtonToolTip"));
        showListItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Opens the list window of the table and passes this selector to it.
                switch (type) {
                    case FK_COMPANY:
                        new CompanyListWindow(ForeignKeyConstraintSelector.this);
                        break;
                    case FK_CLIENT:
                        new ClientListWindow(ForeignKeyConstraintSelector.this);
                        break;
                    case FK_SEMINARTYPE:
                        new SeminarTypeListWindow(ForeignKeyConstraintSelector.this);
                        break;
                    case FK_COMPANYINTERNALPRESENTATION:
                        new CompanyInternalPresentationListWindow(ForeignKeyConstraintSelector.this);
                        break;
                    case FK_PUBLICPRESENTATION:
                        new PublicPresentationListWindow(ForeignKeyConstraintSelector.this);
                        break;
                }
            }
        });

        disconnectItem = new ToolItem(toolBar, SWT.PUSH);
        disconnectItem.setImage(UtilityGUI.getImage("disconnect.png"));
        disconnectItem.setToolTipText(Messages.getString("GUIText.DisconnectItemButtonToolTip"));
        disconnectItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Unlinks without touching the database: the id becomes NULL_ID, disconnect and
                // delete turn off and the label is cleared.
                setSelectedId(AbstractTable.NULL_ID);
            }
        });

        deleteItem = new ToolItem(toolBar, SWT.PUSH);
        deleteItem.setImage(UtilityGUI.getImage("delete.png"));
        deleteItem.setToolTipText(Messages.getString("GUIText.DeleteItemButtonToolTip"));
        // Delete starts disabled; the setSelectedId(AbstractTable.NULL_ID) at the end of the
        // constructor keeps it so until a record is selected.
        deleteItem.setEnabled(false);
        deleteItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onDelete();
            }
        });
        // Also turns the disconnect button off and clears the label; a new ToolItem starts
        // enabled, so without this call disconnect would be active with no id.
        setSelectedId(AbstractTable.NULL_ID);
    }

    /**
     * Looks up the selected record by the first column of its table and shows a short label. If
     * there is no row, next() throws, and like any other exception this clears the text and resets
     * selectedId to 0. A database error only clears the text and is reported, so the link stays.
     * The button states are left as they were.
     */
    private void updateText() {
        if (selectedId == AbstractTable.NULL_ID) {
            selectedValueText.setText("");
        } else {
            // Single condition: the table's first column equals selectedId. The two 0 arguments
            // are passed to DBConstraint as they stand.
            Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
            try {
                switch (type) {
                    case FK_COMPANY:
                        keyConstraint.add(new DBConstraint(Company.getColumns().get(0)
                                .getInternalColumnName(), 0, new Integer(
                                selectedId), 0));
                        DistinctVector<Company> companies = Company.getVectorFromDB(keyConstraint,
                                null);
                        // Takes the first row of the result, so the code expects one row per id in
                        // the first column.
                        Company company = companies.iterator().next();
                        selectedValueText.setText(company.getShortName());
                        break;
                    case FK_CLIENT:
                        keyConstraint.add(new DBConstraint(Client.getColumns().get(0)
                                .getInternalColumnName(), 0, new Integer(
                                selectedId), 0));
                        DistinctVector<Client> clients = Client.getVectorFromDB(keyConstraint, null);
                        Client client = clients.iterator().next();
                        // Client label is the name, a comma and a space, then the first name.
                        selectedValueText.setText(client.getName() + ", "
                                + client.getFirstname());
                        break;
                    case FK_SEMINARTYPE:
                        keyConstraint.add(new DBConstraint(SeminarType.getColumns().get(0)
                                .getInternalColumnName(), 0, new Integer(
                                selectedId), 0));
                        DistinctVector<SeminarType> seminarTypes = SeminarType.getVectorFromDB(
                                keyConstraint, null);
                        SeminarType seminarType = seminarTypes.iterator().next();
                        selectedValueText.setText(seminarType.getShortTitle());
                        break;
                    case FK_COMPANYINTERNALPRESENTATION:
                        keyConstraint.add(new DBConstraint(CompanyInternalPresentation.getColumns().get(0)
                                .getInternalColumnName(), 0, new Integer(
                                selectedId), 0));
                        DistinctVector<CompanyInternalPresentation> companyInternalPresentations = CompanyInternalPresentation.getVectorFromDB(
                                keyConstraint, null);
                        CompanyInternalPresentation companyInternalPresentation = companyInternalPresentations.iterator()
                                .next();
                        selectedValueText.setText(companyInternalPresentation.getShortDescription());
                        break;
                    case FK_PUBLICPRESENTATION:
                        keyConstraint.add(new DBConstraint(PublicPresentation.getColumns().get(0)
                                .getInternalColumnName(), 0, new Integer(
                                selectedId), 0));
                        DistinctVector<PublicPresentation> publicPresentations = PublicPresentation.getVectorFromDB(
                                keyConstraint, null);
                        PublicPresentation publicPresentation = publicPresentations.iterator()
                                .next();
                        selectedValueText.setText(publicPresentation.getShortDescription());
                        break;
                }
            } catch (SQLException e) {
                // The stack trace goes to standard error before the modal error dialog opens;
                // selectedId is left as it was.
                e.printStackTrace();
                selectedValueText.setText("");
                MessageDialog.openError(getShell(), Messages.getString("GUIText.DatabaseErrorDialogTitle"),
                        Messages.getString("GUIText.DatabaseErrorLoadText"));
            } catch (Exception e) {
                // Catches every other failure, including NoSuchElementException from next() when
                // no row matched and runtime errors from the getters or setText.
                selectedId = AbstractTable.NULL_ID;
                selectedValueText.setText("");
            }
        }
    }

    /**
     * @param selectedId the selectedId to set
     */
    public void setSelectedId(int selectedId) {
        // Any int is accepted; nothing checks that the record exists before the buttons are set.
        this.selectedId = selectedId;
        // Disconnect and delete need both an enabled control and a linked record. The label is
        // refreshed last, and that lookup may still reset selectedId without touching these two
        // buttons.
        disconnectItem.setEnabled(controlEnabled && selectedId != AbstractTable.NULL_ID);
        deleteItem.setEnabled(controlEnabled && selectedId != AbstractTable.NULL_ID);
        updateText();
    }

    public void addModifyListener(ModifyListener listener) {
        // Listeners sit on the inner text box, so they are notified through the label changes made
        // by updateText rather than by the id itself.
        selectedValueText.addModifyListener(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled is not called, so the composite and its text box keep their own state.
        // The new button is not touched; choose follows the flag directly, and disconnect and
        // delete also need an id.
        controlEnabled = enabled;
        disconnectItem.setEnabled(controlEnabled && selectedId != AbstractTable.NULL_ID);
        deleteItem.setEnabled(controlEnabled && selectedId != AbstractTable.NULL_ID);
        showListItem.setEnabled(controlEnabled);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#setData(java.lang.String, java.lang.Object)
     */
    public void setData(String key, String value) {
        // Overloads rather than overrides Widget.setData(String, Object), so it runs only when the
        // value's static type is String. For the component-name key each tool item gets the name
        // plus a suffix, e.g. "fk" gives "fk_opener", "fk_disconnector", "fk_delete" and "fk_new".
        super.setData(key, value);
        if (key.equals("ATOSJ_COMPONENT_NAME_KEY")) {
            showListItem.setData(key, value + "_opener");
            disconnectItem.setData(key, value + "_disconnector");
            deleteItem.setData(key, value + "_delete");
            newItem.setData(key, value + "_new");
        }
    }

    private boolean isLockedId(int id) {
        // Looks the id up, boxed as Integer, in the lockedIds collection of the table class.
        switch (type) {
            case FK_COMPANY:
                return Company.lockedIds.contains(new Integer(id));
            case FK_CLIENT:
                return Client.lockedIds.contains(new Integer(id));
            case FK_SEMINARTYPE:
                return SeminarType.lockedIds.contains(new Integer(id));
            case FK_COMPANYINTERNALPRESENTATION:
                return CompanyInternalPresentation.lockedIds.contains(new Integer(id));
            case FK_PUBLICPRESENTATION:
                return PublicPresentation.lockedIds.contains(new Integer(id));
            default:
                return true;
        }
    }

    /**
     * Runs in order: confirm with the user, refuse locked ids, then delete and unlink. The lock
     * check comes after the question, so a locked record still shows the confirmation first.
     */
    private void onDelete() {
        // Returns without action when no record is linked; updateText can reset selectedId while
        // leaving the delete button enabled.
        if (selectedId != AbstractTable.NULL_ID) { // double security-check

            // query whether deletion shall be continued
            String question = determineDeleteMessage();
            // Parented on the main window's shell, not this control's. The buttons are Yes at
            // index 0 and No at index 1, with Yes as the default.
            MessageDialog dlg = new MessageDialog(MainWindow.getInstance().getShell(),
                    Messages.getString("GUIText.DeleteItemMessageDialogTitle"),
                    null, question, MessageDialog.QUESTION,
                    new String[]{Messages.getString("GUIText.DeleteItemMessageDialogYesButtonText"),
                            Messages.getString("GUIText.DeleteItemMessageDialogNoButtonText")}, 0);
            // open() blocks and returns the pressed button's index; anything but 0, such as 1 for
            // No, ends here with nothing changed.
            if (dlg.open() != 0) {
                return;
            }

            if (isLockedId(selectedId)) {
                // A locked id is only reported; the selection and the database stay unchanged.
                MessageDialog.openInformation(MainWindow.getInstance().getShell(), Messages
                        .getString("GUIText.DeleteErrorDialogTitle"), Messages
                        .getString("GUIText.DeleteErrorDialogSingularText"));
                return;
            }

            // A false result, which happens only for an unknown type code, leaves the selection
            // and the label as they were.
            try {
                // On success the field is unlinked. On SQLException the error is shown and the
                // selection is kept.
                if (deleteFromDB()) {
                    // reset view
                    setSelectedId(AbstractTable.NULL_ID);
                    // setSelectedId has already cleared the label through updateText; with NULL_ID
                    // this call clears it again.
                    updateText();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                MessageDialog.openError(MainWindow.getInstance().getShell(), Messages
                        .getString("GUIText.DatabaseErrorDialogTitle"), Messages
                        .getString("GUIText.DatabaseErrorDeleteText"));
            }
        }
    }

    /**
     * Picks the localized confirmation text for the table; an unknown type code yields an empty
     * question string.
     */
    private String determineDeleteMessage() {
        String question = "";
        switch (type) {
            case FK_COMPANY:
                question = Messages.getString("GUIText.DeleteCompanyItemMessageDialogText");
                break;
            case FK_CLIENT:
                question = Messages.getString("GUIText.DeleteClientItemMessageDialogText");
                break;
            case FK_SEMINARTYPE:
                question = Messages.getString("GUIText.DeleteSeminarTypeItemMessageDialogText");
                break;
            case FK_COMPANYINTERNALPRESENTATION:
                question = Messages.getString("GUIText.DeleteCompanyInternalPresentationItemMessageDialogText");
                break;
            case FK_PUBLICPRESENTATION:
                question = Messages.getString("GUIText.DeletePublicPresentationItemMessageDialogText");
                break;
        }
        return question;
    }

    /**
     * Loads the record for selectedId through its table class's lookup, wraps it in a one-element
     * DistinctVector and passes that to the class's removeFromDB. Returns true once a known type
     * is handled and false for an unknown code. An SQLException from either the lookup or the
     * removal propagates to onDelete.
     */
    private boolean deleteFromDB() throws SQLException {
        DistinctVector<SimpleIDKey> idToDelete = new DistinctVector<SimpleIDKey>();
        switch (type) {
            case FK_COMPANY:
                idToDelete.add(Company.getCompany(selectedId));
                Company.removeFromDB(idToDelete);
                return true;
            case FK_CLIENT:
                idToDelete.add(Client.getClient(selectedId));
                Client.removeFromDB(idToDelete);
                return true;
            case FK_SEMINARTYPE:
                idToDelete.add(SeminarType.getSeminarTypeFromDB(selectedId));
                SeminarType.removeFromDB(idToDelete);
                return true;
            case FK_COMPANYINTERNALPRESENTATION:
                idToDelete.add(CompanyInternalPresentation.getCompanyInternalPresentation(selectedId));
                CompanyInternalPresentation.removeFromDB(idToDelete);
                return true;
            case FK_PUBLICPRESENTATION:
                idToDelete.add(PublicPresentation.getPresentation(selectedId));
                PublicPresentation.removeFromDB(idToDelete);
                return true;
        }
        return false;
    }

    public int getSelectedId() {
        // NULL_ID when unlinked, including after updateText reset the id because the lookup
        // failed.
        return selectedId;
    }

}

/*
 * Shows a single company record in an SWT window where it can be viewed, edited or entered as a
 * new record. The private constructor builds the widgets, and the public constructor then wires
 * the buttons, loads the record through setInput and opens the shell, so handlers and data meet
 * finished widgets. Every input widget reports to one shared listener that sets a dirty flag and
 * stars the title, except while setInput is filling the form. Saving runs onSave, checkInput and
 * commitInputToDB and then reloads through setInput; closing and stepping to the previous or next
 * record ask to save a dirty form first, and starting a new record saves it. Windows share
 * Company.lockedIds: a window adds the id of a record it may edit and removes it when it moves on
 * or closes, and a record whose id is already there is shown read-only.
 */
package solrenia.gui;

import java.sql.SQLException;
import java.sql.Timestamp;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import solrenia.gui.list.CompanyListWindow;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.CalendarControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.ItemListener;
import solrenia.gui.util.Messages;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.Company;
import solrenia.sql.tables.Enumeration;
import solrenia.sql.util.UtilitySQL;

public class CompanyWindow {
    /**
     * The record the form shows, or null while a new record is being entered. setInput replaces
     * it, and commitInputToDB sets it after a successful insert; the close listener, onSave and
     * the arrow buttons read it to choose between insert and update, to find the lock to free and
     * to know where to step from.
     */
    private Company input;
    
	/**
	 * One instance of this listener is registered on the text fields, combos, both calendars and
	 * both association tabs, so a change in any of them, whatever the event type, ends up in
	 * inputChanged.
	 */
	class InputChangedListener implements ModifyListener,
										  SelectionListener,
										  CalendarControl.SWTCalendarListener,
										  ItemListener{
		
		/**
		 * Marks the form dirty on the first user change only. While settingInput is true the event
		 * came from setInput filling widgets and is ignored, and once inputChanged is true later
		 * events do nothing, so the title gains exactly one trailing star. Only setInput clears
		 * the flag again, after a load or a save.
		 */
		private void inputChanged(){
			if (settingInput) return;
			if (!inputChanged){
				inputChanged = true;
				shell.setText(shell.getText() + "*");
			}
		}
		
		public void modifyText(ModifyEvent e) {
			inputChanged();
		}

		public void widgetSelected(SelectionEvent e) {
			inputChanged();
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			inputChanged();
		}

		/**
		 * Date changes from customerSinceCalendar and cpBirthDayCalendar arrive here.
		 */
		public void dateChanged(CalendarControl.SWTCalendarEvent event) {
			inputChanged();
		}

		/**
		 * Called by the employee and booking tabs when they report an item change, so edits inside
		 * those tabs dirty the form like any field.
		 */
		public void itemChanged() {
			inputChanged();
		}
	}
	
    /**
     * True only inside setInput; it lets setInput call setText on every widget without the
     * resulting modify events marking the form dirty. It has to be lowered at the end of setInput,
     * or no later edit would be noticed.
     */
    private boolean settingInput = false;
    /**
     * Dirty flag. setInput sets it to true for a new blank record and false for a loaded one, and
     * inputChanged sets it on the first edit. onSave skips the database when it is false, and the
     * close listener and the arrow buttons ask confirmClose only when it is true.
     */
    private boolean inputChanged;
    /**
     * Copy of the last value given to setInputComponentsEnabled. For a loaded record it is true
     * exactly when this window added the record's id to Company.lockedIds, so the close listener
     * and setInput use it to free only a lock this window took and never one held by another
     * window.
     */
    private boolean inputEditingEnabled;
    /**
     * Created during field initialization, which runs before the constructor body, so it already
     * exists when the widgets register it.
     */
    private InputChangedListener inputChangedListener = new InputChangedListener();
    
    /**
     * Created by the private constructor with only a close box; its title carries the record
     * summary and the dirty star.
     */
    private Shell shell;
    
    private int titleBarHeight;
    
    /**
     * Kept as a field so setInput can grey out the number label while a new record has no id yet.
     */
    private final Label numberLabel;
    /**
     * Read-only display of the record id. setInput writes it on load and clears it for a new
     * record, and commitInputToDB writes the id that insertIntoDB returns.
     */
    private final Text numberText;
    /**
     * Widgets for the company's own data; setInput fills each from one Company getter and
     * commitInputToDB writes each back through the matching setter.
     */
    private final Text shortNameText;
    private final Combo salutationCombo;
    private final Combo titleCombo;
    private final Text firstNameText;
    private final Text nameText;
        
    private final Text streetText;
    private final Text zipCodeText;
    private final Text cityText;
    private final Combo countryCombo;
    private final Combo annexCombo;
    
    private final Text phoneText;
    private final Text mobileText;
    private final Text faxText;
    private final Text emailText;
    
    /**
     * The cp widgets hold the contact person's data on the contact person tab and follow the same
     * getter and setter pairing with the Cp prefix.
     */
    private final Combo cpSalutationCombo;
    private final Combo cpTitleCombo;
    private final Text cpFirstNameText;
    private final Text cpNameText;
    
    private final Text cpPhoneText;
    private final Text cpMobileText;
    private final Text cpFaxText;
    private final Text cpEmailText;
    
    private final Text cpDepartmentText;
    private final Text cpTaskText;
    
    /**
     * Date pickers for the customer-since and contact birthday values; setInput passes the
     * record's dates or null to clear them, and commitInputToDB reads getDate back into the
     * record.
     */
    private final CalendarControl customerSinceCalendar;
    private final CalendarControl cpBirthDayCalendar;
    
    private final Text turnoverText;
    
    private final Text shortMessageText;  
    private final Text memoText;    
    
    /**
     * The employee and booking tabs are bound to a record by id: setInput loads them with the
     * record's id or AbstractTable.NULL_ID, and commitInputToDB commits them with input's id after
     * the record row is saved, so a new record's tabs are committed with the id the insert
     * produced.
     */
    private AssociationTabControl employeeControl;
    private AssociationTabControl bookingsControl;
    
    /**
     * The six buttons get their handlers in createButtonListener rather than here, because the OK
     * and apply handlers depend on the caller passed to the public constructor.
     */
    private final Button okButton;
    private final Button applyButton;
    private final Button newButton;
    private final Button abortButton;
    
    private final Button prevButton;
    private final Button nextButton;
    
    /**
     * Builds the widget tree only: no button handler, no data and no lock. The public constructor
     * calls it first and then adds handlers and loads the record, so every final widget field must
     * be assigned here before those steps run.
     */
    private CompanyWindow(Shell parent) {
    	shell = new Shell(parent, SWT.CLOSE);

    	// Runs on every close, whether from the close box or from shell.close in the OK and abort
    	// handlers. A dirty form asks confirmClose first: save or discard lets the close go on and
    	// frees the lock, while abort or a failed save cancels it. A clean form just frees the
    	// lock.
    	shell.addListener(SWT.Close, new Listener(){
    		public void handleEvent(Event event) {
    			if (inputChanged){
    				if (confirmClose()){
    					// The lock is freed only when this window took it and a record is loaded;
    					// a read-only window leaves the other window's lock in place, and a new
    					// record has no id to free.
    					if(inputEditingEnabled)
    						if(input != null){
    							Company.lockedIds.remove(new Integer(input.getId()));
    						}
    				}else{
    					// Cancelling the close event keeps the window and its unsaved edits open.
    					event.doit = false;
    				}
    			}else{
    				if(input != null && inputEditingEnabled){
						Company.lockedIds.remove(new Integer(input.getId()));
					}
    			}
    		}
    	});
    	
        // The shell stacks three rows in one column: the main form group, the tab folder and the
        // button row.
        shell.setLayout(new GridLayout(1,false));
        shell.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        // The 700 by 805 size is set here, and the contents are laid out inside that size.
        shell.setSize(700, 805);
        shell.setData("ATOSJ_COMPONENT_NAME_KEY",
                      "CompanyWindow");
        
        // The main group fills the width but keeps its natural height at the top.
        GridData mgd = new GridData();
        mgd.horizontalAlignment = GridData.FILL;
        mgd.verticalAlignment = GridData.BEGINNING;
        mgd.grabExcessHorizontalSpace = true;
        Group mainForm = new Group(shell, SWT.NONE);
        mainForm.setLayoutData(mgd);
        // Two columns: id, names and address on the left, contact data, turnover and
        // customer-since on the right.
        mainForm.setLayout(new GridLayout(2,false));
        
        // Tabs appear in creation order: contact person, short message, memo, employees, bookings.
        TabFolder tabs = new TabFolder(shell, SWT.FLAT);
        tabs.setData("ATOSJ_COMPONENT_NAME_KEY","Tabs");
        
        GridData tgd = new GridData();
        tgd.horizontalAlignment = GridData.FILL;
        tgd.verticalAlignment = GridData.BEGINNING;
        tgd.grabExcessHorizontalSpace = true;
        tabs.setLayoutData(tgd);
        
        Composite leftColumn = new Composite(mainForm,SWT.NONE);
        leftColumn.setLayout(new GridLayout(1, false));
        GridData lcgd = new GridData();
        // The left column asks for 370 pixels of width; both columns grab any extra width.
        lcgd.widthHint = 370;
        lcgd.horizontalAlignment = GridData.FILL;
        lcgd.grabExcessHorizontalSpace = true;
        lcgd.verticalAlignment = GridData.BEGINNING;
        leftColumn.setLayoutData(lcgd);
        
        
        Composite rightColumn = new Composite(mainForm,SWT.NONE);
        rightColumn.setLayout(new GridLayout(1, false));
        GridData rightColumnGridData = new GridData();
        rightColumnGridData.horizontalAlignment = GridData.FILL;
        rightColumnGridData.verticalAlignment = GridData.BEGINNING;
        rightColumnGridData.grabExcessHorizontalSpace = true;
        rightColumn.setLayoutData(rightColumnGridData);
        
        
        // Two-column grid pairing each label with its field for the number and the short name.
        Composite idComp = new Composite(leftColumn, SWT.NONE);
        idComp.setLayout(new GridLayout(2, false));
        
        numberLabel = new Label(idComp, SWT.READ_ONLY);
        numberLabel.setText(Messages.getString("GUIText.NumberText"));
        
        numberText = new Text(idComp, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        numberText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "NumberText");
        UtilityGUI.setLength(numberText,10);
        // The field is read-only, so modify events here come from setText: setInput's are muted by
        // settingInput, and the one in commitInputToDB after an insert happens while the form is
        // already dirty, so it adds no second star.
        numberText.addModifyListener(inputChangedListener);
        
        Label shortNameLabel = new Label(idComp, SWT.READ_ONLY);
        shortNameLabel.setText(Messages.getString("GUIText.CompanyShortName"));
        
        shortNameText = new Text(idComp, SWT.SINGLE | SWT.BORDER);
        shortNameText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                   "ShortNameText");
        // Yellow background plus the empty-field focus check mark a mandatory field. The five
        // yellow fields, short name, salutation, last name, contact salutation and contact last
        // name, are exactly the five that checkInput rejects when blank.
        shortNameText.setBackground(UtilityGUI.LIGHT_YELLOW);
        shortNameText.addFocusListener(UtilityGUI.checkEmptyListener);
        UtilityGUI.setLength(shortNameText,10);
        shortNameText.addModifyListener(inputChangedListener);
        
        Group companyNameField = new Group(leftColumn, SWT.NONE);
        companyNameField.setText(Messages.getString("GUIText.NameFieldText"));
        companyNameField.setLayout(new GridLayout(2,false));
        GridData nameFieldGridData = new GridData();
        nameFieldGridData.horizontalAlignment = GridData.FILL;
        nameFieldGridData.grabExcessHorizontalSpace = true;
        companyNameField.setLayoutData(nameFieldGridData);
        
        Group contactField = new Group(rightColumn, SWT.NONE);
        contactField.setText(Messages.getString("GUIText.ContactFieldText"));
        contactField.setLayout(new GridLayout(2,false));
        GridData contactFieldGridData = new GridData();
        contactFieldGridData.horizontalAlignment = GridData.FILL;
        contactFieldGridData.grabExcessHorizontalSpace = true;
        contactField.setLayoutData(contactFieldGridData);
        
        // The contact person tab repeats the left and right layout of the main form: a name group
        // in a 360-pixel left column, and a contact group with department, birthday and task below
        // it on the right.
        TabItem contactPersonTab = new TabItem(tabs, SWT.NONE);
        contactPersonTab.setText(Messages.getString("GUIText.ContactPersonText"));

        Composite contactPersonTabComposite = new Composite(tabs, SWT.NONE);
        contactPersonTab.setControl(contactPersonTabComposite);
        contactPersonTabComposite.setLayout(new GridLayout(2,false));
        GridData contactPersonTabGridData = new GridData();
        contactPersonTabGridData.verticalAlignment = GridData.BEGINNING;
        contactPersonTabGridData.horizontalAlignment = GridData.FILL;
        contactPersonTabGridData.grabExcessHorizontalSpace = true;
        contactPersonTabComposite.setLayoutData(contactPersonTabGridData);
        
        Composite cpLeftColumn = new Composite(contactPersonTabComposite,SWT.NONE);
        cpLeftColumn.setLayout(new GridLayout(1,false));
        GridData cpLeftColumnGridData = new GridData();
        cpLeftColumnGridData.widthHint = 360;
        cpLeftColumnGridData.verticalAlignment = GridData.BEGINNING;
        cpLeftColumn.setLayoutData(cpLeftColumnGridData);
        
        Composite cpRightColumn = new Composite(contactPersonTabComposite,SWT.NONE);
        cpRightColumn.setLayout(new GridLayout(1,false));
        GridData cpRightColumnGridData = new GridData();
        cpRightColumnGridData.horizontalAlignment = GridData.FILL;
        cpRightColumnGridData.grabExcessHorizontalSpace = true;
        cpRightColumn.setLayoutData(cpRightColumnGridData);
        
        Group cpNameField = new Group(cpLeftColumn, SWT.NONE);
        cpNameField.setText(Messages.getString("GUIText.NameFieldText"));
        cpNameField.setLayout(new GridLayout(2,false));
        GridData contactNameFieldGridData = new GridData();
        contactNameFieldGridData.horizontalAlignment = GridData.FILL;
        contactNameFieldGridData.grabExcessHorizontalSpace = true;
        cpNameField.setLayoutData(contactNameFieldGridData);
        
        Group cpContactField = new Group(cpRightColumn, SWT.NONE);
        cpContactField.setText(Messages.getString("GUIText.ContactPersonContactText"));
        cpContactField.setLayout(new GridLayout(2,false));
        GridData cpContactFieldGridData = new GridData();
        cpContactFieldGridData.horizontalAlignment = GridData.FILL;
        cpContactFieldGridData.grabExcessHorizontalSpace = true;
        cpContactField.setLayoutData(cpContactFieldGridData);
        
        // Turnover and customer-since sit below the contact group in the right column, in their
        // own label and field grid.
        Composite additionalComponents = new Composite(rightColumn, SWT.NONE);
        additionalComponents.setLayout(new GridLayout(2,false));
        
        Composite cpAdditionalComponents = new Composite(cpRightColumn, SWT.NONE);
        cpAdditionalComponents.setLayout(new GridLayout(2,false));
        
        Label salutationLabel = new Label(companyNameField, SWT.READ_ONLY);
        UtilityGUI.alignRight(salutationLabel);
        salutationLabel.setText(Messages.getString("GUIText.SalutationText"));
        
        // A three-column grid with zero margins lets one field cell hold salutation combo, title
        // label and title combo side by side, lined up with the single fields below. The same
        // layout object rcgl is reused for the zip and city row and the country and annex row.
        Composite nameRowCompletion = new Composite(companyNameField, SWT.NONE);
        GridLayout rcgl = new GridLayout(3, false);
        rcgl.marginWidth = 0;
        rcgl.marginHeight = 0;
        nameRowCompletion.setLayout(rcgl);
        salutationCombo = new Combo(nameRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
        salutationCombo
            .setData("ATOSJ_COMPONENT_NAME_KEY", 
                   "SalutationCombo");
        salutationCombo.setBackground(UtilityGUI.LIGHT_YELLOW);
        salutationCombo.addFocusListener(UtilityGUI.checkEmptyListener);
        // The enum values become drop-down choices; without the READ_ONLY style the combo still
        // accepts free text, which setTextLimit caps at 13 characters.
        Enumeration.addSalutationEnums(salutationCombo);
        salutationCombo.setTextLimit(13);
        GridData scgd = new GridData();
        scgd.widthHint = 80;
        salutationCombo.setLayoutData(scgd);
        salutationCombo.setToolTipText(Messages.getString("GUIText.SalutationToolTip"));
        salutationCombo.addModifyListener(inputChangedListener);
        
        Label titleLabel = new Label(nameRowCompletion, SWT.READ_ONLY);
        titleLabel.setText(Messages.getString("GUIText.TitelText"));
        titleCombo = new Combo(nameRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
        titleCombo
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "TitleCombo");
        Enumeration.addTitleEnums(titleCombo);
        UtilityGUI.setLength(titleCombo,13);
        titleCombo.setToolTipText(Messages.getString("GUIText.TitelToolTip"));
        titleCombo.addModifyListener(inputChangedListener);
        
        
        Label firstNameLabel = new Label(companyNameField, SWT.READ_ONLY);
        firstNameLabel.setText(Messages.getString("GUIText.FirstNameText"));
        UtilityGUI.alignRight(firstNameLabel);
        firstNameText = new Text(companyNameField, SWT.SINGLE | SWT.BORDER | SWT.CHECK);
        firstNameText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "FirstNameText");
        UtilityGUI.setLength(firstNameText,30);
        firstNameText.setToolTipText(Messages.getString("GUIText.FirstNameToolTip"));
        firstNameText.addModifyListener(inputChangedListener);
        
        Label nameLabel = new Label(companyNameField, SWT.READ_ONLY);
        nameLabel.setText(Messages.getString("GUIText.LastNameText"));
        UtilityGUI.alignRight(nameLabel);
        nameText = new Text(companyNameField, SWT.SINGLE | SWT.BORDER);
        nameText
           .setData("ATOSJ_COMPONENT_NAME_KEY", "NameText");
        UtilityGUI.setLength(nameText,30);
        nameText.setToolTipText(Messages.getString("GUIText.LastNameToolTip"));
        nameText.setBackground(UtilityGUI.LIGHT_YELLOW);
        nameText.addFocusListener(UtilityGUI.checkEmptyListener);
        nameText.addModifyListener(inputChangedListener);
        
        Group addressField = new Group(leftColumn, SWT.NONE);
        addressField.setText(Messages.getString("GUIText.AdressFieldText"));
        addressField.setLayout(new GridLayout(2,false));
        GridData addressFieldGridData = new GridData();
        addressFieldGridData.horizontalAlignment = GridData.FILL;
        addressFieldGridData.grabExcessHorizontalSpace = true;
        addressField.setLayoutData(addressFieldGridData);
        
        Label streetLabel = new Label(addressField, SWT.READ_ONLY);
        streetLabel.setText(Messages.getString("GUIText.StreetText"));
        UtilityGUI.alignRight(streetLabel);
        streetText = new Text(addressField, SWT.SINGLE | SWT.BORDER);
        streetText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "StreetText");
        UtilityGUI.setLength(streetText,50);
        streetText.setToolTipText(Messages.getString("GUIText.StreetToolTip"));
        streetText.addModifyListener(inputChangedListener);
        
        Label cityLabel = new Label(addressField, SWT.READ_ONLY);
        cityLabel.setText(Messages.getString("GUIText.CityZipCodeText"));
        UtilityGUI.alignRight(cityLabel);
        
        Composite cityRowCompletion = new Composite(addressField, SWT.NONE);
        cityRowCompletion.setLayout(rcgl);
        // Zip and city share the city row; with only two children in the reused three-column grid
        // the third cell stays empty.
        zipCodeText = new Text(cityRowCompletion, SWT.SINGLE | SWT.BORDER);
        zipCodeText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "ZipCodeText");
        UtilityGUI.setLength(zipCodeText,5);
        zipCodeText.setToolTipText(Messages.getString("GUIText.ZipCodeToolTip"));
        zipCodeText.addModifyListener(inputChangedListener);
        
        cityText = new Text(cityRowCompletion, SWT.SINGLE | SWT.BORDER);
        cityText
           .setData("ATOSJ_COMPONENT_NAME_KEY", "CityText");
        UtilityGUI.setLength(cityText,30);
        cityText.setToolTipText(Messages.getString("GUIText.CityToolTip"));
        cityText.addModifyListener(inputChangedListener);
        
        Label countryLabel = new Label(addressField, SWT.READ_ONLY);
        countryLabel.setText(Messages.getString("GUIText.CountryText"));
        UtilityGUI.alignRight(countryLabel);
        Composite countryRowCompletion = new Composite(addressField, SWT.NONE);
        countryRowCompletion.setLayout(rcgl);
        // Country combo, annex label and annex combo fill the three columns of one row.
        countryCombo = new Combo(countryRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
        countryCombo
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "CountryCombo");
        Enumeration.addCountryEnums(countryCombo);
        UtilityGUI.setLength(countryCombo,13);
        countryCombo.addModifyListener(inputChangedListener);
        countryCombo.setToolTipText(Messages.getString("GUIText.CountryToolTip"));
        
        Label annexLabel = new Label(countryRowCompletion, SWT.READ_ONLY);
        annexLabel.setText(Messages.getString("GUIText.AnnexText"));
        annexCombo = new Combo(countryRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
        annexCombo
           .setData("ATOSJ_COMPONENT_NAME_KEY","AnnexCombo");
        Enumeration.addAnnexEnums(annexCombo);
        UtilityGUI.setLength(annexCombo,13);
        annexCombo.setToolTipText(Messages.getString("GUIText.AnnexToolTip"));
        annexCombo.addModifyListener(inputChangedListener);
        
        
        Label phoneLabel = new Label(contactField, SWT.READ_ONLY);
        phoneLabel.setText(Messages.getString("GUIText.PhoneText"));
        UtilityGUI.alignRight(phoneLabel);
        phoneText = new Text(contactField, SWT.SINGLE | SWT.BORDER);
        phoneText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "PhoneText");
        UtilityGUI.setLength(phoneText,20);
        phoneText.setToolTipText(Messages.getString("GUIText.PhoneToolTip"));
        phoneText.addModifyListener(inputChangedListener);
        
        Label mobileLabel = new Label(contactField, SWT.READ_ONLY);
        mobileLabel.setText(Messages.getString("GUIText.MobileText"));
        UtilityGUI.alignRight(mobileLabel);
        mobileText = new Text(contactField, SWT.SINGLE | SWT.BORDER);
        mobileText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "MobileText");
        UtilityGUI.setLength(mobileText,20);
        mobileText.setToolTipText(Messages.getString("GUIText.MobileToolTip"));
        mobileText.addModifyListener(inputChangedListener);
        
        Label faxLabel = new Label(contactField, SWT.READ_ONLY);
        faxLabel.setText(Messages.getString("GUIText.FaxText"));
        UtilityGUI.alignRight(faxLabel);
        faxText = new Text(contactField, SWT.SINGLE | SWT.BORDER);
        faxText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "FaxText");
        UtilityGUI.setLength(faxText,20);
        faxText.setToolTipText(Messages.getString("GUIText.FaxToolTip"));
        faxText.addModifyListener(inputChangedListener);
        
        Label emailLabel = new Label(contactField, SWT.READ_ONLY);
        emailLabel.setText(Messages.getString("GUIText.EmailText"));
        UtilityGUI.alignRight(emailLabel);
        emailText = new Text(contactField, SWT.SINGLE | SWT.BORDER);
        emailText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "EmailText");
        UtilityGUI.setLength(emailText,256,25);
        emailText.setToolTipText(Messages.getString("GUIText.EmailToolTip"));
        emailText.addModifyListener(inputChangedListener);
        
        Label turnoverLabel = new Label(additionalComponents, SWT.NULL);
        turnoverLabel.setText(Messages.getString("GUIText.TurnOverText"));
        UtilityGUI.alignRight(turnoverLabel);
        turnoverText = new Text(additionalComponents, SWT.SINGLE | SWT.BORDER);
        turnoverText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "TurnoverText");
        UtilityGUI.setLength(turnoverText,10);
        turnoverText.addModifyListener(inputChangedListener);
        // The focus listener checks the number when the field is left; checkInput runs
        // UtilitySQL.isCorrectFloat on the same text again before any save, and commitInputToDB
        // converts it with UtilitySQL.parseFloat.
        turnoverText.addFocusListener(UtilityGUI.checkCorrectFloatListener);
        turnoverText.setToolTipText(Messages.getString("GUIText.TurnOverToolTip"));
         
        Label customerSinceLabel = new Label(additionalComponents, SWT.READ_ONLY);
        customerSinceLabel.setText(Messages.getString("GUIText.CustomerSinceText"));
        UtilityGUI.alignRight(customerSinceLabel);
        // The calendar reports changes through addSWTCalendarListener rather than a modify
        // listener, which is why InputChangedListener also implements SWTCalendarListener.
        customerSinceCalendar = 
            new CalendarControl(additionalComponents, titleBarHeight);
        customerSinceCalendar
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "CustomerSinceCalendar");
        customerSinceCalendar.addSWTCalendarListener(inputChangedListener);
        customerSinceCalendar.setToolTipText(Messages.getString("GUIText.CustomerSinceToolTip"));
        
        Label cpSalutationLabel = new Label(cpNameField, SWT.READ_ONLY);
        UtilityGUI.alignRight(cpSalutationLabel);
        cpSalutationLabel.setText(Messages.getString("GUIText.SalutationText"));
        
        Composite contactNameRowCompletion = new Composite(cpNameField, SWT.NONE);
        // A separate zero-margin three-column grid does for the contact person's salutation row
        // what rcgl does in the main form.
        GridLayout cnrcgl = new GridLayout(3, false);
        cnrcgl.marginWidth = 0;
        cnrcgl.marginHeight = 0;
        contactNameRowCompletion.setLayout(cnrcgl);
        cpSalutationCombo = new Combo(contactNameRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
        cpSalutationCombo
            .setData("ATOSJ_COMPONENT_NAME_KEY", 
                   "CpSalutationCombo");
        cpSalutationCombo.setBackground(UtilityGUI.LIGHT_YELLOW);
        cpSalutationCombo.addFocusListener(UtilityGUI.checkEmptyListener);
        Enumeration.addSalutationEnums(cpSalutationCombo);
        cpSalutationCombo.setTextLimit(13);
        GridData cscgd = new GridData();
        cscgd.widthHint = 80;
        cpSalutationCombo.setLayoutData(cscgd);
        cpSalutationCombo.setToolTipText(Messages.getString("GUIText.SalutationToolTip"));
        cpSalutationCombo.addModifyListener(inputChangedListener);
        
        Label cpTitleLabel = new Label(contactNameRowCompletion, SWT.READ_ONLY);
        cpTitleLabel.setText(Messages.getString("GUIText.TitelText"));
        cpTitleCombo = new Combo(contactNameRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
        cpTitleCombo
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "CpTitleCombo");
        Enumeration.addTitleEnums(cpTitleCombo);
        UtilityGUI.setLength(cpTitleCombo,13);
        cpTitleCombo.setToolTipText(Messages.getString("GUIText.TitelToolTip"));
        cpTitleCombo.addModifyListener(inputChangedListener);
        
        
        Label cpFirstNameLabel = new Label(cpNameField, SWT.READ_ONLY);
        cpFirstNameLabel.setText(Messages.getString("GUIText.FirstNameText"));
        UtilityGUI.alignRight(cpFirstNameLabel);
        cpFirstNameText = new Text(cpNameField, SWT.SINGLE | SWT.BORDER | SWT.CHECK);
        cpFirstNameText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
        		    "CpFirstNameText");
        UtilityGUI.setLength(cpFirstNameText,30);
        cpFirstNameText.setToolTipText(Messages.getString("GUIText.FirstNameToolTip"));
        cpFirstNameText.addModifyListener(inputChangedListener);
        
        Label cpNameLabel = new Label(cpNameField, SWT.READ_ONLY);
        cpNameLabel.setText(Messages.getString("GUIText.LastNameText"));
        UtilityGUI.alignRight(cpNameLabel);
        cpNameText = new Text(cpNameField, SWT.SINGLE | SWT.BORDER);
        cpNameText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
        		    "CpNameText");
        UtilityGUI.setLength(cpNameText,30);
        cpNameText.setToolTipText(Messages.getString("GUIText.LastNameToolTip"));
        cpNameText.setBackground(UtilityGUI.LIGHT_YELLOW);
        cpNameText.addFocusListener(UtilityGUI.checkEmptyListener);
        cpNameText.addModifyListener(inputChangedListener);
        
        Label cpPhoneLabel = new Label(cpContactField, SWT.READ_ONLY);
        cpPhoneLabel.setText(Messages.getString("GUIText.PhoneText"));
        UtilityGUI.alignRight(cpPhoneLabel);
        cpPhoneText = new Text(cpContactField, SWT.SINGLE | SWT.BORDER);
        cpPhoneText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "CpPhoneText");
        UtilityGUI.setLength(cpPhoneText,20);
        cpPhoneText.setToolTipText(Messages.getString("GUIText.PhoneToolTip"));
        cpPhoneText.addModifyListener(inputChangedListener);
        
        Label cpMobileLabel = new Label(cpContactField, SWT.READ_ONLY);
        cpMobileLabel.setText(Messages.getString("GUIText.MobileText"));
        UtilityGUI.alignRight(cpMobileLabel);
        cpMobileText = new Text(cpContactField, SWT.SINGLE | SWT.BORDER);
        cpMobileText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "CpMobileText");
        UtilityGUI.setLength(cpMobileText,20);
        cpMobileText.setToolTipText(Messages.getString("GUIText.MobileToolTip"));
        cpMobileText.addModifyListener(inputChangedListener);
        
        Label cpFaxLabel = new Label(cpContactField, SWT.READ_ONLY);
        cpFaxLabel.setText(Messages.getString("GUIText.FaxText"));
        UtilityGUI.alignRight(cpFaxLabel);
        cpFaxText = new Text(cpContactField, SWT.SINGLE | SWT.BORDER);
        cpFaxText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "CpFaxText");
        UtilityGUI.setLength(cpFaxText,20);
        cpFaxText.setToolTipText(Messages.getString("GUIText.FaxToolTip"));
        cpFaxText.addModifyListener(inputChangedListener);
        
        Label cpEmailLabel = new Label(cpContactField, SWT.READ_ONLY);
        cpEmailLabel.setText(Messages.getString("GUIText.EmailText"));
        UtilityGUI.alignRight(cpEmailLabel);
        cpEmailText = new Text(cpContactField, SWT.SINGLE | SWT.BORDER);
        cpEmailText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "CpEmailText");
        UtilityGUI.setLength(cpEmailText,256,25);
        cpEmailText.setToolTipText(Messages.getString("GUIText.EmailToolTip"));
        cpEmailText.addModifyListener(inputChangedListener);
        
        Label cpDepartmentLabel = new Label(cpAdditionalComponents, SWT.READ_ONLY);
        cpDepartmentLabel.setText(Messages.getString("GUIText.DepartmentText"));
        UtilityGUI.alignRight(cpDepartmentLabel);
        cpDepartmentText = new Text(cpAdditionalComponents, SWT.SINGLE | SWT.BORDER);
        cpDepartmentText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "CpDepartmentText");
        UtilityGUI.setLength(cpDepartmentText,30);
        cpDepartmentText.addModifyListener(inputChangedListener);
        cpDepartmentText.setToolTipText(Messages.getString("GUIText.DepartmentToolTip"));
        
        Label cpBirthDayLabel = new Label(cpAdditionalComponents, SWT.READ_ONLY);
        cpBirthDayLabel.setText(Messages.getString("GUIText.BirthdayText"));
        UtilityGUI.alignRight(cpBirthDayLabel);
        cpBirthDayCalendar = 
            new CalendarControl(cpAdditionalComponents, titleBarHeight);
        cpBirthDayCalendar
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
        		    "CpBirthDayCalendar");
        cpBirthDayCalendar.addSWTCalendarListener(inputChangedListener);
        cpBirthDayCalendar.setToolTipText(Messages.getString("GUIText.BirthdayToolTip"));
        
        Label cpTaskLabel = new Label(cpAdditionalComponents, SWT.READ_ONLY);
        cpTaskLabel.setText(Messages.getString("GUIText.TaskText"));
        UtilityGUI.alignRight(cpTaskLabel);
        cpTaskText = new Text(cpAdditionalComponents, SWT.SINGLE | SWT.BORDER);
        cpTaskText
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "CpTaskText");
        UtilityGUI.setLength(cpTaskText,30);
        cpTaskText.addModifyListener(inputChangedListener);
        cpTaskText.setToolTipText(Messages.getString("GUIText.TaskToolTip"));
        
        // The Text returned by UtilityGUI.createTextTab sits on a tab of its own; setInput fills
        // it from getShortInfo and commitInputToDB writes it back with setShortInfo.
        shortMessageText = UtilityGUI.createTextTab(tabs, 
                      Messages.getString("GUIText.ShortMessageText"), 
                      null, 
                      200);
        shortMessageText
           .setData("ATOSJ_COMPONENT_NAME_KEY",
                    "ShortMessageText");
        shortMessageText.addModifyListener(inputChangedListener);
        
        // Same pattern for the memo tab, backed by getNotices and setNotices.
        memoText = UtilityGUI.createTextTab(tabs, Messages.getString("GUIText.MemoText"), null, 200);
        memoText
           .setData("ATOSJ_COMPONENT_NAME_KEY",
                    "MemoText");
        memoText.addModifyListener(inputChangedListener);
        
        TabItem employeeItem = new TabItem(tabs, SWT.NONE);
        employeeItem.setText(Messages.getString("GUIText.EmployeeText"));
        // Employee associations for this company. The control is loaded and committed by id and
        // reports edits through addItemListener, so changes made here dirty the form like any
        // field.
        employeeControl = new AssociationTabControl(tabs,AssociationTabControl.TYPE_EMPLOYEE,shell);
        employeeControl.addItemListener(inputChangedListener);
        employeeControl
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "EmployeeControl");
        employeeItem.setControl(employeeControl);
        
        TabItem bookingsItem = new TabItem(tabs, SWT.NONE);
        bookingsItem.setText(Messages.getString("GUIText.CompanyBookingText"));
        // The booking tab uses the same control with the company-booking type; setInput and
        // commitInputToDB handle it right after the employee tab.
        bookingsControl = new AssociationTabControl(tabs, AssociationTabControl.TYPE_COMPANYBOOKING_COMPANY, shell);
        bookingsControl.addItemListener(inputChangedListener);
        bookingsControl
           .setData("ATOSJ_COMPONENT_NAME_KEY", 
                    "BookingsControl");
        bookingsItem.setControl(bookingsControl);
        
        // Seven columns: four push buttons and two arrow buttons fill six of them, in one row.
        Composite buttons = new Composite(shell,shell.getStyle());
        buttons.setLayout(new GridLayout(7,false));
        okButton = new Button(buttons,SWT.PUSH);
        okButton.setText(Messages.getString("GUIText.OkButtonText"));
        // Each push button fills its cell vertically, as the arrow buttons do.
        okButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        applyButton = new Button(buttons,SWT.PUSH);
        applyButton.setText(Messages.getString("GUIText.ApplyButtonText"));
        applyButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        newButton = new Button(buttons,SWT.PUSH);
        newButton.setText(Messages.getString("GUIText.NewButtonText"));
        newButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        abortButton = new Button(buttons,SWT.PUSH);
        abortButton.setText(Messages.getString("GUIText.AbortButtonText"));
        abortButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        // One GridData is shared by both arrow buttons: 23 pixels wide and filling the row height.
        GridData arrowButtonGridData = new GridData();
        arrowButtonGridData.verticalAlignment = GridData.FILL;
        arrowButtonGridData.grabExcessVerticalSpace = true;
        arrowButtonGridData.widthHint = 23;
        prevButton = new Button(buttons,SWT.ARROW | SWT.LEFT);
        prevButton.setData("ATOSJ_COMPONENT_NAME_KEY","Previous");
        prevButton.setLayoutData(arrowButtonGridData);
        
        nextButton = new Button(buttons,SWT.ARROW | SWT.RIGHT);
        nextButton.setData("ATOSJ_COMPONENT_NAME_KEY","Next");
        nextButton.setLayoutData(arrowButtonGridData);
    }
    
    /**
     * Public entry point. The order is fixed: this(parent) creates the widgets,
     * createButtonListener wires the buttons to the given caller, setInput loads the record and
     * takes its lock, and only then the shell opens. A null input opens a blank form for a new
     * company; a null caller makes OK and apply save without reporting an id back.
     */
    public CompanyWindow(Shell parent, 
    					 Company input, 
    					 ForeignKeyConstraintSelector caller) {
    	
    	this(parent);
    	createButtonListener(caller);
    	setInput(input);
    	shell.open();
    }
    
    /**
     * Loads company into the form, or clears it for a new record when company is null. It first
     * frees the lock on the record shown so far, fills every widget with settingInput raised,
     * takes the new record's lock or goes read-only, and then rebuilds the dirty flag, arrow
     * buttons and title. onSave calls it with the same record after saving, which frees that
     * record's lock and at once takes it again.
     */
    private void setInput(Company company){
    	settingInput = true;
    	// Only a lock this window took is freed; when the previous record was shown read-only its
    	// id belongs to another window and stays.
    	if (input != null && inputEditingEnabled)
    		Company.lockedIds
    			   .remove(new Integer(input.getId()));
    	if (company != null){
    		
    		numberLabel.setEnabled(true);
    		// The id is shown as text in the read-only number field.
    		numberText.setText(new Integer(company.getId()).toString());
        	shortNameText.setFocus();
        	
        	// Each nullable string is mapped to an empty string before setText, because SWT's
        	// setText rejects null with an IllegalArgumentException. The same null-or-value
        	// pattern repeats for every text field and combo below.
        	if ( company.getShortName() != null )
        		shortNameText.setText(company.getShortName());
        	else
        		shortNameText.setText("");
        	
        	if ( company.getSalutation() != null )
        		salutationCombo.setText(company.getSalutation());
        	else
        		salutationCombo.setText("");
        	
        	if ( company.getTitle() != null )
        		titleCombo.setText(company.getTitle());
        	else
        		titleCombo.setText("");
        	
        	if ( company.getFirstname() != null )
        		firstNameText.setText(company.getFirstname());
        	else
        		firstNameText.setText("");
        	
        	if ( company.getName() != null )
        		nameText.setText(company.getName());
        	else
        		nameText.setText("");
        	
        	if ( company.getStreet() != null )
        		streetText.setText(company.getStreet());
        	else
        		streetText.setText("");
        	
        	if ( company.getZipCode() != null )
        		zipCodeText.setText(company.getZipCode());
        	else
        		zipCodeText.setText("");
        	
        	if ( company.getCity() != null )
        		cityText.setText(company.getCity());
        	else
        		cityText.setText("");
        	
        	if ( company.getCountry() != null )
        		countryCombo.setText(company.getCountry());
        	else
        		countryCombo.setText("");
        	
        	if ( company.getAnnex() != null )
        		annexCombo.setText(company.getAnnex());
        	else
        		annexCombo.setText("");
        	
        	if ( company.getPhone() != null )
        		phoneText.setText(company.getPhone());
        	else
        		phoneText.setText("");
        	
        	if ( company.getMobile() != null )
        		mobileText.setText(company.getMobile());
        	else
        		mobileText.setText("");
        	
        	if ( company.getFax() != null )
        		faxText.setText(company.getFax());
        	else
        		faxText.setText("");
        	
        	if ( company.getEmail() != null )
        		emailText.setText(company.getEmail());
        	else
        		emailText.setText("");
        	
        	if ( company.getCpSalutation() != null )
        		cpSalutationCombo.setText(company.getCpSalutation());
        	else
        		cpSalutationCombo.setText("");
        	
        	if ( company.getCpTitle() != null )
        		cpTitleCombo.setText(company.getCpTitle());
        	else
        		cpTitleCombo.setText("");
        	
        	if ( company.getCpFirstname() != null )
        		cpFirstNameText.setText(company.getCpFirstname());
        	else
        		cpFirstNameText.setText("");
        	
        	if ( company.getCpName() != null )
        		cpNameText.setText(company.getCpName());
        	else
        		cpNameText.setText("");
        	
        	if ( company.getCpPhone() != null )
        		cpPhoneText.setText(company.getCpPhone());
        	else
        		cpPhoneText.setText("");
        	
        	if ( company.getCpMobile() != null )
        		cpMobileText.setText(company.getCpMobile());
        	else
        		cpMobileText.setText("");
        	
        	if ( company.getCpFax() != null )
        		cpFaxText.setText(company.getCpFax());
        	else
        		cpFaxText.setText("");
        	
        	if ( company.getCpEmail() != null )
        		cpEmailText.setText(company.getCpEmail());
        	else
        		cpEmailText.setText("");
        	
        	if ( company.getCpSalutation() != null )
        		cpSalutationCombo.setText(company.getCpSalutation());
        	else
        		cpSalutationCombo.setText("");
        	
        	if ( company.getCpDepartment() != null )
        		cpDepartmentText.setText(company.getCpDepartment());
        	else
        		cpDepartmentText.setText("");

        	if ( company.getCpTask() != null )
        		cpTaskText.setText(company.getCpTask());
        	else
        		cpTaskText.setText("");
        	
        	// Dates go to the calendars as they are, null included; the new-record branch clears
        	// them with null in the same way.
        	customerSinceCalendar.setDate(company.getCustomerSince());
        	cpBirthDayCalendar.setDate(company.getCpBirthDay());
        	
        	// Turnover is formatted with UtilitySQL.createFloatText, the counterpart of the
        	// UtilitySQL.parseFloat call that commitInputToDB uses to read it back.
        	if ( company.getTurnover() != null )
        		turnoverText.setText(UtilitySQL.createFloatText(company.getTurnover()));
        	else
        		turnoverText.setText("");
        	
        	if ( company.getShortInfo() != null )
        		shortMessageText.setText(company.getShortInfo());
        	else
        		shortMessageText.setText("");
        	
        	if ( company.getNotices() != null )
        		memoText.setText(company.getNotices());
        	else
        		memoText.setText("");
        	
        	// The association tabs load with the record's id. A database error here is reported,
        	// and the rest of the form still loads.
        	try{
	        	employeeControl.setInput(company.getId());
	        	bookingsControl.setInput(company.getId());
        	}catch(SQLException e){
        		// The trace goes to standard error and the dialog tells the user; the method then
        		// carries on with locking and the title.
        		e.printStackTrace();
        		MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorLoadText"));
        	}
    	}else{
    		numberLabel.setEnabled(false);
    		shortNameText.setFocus();
    		shortNameText.setText("");
    		numberText.setText("");
    		salutationCombo.setText("");
    		titleCombo.setText("");
    		firstNameText.setText("");
    		nameText.setText("");    		
    		streetText.setText("");
    		zipCodeText.setText("");
    		cityText.setText("");
    		countryCombo.setText("");
    		annexCombo.setText("");
    		phoneText.setText("");
    		mobileText.setText("");
    		faxText.setText("");
    		
    		emailText.setText("");
    		cpSalutationCombo.setText("");
    		cpTitleCombo.setText("");
    		cpFirstNameText.setText("");
    		cpNameText.setText("");
    		cpPhoneText.setText("");
    		cpMobileText.setText("");
    		cpFaxText.setText("");
    		cpEmailText.setText("");
    		cpDepartmentText.setText("");
    		cpTaskText.setText("");
    		customerSinceCalendar.setDate(null);
    		cpBirthDayCalendar.setDate(null);
    		turnoverText.setText("");

    		shortMessageText.setText("");
    		memoText.setText("");
    		try{
	    		// The tabs are reset with AbstractTable.NULL_ID; a database error while resetting
	    		// them is swallowed without a message.
	    		employeeControl.setInput(AbstractTable.NULL_ID);
	    		bookingsControl.setInput(AbstractTable.NULL_ID);
    		}catch(SQLException e){
    			// ignored
    		}
    	}
    	
    	// Lock check. The previous record's lock was freed above, so finding this id in
    	// Company.lockedIds means another window holds it; this window then shows the record with
    	// inputs and buttons disabled and takes no lock. Otherwise the id is added and this window
    	// owns it until it moves on or closes.
    	if (company != null){
	    	boolean alreadyEditing = Company
	    								.lockedIds
	    								.contains(new Integer(company.getId()));
	    	setInputComponentsEnabled(! alreadyEditing);
	    	if (! alreadyEditing)
	    		Company
	    			.lockedIds
	    			.add(new Integer(company.getId()));
    	}else{
    		// A new record has no id to lock, so it is always editable.
    		setInputComponentsEnabled(true);
    	}
    		
    	input = company;
    	// A new blank form starts dirty, so closing or leaving it asks whether to save; a loaded
    	// record starts clean.
    	inputChanged = (company == null);
    	
    	// The arrows need input's id to step from, so they are off for a new record. This runs
    	// after setInputComponentsEnabled, so on a record shown read-only they are switched back
    	// on and stepping away stays possible.
    	prevButton.setEnabled(input != null);
    	nextButton.setEnabled(input != null);
    	
    	String shellText;
    	
    	// For a loaded record the title is id, salutation and name followed by the window title
    	// text; for example id 42, salutation Mr and name Smith give "42, Mr, Smith, " before that
    	// text. A new record uses the new-item text and ends with a star, matching its dirty flag.
    	if(input == null)
    		shellText = Messages.getString("GUIText.NewItemWindowTitleText");
    	else
    		shellText = input.getId() + ", " +
		    		    input.getSalutation() + ", " +
		    		    input.getName() + ", ";
    	
    	shellText += Messages.getString("GUIText.CompanyWindowTitleText");
    	
    	if (input == null) 
    		shellText += "*";
    	
    	shell.setText(shellText);
    	
    	// Lowered last, so every setText above stays silent and the first user edit afterwards is
    	// the one that dirties the form.
    	settingInput = false;
    }
    
    /**
     * Turns every input widget, both association tabs and all six buttons on or off together, and
     * records the value in inputEditingEnabled, which the lock-release code reads. setInput calls
     * it with false to show a record another window is editing.
     */
    private void setInputComponentsEnabled(boolean enabled){
    	numberText.setEnabled(enabled);
    	shortNameText.setEnabled(enabled);
    	salutationCombo.setEnabled(enabled);
    	titleCombo.setEnabled(enabled);
    	firstNameText.setEnabled(enabled);
    	nameText.setEnabled(enabled);
        streetText.setEnabled(enabled);
        zipCodeText.setEnabled(enabled);
        cityText.setEnabled(enabled);
        countryCombo.setEnabled(enabled);
        annexCombo.setEnabled(enabled);
        phoneText.setEnabled(enabled);
        mobileText.setEnabled(enabled);
        faxText.setEnabled(enabled);
        emailText.setEnabled(enabled);
        
        cpSalutationCombo.setEnabled(enabled);
        cpTitleCombo.setEnabled(enabled);
        cpFirstNameText.setEnabled(enabled);
        cpNameText.setEnabled(enabled);
        cpPhoneText.setEnabled(enabled);
        cpMobileText.setEnabled(enabled);
        cpFaxText.setEnabled(enabled);
        cpEmailText.setEnabled(enabled);
        
        cpDepartmentText.setEnabled(enabled);
        cpBirthDayCalendar.setEnabled(enabled);
        cpTaskText.setEnabled(enabled);
        turnoverText.setEnabled(enabled);
        customerSinceCalendar.setEnabled(enabled);
        
        shortMessageText.setEnabled(enabled);
        memoText.setEnabled(enabled);
    	
        employeeControl.setEnabled(enabled);
	    bookingsControl.setEnabled(enabled);
    	
    	okButton.setEnabled(enabled);
    	applyButton.setEnabled(enabled);
    	newButton.setEnabled(enabled);
    	abortButton.setEnabled(enabled);
    	
    	prevButton.setEnabled(enabled);
    	nextButton.setEnabled(enabled);
    	
    	inputEditingEnabled = enabled;
    }
    
    /**
     * Wires the six buttons. The caller branch reports the saved id through caller.setSelectedId;
     * input is set there because onSave returns true only after a successful write or for a clean
     * form, and setInput marks a form with null input as dirty, so a null input always goes
     * through the insert first.
     */
    private void createButtonListener(final ForeignKeyConstraintSelector caller){
    	
    	if (caller == null){
	    	// Without a caller, OK saves and closes on success; the close listener then finds the
	    	// form clean and frees the lock.
	    	okButton.addListener(SWT.Selection,new Listener(){
				public void handleEvent(Event event) {
					if (onSave())
						shell.close();
				}
	    	});
	    	// Apply saves and keeps the window open on the reloaded record.
	    	applyButton.addListener(SWT.Selection,new Listener(){
				public void handleEvent(Event event) {
					onSave();
				}
	    	});
    	}else{
    		// With a caller, a successful save hands the record id to the caller before the window
    		// closes.
    		okButton.addListener(SWT.Selection,new Listener(){
				public void handleEvent(Event event) {
					if (onSave()){
						caller.setSelectedId(input.getId());
						shell.close();
					}
				}
	    	});
	    	// Apply with a caller reports the id after each successful save but leaves the window
	    	// open.
	    	applyButton.addListener(SWT.Selection,new Listener(){
				public void handleEvent(Event event) {
					if (onSave())
						caller.setSelectedId(input.getId());
				}
	    	});
    	}
    	
		// New saves the current form first if it is dirty, and only on success clears the form
		// through setInput(null), which also frees the saved record's lock. The cleared form is
		// dirty from the start, so pressing New on it runs checkInput on the blank fields.
		newButton.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event) {
				if (onSave())
					setInput(null);
			}
    	});
		
    	// Abort only closes the shell; the close listener still offers to save a dirty form and
    	// frees the lock.
    	abortButton.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event) {
				shell.close();
			}
    	});
    	
    	// Previous steps to Company.getPrevious of the current id, after confirmClose when the
    	// form is dirty; choosing abort, or a save that fails, keeps the current record. The
    	// button is enabled only while input is set, so input.getId() has a record to read.
    	prevButton.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event) {
				if (inputChanged){
					if (confirmClose())
						setInput(Company.getPrevious(input.getId()));
				}else{
					setInput(Company.getPrevious(input.getId()));
				}
			}
    	});
    	
    	// Next mirrors previous, stepping with Company.getNext.
    	nextButton.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event) {
				if (inputChanged){
					if (confirmClose())
						setInput(Company.getNext(input.getId()));
				}else{
					setInput(Company.getNext(input.getId()));
				}
			}
    	});
    }
    
    /**
     * Runs every check before reporting, so one dialog lists all problems: the five mandatory
     * fields count as blank when they hold only whitespace, and the turnover text must pass
     * UtilitySQL.isCorrectFloat. For example, a blank short name plus a turnover that fails the
     * float check collects two messages in that order and returns false.
     */
    protected boolean checkInput(){
    	boolean inputOK = true;
    	String errorMessage = "";
    	if (shortNameText.getText().trim().length() == 0){
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldShortNameText");
			inputOK = false;
    	}
    	if (salutationCombo.getText().trim().length() == 0){
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldSalutationText");
			inputOK = false;
    	}
    	if (nameText.getText().trim().length() == 0){
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldLastNameText");
			inputOK = false;
    	}
    	if (cpSalutationCombo.getText().trim().length() == 0){
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldCpSalutationText");
			inputOK = false;
    	}
    	if (cpNameText.getText().trim().length() == 0){
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldCpLastNameText");
			inputOK = false;
    	}
		if (!UtilitySQL.isCorrectFloat(turnoverText.getText())){
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogIncorrectFloatTurnOverText");
			inputOK = false;
		}
		// Nothing is shown when all checks pass; the false result is what stops onSave from
		// writing.
		if (! inputOK)
			MessageDialog.openInformation(
					shell,
					Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldWindowTitle"),
					errorMessage);
		return inputOK;
    }
    
    /**
     * Writes the form to the database. Insert or update depends on whether input exists, then the
     * two association tabs are committed under the record's id. Every SQLException is printed and
     * makes this method return false; a failed insert or update commits no tab.
     */
    protected boolean commitInputToDB(){
    	if (input == null){    		
    		// The new record is built with id 0 and the current time in both trailing Timestamp
    		// arguments; the number field afterwards shows the id that insertIntoDB returns.
    		Company newInput = new Company(0,
    									   shortNameText.getText(),
										   salutationCombo.getText(),
										   titleCombo.getText(),
										   firstNameText.getText(),
										   nameText.getText(),
										   streetText.getText(),
										   zipCodeText.getText(),
										   cityText.getText(),
										   countryCombo.getText(),
										   annexCombo.getText(),
										   phoneText.getText(),
										   mobileText.getText(),
										   faxText.getText(),
										   emailText.getText(),
										   cpSalutationCombo.getText(),
										   cpTitleCombo.getText(),
										   cpFirstNameText.getText(),
										   cpNameText.getText(),
										   cpPhoneText.getText(),
										   cpMobileText.getText(),
										   cpFaxText.getText(),
										   cpEmailText.getText(),
										   cpDepartmentText.getText(),
										   cpBirthDayCalendar.getDate(),
										   cpTaskText.getText(),
										   shortMessageText.getText(),
										   memoText.getText(),
										   UtilitySQL.parseFloat(turnoverText.getText()),
										   customerSinceCalendar.getDate(),
										   new Timestamp(System.currentTimeMillis()),
										   new Timestamp(System.currentTimeMillis()));
    		// input is assigned once the insert succeeded, so later saves from this window take the
    		// update branch.
    		try{
    			int id = newInput.insertIntoDB();
    			input = newInput;
                // The id returned by the insert is written to the number field right away.
                numberText.setText(new Integer(id).toString());
    		}catch(SQLException e){
    			e.printStackTrace();
    			return false;
    		}
    	}else{
    		// The update branch copies every form value onto the loaded record and then writes it
    		// with a single updateDB call.
    		input.setShortName(shortNameText.getText());
        	input.setSalutation(salutationCombo.getText());
        	input.setTitle(titleCombo.getText());
        	input.setFirstname(firstNameText.getText());
        	input.setName(nameText.getText());    		
        	input.setStreet(streetText.getText());
        	input.setZipCode(zipCodeText.getText());
        	input.setCity(cityText.getText());
        	input.setCountry(countryCombo.getText());
        	input.setAnnex(annexCombo.getText());
        	input.setPhone(phoneText.getText());
        	input.setMobile(mobileText.getText());
        	input.setFax(faxText.getText());
        	input.setEmail(emailText.getText());
        	
        	input.setCpSalutation(cpSalutationCombo.getText());
        	input.setCpTitle(cpTitleCombo.getText());
        	input.setCpFirstname(cpFirstNameText.getText());
        	input.setCpName(cpNameText.getText());
        	input.setCpPhone(cpPhoneText.getText());
        	input.setCpMobile(cpMobileText.getText());
        	input.setCpFax(cpFaxText.getText());
        	input.setCpEmail(cpEmailText.getText());
        	input.setCpDepartment(cpDepartmentText.getText());
        	input.setCpBirthDay(cpBirthDayCalendar.getDate());
        	input.setCpTask(cpTaskText.getText());
        	
        	input.setShortInfo(shortMessageText.getText());
        	input.setNotices(memoText.getText());
        	input.setTurnover(UtilitySQL.parseFloat(turnoverText.getText()));
        	input.setCustomerSince(customerSinceCalendar.getDate());    		
    		
            try{
            	input.updateDB();
            }catch(SQLException e){
            	e.printStackTrace();
            	return false;
            }
    	}
    	
    	// The two tab commits run independently: a failure in the employee tab is printed and the
    	// booking tab still commits, and either failure makes the method return false although the
    	// record row itself was written.
    	boolean committed = true;
    	try{
    		employeeControl.commitIntoDB(input.getId());
        }catch(SQLException e){
        	e.printStackTrace();
        	committed = false;
        }
        
        try{
        	bookingsControl.commitIntoDB(input.getId());
        }catch(SQLException e){
        	e.printStackTrace();
        	committed = false;
        }
        
        // The company list window is refreshed after every successful record write, whether or not
        // the tab commits worked.
        CompanyListWindow.instance.update();
        return committed;
    }
    
    private boolean confirmClose(){
    	MessageDialog dlg;
    	// A new record gets the save-new-item wording, an existing one the save-changes wording;
    	// both offer save, discard and abort, with save as the default button.
    	if (input == null){
	    	dlg = 
	    		new MessageDialog(
	    				shell, 
	    				Messages.getString("GUIText.SaveNewItemMessageDialogWindowTitle"), 
	    				null,
	    				Messages.getString("GUIText.SaveNewItemMessageDialogQuestionText"),
	    				MessageDialog.QUESTION,
	    				new String[]{Messages.getString("GUIText.SaveNewItemMessageDialogYesButtonText"),
	    							 Messages.getString("GUIText.SaveNewItemMessageDialogNoButtonText"),
	    							 Messages.getString("GUIText.SaveNewItemMessageDialogAbortButtonText")}, 
	    							 0);
    	}else{
	    	dlg = 
	    		new MessageDialog(
	    				shell, 
	    				Messages.getString("GUIText.SaveChangesMessageDialogWindowTitle"), 
	    				null,
	    				Messages.getString("GUIText.SaveChangesMessageDialogQuestionText"),
	    				MessageDialog.QUESTION,
	    				new String[]{Messages.getString("GUIText.SaveChangesMessageDialogYesButtonText"),
	    							 Messages.getString("GUIText.SaveChangesMessageDialogNoButtonText"),
	    							 Messages.getString("GUIText.SaveChangesMessageDialogAbortButtonText")}, 
	    							 0);
	    	
    	}
    	// Button indices follow the label array: 0 saves, 1 discards, 2 aborts. Any other return
    	// value, such as closing the dialog with its close box, is treated like abort. A save that
    	// fails returns false, so the window or the record stays in place.
    	switch(dlg.open()){
    		case 0:	return onSave();
    		case 1: return true;
    		case 2: return false;
    		default: return false;
    	}
    }
    
    /**
     * Returns true when the caller may go on (close, clear, step on). An unchanged form passes
     * without touching the database. A form that fails checkInput returns false and nothing is
     * written; a failed write is reported and returns false. After a write, setInput reloads the
     * record, which clears the dirty flag, rebuilds the title and retakes the lock.
     */
    private boolean onSave(){
    	if (!inputChanged)
    		return true;
    	if (checkInput()){
    		// A failed write shows the database error dialog here, so callers only see false and
    		// do not report it again.
    		if (!commitInputToDB()){
    			MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorSaveText"));
    			return false;
    		}
    		setInput(input);
    		return true;
    	}else{
    		return false;
    	}
    }
}

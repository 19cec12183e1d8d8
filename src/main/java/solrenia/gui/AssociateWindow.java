/*
 * Shows one associate record in an SWT dialog for viewing, creating and editing, with OK, Apply,
 * New, Abort and previous/next navigation. The constructor builds every widget empty, and setInput
 * then fills the fields from an Associate, or clears them for a new one. setInput also claims the
 * record's id in the shared Associate.lockedIds set and rebuilds the title. Each field widget
 * reports edits to one listener that marks the window dirty, except while setInput itself writes
 * the fields. Saving runs checkInput, then commitInputToDB, then setInput again, and closing or
 * navigating with unsaved edits first goes through confirmClose.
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
import org.eclipse.swt.widgets.Text;

import solrenia.gui.list.AssociateListWindow;
import solrenia.gui.util.CalendarControl;
import solrenia.gui.util.Messages;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.Associate;
import solrenia.sql.tables.Enumeration;

/**
 * Wraps a Shell rather than extending it; callers use the public constructor, which opens the
 * window at once.
 */
public class AssociateWindow
{
	/**
	 * The record shown; null means a new associate that is not yet inserted. It becomes non-null
	 * in setInput or after a successful insert in commitInputToDB, and its id is the key this
	 * window holds in Associate.lockedIds while editing it.
	 */
	private Associate input;

	/**
	 * One shared instance is registered on every field, so text edits, radio selections and
	 * calendar date changes all end in the same dirty check.
	 */
	class InputChangedListener implements ModifyListener, SelectionListener, CalendarControl.SWTCalendarListener
	{
		/**
		 * Marks the window dirty at most once: the first user edit sets inputChanged and appends
		 * "*" to the current title, and later edits find the flag set and leave the title alone.
		 * Writes made during setInput are skipped because settingInput is true then.
		 */
		private void inputChanged()
		{
			if (!settingInput)
			{
				if (!inputChanged)
				{
					inputChanged = true;
					shell.setText(shell.getText()+"*");
				}
			}
		}
		
		public void modifyText(ModifyEvent e) { inputChanged(); }

		public void widgetSelected(SelectionEvent e) { inputChanged(); }
		
		public void widgetDefaultSelected(SelectionEvent e) { inputChanged(); }

		public void dateChanged(CalendarControl.SWTCalendarEvent event) { inputChanged(); }
	}

	/**
	 * True only while setInput fills the widgets, so those setText calls are not counted as user
	 * edits.
	 */
	private boolean settingInput = false;
	/**
	 * Dirty flag read by onSave, confirmClose, the close listener and the navigation buttons;
	 * setInput resets it to false for a loaded record and to true for a new one.
	 */
	private boolean inputChanged;
	/**
	 * False when another window already held the lock on this record; the fields are then
	 * disabled, and this window must not release a lock it never took, which is why every
	 * lockedIds.remove checks this flag first.
	 */
	private boolean inputEditingEnabled;
	/**
	 * Created during field initialization, before the constructor body runs, so it already exists
	 * when the widgets register it.
	 */
	private InputChangedListener inputChangedListener = new InputChangedListener();

	// GUI-Elements
	private Shell shell;
	private int titleBarHeight;
	
	private final Label numberLabel;
	private final Text numberText;
	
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
		
	private final CalendarControl birthDayCalendar;
	private final CalendarControl firstContactCalendar;
	/**
	 * Four radio buttons whose array position encodes the stored entitlement: index i means value
	 * i+1, and value 0 means that none is selected.
	 */
	private final Button[] entitlementButtons;
	private final Text passwordText;
	private final Text jobText;
	
	private final Text shortMessageText;
	private final Text memoText;
	
	private final Button okButton;
	private final Button applyButton;
	private final Button newButton;
	private final Button abortButton;
	private final Button prevButton;
	private final Button nextButton;
	private final Button addressLabelButton;

	/**
	 * Konstruktor. Erzuegt alle GUI-Elemente, ohne diese aber einen Inhalt zuzuweisen
	 * Der Inhalt wird nur ueber die Methode setInput erfolgen.
	 * @param parent
	 */
	private AssociateWindow(Shell parent)
	{
		// Erstellen der Shell
		shell = new Shell(parent, SWT.CLOSE);
		shell.setSize(920, 670);
		shell.setLayout(new GridLayout(1, false));
		shell.setData("ATOSJ_COMPONENT_NAME_KEY", "AssociateWindow");
		// Runs on every close path: the title bar, Abort, and OK after saving. Unsaved edits go to
		// confirmClose, and a false answer sets doit to false, which keeps the shell open.
		// Whenever the close goes ahead, the lock on the shown record is released, but only if
		// this window took it.
		shell.addListener(SWT.Close, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (inputChanged)
				{
					if (confirmClose())
					{
						// For a new record saved from the dialog, onSave has already set input and
						// locked its id through setInput, so that fresh lock is released here too;
						// a new record discarded with "No" still has a null input and holds no
						// lock.
						if (inputEditingEnabled)
							if (input != null)
								Associate.lockedIds.remove(new Integer(input.getId()));
					}
					else
					{
						event.doit = false;
					}
				}
				else
				{
					// An unchanged window closes without asking and releases its lock if it holds
					// one.
					if (input != null)
					{
						if (inputEditingEnabled)
							Associate.lockedIds.remove(new Integer(input.getId()));
					}
				}
			}
		});

		// Erstellen des Grids
		GridData mgd = new GridData();
		// The form group takes all extra space in the one-column shell, so it grows with the
		// window while the tabs below only widen.
		mgd.horizontalAlignment = GridData.FILL;
		mgd.verticalAlignment = SWT.FILL;
		mgd.grabExcessHorizontalSpace = true;
		mgd.grabExcessVerticalSpace = true;
		// The shell's one-column grid stacks three children in creation order: this form group,
		// the tab folder, then the button row.
		Group mainForm = new Group(shell, SWT.NONE);
		mainForm.setLayoutData(mgd);
		// Two columns, filled by the left and right column composites created below, in that
		// order.
		mainForm.setLayout(new GridLayout(2, false));
		
		// Erstellen der Tabs
		TabFolder tabs = new TabFolder(shell, SWT.FLAT);
		tabs.setData("ATOSJ_COMPONENT_NAME_KEY", "Tabs");
		GridData tgd = new GridData();
		tgd.heightHint = 130;
		tgd.horizontalAlignment = SWT.FILL;
		tgd.grabExcessHorizontalSpace = true;
		tabs.setLayoutData(tgd);

		// Erstellen des linken Block-Raumes
		Composite leftColumn = new Composite(mainForm, SWT.NONE);
		leftColumn.setLayout(new GridLayout(1, false));
		GridData lcgd = new GridData();
		// The left column asks for 410 pixels; both columns grab extra width, so leftover space is
		// shared between them.
		lcgd.widthHint = 410;
		lcgd.horizontalAlignment = SWT.FILL;
		lcgd.grabExcessHorizontalSpace = true;
		lcgd.verticalAlignment = SWT.BEGINNING;
		leftColumn.setLayoutData(lcgd);

		// Erstellen des rechten Block-Raumes
		Composite rightColumn = new Composite(mainForm, SWT.NONE);
		rightColumn.setLayout(new GridLayout(1, false));
		GridData rightColumnGridData = new GridData();
		rightColumnGridData.horizontalAlignment = GridData.FILL;
		rightColumnGridData.grabExcessHorizontalSpace = true;
		rightColumn.setLayoutData(rightColumnGridData);

		// Number-Feld und Label erstellen und Text deklarieren
		Composite numberComp = new Composite(leftColumn, SWT.NONE);
		numberComp.setLayout(new GridLayout(2, false));

		numberLabel = new Label(numberComp, SWT.READ_ONLY);
		numberLabel.setText(Messages.getString("GUIText.NumberText"));
		numberLabel.setAlignment(SWT.RIGHT);
		GridData numberLabelGridData = new GridData();
		numberLabelGridData.widthHint = 58;
		numberLabel.setLayoutData(numberLabelGridData);

		numberText = new Text(numberComp, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		numberText.setData("ATOSJ_COMPONENT_NAME_KEY", "NumberText");

		UtilityGUI.setLength(numberText, 10);
		// The number field is read-only yet still carries the listener. The setText on it in
		// commitInputToDB runs outside setInput, but inputChanged is already true by then, so no
		// second "*" appears.
		numberText.addModifyListener(inputChangedListener);
		numberText.setToolTipText(Messages.getString("GUIText.NumberToolTip"));

		// erstellen des Name-Fields
		Group nameField = new Group(leftColumn, SWT.NONE);
		nameField.setText(Messages.getString("GUIText.NameFieldText"));
		nameField.setLayout(new GridLayout(2, false));
		GridData nameFieldGridData = new GridData();
		nameFieldGridData.horizontalAlignment = GridData.FILL;
		nameFieldGridData.grabExcessHorizontalSpace = true;
		nameField.setLayoutData(nameFieldGridData);

		// erstellen des Kontakt-Fields im rechten Block-Layout
		Group contactField = new Group(rightColumn, SWT.NONE);
		contactField.setText(Messages.getString("GUIText.ContactFieldText"));
		GridLayout contactGridLayout = new GridLayout(2, false);
		contactGridLayout.marginHeight = 11;
		contactField.setLayout(contactGridLayout);
		GridData contactFieldGridData = new GridData();
		contactFieldGridData.horizontalAlignment = GridData.FILL;
		contactFieldGridData.grabExcessHorizontalSpace = true;
		contactField.setLayoutData(contactFieldGridData);

		// Anrede, Name, etc. erstellen und Text deklarieren
		Label salutationLabel = new Label(nameField, SWT.READ_ONLY);
		salutationLabel.setText(Messages.getString("GUIText.SalutationText"));
		salutationLabel.setAlignment(SWT.RIGHT);
		GridData salutationLabelGridData = new GridData();
		salutationLabelGridData.widthHint = 55;
		salutationLabel.setLayoutData(salutationLabelGridData);

		Composite nameRowCompletion = new Composite(nameField, SWT.NONE);
		// Zero margins keep these inline rows flush with the single widgets in the neighbouring
		// rows; the same layout object is reused for the city and country rows.
		GridLayout rcgl = new GridLayout(3, false);
		rcgl.marginWidth = 0;
		rcgl.marginHeight = 0;
		nameRowCompletion.setLayout(rcgl);

		// Salutation is one of the mandatory fields checked in checkInput; nameText, the other
		// mandatory text field, gets the same yellow background and focus listener.
		salutationCombo = new Combo(nameRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
		salutationCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "SalutationCombo");
		Enumeration.addSalutationEnums(salutationCombo);
		salutationCombo.setBackground(UtilityGUI.LIGHT_YELLOW);
		salutationCombo.addFocusListener(UtilityGUI.checkEmptyListener);
		salutationCombo.setTextLimit(13);
		GridData scgd = new GridData();
		scgd.widthHint = 80;
		salutationCombo.setLayoutData(scgd);
		salutationCombo.setToolTipText(Messages.getString("GUIText.SalutationToolTip"));
		salutationCombo.addModifyListener(inputChangedListener);

		Label titleLabel = new Label(nameRowCompletion, SWT.READ_ONLY);
		titleLabel.setText(Messages.getString("GUIText.TitelText"));
		
		titleCombo = new Combo(nameRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
		titleCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "TitleCombo");
		Enumeration.addTitleEnums(titleCombo);
		UtilityGUI.setLength(titleCombo, 13);
		titleCombo.setToolTipText(Messages.getString("GUIText.TitelToolTip"));
		titleCombo.addModifyListener(inputChangedListener);
		
		Label firstNameLabel = new Label(nameField, SWT.READ_ONLY);
		firstNameLabel.setText(Messages.getString("GUIText.FirstNameText"));
		UtilityGUI.alignRight(firstNameLabel);

		firstNameText = new Text(nameField, SWT.BORDER | SWT.SINGLE | SWT.CHECK);
		firstNameText.setData("ATOSJ_COMPONENT_NAME_KEY", "FirstNameText");
		UtilityGUI.setLength(firstNameText, 30);
		firstNameText.setToolTipText(Messages.getString("GUIText.FirstNameToolTip"));
		firstNameText.addModifyListener(inputChangedListener);

		Label nameLabel = new Label(nameField, SWT.READ_ONLY);
		nameLabel.setText(Messages.getString("GUIText.LastNameText"));
		UtilityGUI.alignRight(nameLabel);

		nameText = new Text(nameField, SWT.BORDER | SWT.SINGLE);
		nameText.setData("ATOSJ_COMPONENT_NAME_KEY", "NameText");
		UtilityGUI.setLength(nameText, 30);
		nameText.setToolTipText(Messages.getString("GUIText.LastNameToolTip"));
		nameText.setBackground(UtilityGUI.LIGHT_YELLOW);
		nameText.addFocusListener(UtilityGUI.checkEmptyListener);
		nameText.addModifyListener(inputChangedListener);

		// Addressfeld erstellen und Label und Text deklarieren
		// das Addressfeld sollte im linken Block liegen
		Group addressField = new Group(leftColumn, SWT.NONE);
		addressField.setText(Messages.getString("GUIText.AdressFieldText"));
		addressField.setLayout(new GridLayout(2, false));
		GridData addressFieldGridData = new GridData();
		addressFieldGridData.horizontalAlignment = GridData.FILL;
		addressFieldGridData.grabExcessHorizontalSpace = true;
		addressField.setLayoutData(addressFieldGridData);

		Label streetLabel = new Label(addressField, SWT.READ_ONLY);
		streetLabel.setText(Messages.getString("GUIText.StreetText"));
		streetLabel.setAlignment(SWT.RIGHT);
		GridData streetLabelGridData = new GridData();
		streetLabelGridData.widthHint = 55;
		streetLabel.setLayoutData(streetLabelGridData);

		streetText = new Text(addressField, SWT.BORDER | SWT.SINGLE);
		streetText.setData("ATOSJ_COMPONENT_NAME_KEY", "StreetText");
		UtilityGUI.setLength(streetText, 50);
		streetText.setToolTipText(Messages.getString("GUIText.StreetToolTip"));
		streetText.addModifyListener(inputChangedListener);

		Label cityLabel = new Label(addressField, SWT.READ_ONLY);
		cityLabel.setText(Messages.getString("GUIText.CityZipCodeText"));
		UtilityGUI.alignRight(cityLabel);

		Composite cityRowCompletion = new Composite(addressField, SWT.NONE);
		// The city row has only two children in this three-column layout, so its third cell stays
		// empty.
		cityRowCompletion.setLayout(rcgl);

		zipCodeText = new Text(cityRowCompletion, SWT.BORDER | SWT.SINGLE);
		zipCodeText.setData("ATOSJ_COMPONENT_NAME_KEY", "ZipCodeText");
		UtilityGUI.setLength(zipCodeText, 5);
		zipCodeText.setToolTipText(Messages.getString("GUIText.ZipCodeToolTip"));
		zipCodeText.addModifyListener(inputChangedListener);

		cityText = new Text(cityRowCompletion, SWT.BORDER | SWT.SINGLE);
		cityText.setData("ATOSJ_COMPONENT_NAME_KEY", "CityText");
		UtilityGUI.setLength(cityText, 30);
		cityText.setToolTipText(Messages.getString("GUIText.CityToolTip"));
		cityText.addModifyListener(inputChangedListener);

		Label countryLabel = new Label(addressField, SWT.READ_ONLY);
		countryLabel.setText(Messages.getString("GUIText.CountryText"));
		UtilityGUI.alignRight(countryLabel);

		Composite countryRowCompletion = new Composite(addressField, SWT.NONE);
		countryRowCompletion.setLayout(rcgl);

		// DROP_DOWN without READ_ONLY leaves the combo editable, so the user may type a value that
		// is not in the list; setInput writes stored values the same way.
		countryCombo = new Combo(countryRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
		countryCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "CountryCombo");
		Enumeration.addCountryEnums(countryCombo);
		UtilityGUI.setLength(countryCombo, 13);
		countryCombo.addModifyListener(inputChangedListener);
		countryCombo.setToolTipText(Messages.getString("GUIText.CountryToolTip"));

		Label annexLabel = new Label(countryRowCompletion, SWT.READ_ONLY);
		annexLabel.setText(Messages.getString("GUIText.AnnexText"));

		annexCombo = new Combo(countryRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
		annexCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "AnnexCombo");
		Enumeration.addAnnexEnums(annexCombo);
		UtilityGUI.setLength(annexCombo, 13);
		annexCombo.setToolTipText(Messages.getString("GUIText.AnnexToolTip"));
		annexCombo.addModifyListener(inputChangedListener);

		// Phone, Mobile, etc. erstellen und Text deklarieren
		Label phoneLabel = new Label(contactField, SWT.READ_ONLY);
		phoneLabel.setText(Messages.getString("GUIText.PhoneText"));
		phoneLabel.setAlignment(SWT.RIGHT);
		GridData phoneLabelGridData = new GridData();
		phoneLabelGridData.widthHint = 97;
		phoneLabel.setLayoutData(phoneLabelGridData);

		phoneText = new Text(contactField, SWT.BORDER | SWT.SINGLE);
		phoneText.setData("ATOSJ_COMPONENT_NAME_KEY", "PhoneText");
		UtilityGUI.setLength(phoneText, 20);
		phoneText.setToolTipText(Messages.getString("GUIText.PhoneToolTip"));
		phoneText.addModifyListener(inputChangedListener);

		Label mobileLabel = new Label(contactField, SWT.READ_ONLY);
		mobileLabel.setText(Messages.getString("GUIText.MobileText"));
		UtilityGUI.alignRight(mobileLabel);

		mobileText = new Text(contactField, SWT.BORDER | SWT.SINGLE);
		mobileText.setData("ATOSJ_COMPONENT_NAME_KEY", "MobileText");
		UtilityGUI.setLength(mobileText, 20);
		mobileText.setToolTipText(Messages.getString("GUIText.MobileToolTip"));
		mobileText.addModifyListener(inputChangedListener);

		Label faxLabel = new Label(contactField, SWT.READ_ONLY);
		faxLabel.setText(Messages.getString("GUIText.FaxText"));
		UtilityGUI.alignRight(faxLabel);

		faxText = new Text(contactField, SWT.BORDER | SWT.SINGLE);
		faxText.setData("ATOSJ_COMPONENT_NAME_KEY", "FaxText");
		UtilityGUI.setLength(faxText, 20);
		faxText.setToolTipText(Messages.getString("GUIText.FaxToolTip"));
		faxText.addModifyListener(inputChangedListener);

		Label emailLabel = new Label(contactField, SWT.READ_ONLY);
		emailLabel.setText(Messages.getString("GUIText.EmailText"));
		UtilityGUI.alignRight(emailLabel);

		emailText = new Text(contactField, SWT.BORDER | SWT.SINGLE);
		emailText.setData("ATOSJ_COMPONENT_NAME_KEY", "EmailText");
		UtilityGUI.setLength(emailText, 256, 20);
		emailText.setToolTipText(Messages.getString("GUIText.EmailToolTip"));
		emailText.addModifyListener(inputChangedListener);

		// erstellen des Birthday-Fields im rechten Block-Layout
		Composite additionalComponentsComp = new Composite(rightColumn, SWT.NONE);
		additionalComponentsComp.setLayout(new GridLayout(2, false));
		
		Label birthDayLabel = new Label(additionalComponentsComp, SWT.READ_ONLY);
		birthDayLabel.setText(Messages.getString("GUIText.BirthdayText"));
		birthDayLabel.setAlignment(SWT.RIGHT);
		GridData birthDayLabelGridData = new GridData();
		birthDayLabelGridData.widthHint = 100;
		birthDayLabel.setLayoutData(birthDayLabelGridData);
		birthDayCalendar = new CalendarControl(additionalComponentsComp, titleBarHeight);
		birthDayCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "BirthDayCalendar");
		birthDayCalendar.addSWTCalendarListener(inputChangedListener);
		birthDayCalendar.setToolTipText(Messages.getString("GUIText.BirthdayToolTip"));
		
		// erstellen des Erstkontakt-Fields im rechten Block-Layout
		Label firstContactLabel = new Label(additionalComponentsComp, SWT.READ_ONLY);
		firstContactLabel.setText(Messages.getString("GUIText.FirstContactText"));
		UtilityGUI.alignRight(firstContactLabel);
		
		firstContactCalendar = new CalendarControl(additionalComponentsComp, titleBarHeight);
		firstContactCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "FirstContactCalendar");
		firstContactCalendar.addSWTCalendarListener(inputChangedListener);
		firstContactCalendar.setToolTipText(Messages.getString("GUIText.FirstContactToolTip"));

		// Kategorie-Fields und Radio-Buttons erstellen und Text deklarieren
		Label authorizationLabel = new Label(additionalComponentsComp, SWT.READ_ONLY);
		authorizationLabel.setToolTipText(Messages.getString("GUIText.AuthorizationToolTip"));
		UtilityGUI.alignRight(authorizationLabel);
		authorizationLabel.setText(Messages.getString("GUIText.AuthorizationText"));

		Composite entitlementGroup = new Composite(additionalComponentsComp, SWT.NONE);
		// Two columns lay the four radios out as a 2x2 grid; since they share this parent, SWT
		// keeps at most one of them selected.
		entitlementGroup.setLayout(new GridLayout(2, false));
		// Length 4 is tied to the four texts set below and to the value range 1..4 used by
		// getEntitlementValue and setInput; reordering the buttons changes which value is stored.
		entitlementButtons = new Button[4];
		for (int i=0; i<entitlementButtons.length; i++)
			entitlementButtons[i] = new Button(entitlementGroup, SWT.RADIO);
		entitlementButtons[0].setText(Messages.getString("GUIText.EntitlementButtonsSeminarAdministratorText"));
		entitlementButtons[0].addSelectionListener(inputChangedListener);
		entitlementButtons[1].setText(Messages.getString("GUIText.EntitlementButtonsCustomerAdministratorText"));
		entitlementButtons[1].addSelectionListener(inputChangedListener);
		entitlementButtons[2].setText(Messages.getString("GUIText.EntitlementButtonsPresentatioOrganizerText"));
		entitlementButtons[2].addSelectionListener(inputChangedListener);
		entitlementButtons[3].setText(Messages.getString("GUIText.EntitlementButtonsAdministratorText"));
		entitlementButtons[3].addSelectionListener(inputChangedListener);

		// Password, und Job erstellen und Text deklarieren
		Label passwordLabel = new Label(additionalComponentsComp, SWT.READ_ONLY);
		UtilityGUI.alignRight(passwordLabel);
		passwordLabel.setText(Messages.getString("GUIText.PasswordText"));
		passwordText = new Text(additionalComponentsComp, SWT.BORDER | SWT.SINGLE);
		passwordText.setData("ATOSJ_COMPONENT_NAME_KEY", "PasswordText");
		UtilityGUI.setLength(passwordText, 6);
		passwordText.setToolTipText(Messages.getString("GUIText.PasswordToolTip"));
		passwordText.addModifyListener(inputChangedListener);

		Label jobLabel = new Label(additionalComponentsComp, SWT.READ_ONLY);
		UtilityGUI.alignRight(jobLabel);
		jobLabel.setText(Messages.getString("GUIText.JobText"));
		jobText = new Text(additionalComponentsComp, SWT.BORDER | SWT.SINGLE);
		jobText.setData("ATOSJ_COMPONENT_NAME_KEY", "JobText");
		UtilityGUI.setLength(jobText, 30);
		jobText.setToolTipText(Messages.getString("GUIText.JobToolTip"));
		jobText.addModifyListener(inputChangedListener);
		
		// Tab-Item "Kurzinfo" erstellen
		shortMessageText = UtilityGUI.createTextTab(tabs, Messages.getString("GUIText.ShortMessageText"), null, 200);
		shortMessageText.setData("ATOSJ_COMPONENT_NAME_KEY", "ShortMessageText");
		shortMessageText.addModifyListener(inputChangedListener);

		// Tab-Item "Memo" erstellen
		memoText = UtilityGUI.createTextTab(tabs, Messages.getString("GUIText.MemoText"),	null, 200);
		memoText.setData("ATOSJ_COMPONENT_NAME_KEY", "MemoText");
		memoText.addModifyListener(inputChangedListener);
		
		// Buttons erstellen
		Composite buttons = new Composite(shell, shell.getStyle());
		buttons.setLayout(new GridLayout(7,false));

		okButton = new Button(buttons, SWT.PUSH);
		okButton.setText(Messages.getString("GUIText.OkButtonText"));
		okButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		applyButton = new Button(buttons, SWT.PUSH);
		applyButton.setText(Messages.getString("GUIText.ApplyButtonText"));
		applyButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		newButton = new Button(buttons, SWT.PUSH);
		newButton.setText(Messages.getString("GUIText.NewButtonText"));
		newButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		abortButton = new Button(buttons, SWT.PUSH);
		abortButton.setText(Messages.getString("GUIText.AbortButtonText"));
		abortButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		// Shared by both arrow buttons: a fixed width of 23 and the full row height.
		GridData arrowButtonGridData = new GridData();
		arrowButtonGridData.verticalAlignment = GridData.FILL;
		arrowButtonGridData.grabExcessVerticalSpace = true;
		arrowButtonGridData.widthHint = 23;
		prevButton = new Button(buttons, SWT.ARROW | SWT.LEFT);
		prevButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Previous");
		prevButton.setLayoutData(arrowButtonGridData);

		nextButton = new Button(buttons, SWT.ARROW | SWT.RIGHT);
		nextButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Next");
		nextButton.setLayoutData(arrowButtonGridData);

		addressLabelButton = new Button(buttons, SWT.PUSH);
		addressLabelButton.setText(Messages.getString("GUIText.AddressButtonText"));
		// Left out of setInputComponentsEnabled, so it stays clickable even for a read-only
		// record.
		addressLabelButton.setEnabled(true);
		addressLabelButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		// Listener zuweisen
		createButtonListener();
	}

	/**
	 * Builds the widgets, loads input and only then opens the shell, so the window first appears
	 * filled and with its final title; a null input opens an empty form for a new associate.
	 */
	public AssociateWindow(Shell parent, Associate input)
	{
		this(parent);

		setInput(input);
		shell.open();
	}

	/**
	 * Switches the window to another record. The old record's lock is released first, then the
	 * fields are written with settingInput set, then the new lock is checked and taken, and only
	 * then are input, the dirty flag, the arrows and the title updated. Calling it with the same
	 * record, as onSave does, releases that record's lock and at once takes it again.
	 */
	private void setInput(Associate associate)
	{
		settingInput = true;

		// Reads the old input and the old inputEditingEnabled, which still describe the previous
		// record at this point.
		if (input != null)
			if (inputEditingEnabled)
				Associate.lockedIds.remove(new Integer(input.getId()));
		
		if (associate == null)
		{
			// Keine Daten: Felder leeren
			numberLabel.setEnabled(false);
			numberText.setEnabled(false);
			numberText.setText("");
			// Focus goes to the salutation combo, the first mandatory field.
			salutationCombo.setFocus();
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
			birthDayCalendar.setDate(null);
			firstContactCalendar.setDate(null);
			for (int i=0; i<entitlementButtons.length; i++)
				entitlementButtons[i].setSelection(false);
			passwordText.setText("");
			jobText.setText("");
			shortMessageText.setText("");
			memoText.setText("");
		}
		else
		{
			// Daten stehen bereit
			salutationCombo.setFocus();
			numberLabel.setEnabled(true);
			numberText.setEnabled(true);
			numberText.setText(new Integer(associate.getId()).toString());
			
			// Each null string is shown as "", so no widget keeps text from the previously shown
			// record.
			if (associate.getSalutation() != null)
				salutationCombo.setText(associate.getSalutation());
			else
				salutationCombo.setText("");
			
			if (associate.getTitle() != null)
				titleCombo.setText(associate.getTitle());
			else
				titleCombo.setText("");
			
			if (associate.getFirstname() != null)
				firstNameText.setText(associate.getFirstname());
			else
				firstNameText.setText("");
			
			if (associate.getName() != null)
				nameText.setText(associate.getName());
			else
				nameText.setText("");
			
			if (associate.getStreet() != null)
				streetText.setText(associate.getStreet());
			else
				streetText.setText("");
			
			if (associate.getZipCode() != null)
				zipCodeText.setText(associate.getZipCode());
			else
				zipCodeText.setText("");
			
			if (associate.getCity() != null)
				cityText.setText(associate.getCity());
			else
				cityText.setText("");
			if (associate.getCountry() != null)
				countryCombo.setText(associate.getCountry());
			else
				countryCombo.setText("");
			
			if (associate.getAnnex() != null)
				annexCombo.setText(associate.getAnnex());
			else
				annexCombo.setText("");
			
			if (associate.getPhone() != null)
				phoneText.setText(associate.getPhone());
			else
				phoneText.setText("");
			
			if (associate.getMobile() != null)
				mobileText.setText(associate.getMobile());
			else
				mobileText.setText("");
			
			if (associate.getFax() != null)
				faxText.setText(associate.getFax());
			else
				faxText.setText("");
			
			if (associate.getEmail() != null)
				emailText.setText(associate.getEmail());
			else
				emailText.setText("");
			
			// Dates go straight to the calendars, null included, as in the empty-form branch
			// above.
			birthDayCalendar.setDate(associate.getBirthday());

			firstContactCalendar.setDate(associate.getFirstContact());
			
			// Keine Entitlement == 0
			if (associate.getEntitlement() != 0)
			{
				// nur Index der gewaehlten Berechtigung setzen!
				for (int i=0; i<entitlementButtons.length; i++)
					entitlementButtons[i].setSelection(((associate.getEntitlement()-1) == i));
			}
			else
			{
				// Entitlement 0 clears all four radios, which getEntitlementValue then reads back
				// as 0 and checkInput rejects.
				for (int i=0; i<entitlementButtons.length; i++)
					entitlementButtons[i].setSelection(false);
			}
			
			if (associate.getPassword() != null)
				passwordText.setText(associate.getPassword());
			else
				passwordText.setText("");
			
			if (associate.getOccupation() != null)
				jobText.setText(associate.getOccupation());
			else
				jobText.setText("");
			
			if (associate.getShortinfo() != null)
				shortMessageText.setText(associate.getShortinfo());
			else
				shortMessageText.setText("");
			
			if (associate.getNotices() != null)
				memoText.setText(associate.getNotices());
			else
				memoText.setText("");
		}
		
		// If another window already listed this id, this one becomes read-only and does not add
		// the id again; otherwise it claims the id. A new record has no id to lock and is always
		// editable.
		if (associate != null)
		{
			boolean alreadyEditing = Associate.lockedIds.contains(new Integer(associate.getId()));
			setInputComponentsEnabled(!alreadyEditing);
			if (!alreadyEditing)
				Associate.lockedIds.add(new Integer(associate.getId()));
		}
		else
		{
			setInputComponentsEnabled(true);
		}

		// Listenung fuer Aenderungen aktualisieren
		this.input = associate;
		// A new record starts out dirty, so closing asks to save it, and OK, Apply or New save it,
		// even if nothing was typed. A loaded record starts clean because settingInput kept every
		// setText above from marking it changed.
		inputChanged = (associate == null);
		// These lines run after setInputComponentsEnabled, so a read-only record still gets
		// working arrows. For a new record the arrows stay disabled, because the navigation
		// handlers read input.getId().
		prevButton.setEnabled(input != null);
		nextButton.setEnabled(input != null);

		String shellText;
		if (this.input == null)
		{
			shellText = Messages.getString("GUIText.NewItemWindowTitleText");
		} else
		{
			// The title indexes entitlementButtons with entitlement-1, so entitlement 3 gives the
			// text of entitlementButtons[2]. A record without entitlement (0) shows none.
			shellText = input.getId() + ", "
					+ input.getSalutation() + ", "
					+ input.getName() + ", "
					+ (input.getEntitlement() != 0
							? entitlementButtons[input.getEntitlement()-1].getText() : "");
		}
		// The fixed window-title text follows the record part; a new record also gets the "*" that
		// matches inputChanged being true.
		shellText += Messages.getString("GUIText.AssociateWindowTitleText");
		if (this.input == null)
			shellText += "*";
		
		shell.setText(shellText);

		settingInput = false;
	}
	
	/**
	 * Turns all input fields and all action buttons except the address-label button on or off
	 * together, and records the state in inputEditingEnabled for the lock-release checks.
	 */
	private void setInputComponentsEnabled(boolean enabled)
	{
		numberText.setEnabled(enabled);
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
		birthDayCalendar.setEnabled(enabled);
		firstContactCalendar.setEnabled(enabled);
		for (int i=0; i<entitlementButtons.length; i++)
			entitlementButtons[i].setEnabled(enabled);
		passwordText.setEnabled(enabled);
		jobText.setEnabled(enabled);
		shortMessageText.setEnabled(enabled);
		memoText.setEnabled(enabled);
		okButton.setEnabled(enabled);
		applyButton.setEnabled(enabled);
		newButton.setEnabled(enabled);
		abortButton.setEnabled(enabled);
		prevButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		
		inputEditingEnabled = enabled;
	}

	/**
	 * Liefer den Wert der gesetzten Radio-Buttons-Berechtigung
	 * 
	 * @return Wert der vergebenen Berechtigung
	 */
	private int getEntitlementValue()
	{
		// Returns the 1-based position of the selected radio, for example 3 when
		// entitlementButtons[2] is selected, and 0 when none is; if several were selected, the
		// last one wins.
		int val = 0;

		for (int i=0; i<entitlementButtons.length; i++)
			if (entitlementButtons[i].getSelection())
				val = i + 1;

		return val;
	}

	/**
	 * Prueft, ob Eingabe korrekt ist
	 */
	protected boolean checkInput()
	{
		// Collects one message per missing mandatory field and shows them all in a single dialog;
		// returns false if any field is missing.
		boolean inputOK = true;
		String errorMessage = "";

		// erstmal Pflichtfelder pruefen:
		if (salutationCombo.getText().equals(""))
		{
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldSalutationText");
			inputOK = false;
		}

 		// Only an exactly empty text fails; a name made of spaces passes.
 		if (nameText.getText().equals(""))
		{
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldLastNameText");
			inputOK = false;
		}

		// zu guter Letzt noch die Berechtigung:
		if (getEntitlementValue() == 0)
		{
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldEntitlementText");
			inputOK = false;
		}

		if (!inputOK)
		{
			MessageDialog.openInformation(shell, Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldWindowTitle"), errorMessage);
		}
		return inputOK;
	}

	private void createButtonListener()
	{
		// OK saves and closes only on success. A successful save resets inputChanged, so the close
		// listener then releases the lock without asking again.
		okButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (onSave())
					shell.close();
			}
		});

		// Apply saves and keeps the same record open; a failed save leaves the window dirty.
		applyButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				onSave();
			}
		});

		// New first saves the current record, then clears the form for a new associate;
		// setInput(null) also releases the saved record's lock.
		newButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (onSave())
					setInput(null);
			}
		});

		// Abort is a plain close, so any unsaved edits are handled by the shell's close listener.
		abortButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Fenster schliessen
				shell.close();
			}
		});

		// With unsaved edits, confirmClose decides: Save must succeed, "No" discards, and Abort or
		// closing the dialog stays put. After a successful save input still refers to the same
		// record, so the neighbour lookup uses its id; input is non-null here because the arrows
		// are disabled for new records.
		prevButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (inputChanged)
				{
					if (confirmClose())
					{
						setInput(Associate.getPrevious(input.getId()));
					}
				} else
				{
					// Whatever Associate.getPrevious returns is passed to setInput; a null result
					// would put the window into new-record mode.
					setInput(Associate.getPrevious(input.getId()));
				}
			}
		});

		// Mirrors the previous button, but steps with Associate.getNext.
		nextButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (inputChanged)
				{
					if (confirmClose())
					{
						setInput(Associate.getNext(input.getId()));
					}
				} else
				{
					setInput(Associate.getNext(input.getId()));
				}
			}
		});
		
		addressLabelButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				MessageDialog.openInformation(shell, Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
				Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});
	}
	
	/**
	 * Inserts or updates the associate; returns false if the database write failed.
	 */
	protected boolean commitInputToDB()
	{
		// A null input means insert, otherwise update; the list window is refreshed only after a
		// successful write.
		if (input == null)
		{
			// insert to database
			int entitlement = getEntitlementValue();
			// The id is passed as 0, and the id shown afterwards is the one that insertIntoDB
			// returns; both timestamps take the current time from two separate clock reads.
			Associate newInput = new Associate(
					0,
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
					birthDayCalendar.getDate(),
					firstContactCalendar.getDate(),
					entitlement,
					passwordText.getText(),
					jobText.getText(),
					shortMessageText.getText(),
					memoText.getText(),
					new Timestamp(System.currentTimeMillis()),
					new Timestamp(System.currentTimeMillis()));
			// input is set only after the insert succeeded, so after a failed insert the window
			// keeps its new, unsaved record.
			try
			{
				int id = newInput.insertIntoDB();
				input = newInput;
				numberText.setText(new Integer(id).toString());
			} catch (SQLException e)
			{
				e.printStackTrace();
				return false;
			}
		} else
		{
			// update database
			input.setSalutation(salutationCombo.getText());
			// Copies every field into the loaded object first, then writes it with a single
			// updateDB call.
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
			input.setBirthday(birthDayCalendar.getDate());
			input.setFirstContact(firstContactCalendar.getDate());
			input.setEntitlement(getEntitlementValue());
			input.setPassword(passwordText.getText());
			input.setOccupation(jobText.getText());
			input.setShortinfo(shortMessageText.getText());
			input.setNotices(memoText.getText());
			try
			{
				input.updateDB();
			} catch (SQLException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		// Refreshes the shared list window through its static instance after either an insert or
		// an update.
		AssociateListWindow.instance.update();
		return true;
	}
	
	/**
	 * Returns true when the caller may go on closing or navigating. The question and button texts
	 * differ between a new record and changes to an existing one, but the button order and the
	 * results are the same.
	 */
	private boolean confirmClose()
	{
		MessageDialog dlg;
		if (input == null)
		{
			dlg = new MessageDialog(shell,
					Messages.getString("GUIText.SaveNewItemMessageDialogWindowTitle"), 
					null, 
					Messages.getString("GUIText.SaveNewItemMessageDialogQuestionText"),
					MessageDialog.QUESTION, 
					new String[]
					{ 
							Messages.getString("GUIText.SaveNewItemMessageDialogYesButtonText"),
							Messages.getString("GUIText.SaveNewItemMessageDialogNoButtonText"), 
							Messages.getString("GUIText.SaveNewItemMessageDialogAbortButtonText") }, 0);
		} else
		{
			dlg = new MessageDialog(shell,
					Messages.getString("GUIText.SaveChangesMessageDialogWindowTitle"), 
					null, 
					Messages.getString("GUIText.SaveChangesMessageDialogQuestionText"),
					MessageDialog.QUESTION, 
					new String[]
					{ 
							Messages.getString("GUIText.SaveChangesMessageDialogYesButtonText"),
							Messages.getString("GUIText.SaveChangesMessageDialogNoButtonText"), 
							Messages.getString("GUIText.SaveChangesMessageDialogAbortButtonText") }, 0);
		}
		// Button index 0 saves, and proceeds only if the save succeeds. Index 1 discards the
		// changes. Index 2 aborts. Any other result, such as closing the dialog by its window
		// control, is treated like "abort".
		switch (dlg.open())
		{
			case 0:
				return onSave();
			case 1:
				return true;
			case 2:
				return false;
			default:
				return false;
		}
	}
	
	/**
	 * Returns true when the caller may proceed: either nothing changed, or validation passed and
	 * the data was written. Returns false when mandatory fields are missing or the database write
	 * failed; the user has already been shown the reason.
	 */
	private boolean onSave()
	{
		// Nothing to save counts as success, so OK, New and the arrows go ahead without writing to
		// the database.
		if (!inputChanged)
			return true;
		
		// A validation failure returns false without touching the database, after checkInput has
		// shown its dialog.
		if (checkInput())
		{
			if (!commitInputToDB())
			{
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorSaveText"));
				return false;
			}
			// Reloads the saved record into the window. This clears the dirty flag and the "*",
			// rebuilds the title, and after an insert takes the lock on the new id.
			setInput(input);
			return true;
		}
		
		return false;
	}
}

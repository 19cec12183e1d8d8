/*
 * Shows one client in an SWT dialog where it can be viewed, edited or created, and writes it to
 * the database together with its bookings. The private constructor only builds the widgets; each
 * public constructor then attaches the button handlers for its kind of caller, loads the client
 * through setInput and opens the shell. All input widgets share one listener that sets a single
 * dirty flag, and every save path runs onSave, which checks the input, commits it and reloads the
 * client through setInput. Closing, Previous and Next go through confirmClose when there are
 * unsaved edits. Editing is coordinated with other windows through the shared Client.lockedIds
 * set: a window that finds the id already there shows the client read-only.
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

import solrenia.gui.list.ClientListWindow;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.CalendarControl;
import solrenia.gui.util.DelayedPaymentViewerControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.ItemListener;
import solrenia.gui.util.Messages;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.Enumeration;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.UtilitySQL;

/**
 * Bei jedem Ändern der Eingaberestriktionen (z.B. statt String mit Länge x ein Float etc.) muss das Input-Prüfen und das DB-Comitten angepasst werden
 * 
 */

public class ClientWindow {
	
	/**
	 * The client shown in the form; null means a new entry that has not been inserted yet.
	 * setInput replaces it, and commitInputToDB sets it to the new object once an insert has
	 * succeeded.
	 */
	private Client input;
	
	/**
	 * One listener object serves every input widget: text and combo edits, calendar date changes
	 * and item changes in the bookings tab all end in inputChanged, so the window keeps one dirty
	 * flag for the whole form.
	 */
	class InputChangedListener implements ModifyListener, SelectionListener, CalendarControl.SWTCalendarListener, ItemListener {
		
		/**
		 * Marks the window dirty once and appends "*" to the title. The settingInput check keeps
		 * the programmatic fills done by setInput from counting as edits; the inputChanged check
		 * stops a second "*" from being added on later keystrokes. setInput rewrites the whole
		 * title, which drops the "*" again.
		 */
		private void inputChanged() {
			if(!settingInput && !inputChanged) {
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
		public void dateChanged(CalendarControl.SWTCalendarEvent event) {
			inputChanged();
		}
		public void itemChanged() {
			inputChanged();
		}
	}
	
	/**
	 * True only while setInput fills the widgets, so the modify events fired by its setText calls
	 * are ignored.
	 */
	private boolean settingInput = false;
	/**
	 * Read by onSave, the close handler and the arrow buttons to decide whether a save has to be
	 * asked for or performed.
	 */
	private boolean inputChanged;
	/**
	 * True while this window holds the client's id in Client.lockedIds and its inputs are
	 * editable; false when the id was already locked at load time. Only a window with this flag
	 * set removes the id from the lock set, so a read-only window never frees another window's
	 * lock.
	 */
	private boolean inputEditingEnabled;
	/**
	 * Created as a field initializer so it exists before the constructor body, where every input
	 * widget registers this same instance.
	 */
	private InputChangedListener inputChangedListener = new InputChangedListener();
	
	private Shell shell;
	// never assigned, so the calendar controls always get 0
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
	
	private final Text taskText;
	private final Text turnoverText;
	private final ForeignKeyConstraintSelector employerSelector;
	
	private final AssociationTabControl bookingsControl;
	private final DelayedPaymentViewerControl delayedPaymentsControl;
	
	private final Text shortMessageText;
	private final Text memoText;
	
	private final Button okButton;
	private final Button applyButton;
	private final Button newButton;
	private final Button abortButton;
	
	private final Button prevButton;
	private final Button nextButton;
	
	private final Button addressLabelButton;
	private final Button messageButton;
	
	/**
	 * Builds the widget tree only, with no button handlers and no data. The public constructors
	 * call it first and then createButtonListener and setInput, so every final widget field exists
	 * before either of those touches it.
	 */
	private ClientWindow(Shell parent) {
		
		// Shell
		shell = new Shell(parent, SWT.CLOSE);
		// With unsaved edits the close asks through confirmClose; cancel, a rejected input or a
		// failed save sets doit to false, which keeps the shell open. In every other case the id
		// is released from Client.lockedIds, provided this window owns the lock.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged)
					if (confirmClose()) {
						// A new entry saved through confirmClose now has an id and a lock taken by
						// setInput, which is why input is checked again here rather than assumed
						// null.
						if (inputEditingEnabled && input != null)
							Client.lockedIds.remove(new Integer(input.getId()));
					} else
						event.doit = false;
				else { //unchanged
					if (input != null && inputEditingEnabled)
						Client.lockedIds.remove(new Integer(input.getId()));
				}
			}
		});
		// The shell stacks three rows in one column: the main form, the tab folder and the button
		// row.
		shell.setLayout(new GridLayout(1, false));
		shell.setSize(840, 650);
		shell.setData("ATOSJ_COMPONENT_NAME_KEY", "ClientWindow");
		// Main form
		GridData mgd = new GridData();
		mgd.horizontalAlignment = GridData.FILL;
		mgd.verticalAlignment = GridData.FILL;
		mgd.grabExcessHorizontalSpace = true;
		mgd.grabExcessVerticalSpace = true;
		// The main form has two columns, the left and right composites created below, and takes up
		// the leftover space when the shell is resized.
		Group mainForm = new Group(shell, SWT.NONE);
		mainForm.setLayoutData(mgd);
		mainForm.setLayout(new GridLayout(2, false));
		// Tabs
		TabFolder tabs = new TabFolder(shell, SWT.FLAT);
		tabs.setData("ATOSJ_COMPONENT_NAME_KEY", "Tabs");
		GridData tgd = new GridData();
		tgd.heightHint = 130; // standard 2-lines input
		tgd.horizontalAlignment = GridData.FILL;
		tgd.grabExcessHorizontalSpace = true;
		tabs.setLayoutData(tgd);
		// Left column
		Composite leftColumn = new Composite(mainForm, SWT.NONE);
		leftColumn.setLayout(new GridLayout(1, false));
		GridData lcgd = new GridData();
		// The width hint keeps the left column near 380 pixels while the right column shares the
		// rest of the form width.
		lcgd.widthHint = 380;
		lcgd.horizontalAlignment = GridData.FILL;
		lcgd.grabExcessHorizontalSpace = true;
		lcgd.verticalAlignment = GridData.BEGINNING;
		leftColumn.setLayoutData(lcgd);
		// Right column
		Composite rightColumn = new Composite(mainForm, SWT.NONE);
		rightColumn.setLayout(new GridLayout(1, false));
		GridData rightColumnGridData = new GridData();
		rightColumnGridData.horizontalAlignment = GridData.FILL;
		rightColumnGridData.grabExcessHorizontalSpace = true;
		rightColumn.setLayoutData(rightColumnGridData);
		// Number input
		Composite numberComp = new Composite(leftColumn, SWT.NONE);
		numberComp.setLayout(new GridLayout(2, false));
		numberLabel = new Label(numberComp, SWT.READ_ONLY);
		numberLabel.setText(Messages.getString("GUIText.NumberText"));
		numberLabel.setAlignment(SWT.RIGHT);
		GridData numberLabelGridData = new GridData();
		numberLabelGridData.widthHint = 58;
		numberLabel.setLayoutData(numberLabelGridData);
		// Read-only display of the client id. setInput disables it for a new entry, and
		// commitInputToDB writes the new id into it after an insert.
		numberText = new Text(numberComp, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		numberText.setData("ATOSJ_COMPONENT_NAME_KEY", "NumberText");
		UtilityGUI.setLength(numberText, 10);
		numberText.addModifyListener(inputChangedListener);
		numberText.setToolTipText(Messages.getString("GUIText.NumberToolTip"));
		// Name input
		Group nameField = new Group(leftColumn, SWT.NONE);
		nameField.setText(Messages.getString("GUIText.NameFieldText"));
		nameField.setLayout(new GridLayout(2, false));
		GridData nameFieldGridData = new GridData();
		nameFieldGridData.horizontalAlignment = GridData.FILL;
		nameFieldGridData.grabExcessHorizontalSpace = true;
		nameField.setLayoutData(nameFieldGridData);
		// Contact input
		Group contactField = new Group(rightColumn, SWT.NONE);
		contactField.setText(Messages.getString("GUIText.ContactFieldText"));
		GridLayout contactGridLayout = new GridLayout(2, false);
		contactGridLayout.marginHeight = 11;
		contactField.setLayout(contactGridLayout);
		GridData contactFieldGridData = new GridData();
		contactFieldGridData.horizontalAlignment = GridData.FILL;
		contactFieldGridData.grabExcessHorizontalSpace = true;
		contactField.setLayoutData(contactFieldGridData);
		
		Label salutationLabel = new Label(nameField, SWT.READ_ONLY);
		salutationLabel.setText(Messages.getString("GUIText.SalutationText"));
		salutationLabel.setAlignment(SWT.RIGHT);
		GridData salutationLabelGridData = new GridData();
		salutationLabelGridData.widthHint = 55;
		salutationLabel.setLayoutData(salutationLabelGridData);
		
		// The three-column layout with no margins is reused for the name, city and country rows so
		// their widgets line up under the labelled fields. The name row holds the salutation
		// combo, the title label and the title combo.
		final Composite nameRowCompletion = new Composite(nameField, SWT.NONE);
		GridLayout rcgl = new GridLayout(3, false);
		rcgl.marginWidth = 0;
		rcgl.marginHeight = 0;
		nameRowCompletion.setLayout(rcgl);
		
		salutationCombo = new Combo(nameRowCompletion, SWT.DROP_DOWN | SWT.BORDER);
		salutationCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "SalutationCombo");
		// Enumeration fills the drop-down list, but the combo is DROP_DOWN without READ_ONLY, so
		// any typed text is accepted as well.
		Enumeration.addSalutationEnums(salutationCombo);
		//TODO:Bei leerem Feld über 2 Leerzeichen einen grüne Farbe setzen
		salutationCombo.setBackground(UtilityGUI.LIGHT_YELLOW);
		// Salutation is one of the two mandatory fields in checkInput; the yellow background and
		// the focus listener are shared with the last name field.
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
		// Last name is the other mandatory field checked by checkInput.
		nameText = new Text(nameField, SWT.BORDER | SWT.SINGLE);
		nameText.setData("ATOSJ_COMPONENT_NAME_KEY", "NameText");
		UtilityGUI.setLength(nameText, 30);
		nameText.setToolTipText(Messages.getString("GUIText.LastNameToolTip"));
		nameText.setBackground(UtilityGUI.LIGHT_YELLOW);//TODO Zusatzfunktion: bei nicht leeren Feld Farbe ändern
		nameText.addFocusListener(UtilityGUI.checkEmptyListener);
		nameText.addModifyListener(inputChangedListener);
		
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
		
		final Composite cityRowCompletion = new Composite(addressField, SWT.NONE);
		// The city row reuses rcgl, with zip code and city filling two of its three cells.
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
		// The country row fills all three cells of rcgl: country combo, annex label and annex
		// combo.
		countryRowCompletion.setLayout(rcgl);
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
		
		Label phoneLabel = new Label(contactField, SWT.READ_ONLY);
		phoneLabel.setText(Messages.getString("GUIText.PhoneText"));
		phoneLabel.setAlignment(SWT.RIGHT);
		GridData phoneLabelGridData = new GridData();
		phoneLabelGridData.widthHint = 100;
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
		
		Composite additionalComponents = new Composite(rightColumn, SWT.NONE);
		// Two-column grid for the birthday, first contact, task, turnover and employer rows, each
		// a right-aligned label followed by its input.
		additionalComponents.setLayout(new GridLayout(2,false));
		Label birthDayLabel = new Label(additionalComponents, SWT.READ_ONLY);
		birthDayLabel.setText(Messages.getString("GUIText.BirthdayText"));
		birthDayLabel.setAlignment(SWT.RIGHT);
		GridData birthDayLabelGridData = new GridData();
		birthDayLabelGridData.widthHint = 103;
		birthDayLabel.setLayoutData(birthDayLabelGridData);
		// Both calendars receive titleBarHeight as their second argument.
		birthDayCalendar = new CalendarControl(additionalComponents, titleBarHeight);
		birthDayCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "BirthDayCalendar");
		birthDayCalendar.addSWTCalendarListener(inputChangedListener);
		birthDayCalendar.setToolTipText(Messages.getString("GUIText.BirthdayToolTip"));
		
		Label firstContactLabel = new Label(additionalComponents, SWT.READ_ONLY);
		firstContactLabel.setText(Messages.getString("GUIText.FirstContactText"));
		UtilityGUI.alignRight(firstContactLabel);
		firstContactCalendar = new CalendarControl(additionalComponents, titleBarHeight);
		firstContactCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "FirstContactCalendar");
		firstContactCalendar.addSWTCalendarListener(inputChangedListener);
		firstContactCalendar.setToolTipText(Messages.getString("GUIText.FirstContactToolTip"));
		
		Label taskLabel = new Label(additionalComponents, SWT.NONE);
		taskLabel.setText(Messages.getString("GUIText.TaskText"));
		UtilityGUI.alignRight(taskLabel);
		taskText = new Text(additionalComponents, SWT.BORDER | SWT.SINGLE);
		taskText.setData("ATOSJ_COMPONENT_NAME_KEY", "TaskText");
		UtilityGUI.setLength(taskText, 50, 30);
		taskText.addModifyListener(inputChangedListener);
		taskText.setToolTipText(Messages.getString("GUIText.TaskToolTip"));
		
		Label turnoverLabel = new Label(additionalComponents, SWT.NONE);
		turnoverLabel.setText(Messages.getString("GUIText.TurnOverText"));
		UtilityGUI.alignRight(turnoverLabel);
		// Turnover is the only numeric field: commitInputToDB turns its text into a number with
		// UtilitySQL.parseFloat, and checkInput rejects the save when UtilitySQL.isCorrectFloat
		// fails on it.
		turnoverText = new Text(additionalComponents, SWT.BORDER | SWT.SINGLE);
		turnoverText.setData("ATOSJ_COMPONENT_NAME_KEY", "TurnoverText");
		UtilityGUI.setLength(turnoverText, 10);
		turnoverText.addModifyListener(inputChangedListener);
		turnoverText.addFocusListener(UtilityGUI.checkCorrectFloatListener);
		turnoverText.setToolTipText(Messages.getString("GUIText.TurnOverToolTip"));
		
		Label employerLabel = new Label(additionalComponents, SWT.NONE);
		employerLabel.setText(Messages.getString("GUIText.EmployerText"));
		UtilityGUI.alignRight(employerLabel);
		// The employer is held as an id: setInput passes it in with setSelectedId, commitInputToDB
		// reads it with getSelectedId, and a new entry starts with AbstractTable.NULL_ID.
		employerSelector = new ForeignKeyConstraintSelector(additionalComponents, ForeignKeyConstraintSelector.FK_COMPANY, false);
		employerSelector.setData("ATOSJ_COMPONENT_NAME_KEY", "EmployerSelector");
		employerSelector.addModifyListener(inputChangedListener);
		
		// Tab 1
		shortMessageText = UtilityGUI.createTextTab(tabs
				, Messages.getString("GUIText.ShortMessageText"), null, 200);
		shortMessageText.setData("ATOSJ_COMPONENT_NAME_KEY", "ShortMessageText");
		shortMessageText.addModifyListener(inputChangedListener);
		// Tab 2
		memoText = UtilityGUI.createTextTab(tabs, Messages.getString("GUIText.MemoText"), null, 200);
		memoText.setData("ATOSJ_COMPONENT_NAME_KEY", "MemoText");
		memoText.addModifyListener(inputChangedListener);
		// Tab 3
		TabItem bookingsItem = new TabItem(tabs, SWT.NULL);
		bookingsItem.setText(Messages.getString("GUIText.TabBookingsText"));
		// The bookings tab is the only tab saved with the client: commitInputToDB calls its
		// commitIntoDB after the client row is written, and its item changes mark the window dirty
		// through the shared listener.
		bookingsControl = new AssociationTabControl(tabs, AssociationTabControl.TYPE_CLIENTBOOKING_CLIENT, shell);
		bookingsControl.addItemListener(inputChangedListener);
		bookingsControl.setData("ATOSJ_COMPONENT_NAME_KEY", "Bookings");
		bookingsItem.setControl(bookingsControl);
		
		// Tab 4
		TabItem delayedPayments = new TabItem(tabs, SWT.NULL);
		delayedPayments.setText(Messages.getString("GUIText.TabDelayedPaymentsText"));
		// The delayed payments tab is only loaded by client id; it has no change listener and is
		// left out of setInputComponentsEnabled, so it plays no part in saving.
		delayedPaymentsControl = new DelayedPaymentViewerControl(tabs, shell);
		delayedPaymentsControl.setData("ATOSJ_COMPONENT_NAME_KEY", "Bookings");
		delayedPayments.setControl(delayedPaymentsControl);
		
		// Buttons
		Composite buttons = new Composite(shell, shell.getStyle());
		// Nine columns match the nine buttons below: OK, Apply, New, Abort, the two arrows, an
		// invisible padding button, Address and Message.
		buttons.setLayout(new GridLayout(9, false));
		
		okButton = new Button(buttons, SWT.PUSH);
		okButton.setText(Messages.getString("GUIText.OkButtonText"));
		okButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		
		applyButton = new Button(buttons, SWT.PUSH);
		applyButton.setText(Messages.getString("GUIText.ApplyButtonText"));
		applyButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		
		newButton = new Button(buttons, SWT.PUSH);
		newButton.setText(Messages.getString("GUIText.NewButtonText"));
		newButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		
		abortButton = new Button(buttons, SWT.PUSH);
		abortButton.setText(Messages.getString("GUIText.AbortButtonText"));
		abortButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		
		GridData arrowButtonGridData = new GridData ();
		arrowButtonGridData.verticalAlignment = GridData.FILL;
		arrowButtonGridData.grabExcessVerticalSpace = true;
		// Both arrow buttons share this one GridData object, so changing it changes both.
		arrowButtonGridData.widthHint = 23;
		
		prevButton = new Button(buttons, SWT.ARROW | SWT.LEFT);
		prevButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Previous");
		prevButton.setLayoutData(arrowButtonGridData);
		
		nextButton = new Button(buttons, SWT.ARROW | SWT.RIGHT);
		nextButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Next");
		nextButton.setLayoutData(arrowButtonGridData);
		
		// Invisible filler that grabs the spare horizontal space, which pushes the address and
		// message buttons to the right end of the row.
		Button padding = new Button(buttons, SWT.ARROW | SWT.RIGHT);
		padding.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		padding.setVisible(false);
		
		addressLabelButton = new Button(buttons, SWT.PUSH);
		addressLabelButton.setText(Messages.getString("GUIText.AddressButtonText"));
		addressLabelButton.setEnabled(true);
		addressLabelButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		
		messageButton = new Button(buttons, SWT.PUSH);
		messageButton.setText(Messages.getString("GUIText.MessageButtonText"));
		messageButton.setEnabled(true);
	}
	
	/**
	 * Builds the widgets, attaches the handlers for a caller that collects selections, loads the
	 * client (null opens an empty new entry) and only then opens the shell, so it first appears
	 * already filled.
	 */
	public ClientWindow(final Shell parent, final Client input, final AssociationTabControl caller) {
		this(parent);
		createButtonListener(caller);
		setInput(input);
		shell.open();
	}
	
	/**
	 * Same sequence, but OK and Apply hand the saved id back through the selector's setSelectedId.
	 */
	public ClientWindow(final Shell parent, final Client input, final ForeignKeyConstraintSelector caller) {
		this(parent);
		createButtonListener(caller);
		setInput(input);
		shell.open();
	}
	
	/**
	 * Loads a client into the form, or clears it for a new entry when client is null, then sets
	 * the lock, enabled state, dirty flag and title to match. The lock this window holds on the
	 * previous input is released first, so arrow navigation and the reload done by onSave do not
	 * leave the old id locked. onSave calls it with the same input to reset the dirty flag and
	 * title after a write.
	 */
	private void setInput(final Client client) {
		// Every setText below fires a modify event; this flag makes the shared listener ignore
		// them until it is cleared at the end.
		settingInput = true;
		
		if (input != null && inputEditingEnabled)
			Client.lockedIds.remove(new Integer(input.getId()));
		
		if (client != null) {
			salutationCombo.setFocus();
			numberLabel.setEnabled(true);
			numberText.setEnabled(true);
			numberText.setText(new Integer(client.getId()).toString());
			// Each nullable text field is set to an empty string when the value is absent, so no
			// widget keeps the previous client's value.
			if (client.getSalutation() != null)
				salutationCombo.setText(client.getSalutation());
			else
				salutationCombo.setText("");
			if (client.getTitle() != null)
				titleCombo.setText(client.getTitle());
			else
				titleCombo.setText("");
			if (client.getFirstname() != null)
				firstNameText.setText(client.getFirstname());
			else
				firstNameText.setText("");
			if (client.getName() != null)
				nameText.setText(client.getName());
			else
				nameText.setText("");
			
			if (client.getStreet() != null)
				streetText.setText(client.getStreet());
			else
				streetText.setText("");
			if (client.getZipCode() != null)
				zipCodeText.setText(client.getZipCode());
			else
				zipCodeText.setText("");
			if (client.getCity() != null)
				cityText.setText(client.getCity());
			else
				cityText.setText("");
			if (client.getCountry() != null)
				countryCombo.setText(client.getCountry());
			else
				countryCombo.setText("");
			if (client.getAnnex() != null)
				annexCombo.setText(client.getAnnex());
			else
				annexCombo.setText("");
			
			if (client.getPhone() != null)
				phoneText.setText(client.getPhone());
			else
				phoneText.setText("");
			if (client.getMobile() != null)
				mobileText.setText(client.getMobile());
			else
				mobileText.setText("");
			if (client.getFax() != null)
				faxText.setText(client.getFax());
			else
				faxText.setText("");
			if (client.getEmail() != null)
				emailText.setText(client.getEmail());
			else
				emailText.setText("");
			
			// The calendars take the date as it is, null included.
			birthDayCalendar.setDate(client.getBirthday());
			firstContactCalendar.setDate(client.getFirstContact());
			if (client.getTask() != null)
				taskText.setText(client.getTask());
			else
				taskText.setText("");
			if (client.getTurnover() != null)
				turnoverText.setText(UtilitySQL.createFloatText(client.getTurnover()));
			else
				turnoverText.setText("");
			
			employerSelector.setSelectedId(client.getEmployerId());
			
			if (client.getShortinfo() != null)
				shortMessageText.setText(client.getShortinfo());
			else
				shortMessageText.setText("");
			if (client.getNotices() != null)
				memoText.setText(client.getNotices());
			else
				memoText.setText("");
			// The booking and payment tabs load by client id; a SQLException here is reported and
			// the tabs keep what they had.
			try {
				bookingsControl.setInput(client.getId());
				delayedPaymentsControl.setInput(client.getId());
			} catch (SQLException e) {
				e.printStackTrace();
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorLoadText"));
			}
		} else {
			// New entry: the number stays empty and disabled until an insert gives the client an
			// id.
			numberLabel.setEnabled(false);
			numberText.setEnabled(false);
			numberText.setText("");
			salutationCombo.setText("");
			salutationCombo.setFocus();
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
			taskText.setText("");
			turnoverText.setText("");
			employerSelector.setSelectedId(AbstractTable.NULL_ID);
			shortMessageText.setText("");
			memoText.setText("");
			try {
				// The tabs are reset with AbstractTable.NULL_ID, the same value used for the empty
				// employer.
				bookingsControl.setInput(AbstractTable.NULL_ID);
				delayedPaymentsControl.setInput(AbstractTable.NULL_ID);
			} catch (SQLException e) {
			}
		}
		
		// If the id is already in Client.lockedIds, another window holds it and this one shows the
		// client read-only; otherwise this window adds the id and owns it. Example: two windows
		// open client 7; the first adds 7 and stays editable, the second finds 7 and disables its
		// inputs.
		if (client != null) {
			boolean alreadyEditing = Client.lockedIds.contains(new Integer(client.getId())); 
			setInputComponentsEnabled(!alreadyEditing);
			if (!alreadyEditing)
				Client.lockedIds.add(new Integer(client.getId()));
		} else
			setInputComponentsEnabled(true);
		
		input = client;
		// A new entry starts out changed, so closing asks whether to save it, and the title gets
		// its "*" below.
		inputChanged = client == null;
		// These run after setInputComponentsEnabled, so the arrows stay usable in a read-only
		// window and stay disabled for a new entry, whatever that call set.
		prevButton.setEnabled(input != null);
		nextButton.setEnabled(input != null);
		
		String shellText;
		// Title example: client 42 with salutation Herr and name Meier gives "42, Herr, Meier, "
		// followed by the client window title text; a new entry gets the new-item title text, the
		// client window title text and a "*".
		if (input == null)
			shellText = Messages.getString("GUIText.NewItemWindowTitleText");
		else
			shellText = input.getId() + ", " + input.getSalutation() + ", " + input.getName() + ", ";
		shellText +=
				Messages.getString("GUIText.ClientWindowTitleText");
		if (input == null)
			shellText += "*";
		shell.setText(shellText);
		
		// Cleared last, after every widget and the title have been set, so none of those changes
		// marks the window dirty.
		settingInput = false;
	}
	
	/**
	 * Also records in inputEditingEnabled whether this window owns the lock. The close handler and
	 * setInput rely on that flag before they release the id. The payment tab is not part of this
	 * switch.
	 */
	private void setInputComponentsEnabled(boolean enabled) {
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
		taskText.setEnabled(enabled);
		turnoverText.setEnabled(enabled);
		employerSelector.setEnabled(enabled);
		shortMessageText.setEnabled(enabled);
		memoText.setEnabled(enabled);
		// The bookings tab follows the same switch, so a read-only window cannot change bookings
		// either.
		bookingsControl.setEnabled(enabled);
		okButton.setEnabled(enabled);
		applyButton.setEnabled(enabled);
		newButton.setEnabled(enabled);
		abortButton.setEnabled(enabled);
		prevButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		inputEditingEnabled= enabled;
	}
	
	/**
	 * Handlers for a window opened from an AssociationTabControl: after a successful save, OK and
	 * Apply add the saved client to the caller with addSelectedIds. With a null caller they only
	 * save. OK closes only when onSave returns true, so a rejected input or failed write keeps the
	 * window open.
	 */
	private void createButtonListener(final AssociationTabControl caller) {
		if (caller == null) {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if(onSave())
						shell.close();
				}
			});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					onSave();
				}
			});
		} else {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if(onSave()) {
						// input is read after onSave, so for a new entry it already refers to the
						// inserted client.
						caller.addSelectedIds(new SimpleIDKey[]{input}, false);
						shell.close();
					}
				}
			});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if(onSave())
						caller.addSelectedIds(new SimpleIDKey[]{input}, false);
				}
			});
		}
		// New saves pending edits first and clears the form only if that worked; with no edits
		// onSave returns true at once and the form is cleared directly.
		newButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if(onSave())
					setInput(null);
			}
		});
		// Abort goes through shell.close, so the close handler still asks about unsaved edits and
		// releases the lock.
		abortButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});
		// When dirty, the arrows move only if confirmClose returns true, that is after a
		// successful save or a discard. The arrow is disabled while input is null, which is what
		// lets this handler read input.getId().
		prevButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {//confirm close saves changes
					if (confirmClose())
						setInput(Client.getPrevious(input.getId()));
				} else
					setInput(Client.getPrevious(input.getId()));
			}
		});
		nextButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {//confirm close saves changes
					if (confirmClose())
						setInput(Client.getNext(input.getId()));					
				} else
					setInput(Client.getNext(input.getId()));
			}
		});
		// Message and Address only show an information dialog.
		messageButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog.openInformation(
						shell,
						Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
						Messages.getString("GUIText.NotImplementedMessageDialogHintText"));					
			}
		});
		addressLabelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog.openInformation(
						shell,
						Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
						Messages.getString("GUIText.NotImplementedMessageDialogHintText"));					
			}
		});
	}
	
	/**
	 * Same wiring as the AssociationTabControl overload, except that a successful OK or Apply
	 * passes the saved id to the selector with setSelectedId.
	 */
	private void createButtonListener(final ForeignKeyConstraintSelector caller) {
		if (caller == null) {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if(onSave())
						shell.close();
				}
			});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					onSave();
				}
			});
		} else {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if(onSave()) {
						caller.setSelectedId(input.getId());
						shell.close();
					}
				}
			});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if(onSave())
						caller.setSelectedId(input.getId());
				}
			});
		}
		newButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if(onSave())
					setInput(null);
			}
		});
		abortButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});
		prevButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {//confirm close saves changes
					if (confirmClose())
						setInput(Client.getPrevious(input.getId()));
				} else
					setInput(Client.getPrevious(input.getId()));
			}
		});
		nextButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {//confirm close saves changes
					if (confirmClose())
						setInput(Client.getNext(input.getId()));					
				} else
					setInput(Client.getNext(input.getId()));
			}
		});
	}
	
	/**
	 * Collects every failure message into one string and shows a single dialog. Example: an empty
	 * salutation and an invalid turnover append both messages in that order, and the method
	 * returns false. The mandatory checks compare against the empty string exactly, so a
	 * salutation of only spaces passes.
	 */
	protected boolean checkInput() {
		boolean inputOK = true;
		String errorMessage = "";
		if(salutationCombo.getText().equals("")) {
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldSalutationText");
			inputOK = false;
		}
		if(nameText.getText().equals("")) {
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldLastNameText");
			inputOK = false;
		}
		if (!UtilitySQL.isCorrectFloat(turnoverText.getText())) {
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogIncorrectFloatTurnOverText");
			inputOK = false;
		}
		if (!inputOK)
			MessageDialog.openInformation(
					shell,
					Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldWindowTitle"),
					errorMessage);
		return inputOK;
	}
	
	/**
	 * Writes the form to the database. A new entry is inserted with id 0 and both timestamps set
	 * to now; a loaded client is updated field by field. Bookings are written afterwards because
	 * they need the client's id. Then the client list window is refreshed. SQL errors are printed
	 * and make the method return false; a failed insert or update writes no bookings.
	 */
	protected boolean commitInputToDB() {
		if (input == null) {
			// The arguments follow the order of the form fields; the turnover text goes through
			// UtilitySQL.parseFloat and the employer is whatever id the selector holds.
			Client newInput = new Client(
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
					taskText.getText(),
					UtilitySQL.parseFloat(turnoverText.getText()),
					employerSelector.getSelectedId(),
					shortMessageText.getText(),
					memoText.getText(),
					new Timestamp(System.currentTimeMillis()),
					new Timestamp(System.currentTimeMillis()));
			// input is assigned once the insert succeeded, so the id used for bookings below and
			// the id read by the callers refer to this new object.
			try {
				int id = newInput.insertIntoDB();
				input = newInput;
				// This setText fires a modify event, but inputChanged is already true for a new
				// entry, so nothing changes until onSave resets the state through setInput.
				numberText.setText(new Integer(id).toString());
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			// Every field is copied from the form, changed or not, before a single updateDB call.
			input.setSalutation(
					salutationCombo.getText());
			input.setTitle(
					titleCombo.getText());
			input.setFirstname(
					firstNameText.getText());
			input.setName(
					nameText.getText());
			input.setStreet(
					streetText.getText());
			input.setZipCode(
					zipCodeText.getText());
			input.setCity(
					cityText.getText());
			input.setCountry(
					countryCombo.getText());
			input.setAnnex(
					annexCombo.getText());
			input.setPhone(
					phoneText.getText());
			input.setMobile(
					mobileText.getText());
			input.setFax(
					faxText.getText());
			input.setEmail(
					emailText.getText());
			input.setBirthday(
					birthDayCalendar.getDate());
			input.setFirstContact(
					firstContactCalendar.getDate());
			input.setTask(
					taskText.getText());
			input.setTurnover(
					UtilitySQL.parseFloat(turnoverText.getText()));
			input.setEmployerId(
					employerSelector.getSelectedId());
			input.setShortinfo(
					shortMessageText.getText());
			input.setNotices(
					memoText.getText());
			try {
				input.updateDB();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
		// If only the bookings write fails, the client row is already in the database and input
		// points at it, so a later save updates that row instead of inserting a second one.
		boolean committed = true;
		try {
			bookingsControl.commitIntoDB(input.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			committed = false;
		}
		// The client list is refreshed through its static instance even when the bookings failed,
		// because the client row itself was written.
		ClientListWindow.instance.update();
		return committed;
	}
	
	/**
	 * Returns true when the caller may go on, by closing or by moving to another client, and false
	 * when it must stay. The dialog text differs for a new and a loaded entry, but the three
	 * buttons mean the same in both.
	 */
	private boolean confirmClose() {
		MessageDialog dlg;
		if(input == null) {//changed new input
			dlg = new MessageDialog(
					shell,
					Messages.getString("GUIText.SaveNewItemMessageDialogWindowTitle"),
					null,
					Messages.getString("GUIText.SaveNewItemMessageDialogQuestionText"),
					MessageDialog.QUESTION,
					new String[]{
						Messages.getString("GUIText.SaveNewItemMessageDialogYesButtonText"),
						Messages.getString("GUIText.SaveNewItemMessageDialogNoButtonText"),
						Messages.getString("GUIText.SaveNewItemMessageDialogAbortButtonText")},
					0);
		} else {//changed loaded input
			dlg = new MessageDialog(
					shell,
					Messages.getString("GUIText.SaveChangesMessageDialogWindowTitle"),
					null,
					Messages.getString("GUIText.SaveChangesMessageDialogQuestionText"),
					MessageDialog.QUESTION,
					new String[]{
						Messages.getString("GUIText.SaveChangesMessageDialogYesButtonText"),
						Messages.getString("GUIText.SaveChangesMessageDialogNoButtonText"),
						Messages.getString("GUIText.SaveChangesMessageDialogAbortButtonText")},
					0);
		}
		
		// Button index 0 is save, 1 discard, 2 cancel. Any other result, such as closing the
		// dialog itself, falls through and counts as cancel.
		switch(dlg.open()) {
			case 0:
				// Going on depends on the save; a rejected input or a failed write keeps the
				// window where it is.
				return onSave();
			case 1:
				return true;
			case 2:
				return false;
		}
		return false;
	}
	
	/**
	 * Returns true when nothing needs saving or the save went through, and false when the input
	 * check or a database write fails. With no edits it returns without writing anything.
	 */
	private boolean onSave() {
		if (!inputChanged)
			return true;
		if (checkInput()) {
			// A failed write is reported, and the window keeps the input and its dirty flag.
			if (!commitInputToDB()) {
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorSaveText"));
				return false;
			}
			// Reloads the same client: releases and retakes its lock, clears the dirty flag,
			// restores the title without "*" and enables the arrows, which stay disabled for a new
			// entry.
			setInput(input);//reset button enability
			return true;
		} else
			return false;
	}
	
}

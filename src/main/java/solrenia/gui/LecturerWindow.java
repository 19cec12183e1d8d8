/*
 * Provides an SWT editor window for one lecturer record: a form of name, address, contact, date
 * and fee fields, three text tabs and three association tabs, with buttons to save, create, cancel
 * and step between records. Data enters the widgets through setInput and leaves through onSave,
 * which validates with checkInput, writes with commitInputToDB and then reloads the saved record
 * through setInput. One shared InputChangedListener turns any edit into the inputChanged flag and
 * a trailing star in the title, while settingInput keeps setInput's own widget writes from
 * counting as edits. The static Lecturer.lockedIds collection works as an edit lock across
 * windows: the window that first loads an id adds it and removes it again when it loads another
 * record or closes, and a window that finds the id already present shows the record with its
 * inputs disabled. Closing and stepping ask through confirmClose whether to save a dirty record,
 * while New saves it directly through onSave.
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

import solrenia.gui.list.LecturerListWindow;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.CalendarControl;
import solrenia.gui.util.ItemListener;
import solrenia.gui.util.Messages;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.Enumeration;
import solrenia.sql.tables.Lecturer;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.UtilitySQL;

/**
 * Instances come only from the public constructor, which leaves the window open and holding its
 * lecturer's lock until the shell closes; all later behaviour runs from the listeners registered
 * while the widgets are built.
 */
public class LecturerWindow {			
	/**
	 * A single instance of this listener is registered on every editable widget, both calendars
	 * and all three association tabs, so that any kind of change reaches the same dirty-flag
	 * logic.
	 */
	class InputChangedListener implements ModifyListener, SelectionListener, CalendarControl.SWTCalendarListener, ItemListener {
		/**
		 * This is the only place that sets inputChanged to true apart from setInput, which sets it
		 * for a new record; every callback below just forwards here.
		 */
		private void inputChanged() {
			// settingInput blocks the modify events fired while setInput fills the widgets.
			// Without it, every load would mark the window changed. The star is appended only on
			// the first change; setInput rebuilds the title from scratch, which drops it again.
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

		/**
		 * A date picked in either calendar counts as an edit just like typed text.
		 */
		public void dateChanged(CalendarControl.SWTCalendarEvent event) {
			inputChanged();
		}

		/**
		 * The association tabs report added or removed entries here, so changing only the
		 * supervisor, instructor or conduct lists still makes the window dirty and saveable.
		 */
		public void itemChanged() {		
			inputChanged();
		}		
	}

	/**
	 * The lecturer being edited, or null while the window holds a new record that has not been
	 * inserted yet; it becomes non-null after the first successful insert.
	 */
	private Lecturer input;
	/**
	 * True only while setInput runs; the listener reads it to ignore the modify events caused by
	 * filling the widgets.
	 */
	private boolean settingInput = false;
	/**
	 * Dirty flag, read by the close listener, the arrow buttons and onSave; onSave returns early
	 * without writing when it is false.
	 */
	private boolean inputChanged;
	/**
	 * False when the loaded lecturer's id was already in Lecturer.lockedIds, meaning another
	 * window owns the lock; this window then must not remove that id when it closes or moves on.
	 */
	private boolean inputEditingEnabled;
	/**
	 * Created with the field initializers, before the constructor body runs, so the widgets can
	 * register it as they are built.
	 */
	private InputChangedListener inputChangedListener = new InputChangedListener();
	
	private Shell shell;
	private int titleBarHeight;

	// GUI Components
	private final Label  numberLabel;
	private final Text   numberText;
	private final Combo  salutationCombo;
	private final Combo  titleCombo;
	private final Text   firstNameText;
	private final Text   nameText;
	private final Text   streetText;
	private final Text   zipCodeText;
	private final Text   cityText;
	private final Combo  countryCombo;
	private final Combo  annexCombo;
	private final Text   phoneText;
	private final Text   mobileText;
	private final Text   faxText;
	private final Text   emailText;
	private final CalendarControl birthDayCalendar;
	private final CalendarControl firstContactCalendar;
	private final Text   bioText;
	private final Text   dailyFeeText;
	private final Text   hourlyFeeText;
	private final Text   shortMessageText;
	private final Text   memoText;
	private AssociationTabControl supervisorControl;
	private AssociationTabControl instructorControl;
	private AssociationTabControl conductControl;	
	private final Button okButton;
	private final Button applyButton;
	private final Button newButton;
	private final Button abortButton;
	private final Button prevButton;
	private final Button nextButton;
	private final Button addressLabelButton;

	/**
	 * Creates the lecturer window.
	 * @param parent The parent window
	 * @param caller The calling association tab control (optional)
	 */
	private LecturerWindow(Shell parent, AssociationTabControl caller) {
		// Create shell
		this.shell = new Shell(parent, SWT.CLOSE);
		// Runs for the window's close box and for every shell.close call from the OK and Abort
		// buttons. Setting event.doit to false cancels the close, which happens only when the user
		// chose to keep the window open or a save attempted from the prompt failed.
		this.shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {							
				if (inputChanged) {
					if (confirmClose()) {
						// input is read after the prompt on purpose: choosing save on a new record
						// inserts it and onSave's setInput locks the new id, which must then be
						// released here. A window that never held the lock leaves the id for its
						// owner.
						if (inputEditingEnabled && input != null)
							Lecturer.lockedIds.remove(new Integer(input.getId()));
					}					
					else event.doit = false;
				}
				else {
					// With nothing unsaved the window closes without asking; a new record never
					// reaches this branch because setInput marks it dirty.
					if (input != null && inputEditingEnabled)
						Lecturer.lockedIds.remove(new Integer(input.getId()));
				}
			}
		});
		// One column, so the main form, the tab folder and the button row stack vertically in the
		// order they are created below.
		shell.setLayout(new GridLayout(1, false));
		shell.setSize(730, 645);
		// Each named widget carries a name string under this data key; nothing in this class reads
		// it back.
		shell.setData("ATOSJ_COMPONENT_NAME_KEY", "LecturerWindow");
		// Main form for all except buttons
		GridData mgd = new GridData();
		mgd.horizontalAlignment = SWT.FILL;
		mgd.verticalAlignment = SWT.FILL;
		mgd.grabExcessHorizontalSpace = true;
		mgd.grabExcessVerticalSpace = true;
		// Two columns: the left one holds the number, name and address groups, the right one the
		// contact group, dates and fees.
		Group mainForm = new Group(shell, SWT.NONE);
		mainForm.setLayoutData(mgd);
		mainForm.setLayout(new GridLayout(2, false));
		// TabFolder
		TabFolder tabs = new TabFolder(shell, SWT.FLAT);
		tabs.setData("ATOSJ_COMPONENT_NAME_KEY", "Tabs");
		GridData tgd = new GridData();		
		// Fixes the tab area's height so the main form above it takes the remaining vertical space
		// of the fixed-size shell.
		tgd.heightHint = 130;
		tgd.horizontalAlignment = SWT.FILL;
		tgd.grabExcessHorizontalSpace = true;		
		tabs.setLayoutData(tgd);
		// Left column composite
		Composite leftColumn = new Composite(mainForm, SWT.NONE);
		leftColumn.setLayout(new GridLayout(1, false));
		GridData lcgd = new GridData();
		lcgd.widthHint = 380;
		lcgd.horizontalAlignment = SWT.FILL;
		lcgd.grabExcessHorizontalSpace = true;
		lcgd.verticalAlignment = SWT.BEGINNING;
		leftColumn.setLayoutData(lcgd);
		// Right column composite
		Composite rightColumn = new Composite(mainForm, SWT.NONE);
		rightColumn.setLayout(new GridLayout(1, false));
		GridData rightColumnGridData = new GridData();
		rightColumnGridData.horizontalAlignment = SWT.FILL;
		rightColumnGridData.grabExcessHorizontalSpace = true;
		rightColumn.setLayoutData(rightColumnGridData);
		// Internal composites
		Composite numberComp = new Composite(leftColumn, SWT.NONE);
		final GridLayout numGridLayout = new GridLayout(2, false);
		numGridLayout.verticalSpacing = 0;
		numGridLayout.marginTop = 0;
		numGridLayout.marginBottom = 0;
		numberComp.setLayout(numGridLayout);		
		// Number label
		numberLabel = new Label(numberComp, SWT.READ_ONLY);
		numberLabel.setText(Messages.getString("GUIText.NumberText"));
		numberLabel.setAlignment(SWT.RIGHT);
		final GridData numberLabelGridData = new GridData();
		numberLabelGridData.widthHint = 58;
		numberLabel.setLayoutData(numberLabelGridData);
		// Id number
		numberText = new Text(numberComp, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		numberText.setData("ATOSJ_COMPONENT_NAME_KEY", "NumberText");
		UtilityGUI.setLength(numberText, 10);
		// The setText in commitInputToDB runs outside setInput and marks the window dirty through
		// this listener, but onSave then calls setInput, which clears the flag and rebuilds the
		// title, so a successful save ends clean.
		numberText.addModifyListener(this.inputChangedListener);
		numberText.setToolTipText(Messages.getString("GUIText.NumberToolTip"));
		// Name field
		Group nameField = new Group(leftColumn, SWT.NONE);
		nameField.setText(Messages.getString("GUIText.NameFieldText"));
		final GridLayout nameGridLayout = new GridLayout(2, false);
		nameGridLayout.marginTop = 0;
		nameField.setLayout(nameGridLayout);
		final GridData nameFieldGridData = new GridData();
		nameFieldGridData.horizontalAlignment = SWT.FILL;
		nameFieldGridData.grabExcessHorizontalSpace = true;
		nameField.setLayoutData(nameFieldGridData);
		// Contact field
		Group contactField = new Group(rightColumn, SWT.NONE);
		contactField.setText(Messages.getString("GUIText.ContactFieldText"));
		final GridLayout contactGridLayout = new GridLayout(2, false);
		contactGridLayout.marginHeight = 11;
		contactField.setLayout(contactGridLayout);
		final GridData contactFieldGridData = new GridData();
		contactFieldGridData.horizontalAlignment = SWT.FILL;
		contactFieldGridData.grabExcessHorizontalSpace = true;
		contactField.setLayoutData(contactFieldGridData);
		
		// Salutation                    
		Label salutationLabel = new Label(nameField, SWT.READ_ONLY);
		salutationLabel.setText(Messages.getString("GUIText.SalutationText"));	
		salutationLabel.setAlignment(SWT.RIGHT);		
		final GridData salutationLabelGridData = new GridData();
		salutationLabelGridData.widthHint = 55;
		salutationLabel.setLayoutData(salutationLabelGridData);
		// -> Salutation and title combo-composite
		Composite nameRowCompletion = new Composite(nameField, SWT.NONE);				
		// This one layout object, three columns with zero margins, is reused by the name, city and
		// country row composites; the city row has only two children, so its third column stays
		// empty.
		final GridLayout rcgl = new GridLayout(3, false);
		rcgl.marginWidth = 0;
		rcgl.marginHeight = 0;
		nameRowCompletion.setLayout(rcgl);
		// -> Salutation combo
		salutationCombo = new Combo(nameRowCompletion, SWT.BORDER | SWT.DROP_DOWN);		
		Enumeration.addSalutationEnums(salutationCombo);
		salutationCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "SalutationCombo");
		salutationCombo.setBackground(UtilityGUI.LIGHT_YELLOW);
		salutationCombo.addFocusListener(UtilityGUI.checkEmptyListener);
		salutationCombo.setTextLimit(13);
		final GridData scgd = new GridData();
		scgd.widthHint = 80;
		salutationCombo.setLayoutData(scgd);
		salutationCombo.setToolTipText(Messages.getString("GUIText.SalutationToolTip"));
		salutationCombo.addModifyListener(inputChangedListener);
		// -> Title label
		Label titleLabel = new Label(nameRowCompletion, SWT.READ_ONLY);
		titleLabel.setText(Messages.getString("GUIText.TitelText"));													
		// -> Title combo
		titleCombo = new Combo(nameRowCompletion, SWT.BORDER | SWT.DROP_DOWN);
		titleCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "TitleCombo");
		Enumeration.addTitleEnums(titleCombo);
		UtilityGUI.setLength(titleCombo, 13);
		titleCombo.setToolTipText(Messages.getString("GUIText.TitelToolTip"));
		titleCombo.addModifyListener(inputChangedListener);
		// First name
		Label firstNameLabel = new Label(nameField, SWT.READ_ONLY);
		firstNameLabel.setText(Messages.getString("GUIText.FirstNameText"));
		UtilityGUI.alignRight(firstNameLabel);		
		// First name is optional; checkInput does not look at it.
		firstNameText = new Text(nameField, SWT.BORDER | SWT.CHECK | SWT.SINGLE);
		firstNameText.setData("ATOSJ_COMPONENT_NAME_KEY", "FirstNameText");
		UtilityGUI.setLength(firstNameText, 30);				
		firstNameText.setToolTipText(Messages.getString("GUIText.FirstNameToolTip"));
		firstNameText.addModifyListener(inputChangedListener);
		// Last name
		Label nameLabel = new Label(nameField, SWT.READ_ONLY);
		nameLabel.setText(Messages.getString("GUIText.LastNameText"));
		UtilityGUI.alignRight(nameLabel);		
		// A value made only of spaces passes the mandatory check, since checkInput compares the
		// text with the empty string exactly.
		nameText = new Text(nameField, SWT.BORDER | SWT.SINGLE);
		nameText.setData("ATOSJ_COMPONENT_NAME_KEY", "NameText");
		UtilityGUI.setLength(nameText, 30);		
		nameText.setToolTipText(Messages.getString("GUIText.LastNameToolTip"));
		nameText.setBackground(UtilityGUI.LIGHT_YELLOW);
		nameText.addFocusListener(UtilityGUI.checkEmptyListener);
		nameText.addModifyListener(inputChangedListener);
		// Address field
		Group addressField = new Group(leftColumn, SWT.NONE);
		addressField.setText(Messages.getString("GUIText.AdressFieldText"));
		addressField.setLayout(new GridLayout(2, false));
		final GridData addressFieldGridData = new GridData();
		addressFieldGridData.horizontalAlignment = SWT.FILL;
		addressFieldGridData.grabExcessHorizontalSpace = true;
		addressField.setLayoutData(addressFieldGridData);
		// Street row
		Label streetLabel = new Label(addressField, SWT.READ_ONLY);
		streetLabel.setText(Messages.getString("GUIText.StreetText"));	
		streetLabel.setAlignment(SWT.RIGHT);
		final GridData slGridData = new GridData();
		slGridData.widthHint = 55;
		streetLabel.setLayoutData(slGridData);
		streetText = new Text(addressField, SWT.BORDER | SWT.SINGLE);
		streetText.setData("ATOSJ_COMPONENT_NAME_KEY", "StreetText");
		UtilityGUI.setLength(streetText, 50);
		streetText.setToolTipText(Messages.getString("GUIText.StreetToolTip"));
		streetText.addModifyListener(inputChangedListener);
		// City row
		Label cityLabel = new Label(addressField, SWT.READ_ONLY);
		cityLabel.setText(Messages.getString("GUIText.CityZipCodeText"));	
		UtilityGUI.alignRight(cityLabel);
		// -> Zip-Code and city-text composite
		Composite cityRowCompletion = new Composite(addressField, SWT.NONE);
		cityRowCompletion.setLayout(rcgl);	
		// Zip code
		zipCodeText = new Text(cityRowCompletion, SWT.BORDER | SWT.SINGLE);
		zipCodeText.setData("ATOSJ_COMPONENT_NAME_KEY", "ZipCodeText");
		UtilityGUI.setLength(zipCodeText, 5);		
		zipCodeText.setToolTipText(Messages.getString("GUIText.ZipCodeToolTip"));		
		zipCodeText.addModifyListener(inputChangedListener);
		// City
		cityText = new Text(cityRowCompletion, SWT.BORDER | SWT.SINGLE);
		cityText.setData("ATOSJ_COMPONENT_NAME_KEY", "CityText");
		UtilityGUI.setLength(cityText, 30);		
		cityText.setToolTipText(Messages.getString("GUIText.CityToolTip"));
		cityText.addModifyListener(inputChangedListener);
		// Country row
		Label countryLabel = new Label(addressField, SWT.READ_ONLY);
		countryLabel.setText(Messages.getString("GUIText.CountryText"));	
		UtilityGUI.alignRight(countryLabel);
		// -> Country and annex combo composite
		Composite countryRowCompletion = new Composite(addressField, SWT.NONE);
		countryRowCompletion.setLayout(rcgl);
		// Country combo
		countryCombo = new Combo(countryRowCompletion, SWT.BORDER | SWT.DROP_DOWN);		
		countryCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "CountryCombo");
		Enumeration.addCountryEnums(countryCombo);
		UtilityGUI.setLength(countryCombo, 13);
		countryCombo.addModifyListener(inputChangedListener);
		countryCombo.setToolTipText(Messages.getString("GUIText.CountryToolTip"));
		// Annex label
		Label annexLabel = new Label(countryRowCompletion, SWT.READ_ONLY);
		annexLabel.setText(Messages.getString("GUIText.AnnexText"));						
		// Annex combo
		annexCombo = new Combo(countryRowCompletion, SWT.BORDER | SWT.DROP_DOWN);		
		annexCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "AnnexCombo");
		Enumeration.addAnnexEnums(annexCombo);
		UtilityGUI.setLength(annexCombo, 13);
		annexCombo.setToolTipText(Messages.getString("GUIText.AnnexToolTip"));
		annexCombo.addModifyListener(inputChangedListener);
		// Phone
		Label phoneLabel = new Label(contactField, SWT.READ_ONLY);
		phoneLabel.setText(Messages.getString("GUIText.PhoneText"));	
		phoneLabel.setAlignment(SWT.RIGHT);
		final GridData plGridData = new GridData();
		plGridData.widthHint = 100;
		phoneLabel.setLayoutData(plGridData);
		phoneText = new Text(contactField, SWT.BORDER | SWT.SINGLE);
		phoneText.setData("ATOSJ_COMPONENT_NAME_KEY", "PhoneText");
		UtilityGUI.setLength(phoneText, 20);
		phoneText.setToolTipText(Messages.getString("GUIText.PhoneToolTip"));
		phoneText.addModifyListener(inputChangedListener);
		// Mobile
		Label mobileLabel = new Label(contactField, SWT.READ_ONLY);
		mobileLabel.setText(Messages.getString("GUIText.MobileText"));				
		UtilityGUI.alignRight(mobileLabel);		
		mobileText = new Text(contactField, SWT.BORDER | SWT.SINGLE);
		mobileText.setData("ATOSJ_COMPONENT_NAME_KEY", "MobileText");
		UtilityGUI.setLength(mobileText, 20);
		mobileText.setToolTipText(Messages.getString("GUIText.MobileToolTip"));
		mobileText.addModifyListener(inputChangedListener);
		// Fax
		Label faxLabel = new Label(contactField, SWT.READ_ONLY);
		faxLabel.setText(Messages.getString("GUIText.FaxText"));			
		UtilityGUI.alignRight(faxLabel);
		faxText = new Text(contactField, SWT.BORDER | SWT.SINGLE);
		faxText.setData("ATOSJ_COMPONENT_NAME_KEY", "FaxText");
		UtilityGUI.setLength(faxText, 20);
		faxText.setToolTipText(Messages.getString("GUIText.FaxToolTip"));
		faxText.addModifyListener(inputChangedListener);
		// E-Mail
		Label emailLabel = new Label(contactField, SWT.READ_ONLY);
		emailLabel.setText(Messages.getString("GUIText.EmailText"));		
		UtilityGUI.alignRight(emailLabel);
		emailText = new Text(contactField, SWT.BORDER | SWT.SINGLE);
		emailText.setData("ATOSJ_COMPONENT_NAME_KEY", "EmailText");
		UtilityGUI.setLength(emailText, 256, 20);
		emailText.setToolTipText(Messages.getString("GUIText.EmailToolTip"));
		emailText.addModifyListener(inputChangedListener);
		// Birth date
		Composite additionalComponents = new Composite(rightColumn, SWT.NONE);
		additionalComponents.setLayout(new GridLayout(2, false));
		Label birthDayLabel = new Label(additionalComponents, SWT.READ_ONLY);
		birthDayLabel.setText(Messages.getString("GUIText.BirthdayText"));
		birthDayLabel.setAlignment(SWT.RIGHT);
		final GridData bdlGridData = new GridData();
		bdlGridData.widthHint = 103;
		birthDayLabel.setLayoutData(bdlGridData);
		// Both calendars report changes through the calendar listener, not a modify listener, and
		// their dates go to and from the Lecturer unchanged, including null for no date.
		birthDayCalendar = new CalendarControl(additionalComponents, titleBarHeight);
		birthDayCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "BirthDayCalendar");
		birthDayCalendar.addSWTCalendarListener(inputChangedListener);
		birthDayCalendar.setToolTipText(Messages.getString("GUIText.BirthdayToolTip"));
		// First contact date
		Label firstContactLabel = new Label(additionalComponents, SWT.READ_ONLY);
		firstContactLabel.setText(Messages.getString("GUIText.FirstContactText"));				
		UtilityGUI.alignRight(firstContactLabel);
		firstContactCalendar = new CalendarControl(additionalComponents, titleBarHeight);
		firstContactCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "FirstContactCalendar");
		firstContactCalendar.addSWTCalendarListener(inputChangedListener);
		firstContactCalendar.setToolTipText(Messages.getString("GUIText.FirstContactToolTip"));
		// Fee Field
		Group feeGroup = new Group(rightColumn, SWT.NONE);
		feeGroup.setText(Messages.getString("GUIText.LecturerFeeFieldText"));
		feeGroup.setLayout(new GridLayout(2, false));
		final GridData feeGroupGridData = new GridData();
		feeGroupGridData.horizontalAlignment = SWT.FILL;
		feeGroupGridData.grabExcessHorizontalSpace = true;
		feeGroup.setLayoutData(feeGroupGridData);
		// Daily fee
		Label dailyFeeLabel = new Label(feeGroup, SWT.NONE);
		dailyFeeLabel.setText(Messages.getString("GUIText.LecturerDailyFeeText"));
		UtilityGUI.alignRight(dailyFeeLabel);
		dailyFeeText = new Text(feeGroup, SWT.BORDER | SWT.SINGLE);
		dailyFeeText.setData("ATOSJ_COMPONENT_NAME_KEY", "DailyFeeText");
		UtilityGUI.setLength(dailyFeeText, 10);		
		dailyFeeText.addModifyListener(inputChangedListener);
		// The focus check gives early feedback while typing; the fee text is checked again with
		// UtilitySQL.isCorrectFloat in checkInput before any write, so a bad value left in the
		// field still blocks saving.
		dailyFeeText.addFocusListener(UtilityGUI.checkCorrectFloatListener);
		dailyFeeText.setToolTipText(Messages.getString("GUIText.LecturerDailyFeeToolTip"));
		// Hourly fee
		Label hourlyFeeLabel = new Label(feeGroup, SWT.NONE);
		hourlyFeeLabel.setText(Messages.getString("GUIText.LecturerHourlyFeeText"));
		UtilityGUI.alignRight(hourlyFeeLabel);
		hourlyFeeText = new Text(feeGroup, SWT.BORDER | SWT.SINGLE);
		hourlyFeeText.setData("ATOSJ_COMPONENT_NAME_KEY", "HourlyFeeText");
		UtilityGUI.setLength(hourlyFeeText, 10);
		hourlyFeeText.addModifyListener(inputChangedListener);
		hourlyFeeText.addFocusListener(UtilityGUI.checkCorrectFloatListener);
		hourlyFeeText.setToolTipText(Messages.getString("GUIText.LecturerHourlyFeeToolTip"));
		// Bio
		bioText = UtilityGUI.createTextTab(tabs, Messages.getString("GUIText.LecturerBiographyText"), null, 400);
		bioText.setData("ATOSJ_COMPONENT_NAME_KEY", "BioText");
		bioText.addModifyListener(inputChangedListener);
		// Short message
		shortMessageText = UtilityGUI.createTextTab(tabs, Messages.getString("GUIText.ShortMessageText"), null, 200);
		shortMessageText.setData("ATOSJ_COMPONENT_NAME_KEY", "ShortMessageText");
		shortMessageText.addModifyListener(inputChangedListener);
		// Memo
		memoText = UtilityGUI.createTextTab(tabs, Messages.getString("GUIText.MemoText"), null, 200);
		memoText.setData("ATOSJ_COMPONENT_NAME_KEY", "MemoText");
		memoText.addModifyListener(inputChangedListener);
		// Supervisors
		TabItem supervisorItem = new TabItem(tabs, SWT.NONE);
		supervisorItem.setText(Messages.getString("GUIText.SupervisorText"));
		// Each association tab loads its entries for a lecturer id in setInput and writes them in
		// commitInputToDB; it is given the shell so it can open its own dialogs on top of this
		// window.
		supervisorControl= new AssociationTabControl(tabs, AssociationTabControl.TYPE_PRESENTATION_SUPERVISOR, shell);
		supervisorControl.addItemListener(inputChangedListener);
		supervisorControl.setData("ATOSJ_COMPONENT_NAME_KEY", "SupervisorControl");
		supervisorItem.setControl(supervisorControl);
		// Instructors
		TabItem instructorItem = new TabItem(tabs, SWT.NONE);
		instructorItem.setText(Messages.getString("GUIText.InstructorText"));
		instructorControl = new AssociationTabControl(tabs, AssociationTabControl.TYPE_PRESENTATION_INSTRUCTOR, shell);		
		instructorControl.addItemListener(inputChangedListener);
		instructorControl.setData("ATOSJ_COMPONENT_NAME_KEY", "InstructorControl");
		instructorItem.setControl(instructorControl);
		// Conduct
		TabItem conductItem = new TabItem(tabs, SWT.NONE);		
		conductItem.setText(Messages.getString("GUIText.ConductText"));
		conductControl = new AssociationTabControl(tabs, AssociationTabControl.TYPE_SEMINARTYPE_CONDUCT, shell);
		conductControl.addItemListener(inputChangedListener);
		conductControl.setData("ATOSJ_COMPONENT_NAME_KEY", "ConductControl");
		conductItem.setControl(conductControl);
		// Buttons
		Composite buttons = new Composite(shell, shell.getStyle());
		// Seven columns, one for each button created below, so all buttons sit in a single row.
		buttons.setLayout(new GridLayout(7, false));
		// Ok button
		okButton = new Button(buttons, SWT.PUSH);
		okButton.setText(Messages.getString("GUIText.OkButtonText"));
		okButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		// Apply button
		applyButton = new Button(buttons, SWT.PUSH);
		applyButton.setText(Messages.getString("GUIText.ApplyButtonText"));
		applyButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		// New button		
		newButton = new Button(buttons, SWT.PUSH);
		newButton.setText(Messages.getString("GUIText.NewButtonText"));
		newButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));		
		// Abort button
		abortButton = new Button(buttons, SWT.PUSH);
		abortButton.setText(Messages.getString("GUIText.AbortButtonText"));
		abortButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));		
		// Previous button
		GridData arrowButtonGridData = new GridData();
		arrowButtonGridData.verticalAlignment = SWT.FILL;
		arrowButtonGridData.grabExcessVerticalSpace = true;
		// Both arrow buttons share this one GridData, so they get the same 23-pixel width and fill
		// the row height.
		arrowButtonGridData.widthHint = 23;
		prevButton = new Button(buttons, SWT.ARROW | SWT.LEFT);
		prevButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Previous");
		prevButton.setLayoutData(arrowButtonGridData);
		// Next button
		nextButton = new Button(buttons, SWT.ARROW | SWT.RIGHT);
		nextButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Next");
		nextButton.setLayoutData(arrowButtonGridData);	
		// Address button
		addressLabelButton = new Button(buttons, SWT.PUSH);
		addressLabelButton.setText(Messages.getString("GUIText.AddressButtonText"));
		addressLabelButton.setEnabled(true);
		addressLabelButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		// Create button listeners
		createButtonListener(buttons, caller);
	}
	
	/**
	 * Create the lecturer window and set the input parameter.
	 * @param parent The parent window
	 * @param input The lecturer to show, or null for a new one
	 * @param caller The calling association tab control (optional)
	 */
	public LecturerWindow(Shell parent, Lecturer input, AssociationTabControl caller) {
		// Building all widgets and button listeners must come first, since setInput writes into
		// them; setInput then runs before open so the window appears already filled and titled.
		this(parent, caller);
		// Set input to all GUI components
		setInput(input);
		// Open shell
		shell.open();
	}
	
	/**
	 * Set lecturer information to all form components or read new 
	 * information
	 * @param lecturer The lecturer object
	 */
	private void setInput(Lecturer lecturer) {
		// Every setText below fires its modify event immediately; this flag makes the shared
		// listener ignore all of them.
		settingInput = true;		
		// Removal of previous object from lockedIds
		if (input != null && inputEditingEnabled) Lecturer.lockedIds.remove(new Integer(input.getId()));
		// Input
		if (lecturer != null) {
			// Focus goes to the first input of the form for both a loaded and a new record.
			salutationCombo.setFocus();
			// Id number
			numberText.setText(new Integer(lecturer.getId()).toString());
			// numberText itself is enabled or disabled later through setInputComponentsEnabled,
			// together with the other inputs.
			numberLabel.setEnabled(true);
			// Salutation
			if (lecturer.getSalutation() != null) salutationCombo.setText(lecturer.getSalutation());
			else salutationCombo.setText("");
			// Title
			if (lecturer.getTitle() != null) titleCombo.setText(lecturer.getTitle());
			else titleCombo.setText("");
			// First name
			if (lecturer.getFirstname() != null) firstNameText.setText(lecturer.getFirstname());
			else firstNameText.setText("");
			// Last name
			if (lecturer.getName() != null) nameText.setText(lecturer.getName());
			else nameText.setText("");
			// Street
			if (lecturer.getStreet() != null) streetText.setText(lecturer.getStreet());
			else streetText.setText("");
			// ZipCode
			if (lecturer.getZipCode() != null) zipCodeText.setText(lecturer.getZipCode());
			else zipCodeText.setText("");
			// City
			if (lecturer.getCity() != null) cityText.setText(lecturer.getCity());
			else cityText.setText("");
			// Country
			if (lecturer.getCountry() != null) countryCombo.setText(lecturer.getCountry());
			else countryCombo.setText("");
			// Annex
			if (lecturer.getAnnex() != null) annexCombo.setText(lecturer.getAnnex());
			else annexCombo.setText("");
			// Phone
			if (lecturer.getPhone() != null) phoneText.setText(lecturer.getPhone());
			else phoneText.setText("");
			// Mobile
			if (lecturer.getMobile() != null) mobileText.setText(lecturer.getMobile());
			else mobileText.setText("");
			// Fax
			if (lecturer.getFax() != null) faxText.setText(lecturer.getFax());
			else faxText.setText("");
			// EMail
			if (lecturer.getEmail() != null) emailText.setText(lecturer.getEmail());
			else emailText.setText("");
			// Birth date
			birthDayCalendar.setDate(lecturer.getBirthday());
			// First contact
			firstContactCalendar.setDate(lecturer.getFirstContact());
			// Bio
			if (lecturer.getBio() != null) bioText.setText(lecturer.getBio());
			else bioText.setText("");
			// Daily fee
			if (lecturer.getDailyFee() != null) dailyFeeText.setText(UtilitySQL.createFloatText(lecturer.getDailyFee()));
			else dailyFeeText.setText("");
			// Hourly fee
			if (lecturer.getHourlyFee() != null) hourlyFeeText.setText(UtilitySQL.createFloatText(lecturer.getHourlyFee()));
			else hourlyFeeText.setText("");
			// Short message
			if (lecturer.getShortinfo() != null) shortMessageText.setText(lecturer.getShortinfo());
			else shortMessageText.setText("");
			// Memo
			if (lecturer.getNotices() != null) memoText.setText(lecturer.getNotices());
			else memoText.setText("");
			// Associations
			try {				
				// The three tabs share one try block, so if the supervisor load throws, the
				// instructor and conduct tabs are not loaded; setInput still goes on to lock the
				// id, set input and update the title.
				supervisorControl.setInput(lecturer.getId());
				instructorControl.setInput(lecturer.getId());
				conductControl.setInput(lecturer.getId());
			} catch (SQLException e) {
				e.printStackTrace();
				// After this error the window stays open and editable; the fields above were
				// already filled from the Lecturer object.
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorLoadText"));
			}
		}
		else { // Clear all components
			// A new record has no id yet, so the number label and field are greyed out and the
			// arrows are disabled further below.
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
			// Passing null clears the calendars, the same value a Lecturer without a birthday or
			// first contact date passes in the branch above.
			birthDayCalendar.setDate(null);
			firstContactCalendar.setDate(null);
			bioText.setText("");
			dailyFeeText.setText("");
			hourlyFeeText.setText("");
			shortMessageText.setText("");
			memoText.setText("");
			try {
				// Resetting the tabs with AbstractTable.NULL_ID empties them for a new record; a
				// database error here is dropped without a message.
				supervisorControl.setInput(AbstractTable.NULL_ID);				
				instructorControl.setInput(AbstractTable.NULL_ID);		
				conductControl.setInput(AbstractTable.NULL_ID);		
			} catch (SQLException ignore) {}
		}
		// Adds id of new input to lockedIds
		if (lecturer != null) {			
			// The previous input's id was already removed above, so reloading the same lecturer
			// after a save finds its id free and locks it again. If another window holds the id,
			// for example lecturer 7 is open elsewhere and is opened again here, this window
			// disables all inputs and does not add the id a second time.
			boolean alreadyEditing = Lecturer.lockedIds.contains(new Integer(lecturer.getId()));
			setInputComponentsEnabled(!alreadyEditing);
			if (!alreadyEditing) Lecturer.lockedIds.add(new Integer(lecturer.getId()));
		}
		else setInputComponentsEnabled(true);
		// Set current input
		input = lecturer;
		// A new, empty lecturer starts out dirty. As a result, closing always asks to save, and
		// onSave (OK, Apply, New) never skips an unsaved new record.
		inputChanged = input == null;
		// These run after setInputComponentsEnabled, so for any loaded lecturer the arrows stay
		// enabled even when the window is read-only, letting the user move on from a locked
		// record; for a new record they stay disabled because their handlers need input.getId().
		prevButton.setEnabled(input != null);
		nextButton.setEnabled(input != null);
		// Update title
		String shellText;
		// For a loaded lecturer the title lists id, salutation and last name, for example id 12
		// gives "12, S, N, " followed by the localized window title.
		if (input == null) shellText = Messages.getString("GUIText.NewItemWindowTitleText");
		else 
			shellText = 
			input.getId() + ", " +            
			input.getSalutation() + ", " +
			input.getName() + ", ";
		shellText += Messages.getString("GUIText.LecturerWindowTitleText");
		// The star matches the dirty flag just set for a new record, so the title shows unsaved
		// state from the start.
		if (input == null) shellText += "*";
		shell.setText(shellText);
		
		// Cleared only after every widget write above, so from here on the first user edit marks
		// the window dirty.
		settingInput = false;
	}
	
	/**
	 * Enable or disables all input components.
	 * @param enabled True if components should be enabled false otherwise
	 */
	private void setInputComponentsEnabled(boolean enabled) {
		// Covers every input widget and six of the seven buttons; the number label and the address
		// label button are left as they are.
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
		bioText.setEnabled(enabled);
		dailyFeeText.setEnabled(enabled);
		hourlyFeeText.setEnabled(enabled);
		shortMessageText.setEnabled(enabled);
		memoText.setEnabled(enabled);
		supervisorControl.setEnabled(enabled);
		instructorControl.setEnabled(enabled);
		conductControl.setEnabled(enabled);
		okButton.setEnabled(enabled);
		applyButton.setEnabled(enabled);
		newButton.setEnabled(enabled);
		abortButton.setEnabled(enabled);
		prevButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		
		// Records whether this window owns the lecturer's lock, which the close listener and the
		// next setInput rely on when deciding whether to remove the id.
		inputEditingEnabled = enabled;
	}
	
	/**
	 * Creates the listener for ok, apply, new, abort, 
	 * address label, back and forwards button.
	 * @param caller The calling assignment tab control
	 */
	private void createButtonListener(Composite buttons, final AssociationTabControl caller) {
		// Ok and apply button
		if (caller == null) {
			// Without a calling tab, OK saves and closes and Apply only saves; onSave returns true
			// at once when nothing changed, so OK on an unchanged record just closes.
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
						// A successful save ends in setInput, which clears the dirty flag, so the
						// close listener releases the lock without asking again.
						if (onSave()) shell.close();
					}
				});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
						onSave();
					}
				});
		}
		else { // Calling assignment gui tab control, so the item must be set to 
			   // selected
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
						if (onSave()) {
							// input is never null here: a new record is always dirty, so onSave
							// can only return true for it after the insert in commitInputToDB has
							// assigned input. The saved lecturer is then handed back to the tab
							// that opened this window.
							caller.addSelectedIds(new SimpleIDKey[] {input}, false);
							shell.close();
						}
					}
				});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
						// Apply reports the lecturer to the caller each time a save succeeds,
						// including when nothing had changed.
						if (onSave()) caller.addSelectedIds(new SimpleIDKey[] {input}, false);
					}
				});
		}
		// New button
		newButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
					// The current record is saved first, and the form is cleared for a new
					// lecturer only if that save succeeded or there was nothing to save; setInput
					// also releases the lock on the previous lecturer.
					if (onSave()) setInput(null);
			}
		});
		// Abort button
		abortButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Closing through the shell runs the close listener, so Abort gets the same save
				// prompt and lock release as the window's close box.
				shell.close();
			}
		});
		// Backwards button
		prevButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// A dirty record first goes through the save, discard or cancel prompt; cancel, or
				// a save that fails validation or writing, keeps the current record. If
				// getPrevious returns null, setInput clears the form for a new record.
				if (inputChanged) {
					if (confirmClose())
						setInput(Lecturer.getPrevious(input.getId()));					
				}
				else setInput(Lecturer.getPrevious(input.getId()));				
			}
		});
		// Forwards button
		nextButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Mirrors the previous-button handler, with getNext choosing the neighbouring
				// lecturer.
				if (inputChanged) {
					if (confirmClose())
						setInput(Lecturer.getNext(input.getId()));					
				}
				else setInput(Lecturer.getNext(input.getId()));				
			}
		});
		// Address label button
		addressLabelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
					MessageDialog.openInformation(
							shell, 
							Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
							Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});		
	}
	
	/** Checks that the salutation and last name are not empty and that
	 * both fees are correct floats.
	 * @return True if input is correct
	 */
	protected boolean checkInput() {
		// All checks run even after one fails, so the messages of every failing field are joined
		// into one dialog.
		boolean inputOK = true;
        String errorMessage = "";
        // Empty means exactly the empty string; spaces alone count as filled.
        if (salutationCombo.getText().equals("")) {
            errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldSalutationText");
            inputOK = false;
        }                                
        if (nameText.getText().equals("")) {
            errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldLastNameText");
            inputOK = false;
        }
        // Check daily fee
        if (!UtilitySQL.isCorrectFloat(dailyFeeText.getText())) {
            errorMessage += Messages.getString("GUIText.ErrorMessageDialogIncorrectFloatDailyFee");
            inputOK = false;
        }
        // Check hourly fee
        if (!UtilitySQL.isCorrectFloat(hourlyFeeText.getText())) {
            errorMessage += Messages.getString("GUIText.ErrorMessageDialogIncorrectFloatHourlyFee");
            inputOK = false;
        }
        // Only failures produce a dialog; a valid form returns true without any message.
        if (!inputOK)
        	MessageDialog.openInformation(
        			shell,
        			Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldWindowTitle"), 
        			errorMessage);
        return inputOK;
	}
	
	/**
	 * Commits all component data into the database.
	 * @return False if a database write failed
	 */
	protected boolean commitInputToDB() {
		// New input
		if (input == null) {
			// A new lecturer is built from the form with id 0 passed in; the id shown afterwards
			// is the one insertIntoDB returns. The last two arguments both take the current time.
			Lecturer newInput = new Lecturer(0,			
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
				bioText.getText(),
				UtilitySQL.parseFloat(dailyFeeText.getText()), 
				UtilitySQL.parseFloat(hourlyFeeText.getText()), 
				shortMessageText.getText(),
				memoText.getText(),
				new Timestamp(System.currentTimeMillis()),
				new Timestamp(System.currentTimeMillis()));
			// input is assigned only after the insert succeeded, so a failed insert leaves the
			// window with its new, unsaved record.
			try {
				// input is set only after insertIntoDB returns, so the remaining steps of this
				// method always see a non-null input.
				int id = newInput.insertIntoDB();
				input = newInput;
				// Runs outside setInput and therefore marks the window dirty again; onSave's
				// following setInput clears it.
				numberText.setText(new Integer(id).toString());
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
		else { // Update item
			// Every field is copied back, not only changed ones, and updateDB writes the whole
			// record in one call.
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
			input.setBirthday(birthDayCalendar.getDate());
			input.setFirstContact(firstContactCalendar.getDate());
			input.setBio(bioText.getText());
			input.setDailyFee(UtilitySQL.parseFloat(dailyFeeText.getText()));
			input.setHourlyFee(UtilitySQL.parseFloat(hourlyFeeText.getText()));
			input.setShortinfo(shortMessageText.getText());
			input.setNotices(memoText.getText());
			try {
				input.updateDB();
			} catch (SQLException e) {								
				e.printStackTrace();
				return false;
			}			
		}
		// The base record is already written at this point; each association tab commits in its
		// own try block, so one failure does not stop the other two, and any failure makes the
		// method return false.
		boolean committed = true;
		try {
			conductControl.commitIntoDB(input.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			committed = false;
		}
		try {
			instructorControl.commitIntoDB(input.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			committed = false;
		}
		try {
			supervisorControl.commitIntoDB(input.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			committed = false;
		}
		// The lecturer list is refreshed after every insert or update that succeeded, even when an
		// association commit failed.
		LecturerListWindow.instance.update();
		return committed;
	}
	
	/**
	 * Shows a message dialog which asks the user to save the changes. Then 
	 * the changes are saved and the return value stands for 'save was successful'.
	 * @return If closing was successful this methods returns true
	 */
	private boolean confirmClose() {
		// A new record and an existing one get different dialog texts but the same three-button
		// layout, with the save button as default.
		MessageDialog dlg;
		if (input == null) {
			dlg = new MessageDialog(shell,
					Messages.getString("GUIText.SaveNewItemMessageDialogWindowTitle"),
					null,
					Messages.getString("GUIText.SaveNewItemMessageDialogQuestionText"),
					MessageDialog.QUESTION,
					new String[] {
							Messages.getString("GUIText.SaveNewItemMessageDialogYesButtonText"),
							Messages.getString("GUIText.SaveNewItemMessageDialogNoButtonText"),
							Messages.getString("GUIText.SaveNewItemMessageDialogAbortButtonText")},
					0);			
		}
		else {
			dlg = new MessageDialog(shell,
					Messages.getString("GUIText.SaveChangesMessageDialogWindowTitle"),
					null,
					Messages.getString("GUIText.SaveChangesMessageDialogQuestionText"),
					MessageDialog.QUESTION,
					new String[] {
							Messages.getString("GUIText.SaveChangesMessageDialogYesButtonText"),
							Messages.getString("GUIText.SaveChangesMessageDialogNoButtonText"),
							Messages.getString("GUIText.SaveChangesMessageDialogAbortButtonText")},
					0);						
		}		
		// The dialog buttons are indexed in the order they were passed: 0 saves, 1 discards, 2
		// keeps the window open. Any other result, such as closing the dialog with its own close
		// box, falls through and counts as keeping the window open.
		switch (dlg.open()) {
			// Save returns onSave's result, so a validation or database failure leaves the window
			// open and the current record in place, just like cancel.
			case 0 : return onSave();
			// Discard returns true without touching the form; the caller then closes the window or
			// loads another record, and the unsaved edits are lost.
			case 1 : return true;
			case 2 : return false;			
		}
		// This is reached only if open returns something other than 0, 1 or 2. In that case the
		// result is treated like cancel, and the window stays as it is.
		return false;
	}
	
	/**
	 * Saves and returns 'true' if the save action didn't fail.
	 * @return True if save was successful
	 */
	private boolean onSave() {		
		// Nothing changed, nothing to save
		if (!inputChanged) return true;
		// Check input data
		if (checkInput()) {
			// A failed write is reported, and the window keeps the user's input and its dirty flag.
			if (!commitInputToDB()) {
				// This covers both a failed insert or update and a failed association commit; in
				// every case setInput is skipped and the dirty flag stays set.
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorSaveText"));
				return false;
			}
			// Reloading the saved object clears the dirty flag and star, rebuilds the title from
			// the saved name, reloads the association tabs from the database and, for a record
			// just inserted, locks its id and enables the arrows.
			setInput(input);
			return true;
		}
		// checkInput has already shown its message dialog, so this path only reports failure to
		// the caller.
		return false;
	}
}

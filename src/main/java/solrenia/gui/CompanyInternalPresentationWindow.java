/*
 * Lets the user view, create and edit one company-internal presentation in its own window, and
 * writes the result to the database. The private constructor builds every widget; each public
 * constructor then attaches the button listeners for its kind of caller, loads the presentation
 * with setInput and opens the shell. Every edit reaches InputChangedListener, which sets the
 * inputChanged flag, and the buttons, the prev/next arrows and closing the shell all go through
 * onSave or confirmClose. onSave checks the fields with checkInput, writes them with
 * commitInputToDB and then calls setInput again, which resets the flag and the title. The shared
 * set Presentation.lockedIds lets only one window at a time edit a given id.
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

import solrenia.gui.list.CompanyInternalPresentationListWindow;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.CalendarControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.ItemListener;
import solrenia.gui.util.Messages;
import solrenia.gui.util.TimeControl;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.CompanyInternalPresentation;
import solrenia.sql.tables.Enumeration;
import solrenia.sql.tables.Presentation;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.UtilitySQL;

/**
 * Edit window of a company-internal presentation. Built like PublicPresentationWindow, with
 * maximum entrants and package price instead of cooperation partner and cancel fee, and the
 * company bookings instead of the client bookings.
 */
public class CompanyInternalPresentationWindow {
	/**
	 * Presentation being edited, or null while a new, not yet inserted one is being entered; after
	 * a first successful insert it holds the new object.
	 */
	private CompanyInternalPresentation input;

	/**
	 * A single instance serves as modify, selection, calendar, time and item listener on every
	 * editable widget, so any kind of edit lands in the same inputChanged() step.
	 */
	class InputChangedListener implements ModifyListener, SelectionListener,
			CalendarControl.SWTCalendarListener,
			TimeControl.TimeChangeListener, ItemListener {
		/**
		 * setInput fills the widgets with setText and similar calls, which fire these same events,
		 * so settingInput keeps that filling from counting as a user change. The check on
		 * inputChanged appends the "*" only once: after three edits the title still ends in a
		 * single "*".
		 */
		private void inputChanged() {
			if (!settingInput && !inputChanged) {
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

		public void timeChanged() {
			inputChanged();
		}

		public void itemChanged() {
			inputChanged();
		}
	}

	/**
	 * True only while setInput is filling the widgets.
	 */
	private boolean settingInput = false;

	/**
	 * Reset by setInput, to false for an existing presentation and to true for a new one; onSave
	 * skips all saving while it is false.
	 */
	private boolean inputChanged; // flag indicating whether input has changed

	/**
	 * Also decides whether this window owns the lock on input's id in Presentation.lockedIds.
	 */
	private boolean inputEditingEnabled;

	/**
	 * Created with the field initialisers, before the constructor body runs, so it already exists
	 * when the widgets register it.
	 */
	private InputChangedListener inputChangedListener = new InputChangedListener();

	private Shell shell;

	private int titleBarHeight;

	// The GUI components (some package-private for the test):
	private final Label numberLabel;

	private final Text numberText;

	private final Text durationText;

	private final CalendarControl beginningDayCalendar;

	private final CalendarControl endingDayCalendar;

	private final TimeControl startingTimeSpinner;

	private final TimeControl endingTimeSpinner;

	private final TimeControl firstStartingTimeSpinner;

	private final TimeControl lastEndingTimeSpinner;

	final Text locationText;

	private final Text streetText;

	private final Text zipCodeText;

	private final Text cityText;

	private final Combo countryCombo;

	private final Combo annexCombo;

	private final Button cancelChecker;

	/**
	 * Holds the seminar-type id; checkInput rejects AbstractTable.NULL_ID here, so a seminar type
	 * must be chosen before anything is saved.
	 */
	final ForeignKeyConstraintSelector semTypeSelector;

	final Text maxEntrantsText;

	final Text packagePriceText;

	private final Text currentEntrantsText;

	/**
	 * These three tabs load their rows in setInput and write them in commitInputToDB, both keyed
	 * by the presentation's id.
	 */
	private AssociationTabControl supervisorControl;

	private AssociationTabControl instructorControl;

	private AssociationTabControl bookingControl;

	/**
	 * They sit in one row of the six-column button area, in this order; their listeners are
	 * attached later by createButtonListener, not here.
	 */
	private final Button okButton, applyButton, newButton, abortButton,
			prevButton, nextButton;

	/**
	 * Initializes the window without any input. Use setInput to associate it
	 * with a presentation.
	 * 
	 * @param parent
	 *            shell which initiates
	 */
	private CompanyInternalPresentationWindow(Shell parent) {
		// SWT.CLOSE gives the shell a close box, and the Close listener below can veto closing by
		// setting event.doit.
		shell = new Shell(parent, SWT.CLOSE);
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				// With unsaved changes the user is asked first; Yes saves, and if that save fails
				// confirmClose returns false, so the window stays open just as with Abort.
				if (inputChanged) {
					if (confirmClose()) {
						// The lock is released only when this window took it; a window that found
						// the id already locked has inputEditingEnabled false and leaves the other
						// window's lock alone.
						if (inputEditingEnabled && input != null)
							Presentation.lockedIds.remove(new Integer(
									input.getId()));
					} else
						event.doit = false;
				} else {
					// With no unsaved changes the window closes without asking, but still hands
					// back the lock it holds.
					if (input != null && inputEditingEnabled)
						Presentation.lockedIds.remove(new Integer(input
								.getId()));
				}
			}
		});
		// One column: the main form, then the tab folder, then the button row below it.
		shell.setLayout(new GridLayout(1, false));
		shell.setSize(1205, 620);

		shell.setData("ATOSJ_COMPONENT_NAME_KEY",
				"CompanyInternalPresentationWindow");

		// FILL with both grab flags makes the main form take every bit of height the tabs and
		// buttons leave free.
		GridData mgd = new GridData();
		mgd.horizontalAlignment = GridData.FILL;
		mgd.verticalAlignment = GridData.FILL;
		mgd.grabExcessHorizontalSpace = true;
		mgd.grabExcessVerticalSpace = true;
		Group mainForm = new Group(shell, SWT.NONE);
		mainForm.setLayoutData(mgd);
		mainForm.setLayout(new GridLayout(2, false));

		// Added to the shell after mainForm, so the tabs show below the form and above the
		// buttons.
		TabFolder tabs = new TabFolder(shell, SWT.FLAT);

		tabs.setData("ATOSJ_COMPONENT_NAME_KEY", "Tabs");

		GridData tgd = new GridData();
		// Fixed height of 130 pixels; only the main form grows when the shell is made taller.
		tgd.heightHint = 130;
		tgd.horizontalAlignment = GridData.FILL;
		tgd.grabExcessHorizontalSpace = true;
		tabs.setLayoutData(tgd);

		// Create Composite for the left column of the mainForm
		Composite leftColumn = new Composite(mainForm, SWT.NONE);
		leftColumn.setLayout(new GridLayout(1, false));

		GridData lcgd = new GridData();
		lcgd.horizontalAlignment = GridData.FILL;
		lcgd.grabExcessHorizontalSpace = true;
		lcgd.verticalAlignment = GridData.BEGINNING;
		leftColumn.setLayoutData(lcgd);

		// Create Composite for the right column of the mainForm
		Composite rightColumn = new Composite(mainForm, SWT.NONE);
		rightColumn.setLayout(new GridLayout(1, false));

		GridData rightColumnGridData = new GridData();
		rightColumnGridData.horizontalAlignment = GridData.FILL;
		rightColumnGridData.grabExcessHorizontalSpace = true;
		rightColumnGridData.verticalAlignment = GridData.BEGINNING;
		rightColumn.setLayoutData(rightColumnGridData);

		// Create Composite for the times in the leftColumn
		Composite timesComposite = new Composite(leftColumn, SWT.NONE);
		// Four columns hold two label/field pairs per row: number and duration, beginning and
		// ending day, starting and ending time, then the first-day and last-day times.
		timesComposite.setLayout(new GridLayout(4, false));

		numberLabel = new Label(timesComposite, SWT.READ_ONLY);
		numberLabel.setText(Messages.getString("GUIText.PresentationNumberText"));

		// Text field with number
		numberText = new Text(timesComposite, SWT.SINGLE | SWT.READ_ONLY
				| SWT.BORDER);
		numberText.setData("ATOSJ_COMPONENT_NAME_KEY", "NumberText");
		UtilityGUI.setLength(numberText, 10);
		numberText.addModifyListener(inputChangedListener);
		numberText
				.setToolTipText(Messages.getString("GUIText.NumberToolTip"));

		// Text field with duration & label
		Label durationLabel = new Label(timesComposite, SWT.READ_ONLY);
		durationLabel.setText(Messages.getString("GUIText.DurationText"));

		durationText = new Text(timesComposite, SWT.SINGLE | SWT.BORDER);
		durationText.setData("ATOSJ_COMPONENT_NAME_KEY", "DurationText");
		UtilityGUI.setLength(durationText, 8);
		durationText.addModifyListener(inputChangedListener);
		durationText.addFocusListener(UtilityGUI.checkCorrectIntListener);
		durationText.setToolTipText(Messages
				.getString("GUIText.DurationToolTip"));

		// BeginningDay with label
		Label beginningDayLabel = new Label(timesComposite, SWT.READ_ONLY);
		beginningDayLabel.setText(Messages.getString("GUIText.BeginningDayText"));

		// The calendar controls also take titleBarHeight as a second argument.
		beginningDayCalendar = new CalendarControl(timesComposite,
				titleBarHeight);
		beginningDayCalendar.setData("ATOSJ_COMPONENT_NAME_KEY",
				"BeginningDayCalendar");
		beginningDayCalendar.addSWTCalendarListener(inputChangedListener);
		beginningDayCalendar.setToolTipText(Messages
				.getString("GUIText.BeginningDayToolTip"));

		// EndingDay with label
		Label endingDayLabel = new Label(timesComposite, SWT.READ_ONLY);
		endingDayLabel.setText(Messages.getString("GUIText.EndingDayText"));

		endingDayCalendar = new CalendarControl(timesComposite, titleBarHeight);
		endingDayCalendar.setData("ATOSJ_COMPONENT_NAME_KEY",
				"EndingDayCalendar");
		endingDayCalendar.addSWTCalendarListener(inputChangedListener);
		endingDayCalendar.setToolTipText(Messages
				.getString("GUIText.EndingDayToolTip"));

		// Spinner with starting time and label
		Label startingTimeLabel = new Label(timesComposite, SWT.READ_ONLY);
		startingTimeLabel.setText(Messages.getString("GUIText.StartingTimeText"));

		startingTimeSpinner = new TimeControl(timesComposite);
		startingTimeSpinner.setData("ATOSJ_COMPONENT_NAME_KEY",
				"StartingTimeSpinner");
		startingTimeSpinner.addTimeChangeListener(inputChangedListener);
		startingTimeSpinner.setToolTipText(Messages
				.getString("GUIText.StartingTimeToolTip"));

		// Spinner with ending time and label
		Label endingTimeLabel = new Label(timesComposite, SWT.READ_ONLY);
		endingTimeLabel.setText(Messages.getString("GUIText.EndingTimeText"));

		endingTimeSpinner = new TimeControl(timesComposite);
		endingTimeSpinner.setData("ATOSJ_COMPONENT_NAME_KEY",
				"EndingTimeSpinner");
		endingTimeSpinner.addTimeChangeListener(inputChangedListener);
		endingTimeSpinner.setToolTipText(Messages
				.getString("GUIText.EndingTimeToolTip"));

		// Spinner with first starting time and label
		Label firstStartingTimeLabel = new Label(timesComposite, SWT.READ_ONLY);
		firstStartingTimeLabel.setText(Messages
				.getString("GUIText.FirstDayStartingTimeText"));

		firstStartingTimeSpinner = new TimeControl(timesComposite);
		firstStartingTimeSpinner.setData("ATOSJ_COMPONENT_NAME_KEY",
				"FirstStartingTimeSpinner");
		firstStartingTimeSpinner.addTimeChangeListener(inputChangedListener);
		firstStartingTimeSpinner.setToolTipText(Messages
				.getString("GUIText.FirstDayStartingTimeToolTip"));

		// Spinner with last ending time and label
		Label lastEndingTimeLabel = new Label(timesComposite, SWT.READ_ONLY);
		lastEndingTimeLabel.setText(Messages
				.getString("GUIText.LastDayEndingTimeText"));

		lastEndingTimeSpinner = new TimeControl(timesComposite);
		lastEndingTimeSpinner.setData("ATOSJ_COMPONENT_NAME_KEY",
				"LastEndingTimeSpinner");
		lastEndingTimeSpinner.addTimeChangeListener(inputChangedListener);
		lastEndingTimeSpinner.setToolTipText(Messages
				.getString("GUIText.LastDayEndingTimeToolTip"));

		// Label with location
		Label locationLabel = new Label(timesComposite, SWT.READ_ONLY);
		locationLabel.setText(Messages.getString("GUIText.LocationText"));

		locationText = new Text(timesComposite, SWT.SINGLE | SWT.BORDER);
		locationText.setData("ATOSJ_COMPONENT_NAME_KEY", "LocationText");
		locationText.addModifyListener(inputChangedListener);

		GridData locGrid = new GridData();
		// The location field spans the three columns after its label, so it fills its row alone.
		locGrid.horizontalSpan = 3;
		locationText.setLayoutData(locGrid);
		UtilityGUI.setLength(locationText, 50);
		locationText.setToolTipText(Messages
				.getString("GUIText.LocationToolTip"));

		// Address properties in addressField
		Group addressField = new Group(leftColumn, SWT.NONE);
		addressField
				.setText(Messages.getString("GUIText.PresentationAddressFieldText"));
		// Two columns: a right-aligned label, then its field or a row composite.
		addressField.setLayout(new GridLayout(2, false));

		GridData addressFieldGridData = new GridData();
		addressFieldGridData.horizontalAlignment = GridData.FILL;
		addressFieldGridData.grabExcessHorizontalSpace = true;
		addressField.setLayoutData(addressFieldGridData);

		// Label "street"
		Label streetLabel = new Label(addressField, SWT.READ_ONLY);
		streetLabel.setText(Messages.getString("GUIText.StreetText"));
		UtilityGUI.alignRight(streetLabel);

		// Text field with street
		streetText = new Text(addressField, SWT.SINGLE | SWT.BORDER);
		streetText.setData("ATOSJ_COMPONENT_NAME_KEY", "StreetText");
		UtilityGUI.setLength(streetText, 50);
		streetText.setToolTipText(Messages.getString("GUIText.StreetToolTip"));
		streetText.addModifyListener(inputChangedListener);

		// Label city & zipCode
		Label cityLabel = new Label(addressField, SWT.READ_ONLY);
		cityLabel.setText(Messages.getString("GUIText.CityZipCodeText"));
		UtilityGUI.alignRight(cityLabel);

		Composite cityRowCompletion = new Composite(addressField, SWT.NONE);
		// Margins of 0 line the inner fields up with the streetText above. The same layout object
		// is reused for the country row, whose three cells hold the country combo, the annex label
		// and the annex combo.
		GridLayout rcgl = new GridLayout(3, false);
		rcgl.marginWidth = 0;
		rcgl.marginHeight = 0;
		cityRowCompletion.setLayout(rcgl);
		// Text field with zipCode
		zipCodeText = new Text(cityRowCompletion, SWT.SINGLE | SWT.BORDER);
		zipCodeText.setData("ATOSJ_COMPONENT_NAME_KEY", "ZipCodeText");
		UtilityGUI.setLength(zipCodeText, 5);
		zipCodeText
				.setToolTipText(Messages.getString("GUIText.ZipCodeToolTip"));
		zipCodeText.addModifyListener(inputChangedListener);

		// Text field with city
		cityText = new Text(cityRowCompletion, SWT.SINGLE | SWT.BORDER);
		cityText.setData("ATOSJ_COMPONENT_NAME_KEY", "CityText");
		UtilityGUI.setLength(cityText, 30);
		cityText.setToolTipText(Messages.getString("GUIText.CityToolTip"));
		cityText.addModifyListener(inputChangedListener);

		// Label & Combo for country
		Label countryLabel = new Label(addressField, SWT.READ_ONLY);
		countryLabel.setText(Messages.getString("GUIText.CountryText"));
		UtilityGUI.alignRight(countryLabel);

		Composite countryRowCompletion = new Composite(addressField, SWT.NONE);
		countryRowCompletion.setLayout(rcgl);
		countryCombo = new Combo(countryRowCompletion, SWT.SINGLE | SWT.BORDER);
		countryCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "CountryCombo");
		// Fills the combo's drop-down list with entries from Enumeration; because it is a plain
		// Combo, setInput can still put in text that is not on that list.
		Enumeration.addCountryEnums(countryCombo);
		UtilityGUI.setLength(countryCombo, 13);
		countryCombo.addModifyListener(inputChangedListener);
		countryCombo.setToolTipText(Messages
				.getString("GUIText.CountryToolTip"));

		// Combo for annex with label
		Label annexLabel = new Label(countryRowCompletion, SWT.READ_ONLY);
		annexLabel.setText(Messages.getString("GUIText.AnnexText"));

		annexCombo = new Combo(countryRowCompletion, SWT.SINGLE | SWT.BORDER);
		annexCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "AnnexCombo");
		Enumeration.addAnnexEnums(annexCombo);
		UtilityGUI.setLength(annexCombo, 13);
		annexCombo.setToolTipText(Messages.getString("GUIText.AnnexToolTip"));
		annexCombo.addModifyListener(inputChangedListener);

		// Seminar type, cancel status, max entrants, package price and current entrants
		Composite additionalComponents = new Composite(rightColumn, SWT.NONE);
		// Two columns of label/field pairs; the seminar-type group spans both columns as one
		// full-width row.
		additionalComponents.setLayout(new GridLayout(2, false));

		Group seminarTypeGroup = new Group(additionalComponents, SWT.NONE);
		GridData seminarTypeGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		seminarTypeGroupGridData.grabExcessHorizontalSpace = true;
		seminarTypeGroupGridData.horizontalSpan = 2;
		seminarTypeGroup.setLayoutData(seminarTypeGroupGridData);
		seminarTypeGroup.setLayout(new GridLayout(2, false));
		seminarTypeGroup
				.setText(Messages.getString("GUIText.PresentationSeminarTypeText"));

		// Label for the seminar type
		Label seminarTypeLabel = new Label(seminarTypeGroup, SWT.READ_ONLY);
		GridData seminarTypeLabelGridData = new GridData();
		seminarTypeLabelGridData.widthHint = 100;
		seminarTypeLabel.setLayoutData(seminarTypeLabelGridData);
		seminarTypeLabel
				.setText(Messages.getString("GUIText.PresentationSeminarTypeText"));
		seminarTypeLabel.setAlignment(SWT.RIGHT);
		// Built with the FK_SEMINARTYPE type constant of ForeignKeyConstraintSelector and a true
		// flag; the id it holds is read by checkInput and commitInputToDB.
		semTypeSelector = new ForeignKeyConstraintSelector(seminarTypeGroup,
				ForeignKeyConstraintSelector.FK_SEMINARTYPE, true);
		semTypeSelector.setData("ATOSJ_COMPONENT_NAME_KEY", "SemTypeSelector");
		semTypeSelector.addModifyListener(inputChangedListener);

		// CheckBox for cancel
		Label cancelLabel = new Label(additionalComponents, SWT.READ_ONLY);
		cancelLabel.setText(Messages.getString("GUIText.CancelText"));

		cancelChecker = new Button(additionalComponents, SWT.CHECK);
		cancelChecker.setData("ATOSJ_COMPONENT_NAME_KEY", "CancelChecker");
		cancelChecker.addSelectionListener(inputChangedListener);
		cancelChecker.setToolTipText(Messages
				.getString("GUIText.CancelToolTip"));

		// Text field with maxEntrants and label
		Label maxEntrantsLabel = new Label(additionalComponents, SWT.READ_ONLY);
		maxEntrantsLabel.setText(Messages.getString("GUIText.MaxEntrantsText"));

		maxEntrantsText = new Text(additionalComponents, SWT.SINGLE | SWT.BORDER);
		maxEntrantsText.setData("ATOSJ_COMPONENT_NAME_KEY", "MaxEntrantsText");
		UtilityGUI.setLength(maxEntrantsText, 10);
		maxEntrantsText.addModifyListener(inputChangedListener);
		maxEntrantsText.addFocusListener(UtilityGUI.checkCorrectIntListener);
		maxEntrantsText.setToolTipText(Messages
				.getString("GUIText.MaxEntrantsToolTip"));

		// Text field with packagePrice and label
		Label packagePriceLabel = new Label(additionalComponents, SWT.READ_ONLY);
		packagePriceLabel.setText(Messages.getString("GUIText.PackagePriceText"));

		packagePriceText = new Text(additionalComponents, SWT.SINGLE | SWT.BORDER);
		packagePriceText.setData("ATOSJ_COMPONENT_NAME_KEY", "PackagePriceText");
		UtilityGUI.setLength(packagePriceText, 10);
		packagePriceText.addModifyListener(inputChangedListener);
		packagePriceText.addFocusListener(UtilityGUI.checkCorrectFloatListener);
		packagePriceText.setToolTipText(Messages
				.getString("GUIText.PackagePriceToolTip"));

		Label currentEntrantsLabel = new Label(additionalComponents, SWT.READ_ONLY);
		currentEntrantsLabel.setText(Messages
				.getString("GUIText.CurrentEntrantsText"));
		UtilityGUI.alignRight(currentEntrantsLabel);
		// Read-only and never written back: setInput fills it from getCurrentEntrantsCount, and
		// commitInputToDB does not read it.
		currentEntrantsText = new Text(additionalComponents, SWT.BORDER
				| SWT.READ_ONLY);
		UtilityGUI.setLength(currentEntrantsText, 10);
		currentEntrantsText.setData("ATOSJ_COMPONENT_NAME_KEY",
				"CurrentEntrantsText");
		currentEntrantsText.setToolTipText(Messages
				.getString("GUIText.CurrentEntrantsToolTip"));

		// Supervisor-, Instructor- and BookingControl in TabControls:
		TabItem supervisorItem = new TabItem(tabs, SWT.NONE);
		supervisorItem.setText(Messages.getString("GUIText.SupervisorText"));
		// Each tab control also gets the shell, and reports its changes through addItemListener
		// like the plain widgets do.
		supervisorControl = new AssociationTabControl(tabs,
				AssociationTabControl.TYPE_LECTURER_SUPERVISOR, shell);
		supervisorControl.addItemListener(inputChangedListener);
		supervisorControl.setData("ATOSJ_COMPONENT_NAME_KEY",
				"SupervisorControl");
		supervisorItem.setControl(supervisorControl);

		TabItem instructorItem = new TabItem(tabs, SWT.NONE);
		instructorItem.setText(Messages.getString("GUIText.InstructorText"));
		instructorControl = new AssociationTabControl(tabs,
				AssociationTabControl.TYPE_LECTURER_INSTRUCTOR, shell);
		instructorControl.addItemListener(inputChangedListener);
		instructorControl.setData("ATOSJ_COMPONENT_NAME_KEY",
				"InstructorControl");
		instructorItem.setControl(instructorControl);

		TabItem bookingItem = new TabItem(tabs, SWT.NONE);
		bookingItem.setText(Messages.getString("GUIText.CompanyBookingText"));
		// The booking tab uses the company-booking type, where the public variant of this window
		// shows client bookings.
		bookingControl = new AssociationTabControl(tabs,
				AssociationTabControl.TYPE_COMPANYBOOKING_PRESENTATION, shell);
		bookingControl.addItemListener(inputChangedListener);
		bookingControl.setData("ATOSJ_COMPONENT_NAME_KEY", "BookingControl");
		bookingItem.setControl(bookingControl);

		// Button area at bottom
		Composite buttons = new Composite(shell, shell.getStyle());
		// Six columns, one for each button, so all six sit in a single row.
		buttons.setLayout(new GridLayout(6, false));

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

		GridData arrowButtonGridData = new GridData();
		arrowButtonGridData.verticalAlignment = GridData.FILL;
		arrowButtonGridData.grabExcessVerticalSpace = true;
		// Both arrow buttons share this GridData: 23 pixels wide and stretched to the full height
		// of the row.
		arrowButtonGridData.widthHint = 23;

		prevButton = new Button(buttons, SWT.ARROW | SWT.LEFT);
		prevButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Previous");
		prevButton.setLayoutData(arrowButtonGridData);

		nextButton = new Button(buttons, SWT.ARROW | SWT.RIGHT);
		nextButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Next");
		nextButton.setLayoutData(arrowButtonGridData);
	}

	/**
	 * Initializes the window and associates it with <code>presentation</code>.
	 * If caller is null, okButton saves and closes the window by itself.
	 * Otherwise the saved presentation is also added to <code>caller</code>.
	 * 
	 * @param parent
	 *            shell which initiates
	 * @param presentation
	 *            associated presentation, null for a new one
	 * @param caller
	 *            tab control that created this window
	 */
	public CompanyInternalPresentationWindow(Shell parent,
			CompanyInternalPresentation presentation, AssociationTabControl caller) {
		// The order matters: widgets must exist before listeners are attached, and listeners must
		// be in place before setInput and open, so that the first click already works.
		this(parent);
		createButtonListener(caller);
		setInput(presentation);
		shell.open();
	}

	/**
	 * Initializes the window and associates it with <code>presentation</code>.
	 * If caller is null, okButton saves and closes the window by itself.
	 * Otherwise the saved presentation is also selected in <code>caller</code>.
	 * 
	 * @param parent
	 *            shell which initiates
	 * @param presentation
	 *            associated presentation, null for a new one
	 * @param caller
	 *            foreign key selector that created this window
	 */
	public CompanyInternalPresentationWindow(Shell parent,
			CompanyInternalPresentation presentation, ForeignKeyConstraintSelector caller) {
		this(parent);
		createButtonListener(caller);
		setInput(presentation);
		shell.open();
	}

	/**
	 * Associates the window with a presentation. Restores the initial state of
	 * the window and unlocks the currently edited input.
	 * 
	 * @param presentation
	 *            new input data
	 */
	private void setInput(CompanyInternalPresentation presentation) {
		// Raised for the whole method so the widget writes below do not mark the input as changed;
		// it is cleared again as the very last step.
		settingInput = true;
		// Unlock the previously edited input
		if (input != null && inputEditingEnabled)
			Presentation.lockedIds.remove(new Integer(input.getId()));

		// Existing presentation: every widget is filled from the object, and nulls in the duration
		// and max-entrants fields are shown as empty text.
		if (presentation != null) {
			numberLabel.setEnabled(true);
			// The read-only number field shows the database id, for example "42", which is also
			// the id used for the lock and for the association tabs.
			numberText.setText(new Integer(presentation.getId()).toString());
			durationText.setFocus();

			if (presentation.getDuration() != null)
				durationText.setText(presentation.getDuration().toString());
			else
				durationText.setText("");

			beginningDayCalendar.setDate(presentation.getBeginningDay());
			endingDayCalendar.setDate(presentation.getEndingDay());
			startingTimeSpinner.setTime(presentation.getStartingTime());
			endingTimeSpinner.setTime(presentation.getEndingTime());
			firstStartingTimeSpinner.setTime(presentation
					.getFirstStartingTime());
			lastEndingTimeSpinner.setTime(presentation.getLastEndingTime());

			locationText.setText(presentation.getLocation());
			streetText.setText(presentation.getStreet());
			zipCodeText.setText(presentation.getZipCode());
			cityText.setText(presentation.getCity());
			countryCombo.setText(presentation.getCountry());
			annexCombo.setText(presentation.getAnnex());

			cancelChecker.setSelection(presentation.isCancelled());
			// An existing presentation is expected to carry a seminar-type id; that id is selected
			// in the selector here.
			semTypeSelector.setSelectedId(presentation.getSeminarTypeId());

			if (presentation.getMaxEntrants() != null)
				maxEntrantsText.setText(presentation.getMaxEntrants().toString());
			else
				maxEntrantsText.setText("");
			// The price is shown as text made by UtilitySQL.createFloatText, the counterpart of
			// the parseFloat that commitInputToDB uses to read it back.
			packagePriceText.setText(UtilitySQL.createFloatText(presentation
					.getPackagePrice()));

			try {
				currentEntrantsText.setText(""
						+ presentation.getCurrentEntrantsCount());
			} catch (SQLException e) {
			}

			// Supervisors, Instructors and Bookings
			try {
				// The three tabs are loaded one after another in a single try, so a failure in the
				// first one skips the other two; the error dialog then reports that loading
				// failed.
				supervisorControl.setInput(presentation.getId());
				instructorControl.setInput(presentation.getId());
				bookingControl.setInput(presentation.getId());
			} catch (SQLException e) {
				e.printStackTrace();
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
						Messages.getString("GUIText.DatabaseErrorLoadText"));
			}

		} else {
			// New presentation: every field is cleared and the number label is greyed out, since
			// no id exists yet.
			numberLabel.setEnabled(false);
			numberText.setText("");
			durationText.setText("");
			durationText.setFocus();
			beginningDayCalendar.setDate(null);
			endingDayCalendar.setDate(null);
			startingTimeSpinner.setTime(null);
			endingTimeSpinner.setTime(null);
			firstStartingTimeSpinner.setTime(null);
			lastEndingTimeSpinner.setTime(null);
			locationText.setText("");
			streetText.setText("");
			zipCodeText.setText("");
			cityText.setText("");
			countryCombo.setText("");
			annexCombo.setText("");
			cancelChecker.setSelection(false);
			// NULL_ID leaves the selector empty, so checkInput will demand a seminar type before
			// the first save.
			semTypeSelector.setSelectedId(AbstractTable.NULL_ID);
			maxEntrantsText.setText("");
			packagePriceText.setText("");
			currentEntrantsText.setText("");
			try {
				supervisorControl.setInput(AbstractTable.NULL_ID);
				instructorControl.setInput(AbstractTable.NULL_ID);
				bookingControl.setInput(AbstractTable.NULL_ID);
			} catch (SQLException e) {
			}
		}

		// Check, whether the input to edit is already locked; the lock of the previous input was
		// removed above, so re-setting the same presentation after a save keeps it editable.
		if (presentation != null) {
			// If another window already holds this id, this one shows the data read-only;
			// otherwise it takes the lock itself. For example, opening id 42 twice gives an
			// editable first window and a greyed-out second one.
			boolean alreadyEditing = Presentation.lockedIds
					.contains(new Integer(presentation.getId()));
			// Also sets inputEditingEnabled, which later decides whether closing or re-setting
			// this window may release the lock.
			setInputComponentsEnabled(!alreadyEditing);
			if (!alreadyEditing)
				Presentation.lockedIds.add(new Integer(presentation.getId()));
		} else
			setInputComponentsEnabled(true);

		// Assigned only after the lock check, because the unlock at the top of the method used the
		// old value of input.
		input = presentation;
		// A new presentation starts as changed, so closing it or pressing an arrow asks whether to
		// save, and onSave does not skip it.
		inputChanged = (presentation == null); // a new item counts as changed
		// Navigation reads input.getId(), so it is impossible for a new item.
		prevButton.setEnabled(input != null);
		nextButton.setEnabled(input != null);

		// Write down the new title in shell
		String shellText;
		// The title is built from the id, or from the new-item text, followed by this window's
		// title text; for id 42 it starts with "42".
		if (input == null)
			shellText = Messages.getString("GUIText.NewItemWindowTitleText");
		else
			shellText = (new Integer(input.getId())).toString();
		shellText += Messages
				.getString("GUIText.CompanyInternalPresentationWindowTitleText");
		if (input == null)
			shellText += "*";
		shell.setText(shellText);
		// From here on, widget events count as user changes again.
		settingInput = false;
	}

	/**
	 * Set the enabled flag of all input components to <code>enabled</code>
	 * 
	 * @param enabled
	 *            new value for enabled
	 */
	private void setInputComponentsEnabled(boolean enabled) {
		// The read-only number field and the arrow buttons are switched as well; setInput sets the
		// arrows again right after this call.
		numberText.setEnabled(enabled);
		durationText.setEnabled(enabled);
		beginningDayCalendar.setEnabled(enabled);
		endingDayCalendar.setEnabled(enabled);
		startingTimeSpinner.setEnabled(enabled);
		endingTimeSpinner.setEnabled(enabled);
		firstStartingTimeSpinner.setEnabled(enabled);
		lastEndingTimeSpinner.setEnabled(enabled);
		locationText.setEnabled(enabled);
		streetText.setEnabled(enabled);
		zipCodeText.setEnabled(enabled);
		cityText.setEnabled(enabled);
		countryCombo.setEnabled(enabled);
		annexCombo.setEnabled(enabled);
		semTypeSelector.setEnabled(enabled);
		maxEntrantsText.setEnabled(enabled);
		packagePriceText.setEnabled(enabled);
		cancelChecker.setEnabled(enabled);
		supervisorControl.setEnabled(enabled);
		instructorControl.setEnabled(enabled);
		bookingControl.setEnabled(enabled);
		okButton.setEnabled(enabled);
		applyButton.setEnabled(enabled);
		newButton.setEnabled(enabled);
		abortButton.setEnabled(enabled);
		prevButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		// Records whether this window owns the lock on the current id; the Close listener and
		// setInput read it before removing anything from Presentation.lockedIds.
		inputEditingEnabled = enabled;
	}

	/**
	 * Attaches the listeners of the buttons. Without a caller, ok and apply
	 * only save; with one, the saved presentation is also added to the
	 * caller's list.
	 * 
	 * @param caller
	 *            AssociationTabControl that creates this window
	 */
	private void createButtonListener(final AssociationTabControl caller) {
		// With no caller, OK saves and closes, and Apply only saves; a failed or refused save
		// leaves the window open.
		if (caller == null) {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave())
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
					if (onSave()) {
						// input is read after onSave, which has replaced a new item by the
						// inserted object, so the caller receives the saved presentation and not
						// null.
						caller.addSelectedIds(new SimpleIDKey[] { input }, false);
						shell.close();
					}
				}
			});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave())
						caller.addSelectedIds(new SimpleIDKey[] { input }, false);
				}
			});
		}
		createCommonButtonListener();
	}

	/**
	 * Attaches the listeners of the buttons. Without a caller, ok and apply
	 * only save; with one, the saved presentation is also selected in the
	 * caller.
	 * 
	 * @param caller
	 *            ForeignKeyConstraintSelector that creates this window
	 */
	private void createButtonListener(final ForeignKeyConstraintSelector caller) {
		// Same scheme as the overload for a tab control, except that the caller is told the saved
		// presentation's id instead of being given the object.
		if (caller == null) {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave())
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
					if (onSave()) {
						// After a successful save, input is the saved presentation, so getId()
						// returns the id stored in the database.
						caller.setSelectedId(input.getId());
						shell.close();
					}
				}
			});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave())
						caller.setSelectedId(input.getId());
				}
			});
		}
		createCommonButtonListener();
	}

	/**
	 * Attaches the listeners of new, abort, previous and next, which do not
	 * depend on the caller.
	 */
	private void createCommonButtonListener() {
		// Saves the current data, which returns true at once if nothing was changed, then clears
		// the window for a new item; if that save fails, the current data stays on screen.
		newButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (onSave())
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
				// Moves on when nothing is unsaved, or when the user answers Yes (and the save
				// succeeds) or No; Abort keeps the current record. The neighbour is found from the
				// current input's id, which is why the arrows are disabled for a new item.
				if (!inputChanged || confirmClose())
					setInput(CompanyInternalPresentation.getPrevious(input.getId()));
			}
		});
		nextButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (!inputChanged || confirmClose())
					setInput(CompanyInternalPresentation.getNext(input.getId()));
			}
		});
	}

	/**
	 * Checks whether the input is correct and if not, displays an appropriate
	 * error message
	 * 
	 * @return <code>true</code>, if the input is correct and
	 *         <code>false</code> otherwise
	 */
	protected boolean checkInput() {
		// Every check runs, even after a failure, so the user gets all problems in one dialog: an
		// empty seminar type plus a non-integer duration add both messages to the same text.
		boolean inputOK = true;
		String errorMessage = "";

		// The seminar type is the only mandatory field; the number fields are checked by
		// UtilitySQL.isCorrectInteger and isCorrectFloat.
		if (semTypeSelector.getSelectedId() == AbstractTable.NULL_ID) {
			errorMessage += Messages
					.getString("GUIText.ErrorMessageDialogMandatoryAssociationSeminarType");
			inputOK = false;
		}
		if (!UtilitySQL.isCorrectInteger(durationText.getText())) {
			errorMessage += Messages
					.getString("GUIText.ErrorMessageDialogIncorrectNumberDuration");
			inputOK = false;
		}
		if (!UtilitySQL.isCorrectInteger(maxEntrantsText.getText())) {
			errorMessage += Messages
					.getString("GUIText.ErrorMessageDialogIncorrectNumberMaxEntrants");
			inputOK = false;
		}
		if (!UtilitySQL.isCorrectFloat(packagePriceText.getText())) {
			errorMessage += Messages
					.getString("GUIText.ErrorMessageDialogIncorrectFloatPackagePrice");
			inputOK = false;
		}

		// Reports the problems in an information dialog and returns false, so onSave saves
		// nothing.
		if (!inputOK) {
			MessageDialog.openInformation(shell, Messages
					.getString("GUIText.ErrorMessageDialogMandatoryFieldWindowTitle"),
					errorMessage);
		}
		return inputOK;
	}

	/**
	 * Commits the input data to the database. If input is not null, an existing
	 * entry gets updated, otherwise a new one is created and inserted into the
	 * database.
	 * 
	 * @return <code>false</code> if a database write failed
	 */
	protected boolean commitInputToDB() {
		// New item: a presentation object is built from the fields and inserted; input stays null
		// until the insert has succeeded.
		if (input == null) {
			CompanyInternalPresentation newInput;
			try {
				// 0 is passed as the id, which the insert then replaces. Note the order: package
				// price comes before max entrants here, the reverse of the widget order. The last
				// two arguments are both the current time.
				newInput = new CompanyInternalPresentation(
						0,
						semTypeSelector.getSelectedId(),
						UtilitySQL.parseInteger(durationText.getText()),
						beginningDayCalendar.getDate(),
						endingDayCalendar.getDate(),
						startingTimeSpinner.getTime(),
						endingTimeSpinner.getTime(),
						firstStartingTimeSpinner.getTime(),
						lastEndingTimeSpinner.getTime(),
						locationText.getText(), streetText.getText(),
						zipCodeText.getText(), cityText.getText(),
						countryCombo.getText(), annexCombo.getText(),
						cancelChecker.getSelection(),
						UtilitySQL.parseFloat(packagePriceText.getText()),
						UtilitySQL.parseInteger(maxEntrantsText.getText()),
						new Timestamp(System.currentTimeMillis()),
						new Timestamp(System.currentTimeMillis()));
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;
			}

			// On success the returned id is shown in the number field; if the insert throws, input
			// stays null, so the next save tries a fresh insert.
			try {
				int id = newInput.insertIntoDB();
				// From here on this window treats the inserted object as an existing presentation:
				// the next save updates it instead of inserting again.
				input = newInput;
				numberText.setText(new Integer(id).toString());
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			// Existing item: every field is copied into the object first, and only then is
			// updateDB called once. If the update fails, the object keeps the new values, but
			// false is returned.
			input.setDuration(UtilitySQL.parseInteger(durationText.getText()));
			input.setBeginningDay(beginningDayCalendar.getDate());
			input.setEndingDay(endingDayCalendar.getDate());
			input.setStartingTime(startingTimeSpinner.getTime());
			input.setEndingTime(endingTimeSpinner.getTime());
			input.setFirstStartingTime(firstStartingTimeSpinner.getTime());
			input.setLastEndingTime(lastEndingTimeSpinner.getTime());
			input.setLocation(locationText.getText());
			input.setStreet(streetText.getText());
			input.setZipCode(zipCodeText.getText());
			input.setCity(cityText.getText());
			input.setCountry(countryCombo.getText());
			input.setAnnex(annexCombo.getText());
			input.setCancelled(cancelChecker.getSelection());
			input.setSeminarTypeId(semTypeSelector.getSelectedId());
			input.setMaxEntrants(UtilitySQL.parseInteger(maxEntrantsText.getText()));
			input.setPackagePrice(UtilitySQL.parseFloat(packagePriceText.getText()));

			try {
				input.updateDB();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
		// The associations need the presentation's id, so they are written after it.
		boolean committed = true;
		// The three association tabs are committed in separate try blocks, so a failure in one
		// still lets the others be written; any single failure makes the method return false.
		try {
			bookingControl.commitIntoDB(input.getId());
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

		// Refreshes the list window after each save, including a partly failed one.
		CompanyInternalPresentationListWindow.instance.update();
		return committed;
	}

	/**
	 * Asks for saving the changes.
	 * 
	 * @return <ul>
	 *         <li>if Yes was pressed, changes are saved to database and the
	 *         result of saving is returned.
	 *         <li>if No was pressed, <code>true</code> is returned.
	 *         <li>if canceled <code>false</code> is returned.
	 *         </ul>
	 */
	private boolean confirmClose() {
		MessageDialog dlg;
		// The dialog text differs for a new item and for an existing one. In both, the buttons are
		// Yes, No and Abort at indices 0, 1 and 2, and Yes is the default.
		if (input == null)
			dlg = new MessageDialog(
					shell,
					Messages
							.getString("GUIText.SaveNewItemMessageDialogWindowTitle"),
					null,
					Messages
							.getString("GUIText.SaveNewItemMessageDialogQuestionText"),
					MessageDialog.QUESTION, new String[] {
							Messages
									.getString("GUIText.SaveNewItemMessageDialogYesButtonText"),
							Messages
									.getString("GUIText.SaveNewItemMessageDialogNoButtonText"),
							Messages
									.getString("GUIText.SaveNewItemMessageDialogAbortButtonText") },
					0);
		else
			dlg = new MessageDialog(
					shell,
					Messages
							.getString("GUIText.SaveChangesMessageDialogWindowTitle"),
					null,
					Messages
							.getString("GUIText.SaveChangesMessageDialogQuestionText"),
					MessageDialog.QUESTION, new String[] {
							Messages
									.getString("GUIText.SaveChangesMessageDialogYesButtonText"),
							Messages
									.getString("GUIText.SaveChangesMessageDialogNoButtonText"),
							Messages
									.getString("GUIText.SaveChangesMessageDialogAbortButtonText") },
					0);
		// open() returns the index of the pressed button. Yes saves and reports whether the save
		// worked, so a failed save also keeps the window open.
		switch (dlg.open()) {
		case 0:
			return onSave();
		case 1:
			return true;
		// Abort, or any other return value from the dialog, keeps the current window and record as
		// they are.
		default:
			return false;
		}
	}

	/**
	 * Checks whether input is valid and if so, commits input to the database.
	 * If the flag indicating the change was false, do not save changes but
	 * return true.
	 * 
	 * @return <code>true</code>, if either no changes were made to the input or
	 *         the input was valid and stored, and <code>false</code> otherwise
	 */
	boolean onSave() {
		// An unchanged existing presentation is not written; callers such as the new button and
		// the OK button treat that as success.
		if (!inputChanged)
			return true;
		else if (checkInput()) {
			// Validation errors have already been shown by checkInput; this dialog covers only
			// failed database writes.
			if (!commitInputToDB()) {
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
						Messages.getString("GUIText.DatabaseErrorSaveText"));
				return false;
			}
			// Reloads the saved object into the widgets: this clears inputChanged and the "*" in
			// the title, puts the new id into the title, and unlocks and relocks the same id, so
			// the window stays editable.
			setInput(input);
			return true;
		} else
			return false;
	}

}

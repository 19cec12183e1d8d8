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

import solrenia.gui.list.PublicPresentationListWindow;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.CalendarControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.ItemListener;
import solrenia.gui.util.Messages;
import solrenia.gui.util.TimeControl;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.Enumeration;
import solrenia.sql.tables.PublicPresentation;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.UtilitySQL;

public class PublicPresentationWindow {
	private PublicPresentation input;

	/**
	 * Single listener attached to every editable widget and tab control; any event it receives
	 * only raises the window's dirty flag.
	 */
	class InputChangedListener implements ModifyListener, SelectionListener,
			CalendarControl.SWTCalendarListener,
			TimeControl.TimeChangeListener, ItemListener {
		private void inputChanged() {
			// Only the first real edit after a load counts. settingInput filters out programmatic
			// changes, and the inputChanged check keeps the "*" from being appended once per
			// keystroke.
			if (!settingInput && !inputChanged) {
				inputChanged = true;
				shell.setText(shell.getText() + "*");
			}
		}

		// Implementation of Modify-, Selection- and SWTCalendarListener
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
	 * True only while setInput is filling the widgets; see InputChangedListener.inputChanged().
	 */
	private boolean settingInput = false;

	private boolean inputChanged; // flag indicating whether input has changed

	/**
	 * Also decides whether this window owns the lock on input's id: only when it is true is the id
	 * removed from PublicPresentation.lockedIds on close or when switching input.
	 */
	private boolean inputEditingEnabled; // flag indicating whether changing
											// input is enabled

	private InputChangedListener inputChangedListener = new InputChangedListener();

	private Shell shell;

	private int titleBarHeight;

	// The GUI components:
	private final Label numberLabel;

	private final Text numberText;

	private final Text durationText;

	private final CalendarControl beginningDayCalendar;

	private final CalendarControl endingDayCalendar;

	private final TimeControl startingTimeSpinner;

	private final TimeControl endingTimeSpinner;

	private final TimeControl firstStartingTimeSpinner;

	private final TimeControl lastEndingTimeSpinner;

	private final Text locationText;

	private final Text streetText;

	private final Text zipCodeText;

	private final Text cityText;

	private final Combo countryCombo;

	private final Combo annexCombo;

	private final Button cancelChecker;

	private final ForeignKeyConstraintSelector semTypeSelector;

	private final Text coopPartnerText;

	private final Text cancelFeeText;

	private final Text currentEntrantsText;

	private final Text minSemTypeEntrantsText;

	private final Text maxSemTypeEntrantsText;

	private AssociationTabControl supervisorControl;

	private AssociationTabControl instructorControl;

	private AssociationTabControl bookingControl;

	private final Button okButton, applyButton, newButton, abortButton,
			prevButton, nextButton, listOfParticipantsButton,
			certificateButton, feeMessageButton, cancelationButton;

	/**
	 * Initializes the window without any input. Use setInput to associate it
	 * with a presentation.
	 * 
	 * @param parent
	 *            shell which initiates
	 */
	private PublicPresentationWindow(Shell parent) {
		shell = new Shell(parent, SWT.CLOSE);
		// Every way of closing the shell (window button, abort, ok) passes through this handler,
		// because Shell.close() sends SWT.Close.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {
					if (confirmClose()) {
						// confirmClose() returned true (saved or discarded), so the window closes
						// and gives up its lock. If the user aborts, doit = false keeps the window
						// open and the lock held.
						if (inputEditingEnabled && input != null)
							PublicPresentation.lockedIds.remove(new Integer(
									input.getId()));
					} else
						event.doit = false;
				} else {
					// Nothing changed, so the window closes without asking. The lock is released
					// only if this window took it.
					if (input != null && inputEditingEnabled)
						PublicPresentation.lockedIds.remove(new Integer(input
								.getId()));
				}
			}
		});
		shell.setLayout(new GridLayout(1, false));
		// Initial window size in pixels.
		shell.setSize(1205, 620);

		shell.setData("ATOSJ_COMPONENT_NAME_KEY",
				"PublicPresentationWindow");

		GridData mgd = new GridData();
		mgd.horizontalAlignment = GridData.FILL;
		mgd.verticalAlignment = GridData.FILL;
		mgd.grabExcessHorizontalSpace = true;
		mgd.grabExcessVerticalSpace = true;
		Group mainForm = new Group(shell, SWT.NONE);
		mainForm.setLayoutData(mgd);
		mainForm.setLayout(new GridLayout(2, false));

		TabFolder tabs = new TabFolder(shell, SWT.FLAT);

		tabs
				.setData("ATOSJ_COMPONENT_NAME_KEY",
						"Tabs");

		GridData tgd = new GridData();
		// Fixed height for the association tabs, so the main form above takes the remaining window
		// height.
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
		timesComposite.setLayout(new GridLayout(4, false));

		numberLabel = new Label(timesComposite, SWT.READ_ONLY);
		numberLabel.setText(Messages.getString("GUIText.PresentationNumberText"));

		// Text field with number
		numberText = new Text(timesComposite, SWT.SINGLE | SWT.READ_ONLY
				| SWT.BORDER);

		numberText.setData("ATOSJ_COMPONENT_NAME_KEY",
				"NumberText");

		UtilityGUI.setLength(numberText, 10);
		numberText.addModifyListener(inputChangedListener);
		numberText
				.setToolTipText(Messages.getString("GUIText.NumberToolTip"));

		// Text field with duration & label
		Label durationLabel = new Label(timesComposite, SWT.READ_ONLY);
		durationLabel.setText(Messages.getString("GUIText.DurationText"));

		durationText = new Text(timesComposite, SWT.SINGLE | SWT.BORDER);

		durationText.setData("ATOSJ_COMPONENT_NAME_KEY",
				"DurationText");

		UtilityGUI.setLength(durationText, 8);
		durationText.addModifyListener(inputChangedListener);
		durationText.addFocusListener(UtilityGUI.checkCorrectIntListener);
		durationText.setToolTipText(Messages
				.getString("GUIText.DurationToolTip"));

		// BeginningDay with label
		Label beginningDayLabel = new Label(timesComposite, SWT.READ_ONLY);
		beginningDayLabel.setText(Messages.getString("GUIText.BeginningDayText"));

		beginningDayCalendar = new CalendarControl(timesComposite,
				titleBarHeight);
		beginningDayCalendar.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"BeginningDayCalendar");
		beginningDayCalendar.addSWTCalendarListener(inputChangedListener);
		beginningDayCalendar.setToolTipText(Messages
				.getString("GUIText.BeginningDayToolTip"));

		// EndingDay with label
		Label endingDayLabel = new Label(timesComposite, SWT.READ_ONLY);
		endingDayLabel.setText(Messages.getString("GUIText.EndingDayText"));

		endingDayCalendar = new CalendarControl(timesComposite, titleBarHeight);
		endingDayCalendar.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"EndingDayCalendar");
		endingDayCalendar.addSWTCalendarListener(inputChangedListener);
		endingDayCalendar.setToolTipText(Messages
				.getString("GUIText.EndingDayToolTip"));

		// Spinner with starting time and label
		Label startingTimeLabel = new Label(timesComposite, SWT.READ_ONLY);
		startingTimeLabel.setText(Messages.getString("GUIText.StartingTimeText"));

		startingTimeSpinner = new TimeControl(timesComposite);
		startingTimeSpinner.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"StartingTimeSpinner");
		startingTimeSpinner.addTimeChangeListener(inputChangedListener);
		startingTimeSpinner.setToolTipText(Messages
				.getString("GUIText.StartingTimeToolTip"));

		// Spinner with ending time and label
		Label endingTimeLabel = new Label(timesComposite, SWT.READ_ONLY);
		endingTimeLabel.setText(Messages.getString("GUIText.EndingTimeText"));

		endingTimeSpinner = new TimeControl(timesComposite);

		endingTimeSpinner.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"EndingTimeSpinner");

		endingTimeSpinner.addTimeChangeListener(inputChangedListener);
		endingTimeSpinner.setToolTipText(Messages
				.getString("GUIText.EndingTimeToolTip"));

		// Spinner with first starting time and label
		Label firstStartingTimeLabel = new Label(timesComposite, SWT.READ_ONLY);
		firstStartingTimeLabel.setText(Messages
				.getString("GUIText.FirstDayStartingTimeText"));

		firstStartingTimeSpinner = new TimeControl(timesComposite);

		firstStartingTimeSpinner.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"FirstStartingTimeSpinner");

		firstStartingTimeSpinner.addTimeChangeListener(inputChangedListener);
		firstStartingTimeSpinner.setToolTipText(Messages
				.getString("GUIText.FirstDayStartingTimeToolTip"));

		// Spinner with last ending time and label
		Label lastEndingTimeLabel = new Label(timesComposite, SWT.READ_ONLY);
		lastEndingTimeLabel.setText(Messages
				.getString("GUIText.LastDayEndingTimeText"));

		lastEndingTimeSpinner = new TimeControl(timesComposite);

		lastEndingTimeSpinner.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"LastEndingTimeSpinner");

		lastEndingTimeSpinner.addTimeChangeListener(inputChangedListener);
		lastEndingTimeSpinner.setToolTipText(Messages
				.getString("GUIText.LastDayEndingTimeToolTip"));

		// Label with location
		Label locationLabel = new Label(timesComposite, SWT.READ_ONLY);
		locationLabel.setText(Messages.getString("GUIText.LocationText"));

		locationText = new Text(timesComposite, SWT.SINGLE | SWT.BORDER);

		locationText.setData("ATOSJ_COMPONENT_NAME_KEY",
				"LocationText");

		locationText.addModifyListener(inputChangedListener);

		GridData locGrid = new GridData();
		locGrid.horizontalSpan = 3;
		locationText.setLayoutData(locGrid);
		UtilityGUI.setLength(locationText, 50);
		locationText.setToolTipText(Messages
				.getString("GUIText.LocationToolTip"));

		// Address properties in addressField
		Group addressField = new Group(leftColumn, SWT.NONE);
		addressField
				.setText(Messages.getString("GUIText.PresentationAddressFieldText"));

		addressField.setLayout(new GridLayout(2, false));

		GridData addressFieldGridData = new GridData();
		addressFieldGridData.horizontalAlignment = GridData.FILL;
		addressFieldGridData.grabExcessHorizontalSpace = true;
		addressField.setLayoutData(addressFieldGridData);

		// Label "street"
		Label streetLabel = new Label(addressField, SWT.READ_ONLY);
		streetLabel.setText(Messages.getString("GUIText.StreetText"));
		UtilityGUI.alignRight(streetLabel);

		// Text field with street and label
		streetText = new Text(addressField, SWT.SINGLE | SWT.BORDER);

		streetText.setData("ATOSJ_COMPONENT_NAME_KEY",
				"StreetText");

		UtilityGUI.setLength(streetText, 50);
		streetText.setToolTipText(Messages.getString("GUIText.StreetToolTip"));
		streetText.addModifyListener(inputChangedListener);

		// Label city & zipCode
		Label cityLabel = new Label(addressField, SWT.READ_ONLY);
		cityLabel.setText(Messages.getString("GUIText.CityZipCodeText"));
		UtilityGUI.alignRight(cityLabel);

		Composite cityRowCompletion = new Composite(addressField, SWT.NONE);
		GridLayout rcgl = new GridLayout(3, false);
		rcgl.marginWidth = 0;
		rcgl.marginHeight = 0;
		cityRowCompletion.setLayout(rcgl);
		// Text field with zipCode
		zipCodeText = new Text(cityRowCompletion, SWT.SINGLE | SWT.BORDER);

		zipCodeText.setData("ATOSJ_COMPONENT_NAME_KEY",
				"ZipCodeText");

		UtilityGUI.setLength(zipCodeText, 5);
		zipCodeText
				.setToolTipText(Messages.getString("GUIText.ZipCodeToolTip"));
		zipCodeText.addModifyListener(inputChangedListener);

		// Text field with city
		cityText = new Text(cityRowCompletion, SWT.SINGLE | SWT.BORDER);

		cityText.setData("ATOSJ_COMPONENT_NAME_KEY",
				"CityText");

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
		countryCombo.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"CountryCombo");
		Enumeration.addCountryEnums(countryCombo);
		UtilityGUI.setLength(countryCombo, 13);
		countryCombo.addModifyListener(inputChangedListener);
		countryCombo.setToolTipText(Messages
				.getString("GUIText.CountryToolTip"));

		// Combo for annex with label
		Label annexLabel = new Label(countryRowCompletion, SWT.READ_ONLY);
		annexLabel.setText(Messages.getString("GUIText.AnnexText"));

		annexCombo = new Combo(countryRowCompletion, SWT.SINGLE | SWT.BORDER);
		annexCombo.setData("ATOSJ_COMPONENT_NAME_KEY",
				"AnnexCombo");
		Enumeration.addAnnexEnums(annexCombo);
		UtilityGUI.setLength(annexCombo, 13);
		annexCombo.setToolTipText(Messages.getString("GUIText.AnnexToolTip"));
		annexCombo.addModifyListener(inputChangedListener);

		// Seminar type and cancel status and coop partner and current entrants
		Composite additionalComponents = new Composite(rightColumn, SWT.NONE);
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
		semTypeSelector = new ForeignKeyConstraintSelector(seminarTypeGroup,
				ForeignKeyConstraintSelector.FK_SEMINARTYPE, true);
		semTypeSelector.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"SemTypeSelector");
		// Two modify listeners are attached: the first marks the window dirty, the second
		// refreshes the entrant limits shown for the selected type. Both also fire while setInput
		// selects the type; the dirty flag ignores that, but the limits are refreshed.
		semTypeSelector.addModifyListener(inputChangedListener);
		// Show the entrant limits of the selected seminar type
		semTypeSelector.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// An SQLException is ignored here, so the previously shown limits stay in place.
				try {
					SeminarType semType = SeminarType
							.getSeminarTypeFromDB(semTypeSelector
									.getSelectedId());
					// No type found, or no limit stored: the field is cleared rather than left
					// showing the previous type's value.
					if (semType != null && semType.getMinEntrants() != null)
						minSemTypeEntrantsText.setText(semType.getMinEntrants()
								.toString());
					else
						minSemTypeEntrantsText.setText("");
					if (semType != null && semType.getMaxEntrants() != null)
						maxSemTypeEntrantsText.setText(semType.getMaxEntrants()
								.toString());
					else
						maxSemTypeEntrantsText.setText("");

				} catch (SQLException e) {
				}
			}
		});

		Label minSemTypeEntrantsLabel = new Label(seminarTypeGroup, SWT.READ_ONLY);
		minSemTypeEntrantsLabel.setText(Messages
				.getString("GUIText.MinEntrantsText"));
		UtilityGUI.alignRight(minSemTypeEntrantsLabel);
		minSemTypeEntrantsText = new Text(seminarTypeGroup, SWT.BORDER);
		UtilityGUI.setLength(minSemTypeEntrantsText, 5);
		// Display only: these fields mirror the seminar type's limits. They are not covered by
		// setInputComponentsEnabled and are never written back by commitInputToDB.
		minSemTypeEntrantsText.setEnabled(false);
		minSemTypeEntrantsText.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"MinSemTypeEntrantsText");

		Label maxSemTypeEntrantsLabel = new Label(seminarTypeGroup, SWT.READ_ONLY);
		maxSemTypeEntrantsLabel.setText(Messages
				.getString("GUIText.MaxEntrantsText"));
		UtilityGUI.alignRight(maxSemTypeEntrantsLabel);
		maxSemTypeEntrantsText = new Text(seminarTypeGroup, SWT.BORDER);
		UtilityGUI.setLength(maxSemTypeEntrantsText, 5);
		maxSemTypeEntrantsText.setEnabled(false);
		maxSemTypeEntrantsText.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"MaxSemTypeEntrantsText");

		// CheckBox for cancel
		Label cancelLabel = new Label(additionalComponents, SWT.READ_ONLY);
		cancelLabel.setText(Messages.getString("GUIText.CancelText"));

		cancelChecker = new Button(additionalComponents, SWT.CHECK);
		cancelChecker.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"CancelChecker");
		cancelChecker.addSelectionListener(inputChangedListener);
		cancelChecker.setToolTipText(Messages
				.getString("GUIText.CancelToolTip"));

		// Text field "Coop Partner" with label
		Label coopPartnerLabel = new Label(additionalComponents, SWT.READ_ONLY);
		coopPartnerLabel.setText(Messages.getString("GUIText.CoopPartnerText"));
		GridData coopLGrid = new GridData();
		coopLGrid.horizontalSpan = 2;
		coopPartnerLabel.setLayoutData(coopLGrid);

		coopPartnerText = new Text(additionalComponents, SWT.MULTI | SWT.BORDER
				| SWT.WRAP | SWT.V_SCROLL);

		coopPartnerText.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"CoopPartnerText");

		coopPartnerText.addModifyListener(inputChangedListener);
		GridData coopTGrid = new GridData();
		coopTGrid.horizontalSpan = 2;
		coopTGrid.widthHint = 330;
		coopTGrid.heightHint = 40;
		coopPartnerText.setLayoutData(coopTGrid);
		coopPartnerText.setToolTipText(Messages
				.getString("GUIText.CoopPartnerToolTip"));

		// Text field with cancelFee and label
		Label cancelFeeLabel = new Label(additionalComponents, SWT.READ_ONLY);
		cancelFeeLabel.setText(Messages.getString("GUIText.CancelFeeText"));

		cancelFeeText = new Text(additionalComponents, SWT.SINGLE | SWT.BORDER);

		cancelFeeText.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"CancelFeeText");

		UtilityGUI.setLength(cancelFeeText, 10);
		cancelFeeText.addModifyListener(inputChangedListener);
		cancelFeeText.addFocusListener(UtilityGUI.checkCorrectFloatListener);
		cancelFeeText.setToolTipText(Messages
				.getString("GUIText.CancelFeeToolTip"));

		Label currentEntrantsLabel = new Label(additionalComponents, SWT.READ_ONLY);
		currentEntrantsLabel.setText(Messages
				.getString("GUIText.CurrentEntrantsText"));
		UtilityGUI.alignRight(currentEntrantsLabel);
		// Read-only and never committed; setInput fills it from getCurrentEntrantsCount().
		currentEntrantsText = new Text(additionalComponents, SWT.BORDER
				| SWT.READ_ONLY);
		UtilityGUI.setLength(currentEntrantsText, 10);

		currentEntrantsText.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"CurrentEntrantsText");

		currentEntrantsText.setToolTipText(Messages
				.getString("GUIText.CurrentEntrantsToolTip"));

		// Supervisor-, Instructor- and BookingControl in TabControls:
		TabItem supervisorItem = new TabItem(tabs, SWT.NONE);
		supervisorItem.setText(Messages.getString("GUIText.SupervisorText"));
		supervisorControl = new AssociationTabControl(tabs, AssociationTabControl.TYPE_LECTURER_SUPERVISOR, shell);
		supervisorControl.addItemListener(inputChangedListener);
		supervisorControl.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"SupervisorControl");
		supervisorItem.setControl(supervisorControl);

		TabItem instructorItem = new TabItem(tabs, SWT.NONE);
		instructorItem.setText(Messages.getString("GUIText.InstructorText"));
		instructorControl = new AssociationTabControl(tabs, AssociationTabControl.TYPE_LECTURER_INSTRUCTOR, shell);
		instructorControl.addItemListener(inputChangedListener);
		instructorControl.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"InstructorControl");
		instructorItem.setControl(instructorControl);

		TabItem bookingItem = new TabItem(tabs, SWT.NONE);
		bookingItem.setText(Messages.getString("GUIText.ClientBookingsText"));
		bookingControl = new AssociationTabControl(tabs, AssociationTabControl.TYPE_CLIENTBOOKING_PRESENTATION, shell);
		bookingControl.addItemListener(inputChangedListener);
		bookingControl.setData(
				"ATOSJ_COMPONENT_NAME_KEY",
				"BookingControl");
		bookingItem.setControl(bookingControl);
		// Button area at bottom
		Composite buttons = new Composite(shell, shell.getStyle());
		// Eleven columns: ok, apply, new, abort, prev, next, the invisible padding button and the
		// four document buttons (4 + 2 + 1 + 4 = 11).
		buttons.setLayout(new GridLayout(11, false));

		okButton = new Button(buttons, SWT.PUSH);
		okButton.setText(Messages.getString("GUIText.OkButtonText"));
		okButton.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		applyButton = new Button(buttons, SWT.PUSH);
		applyButton.setText(Messages.getString("GUIText.ApplyButtonText"));
		applyButton.setLayoutData(new GridData(
				GridData.FILL_VERTICAL));

		newButton = new Button(buttons, SWT.PUSH);
		newButton.setText(Messages.getString("GUIText.NewButtonText"));
		newButton.setLayoutData(new GridData(
				GridData.FILL_VERTICAL));

		abortButton = new Button(buttons, SWT.PUSH);
		abortButton.setText(Messages.getString("GUIText.AbortButtonText"));
		abortButton.setLayoutData(new GridData(
				GridData.FILL_VERTICAL));

		// One GridData instance is shared by prev and next; both get a fixed width of 23 pixels
		// and fill the row height.
		GridData arrowButtonGridData = new GridData();
		arrowButtonGridData.verticalAlignment = GridData.FILL;
		arrowButtonGridData.grabExcessVerticalSpace = true;
		arrowButtonGridData.widthHint = 23;

		prevButton = new Button(buttons, SWT.ARROW | SWT.LEFT);
		prevButton
				.setData("ATOSJ_COMPONENT_NAME_KEY",
						"Previous");
		prevButton.setLayoutData(arrowButtonGridData);

		nextButton = new Button(buttons, SWT.ARROW | SWT.RIGHT);

		nextButton.setData("ATOSJ_COMPONENT_NAME_KEY",
				"Next");

		nextButton.setLayoutData(arrowButtonGridData);

		// next button is used for trimming
		Button padding = new Button(buttons, SWT.ARROW | SWT.RIGHT);
		// An invisible button that still takes its grid cell and grabs horizontal space,
		// separating the arrow buttons from the four buttons on the right.
		padding.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL));
		padding.setVisible(false);

		listOfParticipantsButton = new Button(buttons, SWT.PUSH);
		listOfParticipantsButton.setText(Messages
				.getString("GUIText.ListOfParticipantsButtonText"));
		listOfParticipantsButton.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		certificateButton = new Button(buttons, SWT.PUSH);
		certificateButton.setText(Messages
				.getString("GUIText.CertificatesButtonText"));
		certificateButton.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		feeMessageButton = new Button(buttons, SWT.PUSH);
		feeMessageButton.setText(Messages
				.getString("GUIText.FeeMessageButtonText"));
		feeMessageButton.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		cancelationButton = new Button(buttons, SWT.PUSH);
		cancelationButton.setText(Messages
				.getString("GUIText.CancelationButtonText"));
		cancelationButton.setLayoutData(new GridData(
				GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

	}

	/**
	 * Initializes the window and associates it with <code>presentation</code>.
	 * If caller is null, okButton saves and closes the window by itself.
	 * Otherwise it lets <code>caller</code> decide how to handle the saved
	 * item.
	 * 
	 * @param parent
	 *            shell which initiates
	 * @param presentation
	 *            associated presentation
	 * @param caller
	 *            tab control that created this window
	 */
	public PublicPresentationWindow(Shell parent,
			PublicPresentation presentation, AssociationTabControl caller) {
		// Order: the private constructor builds the widgets, the button listeners are attached,
		// then setInput fills the widgets and takes the lock. Only then is the shell opened, so it
		// never shows empty or unlocked.
		this(parent);
		createButtonListener(caller);
		setInput(presentation);
		shell.open();
	}

	/**
	 * Initializes the window and associates it with <code>presentation</code>.
	 * If caller is null, okButton saves and closes the window by itself.
	 * Otherwise it lets <code>caller</code> decide how to handle the saved
	 * item.
	 * 
	 * @param parent
	 *            shell which initiates
	 * @param presentation
	 *            associated presentation
	 * @param caller
	 *            combo box that created this window
	 */
	public PublicPresentationWindow(Shell parent,
			PublicPresentation presentation, ForeignKeyConstraintSelector caller) {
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
	@SuppressWarnings("boxing")
	private void setInput(PublicPresentation presentation) {
		// Set before any widget is filled so that the ModifyEvents, selection changes and item
		// changes fired by the programmatic setText/setDate/setTime/setSelectedId calls below are
		// ignored by InputChangedListener. Without it, every load would mark the window dirty and
		// prompt on close. It must be cleared again at the end of this method.
		settingInput = true;
		// Unlock the previously edited input
		if (input != null && inputEditingEnabled)
			PublicPresentation.lockedIds.remove(new Integer(input.getId()));

		if (presentation != null) {
			// Fill in single values:
			numberLabel.setEnabled(true);
			numberText.setText(new Integer(presentation.getId()).toString());

			// Focus goes to the first editable field; numberText is read-only.
			durationText.setFocus();

			if (presentation.getDuration() != null)
				durationText.setText(presentation.getDuration().toString());
			else
				durationText.setText("");

			if (presentation.getBeginningDay() != null)
				beginningDayCalendar.setDate(presentation.getBeginningDay());
			else
				beginningDayCalendar.setDate(null);

			if (presentation.getEndingDay() != null)
				endingDayCalendar.setDate(presentation.getEndingDay());
			else
				endingDayCalendar.setDate(null);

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

			// cancelFlag
			cancelChecker.setSelection(presentation.isCancelled());

			// Fires the selector's modify listeners while settingInput is true, so the entrant
			// limits are refreshed without marking the window dirty.
			semTypeSelector.setSelectedId(presentation.getSeminarTypeId());

			coopPartnerText.setText(presentation.getCoopPartner());

			if (presentation.getCancelFee() != null)
				cancelFeeText.setText(UtilitySQL.createFloatText(presentation
						.getCancelFee()));
			else
				cancelFeeText.setText("");
			// Loads the limits directly as well. An SQLException skips the rest of this block,
			// including the current-entrant count, leaving those fields as they were.
			try {
				SeminarType semType = SeminarType
						.getSeminarTypeFromDB(presentation.getSeminarTypeId());
				if (semType != null && semType.getMinEntrants() != null)
					minSemTypeEntrantsText.setText(semType.getMinEntrants()
							.toString());
				else
					minSemTypeEntrantsText.setText("");
				if (semType != null && semType.getMaxEntrants() != null)
					maxSemTypeEntrantsText.setText(semType.getMaxEntrants()
							.toString());
				else
					maxSemTypeEntrantsText.setText("");
				currentEntrantsText.setText("" + presentation.getCurrentEntrantsCount());
			} catch (SQLException e) {
			}

			// Supervisors, Instructors and Bookings
			try {
				// The three tab controls load the rows associated with this presentation id. An
				// SQLException is reported and leaves the remaining tabs unloaded.
				supervisorControl.setInput(presentation.getId());
				instructorControl.setInput(presentation.getId());
				bookingControl.setInput(presentation.getId());
			} catch (SQLException e) {
				e.printStackTrace();
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
						Messages.getString("GUIText.DatabaseErrorLoadText"));
			}

		} else {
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
			// Leaves no seminar type selected, which checkInput rejects until the user picks one.
			semTypeSelector.setSelectedId(AbstractTable.NULL_ID);
			coopPartnerText.setText("");
			try {
				// Id 0 gives each tab an empty association list for the new item.
				supervisorControl.setInput(AbstractTable.NULL_ID);
				instructorControl.setInput(AbstractTable.NULL_ID);
				bookingControl.setInput(AbstractTable.NULL_ID);
			} catch (SQLException e) {
			}
			cancelFeeText.setText("");
			currentEntrantsText.setText("");
			minSemTypeEntrantsText.setText("");
			maxSemTypeEntrantsText.setText("");
		}

		// Check, whether the input to edit is already locked
		if (presentation != null) {
			// The lock of the previous input was removed at the top of this method, so re-setting
			// the same presentation (as onSave does with setInput(input)) finds its id free, takes
			// the lock again and stays editable. If that removal came after this check, a window
			// would lock itself out after every save.
			boolean alreadyEditing = PublicPresentation.lockedIds
					.contains(new Integer(presentation.getId()));
			// A presentation already in the static lockedIds set is being edited in another
			// window, so this window shows it read-only and does not take the lock.
			// inputEditingEnabled then stays false, so this window never releases a lock it does
			// not own.
			setInputComponentsEnabled(!alreadyEditing);
			if (!alreadyEditing)
				PublicPresentation.lockedIds.add(new Integer(presentation
						.getId()));
		} else
			setInputComponentsEnabled(true);

		// Forward input to local reference
		input = presentation;
		// A new, empty item counts as changed, so onSave commits it even if nothing was typed and
		// closing prompts to save. The listener is suppressed here, so the "*" is added to the
		// title explicitly below.
		inputChanged = (presentation == null ? true : false); // a new item
																// counts as
																// changed
		prevButton.setEnabled(input != null);
		// These two calls run after setInputComponentsEnabled, which also sets prev/next. So a
		// read-only window can still step to other presentations, while a new item (input == null)
		// cannot, because navigation reads input.getId().
		nextButton.setEnabled(input != null);

		// Write down the new title in shell
		String shellText;
		// Title is "<new-item text>" or the id, followed by the window title text, with "*" added
		// for a new item because the listener is suppressed while settingInput is true.
		if (input == null)
			shellText = Messages.getString("GUIText.NewItemWindowTitleText");
		else
			shellText = (new Integer(input.getId())).toString();
		shellText += Messages
				.getString("GUIText.PublicPresentationWindowTitleText");
		if (input == null)
			shellText += "*";
		shell.setText(shellText);
		// From here on, user edits mark the window dirty again.
		settingInput = false;
	}

	/**
	 * Set the enabled flag of all input components to <code>enabled</code>
	 * 
	 * @param enabled
	 *            new value for enabled
	 */
	private void setInputComponentsEnabled(boolean enabled) {
		// Also used to make a locked presentation read-only. The min/max entrant fields stay
		// disabled regardless, and currentEntrantsText is unaffected.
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
		coopPartnerText.setEnabled(enabled);
		cancelFeeText.setEnabled(enabled);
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
		// Keeps the ownership flag in step with the widgets: enabled means this window holds the
		// lock.
		inputEditingEnabled = enabled;
	}

	/**
	 * Selects the appropriate functions for the buttons as follows, depending
	 * on the value of <code>caller</code>:
	 * <ul>
	 * <li> If caller is null, the ok button saves and closes the window and
	 * the apply button saves the input.
	 * <li> If caller is not null, the ok button saves the input, adds the
	 * presentation to the caller's list and closes the window. The apply
	 * button saves the input and adds the presentation to the list without
	 * closing the window.
	 * </ul>
	 * In both cases, the abort button closes the window.
	 * 
	 * @param caller
	 *            AssociationTabControl that creates this window
	 */
	private void createButtonListener(final AssociationTabControl caller) {
		// Without a caller, ok and apply only save; with one, the saved presentation is also
		// handed back to the caller.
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
						// onSave has just stored the presentation, so input is non-null here even
						// if the window started with a new item.
						caller.addSelectedIds(
								new SimpleIDKey[] { input }, false);
						shell.close();
					}
				}
			});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave()) {
						caller
								.addSelectedIds(
										new SimpleIDKey[] { input }, false);
					}
				}
			});
		}
		newButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The current input is saved first, if changed and valid. Only then is the form
				// cleared for a new item; if saving fails, the window keeps its content.
				if (onSave())
					setInput(null);
			}
		});
		abortButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Goes through the SWT.Close handler, so unsaved changes still prompt and the lock
				// is released there.
				shell.close();
			}
		});

		prevButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Unsaved changes are offered for saving first. If the user aborts, or saving
				// fails, the window stays on the current presentation. Whatever getPrevious
				// returns goes to setInput; null would switch to new-item mode.
				if (inputChanged) {
					if (confirmClose())
						setInput(PublicPresentation.getPrevious(input.getId()));
				} else
					setInput(PublicPresentation.getPrevious(input.getId()));
			}
		});

		nextButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {
					if (confirmClose())
						setInput(PublicPresentation.getNext(input.getId()));
				} else
					setInput(PublicPresentation.getNext(input.getId()));
			}
		});

		listOfParticipantsButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog
						.openInformation(
								shell,
								Messages
										.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
								Messages
										.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

		certificateButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog
						.openInformation(
								shell,
								Messages
										.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
								Messages
										.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

		feeMessageButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog
						.openInformation(
								shell,
								Messages
										.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
								Messages
										.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

		cancelationButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog
						.openInformation(
								shell,
								Messages
										.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
								Messages
										.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

	}

	/**
	 * Selects the appropriate functions for the buttons as follows, depending
	 * on the value of <code>caller</code>:
	 * <ul>
	 * <li> If caller is null, the ok button saves and closes the window and
	 * the apply button saves the input.
	 * <li> If caller is not null, the ok button saves the input, selects the
	 * presentation in the caller and closes the window. The apply button saves
	 * the input and selects the presentation in the caller without closing
	 * the window.
	 * </ul>
	 * In both cases, the abort button closes the window.
	 * 
	 * @param caller
	 *            ForeignKeyConstraintSelector that creates this window
	 */
	private void createButtonListener(final ForeignKeyConstraintSelector caller) {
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
						// input is non-null after a successful onSave, also for an item that was
						// new, so its id can be selected in the caller.
						caller.setSelectedId(input.getId());
						shell.close();
					}
				}
			});
			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave()) {
						caller.setSelectedId(input.getId());
					}
				}
			});
		}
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
				if (inputChanged) {
					if (confirmClose())
						setInput(PublicPresentation.getPrevious(input.getId()));
				} else
					setInput(PublicPresentation.getPrevious(input.getId()));
			}
		});

		nextButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {
					if (confirmClose())
						setInput(PublicPresentation.getNext(input.getId()));
				} else
					setInput(PublicPresentation.getNext(input.getId()));
			}
		});

		listOfParticipantsButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog
						.openInformation(
								shell,
								Messages
										.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
								Messages
										.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

		certificateButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog
						.openInformation(
								shell,
								Messages
										.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
								Messages
										.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

		feeMessageButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog
						.openInformation(
								shell,
								Messages
										.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
								Messages
										.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

		cancelationButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog
						.openInformation(
								shell,
								Messages
										.getString("GUIText.NotImplementedMessageDialogWindowTitle"),
								Messages
										.getString("GUIText.NotImplementedMessageDialogHintText"));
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
		// All checks run and their messages are joined, so the user sees every problem in one
		// dialog instead of fixing one at a time.
		boolean inputOK = true;
		String errorMessage = "";
		// check that a seminar type is selected:

		if (this.semTypeSelector.getSelectedId() == AbstractTable.NULL_ID) {
			// Id 0 means no seminar type is selected; setInput(null) sets this value for a new
			// item.
			errorMessage += Messages
					.getString("GUIText.ErrorMessageDialogMandatoryAssociationSeminarType");
			inputOK = false;
		}
		// check for numeric validity of duration
		if (!UtilitySQL.isCorrectInteger(this.durationText.getText())) {
			errorMessage += Messages
					.getString("GUIText.ErrorMessageDialogIncorrectNumberDuration");
			inputOK = false;
		}
		// check for numeric validity of cancel fee
		if (!UtilitySQL.isCorrectFloat(this.cancelFeeText.getText())) {
			errorMessage += Messages
					.getString("GUIText.ErrorMessageDialogIncorrectFloatCancelFee");
			inputOK = false;
		}

		// On failure nothing is saved and onSave returns false, so ok, new and navigation leave
		// the window as it is.
		if (!inputOK) {
			MessageDialog
					.openInformation(
							shell,
							Messages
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

		// If the presentation is new, create and insert it
		if (input == null) {

			PublicPresentation newInput;
			try {
				// Id 0 is passed for a presentation not yet stored. If construction throws
				// SQLException, nothing is written and input stays null, so the window remains in
				// new-item mode.
				newInput = new PublicPresentation(
						0,
						semTypeSelector.getSelectedId(),
						UtilitySQL.parseInteger(this.durationText.getText()),
						beginningDayCalendar.getDate(),
						endingDayCalendar.getDate(),
						startingTimeSpinner.getTime(),
						endingTimeSpinner.getTime(),
						firstStartingTimeSpinner.getTime(),
						lastEndingTimeSpinner.getTime(),
						locationText.getText(), streetText.getText(),
						zipCodeText.getText(), cityText.getText(), countryCombo
								.getText(), annexCombo.getText(),
						cancelChecker.getSelection(),
						coopPartnerText.getText(), UtilitySQL
								.parseFloat(this.cancelFeeText.getText()),
						new Timestamp(System.currentTimeMillis()),
						new Timestamp(System.currentTimeMillis()));
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;
			}

			try {
				// insertIntoDB returns the new id, which is shown at once. numberText's modify
				// listener fires here, but inputChanged is already true for a new item, so the
				// title is not changed. input is assigned once the insert succeeded, because the
				// association commits below and the later setInput(input) in onSave all read it.
				int id = newInput.insertIntoDB();
				input = newInput;
				numberText.setText(new Integer(id).toString());
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			// Update the existing presentation
			input
					.setDuration(UtilitySQL.parseInteger(this.durationText
							.getText()));

			// Beginning- and ending date:
			input.setBeginningDay(beginningDayCalendar.getDate());
			input.setEndingDay(endingDayCalendar.getDate());

			// Starting- and ending time:
			input.setStartingTime(this.startingTimeSpinner.getTime());
			input.setEndingTime(this.endingTimeSpinner.getTime());

			// First starting- and last ending time:
			input
					.setFirstStartingTime(this.firstStartingTimeSpinner
							.getTime());
			input.setLastEndingTime(this.lastEndingTimeSpinner.getTime());

			// Location string:
			input.setLocation(this.locationText.getText());

			// Address data:
			input.setStreet(this.streetText.getText());
			input.setZipCode(this.zipCodeText.getText());
			input.setCity(this.cityText.getText());
			input.setCountry(this.countryCombo.getText());
			input.setAnnex(this.annexCombo.getText());

			// cancel flag:
			input.setCancelled(cancelChecker.getSelection());

			// Fkeys:
			input.setSeminarTypeId(semTypeSelector.getSelectedId());

			// coop partner:
			input.setCoopPartner(coopPartnerText.getText());

			// cancel fee:
			input.setCancelFee(UtilitySQL
					.parseFloat(this.cancelFeeText.getText()));

			try {
				input.updateDB();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
		// The associations are written with input.getId() only after the presentation row has been
		// inserted or updated. Each tab has its own try, so a failure in one does not stop the
		// other two.
		boolean committed = true;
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

		// Refreshes the shared list window so it shows the saved values. This relies on
		// PublicPresentationListWindow.instance being set.
		PublicPresentationListWindow.instance.update();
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
		// The dialog wording differs for a new, never saved item (input == null) and for changes
		// to an existing one. The three-button layout and its indices are the same in both.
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
		// Buttons are indexed 0 = Yes, 1 = No, 2 = Abort, and Yes is the default. Yes returns the
		// result of onSave, so invalid input keeps the caller from closing or navigating.
		switch (dlg.open()) {
		case 0:
			return onSave();
		case 1:
			return true;
		case 2:
			return false;
		// Any other return code, such as from closing the dialog without pressing a button, is
		// treated like Abort: the caller does not proceed.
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
	private boolean onSave() {
		// An unchanged window needs no save. Callers such as the ok, new and navigation buttons
		// treat this as success.
		if (!inputChanged)
			return true;
		else if (checkInput()) {
			// A failed write is reported, and the window keeps the input and its dirty flag.
			if (!commitInputToDB()) {
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"),
						Messages.getString("GUIText.DatabaseErrorSaveText"));
				return false;
			}
			// Reloads the widgets from the saved object: this clears the dirty flag, resets the
			// title, reloads the association tabs and keeps the lock (see the lock check in
			// setInput). For a new item, input was set inside commitInputToDB, so the window
			// switches from new-item mode to the stored presentation.
			setInput(input);
			return true;
		} else
			return false;
	}

}

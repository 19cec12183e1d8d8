/*
 * Provides an SWT window for viewing, creating and editing one company booking, with five date
 * calendars and company and presentation selectors. setInput loads a booking (or null for a new
 * one) into the widgets, claims its id in the static CompanyBooking.lockedIds set and clears the
 * dirty flag. InputChangedListener sets that flag and adds a star to the title on the first user
 * edit. onSave validates with checkInput, writes through commitInputToDB, then reloads with
 * setInput. Closing, navigating and New all go through confirmClose or onSave, so unsaved edits
 * are offered for saving, and the lock is released when the window closes or switches booking.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import solrenia.gui.list.CompanyBookingListWindow;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.CalendarControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.CompanyBooking;
import solrenia.sql.tables.SimpleIDKey;

public class CompanyBookingWindow
{
	// The input GUI data object (company booking) on which this window operates.

	private CompanyBooking input;

	// Other properties of this window.

	private boolean settingInput = false;
	/**
	 * Dirty flag: set on the first user edit after setInput, and set from the start for a new
	 * booking; while it is set, closing or navigating asks confirmClose first.
	 */
	private boolean inputChanged;
	/**
	 * True only when this window itself added the shown booking's id to CompanyBooking.lockedIds;
	 * every removal of the id checks it, so a window that opened a booking already locked
	 * elsewhere leaves that other window's lock in place.
	 */
	private boolean inputEditingEnabled;
	/**
	 * A single listener instance is attached to every input widget, so all of them feed the same
	 * dirty flag.
	 */
	private InputChangedListener inputChangedListener = new InputChangedListener();
	private Shell shell;

	private int titleBarHeight;

	// Widgets that make up this window.

	private final Label numberLabel;
	private final Text numberText;
	private final CalendarControl enrolledCalendar;
	private final CalendarControl confirmedCalendar;
	private final CalendarControl billedCalendar;
	private final CalendarControl signedOffCalendar;
	private final CalendarControl messagedCalendar;
	private final ForeignKeyConstraintSelector companySelector;
	private final ForeignKeyConstraintSelector presentationSelector;
	private final Button okButton;
	private final Button applyButton;
	private final Button newButton;
	private final Button abortButton;
	private final Button prevButton;
	private final Button nextButton;
	private final Button messageButton;
	private final Button billButton;
	private final Button repaymentButton;
	private final Button paymentBehaviorButton;

	/**
	 * This class listens on changes to any input control of the window. If any of these change, the input changed flag is set.
	 */

	class InputChangedListener implements ModifyListener, SelectionListener, CalendarControl.SWTCalendarListener
	{
		/**
		 * Only the first edit after a load counts: the !inputChanged guard keeps the star from
		 * being appended again, and settingInput ignores events fired while setInput fills the
		 * widgets itself. setInput rewrites the whole title, which removes the star.
		 */
		private void inputChanged()
		{
			if (!settingInput && !inputChanged) {
				inputChanged = true;
				shell.setText(shell.getText() + "*");
			} // if !settingInput
		} // inputChanged()

		public void modifyText(ModifyEvent e)
		{
			inputChanged();
		} // modifyText()

		public void widgetSelected(SelectionEvent e)
		{
			inputChanged();
		} // widgetSelected

		/**
		 * Default selection in any watched widget marks the input as changed, the same as an
		 * ordinary selection.
		 */
		public void widgetDefaultSelected(SelectionEvent e)
		{
			inputChanged();
		}

		public void dateChanged(CalendarControl.SWTCalendarEvent event)
		{
			inputChanged();
		}
	} // class InputChangedListener

	/**
	 * Constructor that creates this window, fills it with GUI elements and registers the button actions. This method doesn't show the window (to be called by constructors using this one).
	 */

	private CompanyBookingWindow(Shell parent, final AssociationTabControl caller)
	{
		shell = new Shell(parent, SWT.CLOSE);
		// Runs for the close box and for shell.close() from OK and Abort. With unsaved edits,
		// confirmClose decides; setting event.doit to false cancels the close, otherwise the shown
		// booking's lock is released. Example: booking 12 edited, user picks yes, onSave stores it
		// and setInput re-adds 12 to lockedIds, then this handler removes it as the shell closes.
		shell.addListener(SWT.Close, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (inputChanged) {
					if (confirmClose()) { // assure locked ids list is updated
						if (inputEditingEnabled && input != null) CompanyBooking.lockedIds.remove(new Integer(input.getId()));
					}
					else { // user didn't ok window closing
						event.doit = false;
					}
				}
				else { // no changes in window -> no assurance necessary
					if (input != null && inputEditingEnabled) CompanyBooking.lockedIds.remove(new Integer(input.getId()));
				}
			}
		});
		// One column, so the number group, date group, connection group and the two button rows
		// stack vertically in creation order.
		shell.setLayout(new GridLayout(1, false));
		shell.setSize(440, 495);
		shell.setData("ATOSJ_COMPONENT_NAME_KEY", "CompanyBookingWindow");

		/*
		 * Top panel with various input fields.
		 */

		Group numberField = new Group(shell, SWT.NONE);
		numberField.setLayout(new GridLayout(1, false));
		GridData numberFieldGridData = new GridData();
		numberFieldGridData.horizontalAlignment = GridData.CENTER;
		numberFieldGridData.grabExcessHorizontalSpace = true;
		numberFieldGridData.grabExcessVerticalSpace = true;
		numberField.setLayoutData(numberFieldGridData);

		Group dateField = new Group(shell, SWT.NONE);
		// Two columns pair each right-aligned label with its calendar, so the label and control
		// creation order below fixes the rows.
		dateField.setLayout(new GridLayout(2, false));
		GridData dateFieldGridData = new GridData();
		dateFieldGridData.horizontalAlignment = GridData.CENTER;
		dateFieldGridData.grabExcessHorizontalSpace = true;
		dateField.setLayoutData(dateFieldGridData);

		Group connectionField = new Group(shell, SWT.NONE);
		connectionField.setLayout(new GridLayout(2, false));
		GridData connectionFieldGridData = new GridData();
		connectionFieldGridData.horizontalAlignment = SWT.FILL;
		connectionFieldGridData.grabExcessHorizontalSpace = true;
		connectionField.setLayoutData(connectionFieldGridData);

		numberLabel = new Label(numberField, SWT.READ_ONLY);
		numberLabel.setText(Messages.getString("GUIText.NumberText"));
		// Read-only: the id is only shown, never typed, and setInput is what fills it.
		numberText = new Text(numberField, SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER);
		numberText.setData("ATOSJ_COMPONENT_NAME_KEY", "NumberText");
		UtilityGUI.setLength(numberText, 10);
		numberText.addModifyListener(inputChangedListener);
		numberText.setToolTipText(Messages.getString("GUIText.NumberToolTip"));

		Label enrolledLabel = new Label(dateField, SWT.READ_ONLY);
		enrolledLabel.setText(Messages.getString("GUIText.EnrolledText"));
		UtilityGUI.alignRight(enrolledLabel);
		enrolledCalendar = new CalendarControl(dateField, titleBarHeight);
		enrolledCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "EnrolledCalendar");
		enrolledCalendar.addSWTCalendarListener(inputChangedListener);

		Label confirmedLabel = new Label(dateField, SWT.READ_ONLY);
		confirmedLabel.setText(Messages.getString("GUIText.ConfirmedText"));
		UtilityGUI.alignRight(confirmedLabel);
		confirmedCalendar = new CalendarControl(dateField, titleBarHeight);
		confirmedCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "ConfirmedCalendar");
		confirmedCalendar.addSWTCalendarListener(inputChangedListener);

		Label billedLabel = new Label(dateField, SWT.READ_ONLY);
		billedLabel.setText(Messages.getString("GUIText.BilledText"));
		UtilityGUI.alignRight(billedLabel);
		billedCalendar = new CalendarControl(dateField, titleBarHeight);
		billedCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "BilledCalendar");
		billedCalendar.addSWTCalendarListener(inputChangedListener);

		Label signedOffLabel = new Label(dateField, SWT.READ_ONLY);
		signedOffLabel.setText(Messages.getString("GUIText.SignedOffText"));
		UtilityGUI.alignRight(signedOffLabel);
		signedOffCalendar = new CalendarControl(dateField, titleBarHeight);
		signedOffCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "SignedOffCalendar");
		signedOffCalendar.addSWTCalendarListener(inputChangedListener);

		Label messagedLabel = new Label(dateField, SWT.READ_ONLY);
		messagedLabel.setText(Messages.getString("GUIText.MessagedText"));
		UtilityGUI.alignRight(messagedLabel);
		messagedCalendar = new CalendarControl(dateField, titleBarHeight);
		messagedCalendar.setData("ATOSJ_COMPONENT_NAME_KEY", "MessagedCalendar");
		messagedCalendar.addSWTCalendarListener(inputChangedListener);

		Label companyLabel = new Label(connectionField, SWT.NONE);
		companyLabel.setText(Messages.getString("GUIText.CustomerText"));
		UtilityGUI.alignRight(companyLabel);
		companySelector = new ForeignKeyConstraintSelector(connectionField, ForeignKeyConstraintSelector.FK_COMPANY, true);
		companySelector.setData("ATOSJ_COMPONENT_NAME_KEY", "CompanySelector");
		companySelector.addModifyListener(inputChangedListener);

		Label presentationLabel = new Label(connectionField, SWT.NONE);
		presentationLabel.setText(Messages.getString("GUIText.CompanyInternalPresentationText"));
		UtilityGUI.alignRight(presentationLabel);
		presentationSelector = new ForeignKeyConstraintSelector(connectionField, ForeignKeyConstraintSelector.FK_COMPANYINTERNALPRESENTATION, true);
		presentationSelector.setData("ATOSJ_COMPONENT_NAME_KEY", "PresentationSelector");
		presentationSelector.addModifyListener(inputChangedListener);

		/*
		 * Further actions
		 */

		Composite actionButtons = new Composite(shell, shell.getStyle());
		// Seven columns hold the four action buttons in a single row.
		GridLayout actionButtonsLayout = new GridLayout(7, false);
		actionButtonsLayout.marginBottom = 5;
		actionButtons.setLayout(actionButtonsLayout);
		GridData actionButtonsLayoutData = new GridData();
		actionButtonsLayoutData.horizontalAlignment = GridData.CENTER;
		actionButtons.setLayoutData(actionButtonsLayoutData);

		messageButton = new Button(actionButtons, SWT.PUSH);
		messageButton.setText(Messages.getString("GUIText.MessageButtonText"));
		messageButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		billButton = new Button(actionButtons, SWT.PUSH);
		billButton.setText(Messages.getString("GUIText.BillButtonText"));
		billButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		repaymentButton = new Button(actionButtons, SWT.PUSH);
		repaymentButton.setText(Messages.getString("GUIText.RepaymentButtonText"));
		repaymentButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		paymentBehaviorButton = new Button(actionButtons, SWT.PUSH);
		paymentBehaviorButton.setText(Messages.getString("GUIText.PaymentBehaviorButtonText"));
		paymentBehaviorButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		/*
		 * Buttons konstruieren.
		 */

		Composite buttons = new Composite(shell, shell.getStyle());
		// The same seven-column grid holds OK, Apply, New, Abort and the two arrow buttons in one
		// row, in that order.
		GridLayout buttonsLayout = new GridLayout(7, false);
		buttons.setLayout(buttonsLayout);
		GridData buttonsLayoutData = new GridData();
		buttonsLayoutData.horizontalAlignment = GridData.CENTER;
		buttons.setLayoutData(buttonsLayoutData);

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

		/*
		 * Next and previous booking.
		 */

		GridData arrowButtonGridData = new GridData();
		arrowButtonGridData.verticalAlignment = GridData.FILL;
		arrowButtonGridData.grabExcessVerticalSpace = true;
		// Fixed narrow width for the arrow buttons, while they stretch to the row height.
		arrowButtonGridData.widthHint = 23;
		prevButton = new Button(buttons, SWT.ARROW | SWT.LEFT);
		prevButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Previous");
		prevButton.setLayoutData(arrowButtonGridData);
		nextButton = new Button(buttons, SWT.ARROW | SWT.RIGHT);
		nextButton.setData("ATOSJ_COMPONENT_NAME_KEY", "Next");
		nextButton.setLayoutData(arrowButtonGridData);

		/*
		 * Behandlung von Buttons.
		 */

		createButtonListener(buttons, caller);
	} // CompanyBookingWindow

	/**
	 * public Constructor.
	 */

	public CompanyBookingWindow(Shell parent, CompanyBooking input, final AssociationTabControl caller)
	{
		// The private constructor builds the widgets first; setInput then fills them, claims the
		// lock and sets the title before the shell becomes visible.
		this(parent, caller);
		setInput(input);
		shell.open();
	} // CompanyBookingWindow
	  /**
	   * Method that updates the GUI to the contents of a "solrenia.sql.tables.CompanyBooking" object.
	   */

	private void setInput(CompanyBooking booking)
	{
		// Suppresses InputChangedListener for every widget update below, until the flag is cleared
		// at the end of this method.
		settingInput = true;
		enrolledCalendar.setFocus(); // move focus to other control

		// Releasing the previously shown booking first means prev/next navigation leaves no old
		// lock behind, and the inputEditingEnabled guard means a read-only view never releases a
		// lock it does not hold.
		if (input != null && inputEditingEnabled) CompanyBooking.lockedIds.remove(new Integer(input.getId())); // remove id from locked list if it was locked

		if (booking != null) {
			numberLabel.setEnabled(true);
			numberText.setText(Integer.toString(booking.getId()));

			enrolledCalendar.setDate(booking.getEnrolled());
			confirmedCalendar.setDate(booking.getConfirmed());
			billedCalendar.setDate(booking.getBilled());
			signedOffCalendar.setDate(booking.getSignedOff());
			messagedCalendar.setDate(booking.getMessaged());

			companySelector.setSelectedId(booking.getCompanyId());
			presentationSelector.setSelectedId(booking.getPresentationId());
		} // if booking != null
		else {
			numberLabel.setEnabled(false);
			numberText.setText("");

			enrolledCalendar.setDate(null);
			confirmedCalendar.setDate(null);
			billedCalendar.setDate(null);
			signedOffCalendar.setDate(null);
			messagedCalendar.setDate(null);

			// NULL_ID leaves both selectors with no choice, which checkInput later rejects as
			// missing mandatory fields.
			companySelector.setSelectedId(AbstractTable.NULL_ID);
			presentationSelector.setSelectedId(AbstractTable.NULL_ID);
		}
		if (booking != null) {
			// This check runs after the old id was released above, so reloading the same booking
			// (as onSave does with setInput(input)) finds it free and locks it again instead of
			// turning read-only. If another window already holds the id, the data is shown with
			// the inputs disabled.
			boolean alreadyEditing = CompanyBooking.lockedIds.contains(new Integer(booking.getId()));
			setInputComponentsEnabled(!alreadyEditing);
			if (!alreadyEditing) CompanyBooking.lockedIds.add(new Integer(booking.getId()));
		} // selected booking exists
		else setInputComponentsEnabled(true); // new window to open

		input = booking;
		// A new booking starts dirty, so OK or Apply on an empty form runs checkInput instead of
		// returning early, and closing it asks about saving.
		inputChanged = (booking == null);

		// Runs after setInputComponentsEnabled and overrides it: the arrows are off for a new
		// booking, since there is no id to navigate from, and on for any loaded booking, even a
		// read-only one.
		prevButton.setEnabled(input != null);
		nextButton.setEnabled(input != null);

		// Set window title.

		String shellText;
		// Example: booking 12 with company 3 and presentation 7 gives "12 - 3, 7" followed by the
		// localized title suffix; a new booking gets the new-item text, the suffix and a star.
		if (input == null) shellText = Messages.getString("GUIText.NewItemWindowTitleText");
		else shellText = input.getId() + " - " + input.getCompanyId() + ", " + input.getPresentationId();
		shellText += Messages.getString("GUIText.CompanyBookingWindowTitleText");
		if (input == null) shellText += "*";
		shell.setText(shellText);

		settingInput = false;
	} // setInput()

	/**
	 * Switches the data inputs and the save and navigation buttons together and records the result
	 * in inputEditingEnabled, which later decides whether this window may release the lock. The
	 * four action buttons are not touched.
	 */
	private void setInputComponentsEnabled(boolean enabled)
	{
		enrolledCalendar.setEnabled(enabled);
		confirmedCalendar.setEnabled(enabled);
		billedCalendar.setEnabled(enabled);
		signedOffCalendar.setEnabled(enabled);
		messagedCalendar.setEnabled(enabled);
		companySelector.setEnabled(enabled);
		presentationSelector.setEnabled(enabled);
		okButton.setEnabled(enabled);
		applyButton.setEnabled(enabled);
		newButton.setEnabled(enabled);
		abortButton.setEnabled(enabled);
		prevButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		inputEditingEnabled = enabled;
	}// setInputComponentsEnabled

	/**
	 * Last task of constructor: put buttons to functional actions.
	 */

	private void createButtonListener(Composite buttons, final AssociationTabControl caller)
	{
		// Without a caller the window edits a booking on its own; with a caller, each successful
		// save also hands the saved booking to the caller as a one-element array.
		if (caller == null) {
			okButton.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event e)
				{
					// The window closes only if the save succeeded; failed validation or a failed
					// write keeps it open with the input intact.
					if (onSave()) shell.close();
				}
			});
			applyButton.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event e)
				{
					onSave();
				}
			});
		} // caller == null: Edit single object
		else {
			okButton.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event e)
				{
					// input is read after onSave, so for a new booking it is the object
					// commitInputToDB just inserted.
					if (onSave()) {
						caller.addSelectedIds(new SimpleIDKey[] { input }, false);
						shell.close();
					}
				}
			});
			applyButton.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event e)
				{
					if (onSave()) caller.addSelectedIds(new SimpleIDKey[] { input }, false);
				}
			});
		} // caller != null: edit a property of a company / booking for given company and internal
		// presentation

		newButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Saves pending edits, then clears the form for a new booking; if the save fails,
				// the current contents stay.
				if (onSave()) setInput(null);
			}
		});

		abortButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Goes through the shell's close listener, so unsaved edits are still offered for
				// saving.
				shell.close();
			}
		});

		prevButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				// input is non-null here because setInput disables the arrows for a new booking.
				// With edits, confirmClose may save or discard them, and abort keeps the current
				// booking. If getPrevious returns null, setInput switches the window to
				// new-booking mode.
				if (inputChanged) {
					if (confirmClose()) setInput(CompanyBooking.getPrevious(input.getId()));
				}
				else setInput(CompanyBooking.getPrevious(input.getId()));
			} // handleEvent()
		});

		nextButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				if (inputChanged) {
					// Mirrors the previous-button handler, using CompanyBooking.getNext.
					if (confirmClose()) setInput(CompanyBooking.getNext(input.getId()));
				}
				else setInput(CompanyBooking.getNext(input.getId()));
			} // handleEvent()
		});

		messageButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Each of the four action buttons only shows an information dialog with the texts
				// under these keys; no booking data is read or changed.
				MessageDialog.openInformation(shell, Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"), Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});
		billButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				MessageDialog.openInformation(shell, Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"), Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});
		repaymentButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				MessageDialog.openInformation(shell, Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"), Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});
		paymentBehaviorButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				MessageDialog.openInformation(shell, Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"), Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});
	} // createButtonListener

	/**
	 * Check whether the input field contents are ok (mandatory fields are filled etc.).
	 * 
	 * @return true if ok, else false.
	 */

	protected boolean checkInput()
	{
		// Both mandatory checks always run, so a form missing both associations reports both
		// messages in one dialog.
		boolean inputOK = true;
		String errorMessage = "";

		// Mandatory fields.

		if (companySelector.getSelectedId() == AbstractTable.NULL_ID) {
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryAssociationCustomerText");
			inputOK = false;
		} // if companyID == 0
		if (presentationSelector.getSelectedId() == AbstractTable.NULL_ID) {
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryAssociationCompanyInternalPresentationText");
			inputOK = false;
		} // if presentationID == 0

		// Display error message if input is not ok

		if (!inputOK) MessageDialog.openInformation(shell, Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldWindowTitle"), errorMessage);

		return inputOK;
	} // checkInput()

	/**
	 * Create or update the GUI object with the current window input and store it in the database.
	 * 
	 * @return False if the database write failed.
	 */

	protected boolean commitInputToDB()
	{
		// A null input means the form holds a new booking, so it is inserted; otherwise the loaded
		// object is updated in place.
		if (input == null) {
			try {
				// The id argument is 0 and both timestamps come from the current clock; the
				// arguments follow the constructor's order, with presentation id before company
				// id.
				CompanyBooking newInput = new CompanyBooking(0, // id
				        enrolledCalendar.getDate(), confirmedCalendar.getDate(), billedCalendar.getDate(), signedOffCalendar.getDate(), messagedCalendar.getDate(), presentationSelector.getSelectedId(),
				        companySelector.getSelectedId(), new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
				newInput.insertIntoDB();
				// input is set only after the insert succeeds; on SQLException it stays null, so
				// the window remains in new-booking mode and a retry inserts again.
				input = newInput;
			}
			catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} // if input ==null
		else { // input != null
			// The setters run before updateDB, so if the write fails the in-memory booking already
			// holds the form values while the dirty flag stays set.
			input.setEnrolled(enrolledCalendar.getDate());
			input.setConfirmed(confirmedCalendar.getDate());
			input.setBilled(billedCalendar.getDate());
			input.setSignedOff(signedOffCalendar.getDate());
			input.setMessaged(messagedCalendar.getDate());
			input.setPresentationId(presentationSelector.getSelectedId());
			input.setCompanyId(companySelector.getSelectedId());

			try {
				input.updateDB();
			}
			catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} // input != null
		// Reached only after a successful write, so the list window is refreshed only for stored
		// changes.
		CompanyBookingListWindow.instance.update();
		return true;
	} // commitInputToDB()

	/**
	 * Display a "Save changes?" message dialog. If the user selects "yes", check the input contents for errors. If no errors are found, save the data and close the window. If the user selects "no" just close the
	 * window without saving.
	 * 
	 * @return True if the window may be closed, else false.
	 */

	private boolean confirmClose()
	{
		MessageDialog dlg;

		// A new booking and an edited one get different dialog texts; both offer the same three
		// buttons, with yes (index 0) as the default.
		if (input == null) {
			dlg = new MessageDialog(shell, Messages.getString("GUIText.SaveNewItemMessageDialogWindowTitle"), null, Messages.getString("GUIText.SaveNewItemMessageDialogQuestionText"),
			        MessageDialog.QUESTION, new String[] { Messages.getString("GUIText.SaveNewItemMessageDialogYesButtonText"), Messages.getString("GUIText.SaveNewItemMessageDialogNoButtonText"),
			                Messages.getString("GUIText.SaveNewItemMessageDialogAbortButtonText") }, 0);
		}
		else { // change within window
			dlg = new MessageDialog(shell, Messages.getString("GUIText.SaveChangesMessageDialogWindowTitle"), null, Messages.getString("GUIText.SaveChangesMessageDialogQuestionText"),
			        MessageDialog.QUESTION, new String[] { Messages.getString("GUIText.SaveChangesMessageDialogYesButtonText"), Messages.getString("GUIText.SaveChangesMessageDialogNoButtonText"),
			                Messages.getString("GUIText.SaveChangesMessageDialogAbortButtonText") }, 0);
		} // change within window

		// Choosing yes returns onSave's result, so a validation or write failure keeps the window
		// open, or the booking shown, as if abort had been chosen.
		switch (dlg.open()) {
		case 0: // "yes"
			return onSave();
		case 1: // "no"
			return true;
		case 2: // "abort"
			return false;
		// This also covers the dialog being dismissed without choosing a button. That case is
		// treated like "abort".
		default: // "close" (call without abort button)
			return false;
		} // switch
	} // confirmClose()

	/**
	 * Do the actual saving.
	 * 
	 * @return True on success, else false (input fields incorrect or database write failed).
	 */

	private boolean onSave()
	{
		// Nothing to save counts as success, so OK, New and navigation go ahead without validation
		// when there are no edits.
		if (!inputChanged) return true;
		if (checkInput()) {
			// A failed write is reported, and the window keeps the input and its dirty flag.
			if (!commitInputToDB()) {
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorSaveText"));
				return false;
			}
			// Reloading the saved booking clears the dirty flag, removes the star, refreshes the
			// id field and locks the id again.
			setInput(input);
			return true;
		}
		return false;
	} // onSave()
} // class CompanyBookingWindow

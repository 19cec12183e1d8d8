/*
 * Shows one seminar type record in an SWT window where it can be viewed, edited, created and
 * saved, with two association tabs for presentations and lecturers. The private constructor builds
 * the widgets, and each public constructor then attaches button handlers for its kind of caller,
 * loads the record through setInput and opens the shell. setInput fills every field while
 * settingInput mutes the change listener, takes or respects an id lock in the shared
 * SeminarType.lockedIds collection, and resets the dirty flag. Edits then mark the window dirty
 * and add an asterisk to its title. Saving runs checkInput, then commitInputToDB, then setInput
 * again to reload the record, and closing or navigating with unsaved changes asks first.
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import solrenia.gui.list.SeminarTypeListWindow;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.CalendarControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.ItemListener;
import solrenia.gui.util.Messages;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.tables.SimpleIDKey;
import solrenia.sql.util.UtilitySQL;

/**
 * Creating an instance is enough to show it, because both public constructors end with
 * shell.open().
 */
public class SeminarTypeWindow {

	/**
	 * The record on display, or null while a new record is being entered; it stays null until
	 * commitInputToDB has inserted the new row.
	 */
	private SeminarType input;

	/**
	 * Routes every kind of edit event, from text fields, selections, the calendar control and the
	 * association tabs, into one dirty-marking method.
	 */
	class InputChangedListener implements ModifyListener, SelectionListener, CalendarControl.SWTCalendarListener, ItemListener {

		/**
		 * The asterisk is appended only on the first change, because inputChanged then stays true
		 * until setInput resets it. Writes made by setInput itself are ignored through
		 * settingInput, so loading a record does not count as an edit.
		 */
		private void inputChanged() {
			if (!settingInput && !inputChanged) {
				inputChanged = true;
				shell.setText (shell.getText() + "*");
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
	 * True only while setInput writes values into the widgets, so the modify events those writes
	 * fire do not mark the window dirty.
	 */
	private boolean settingInput = false;

	/**
	 * Dirty flag: set by a user edit or by loading an empty form for a new record, cleared when
	 * setInput loads an existing record. It decides whether save, close and the arrows write or
	 * ask.
	 */
	private boolean inputChanged;
	/**
	 * Whether this window holds the lock on its record's id and lets the user edit; false when
	 * another window had already locked the same id.
	 */
	private boolean inputEditingEnabled;

	private InputChangedListener inputChangedListener = new InputChangedListener ();

	private Shell shell;

	private final Label numberLabel;
	private final Text numberText;
	private final Text shortTitleText;
	private final Text titleText;
	private final Text objectiveText;
	private final Text methodologyText;
	private final Text topicText;
	private final Text routineText;
	private final Text durationText;
	private final Text documentsText;
	private final Text audienceText;
	private final Text requirementsText;
	private final Text chargeText;
	private final Text maxEntrantsText;
	private final Text minEntrantsText;

	private AssociationTabControl presentationControl;
	private AssociationTabControl lecturerControl;

	private final Button okButton;
	private final Button applyButton;
	private final Button newButton;
	private final Button abortButton;
	private final Button prevButton;
	private final Button nextButton;


	/**
	 * Builds the widget tree only; no button handler is attached and no record loaded, so the
	 * public constructors call createButtonListener and setInput before opening the shell.
	 */
	private SeminarTypeWindow (Shell parent) {

		// SWT.CLOSE gives the shell a close box.
		shell = new Shell (parent, SWT.CLOSE);
		// Runs for every close path, including Ok and Abort, since they call shell.close(). With
		// unsaved changes it asks first and vetoes the close by clearing event.doit when the user
		// keeps the window or the save fails. The lock is released only after confirmClose,
		// because a save there can turn a new record into a stored one whose id setInput then
		// locks.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {
					if (confirmClose ()) {
						if (inputEditingEnabled && input != null) {
							SeminarType.lockedIds.remove (new Integer (input.getId()));
						}
					} else {
						event.doit = false;
					}   
				} else if (input != null && inputEditingEnabled) {
					SeminarType.lockedIds.remove (new Integer (input.getId ()));
				}
			}
		});


		// The shell stacks three rows in one column: the two-column form group, which takes the
		// spare height, the tab folder and the button bar.
		shell.setLayout (new GridLayout (1, false));
		shell.setSize (550, 780);
		shell.setData ("ATOSJ_COMPONENT_NAME_KEY", "SeminarTypeWindow");

		final GridData mgd = new GridData ();
		mgd.horizontalAlignment = GridData.FILL;
		mgd.verticalAlignment = GridData.FILL;
		mgd.grabExcessHorizontalSpace = true;
		mgd.grabExcessVerticalSpace = true;

		final Group mainForm = new Group (shell, SWT.NONE);
		mainForm.setLayoutData (mgd);
		final GridLayout mgl = new GridLayout (2, false);
		mgl.marginHeight = 0;
		mainForm.setLayout (mgl);

		final TabFolder tabs = new TabFolder (shell, SWT.FLAT);
		tabs.setData ("ATOSJ_COMPONENT_NAME_KEY", "Tabs");
		final GridData tgd = new GridData ();
		// The tab folder has a fixed height hint of 130 and only grows sideways, so extra window
		// height goes to the form above it.
		tgd.heightHint = 130;
		tgd.horizontalAlignment = GridData.FILL;
		tgd.grabExcessHorizontalSpace = true;
		tabs.setLayoutData (tgd);

		// Left and right columns fill the form group's two columns; both align to the top, so the
		// shorter column is not stretched.
		final Composite leftColumn = new Composite (mainForm, SWT.NONE);
		leftColumn.setLayout (new GridLayout (1, false));
		final GridData lcgd = new GridData ();
		lcgd.horizontalAlignment = GridData.FILL;
		lcgd.grabExcessHorizontalSpace = true;
		lcgd.verticalAlignment = GridData.BEGINNING;
		leftColumn.setLayoutData (lcgd);

		final Composite rightColumn = new Composite (mainForm, SWT.NONE);
		rightColumn.setLayout (new GridLayout (1, false));
		final GridData rightColumnGridData = new GridData ();
		rightColumnGridData.horizontalAlignment = GridData.FILL;
		rightColumnGridData.grabExcessHorizontalSpace = true;
		rightColumnGridData.verticalAlignment = GridData.BEGINNING;
		rightColumn.setLayoutData (rightColumnGridData);

		final Composite idComposite = new Composite (leftColumn, SWT.NONE);
		idComposite.setLayout (new GridLayout (2, false));

		this.numberLabel = new Label (idComposite, SWT.READ_ONLY);
		numberLabel.setText (Messages.getString ("GUIText.NumberText"));
		// The id is shown but not editable; setInput fills it for a stored record, commitInputToDB
		// after an insert, and it is cleared and disabled for a new record.
		numberText = new Text (idComposite, SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER);
		numberText.setData("ATOSJ_COMPONENT_NAME_KEY", "NumberText");
		UtilityGUI.setLength (numberText, 10);
		this.numberText.addModifyListener (this.inputChangedListener);
		numberText.setToolTipText (Messages.getString ("GUIText.NumberToolTip"));

		final Label shortTitleLabel = new Label (idComposite, SWT.READ_ONLY);
		shortTitleLabel.setText (Messages.getString ("GUIText.ShortTitleText"));
		// The short title is the mandatory field: it is shown with a yellow background and an
		// empty-check focus listener, and checkInput rejects an empty value on save.
		shortTitleText = new Text (idComposite, SWT.SINGLE | SWT.BORDER);
		shortTitleText.setData ("ATOSJ_COMPONENT_NAME_KEY", "ShortTitleText");
		shortTitleText.addModifyListener (inputChangedListener);
		shortTitleText.setBackground (UtilityGUI.LIGHT_YELLOW);
		shortTitleText.addFocusListener (UtilityGUI.checkEmptyListener);
		shortTitleText.setToolTipText (Messages.getString ("GUIText.ShortTitleToolTip"));
		UtilityGUI.setLength (shortTitleText, 10);

		final Label titleLabel = new Label (leftColumn, SWT.READ_ONLY);
		titleLabel.setText (Messages.getString ("GUIText.TitelText"));
		titleText = new Text (leftColumn, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		titleText.setData ("ATOSJ_COMPONENT_NAME_KEY", "TitleText");
		titleText.addModifyListener (inputChangedListener);
		// One GridData instance of 220 by 60 pixels is set on every multi-line text field in both
		// columns.
		final GridData textGridData = new GridData ();
		textGridData.widthHint = 220;
		textGridData.heightHint = 60;
		titleText.setLayoutData (textGridData);
		// Typing is capped at 50 characters for the title, 400 for objective, methodology and
		// topic, and 200 for routine, documents, audience and requirements.
		titleText.setTextLimit (50);
		titleText.setToolTipText (Messages.getString ("GUIText.TitleToolTip"));

		final Label objectiveLabel = new Label (leftColumn, SWT.READ_ONLY);
		objectiveLabel.setText (Messages.getString ("GUIText.ObjectiveText"));
		objectiveText = new Text (leftColumn, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		objectiveText.setData ("ATOSJ_COMPONENT_NAME_KEY", "ObjectiveText");
		objectiveText.addModifyListener (inputChangedListener);
		objectiveText.setLayoutData (textGridData);
		objectiveText.setTextLimit (400);
		objectiveText.setToolTipText (Messages.getString ("GUIText.ObjectiveToolTip"));

		final Label methodologyLabel = new Label (leftColumn, SWT.READ_ONLY);
		methodologyLabel.setText (Messages.getString ("GUIText.MethodologyText"));
		methodologyText = new Text (leftColumn, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		methodologyText.setData ("ATOSJ_COMPONENT_NAME_KEY", "MethodologyText");
		methodologyText.addModifyListener (inputChangedListener);
		methodologyText.setLayoutData (textGridData);
		methodologyText.setTextLimit (400);
		methodologyText.setToolTipText (Messages.getString ("GUIText.MethodologyToolTip"));

		final Label topicLabel = new Label (leftColumn, SWT.READ_ONLY);
		topicLabel.setText (Messages.getString ("GUIText.TopicText"));
		topicText = new Text (leftColumn, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		topicText.setData ("ATOSJ_COMPONENT_NAME_KEY", "TopicText");
		topicText.addModifyListener (inputChangedListener);
		topicText.setLayoutData (textGridData);
		topicText.setTextLimit (400);
		topicText.setToolTipText (Messages.getString ("GUIText.TopicToolTip"));

		final Label routineLabel = new Label (rightColumn, SWT.READ_ONLY);
		routineLabel.setText (Messages.getString ("GUIText.RoutineText"));
		routineText = new Text (rightColumn, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		routineText.setData ("ATOSJ_COMPONENT_NAME_KEY", "RoutineText");
		routineText.addModifyListener (inputChangedListener);
		routineText.setLayoutData (textGridData);
		routineText.setTextLimit (200);
		routineText.setToolTipText (Messages.getString ("GUIText.RoutineToolTip"));

		// Duration sits in its own two-column composite so its label and field share one row.
		final Composite durationComp = new Composite (rightColumn, SWT.NONE);
		final GridLayout durationCompLayout = new GridLayout (2, false);
		durationComp.setLayout (durationCompLayout);

		Label durationLabel = new Label (durationComp, SWT.READ_ONLY);
		durationLabel.setText (Messages.getString ("GUIText.DurationText"));
		durationText = new Text (durationComp, SWT.SINGLE | SWT.BORDER);
		durationText.setData ("ATOSJ_COMPONENT_NAME_KEY", "DurationText");
		UtilityGUI.setLength (durationText, 10);
		durationText.addModifyListener (inputChangedListener);
		// Duration and both entrant counts get the integer focus listener, charge the float one;
		// independent of these, checkInput validates all four with UtilitySQL before anything is
		// written.
		durationText.addFocusListener (UtilityGUI.checkCorrectIntListener);
		durationText.setToolTipText (Messages.getString ("GUIText.DurationToolTip"));

		final Label documentsLabel = new Label (rightColumn, SWT.READ_ONLY);
		documentsLabel.setText (Messages.getString ("GUIText.DocumentsText"));
		documentsText = new Text (rightColumn, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		documentsText.setData ("ATOSJ_COMPONENT_NAME_KEY", "DocumentsText");
		documentsText.addModifyListener (inputChangedListener);
		documentsText.setLayoutData (textGridData);
		documentsText.setTextLimit (200);
		documentsText.setToolTipText (Messages.getString ("GUIText.DocumentsToolTip"));

		final Label audienceLabel = new Label (rightColumn, SWT.READ_ONLY);
		audienceLabel.setText (Messages.getString ("GUIText.AudienceText"));
		audienceText = new Text (rightColumn, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		audienceText.setData ("ATOSJ_COMPONENT_NAME_KEY", "AudienceText");
		audienceText.addModifyListener (inputChangedListener);
		audienceText.setLayoutData (textGridData);
		audienceText.setTextLimit (200);
		audienceText.setToolTipText (Messages.getString ("GUIText.AudienceToolTip"));

		final Label requirementsLabel = new Label (rightColumn, SWT.READ_ONLY);
		requirementsLabel.setText (Messages.getString ("GUIText.RequirementsText"));
		requirementsText = new Text (rightColumn, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		requirementsText.setData ("ATOSJ_COMPONENT_NAME_KEY", "RequirementsText");
		requirementsText.addModifyListener (inputChangedListener);
		requirementsText.setLayoutData (textGridData);
		requirementsText.setTextLimit (200);
		requirementsText.setToolTipText (Messages.getString ("GUIText.RequirementsToolTip"));

		// Charge and the two entrant counts share a two-column grid with right-aligned labels.
		final Composite additionalComponents = new Composite (rightColumn, SWT.NONE);
		GridLayout additionalComponentsLayout = new GridLayout (2, false);
		additionalComponents.setLayout (additionalComponentsLayout);

		Label chargeLabel = new Label (additionalComponents, SWT.READ_ONLY);
		chargeLabel.setText (Messages.getString ("GUIText.ChargeText"));
		UtilityGUI.alignRight (chargeLabel);
		chargeText = new Text (additionalComponents, SWT.SINGLE | SWT.BORDER);
		chargeText.setData("ATOSJ_COMPONENT_NAME_KEY", "ChargeText");
		UtilityGUI.setLength (chargeText, 10);
		chargeText.addModifyListener (inputChangedListener);
		chargeText.addFocusListener (UtilityGUI.checkCorrectFloatListener);
		chargeText.setToolTipText (Messages.getString ("GUIText.ChargeToolTip"));

		Label maxEntrantsLabel = new Label (additionalComponents, SWT.READ_ONLY);
		maxEntrantsLabel.setText (Messages.getString ("GUIText.MaxEntrantsText"));
		UtilityGUI.alignRight (maxEntrantsLabel);
		maxEntrantsText = new Text (additionalComponents, SWT.SINGLE | SWT.BORDER);
		maxEntrantsText.setData("ATOSJ_COMPONENT_NAME_KEY", "MaxEntrantsText");
		UtilityGUI.setLength (maxEntrantsText, 10);
		maxEntrantsText.addModifyListener (inputChangedListener);
		maxEntrantsText.addFocusListener (UtilityGUI.checkCorrectIntListener);
		maxEntrantsText.setToolTipText (Messages.getString ("GUIText.MaxEntrantsToolTip"));

		Label minEntrantsLabel = new Label (additionalComponents, SWT.READ_ONLY);
		minEntrantsLabel.setText (Messages.getString ("GUIText.MinEntrantsText"));
		UtilityGUI.alignRight (minEntrantsLabel);
		minEntrantsText = new Text (additionalComponents, SWT.SINGLE | SWT.BORDER);
		minEntrantsText.setData ("ATOSJ_COMPONENT_NAME_KEY", "MinEntrantsText");
		UtilityGUI.setLength (minEntrantsText, 10);
		minEntrantsText.addModifyListener (inputChangedListener);
		minEntrantsText.addFocusListener (UtilityGUI.checkCorrectIntListener);
		minEntrantsText.setToolTipText (Messages.getString ("GUIText.MinEntrantsToolTip"));

		final TabItem presentationItem = new TabItem (tabs, SWT.NONE);
		presentationItem.setText (Messages.getString ("GUIText.PresentationsControlText"));
		// Each tab holds an AssociationTabControl of its own type; its edits reach the dirty flag
		// through addItemListener, and its rows are loaded by setInput and written by
		// commitInputToDB using this record's id.
		presentationControl = new AssociationTabControl (tabs, AssociationTabControl.TYPE_PRESENTATION_SEMTYPE, shell);
		presentationControl.addItemListener (inputChangedListener);
		presentationControl.setData ("ATOSJ_COMPONENT_NAME_KEY", "PresentationControl");
		presentationItem.setControl (presentationControl);

		final TabItem lecturerItem = new TabItem (tabs, SWT.NONE);
		lecturerItem.setText (Messages.getString ("GUIText.LecturersControlText"));
		lecturerControl = new AssociationTabControl (tabs, AssociationTabControl.TYPE_LECTURER_CONDUCT, shell);
		lecturerControl.addItemListener (inputChangedListener);
		lecturerControl.setData ("ATOSJ_COMPONENT_NAME_KEY", "LecturerControl");
		lecturerItem.setControl (lecturerControl);


		final Composite buttons = new Composite (shell, shell.getStyle ());
		buttons.setLayout (new GridLayout (7, false));

		okButton = new Button (buttons, SWT.PUSH);
		okButton.setText (Messages.getString ("GUIText.OkButtonText"));
		okButton.setLayoutData (new GridData (GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		applyButton = new Button (buttons, SWT.PUSH);
		applyButton.setText (Messages.getString ("GUIText.ApplyButtonText"));
		applyButton.setLayoutData (new GridData (GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		newButton = new Button (buttons, SWT.PUSH);
		newButton.setText (Messages.getString ("GUIText.NewButtonText"));
		newButton.setLayoutData (new GridData (GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		abortButton = new Button (buttons, SWT.PUSH);
		abortButton.setText (Messages.getString ("GUIText.AbortButtonText"));
		abortButton.setLayoutData (new GridData (GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));

		GridData arrowButtonGridData = new GridData ();
		arrowButtonGridData.verticalAlignment = GridData.FILL;
		arrowButtonGridData.grabExcessVerticalSpace = true;
		arrowButtonGridData.widthHint = 23;

		// The arrows load the record before or after the current id; setInput disables them for a
		// new record, which has no id to move from.
		prevButton = new Button (buttons, SWT.ARROW | SWT.LEFT);
		prevButton.setData ("ATOSJ_COMPONENT_NAME_KEY", "Previous");
		prevButton.setLayoutData (arrowButtonGridData);
		nextButton = new Button (buttons, SWT.ARROW | SWT.RIGHT);
		nextButton.setData ("ATOSJ_COMPONENT_NAME_KEY", "Next");
		nextButton.setLayoutData (arrowButtonGridData);

	}


	/**
	 * Opened from an association tab: a successful Ok or Apply hands the saved record back to that
	 * control. With a null caller the buttons only save.
	 */
	public SeminarTypeWindow (Shell parent, SeminarType input, AssociationTabControl caller) {
		this (parent);
		this.createButtonListener (caller);
		setInput (input);
		shell.open();

	}


	/**
	 * Opened from a foreign-key selector: a successful Ok or Apply passes the saved id to the
	 * selector through setSelectedId.
	 */
	public SeminarTypeWindow (Shell parent, SeminarType input, ForeignKeyConstraintSelector caller) {
		this (parent);
		this.createButtonListener (caller);
		setInput (input);
		shell.open();

	}


	/**
	 * Shows the given record, or an empty form for a new one when the argument is null, and resets
	 * the dirty flag. It runs on open, after each successful save to reload the stored values, on
	 * New and from the arrows.
	 */
	private void setInput (SeminarType seminarType) {
		settingInput = true;

		// release the lock held on the previously shown record
		if (this.input != null && inputEditingEnabled) {
			SeminarType.lockedIds.remove (new Integer (this.input.getId()));
		}

		if (seminarType != null) {
			numberLabel.setEnabled (true);
			numberText.setEnabled (true);
			shortTitleText.setFocus ();

			// Each nullable column maps to an empty text, so no text left from the previously
			// shown record stays in a field.
			numberText.setText (Integer.valueOf (seminarType.getId ()).toString ());
			if (seminarType.getShortTitle () != null) shortTitleText.setText (seminarType.getShortTitle ());
				else shortTitleText.setText ("");
			if (seminarType.getTitle () != null) titleText.setText (seminarType.getTitle ());
				else titleText.setText ("");
			if (seminarType.getObjective () != null) objectiveText.setText (seminarType.getObjective ());
				else objectiveText.setText ("");
			if (seminarType.getMethodology () != null) methodologyText.setText (seminarType.getMethodology ());
				else methodologyText.setText ("");
			if (seminarType.getTopic () != null) topicText.setText (seminarType.getTopic ());
				else topicText.setText ("");
			if (seminarType.getRoutine () != null) routineText.setText (seminarType.getRoutine ());
				else routineText.setText ("");
			if (seminarType.getDuration () != null) durationText.setText (seminarType.getDuration ().toString ());
				else durationText.setText ("");
			if (seminarType.getDocuments () != null) documentsText.setText (seminarType.getDocuments ());
				else documentsText.setText ("");
			if (seminarType.getAudience () != null) audienceText.setText (seminarType.getAudience ());
				else audienceText.setText ("");
			if (seminarType.getRequirements () != null) requirementsText.setText (seminarType.getRequirements ());
				else requirementsText.setText ("");
			// Charge is formatted by UtilitySQL.createFloatText, and commitInputToDB reads it back
			// with UtilitySQL.parseFloat.
			if (seminarType.getCharge () != null) chargeText.setText (UtilitySQL.createFloatText (seminarType.getCharge ()));
				else chargeText.setText ("");
			if (seminarType.getMaxEntrants () != null) maxEntrantsText.setText (seminarType.getMaxEntrants ().toString ());
				else maxEntrantsText.setText ("");
			if (seminarType.getMinEntrants () != null) minEntrantsText.setText (seminarType.getMinEntrants ().toString ());
				else minEntrantsText.setText ("");

			// A load failure is printed and reported in a dialog while the form stays filled and
			// the window still opens; if the presentation tab throws, the lecturer tab is not
			// loaded.
			try {
				presentationControl.setInput (seminarType.getId());
				lecturerControl.setInput (seminarType.getId());
			} catch (SQLException e) {
				e.printStackTrace ();
				MessageDialog.openError (shell, Messages.getString ("GUIText.DatabaseErrorDialogTitle"),
						Messages.getString ("GUIText.DatabaseErrorLoadText"));
			}

		} else {
			// A new record has no id yet, so the number field is cleared and its label disabled.
			shortTitleText.setFocus ();
			numberLabel.setEnabled (false);
			numberText.setEnabled (false);

			numberText.setText ("");
			shortTitleText.setText ("");
			titleText.setText ("");
			objectiveText.setText ("");
			methodologyText.setText ("");
			topicText.setText ("");
			routineText.setText ("");
			durationText.setText ("");
			documentsText.setText ("");
			audienceText.setText ("");
			requirementsText.setText ("");
			chargeText.setText ("");
			maxEntrantsText.setText ("");
			minEntrantsText.setText ("");

			try {
				// Both tabs are reset to AbstractTable.NULL_ID, as a new record has no id yet.
				presentationControl.setInput (AbstractTable.NULL_ID);
				lecturerControl.setInput (AbstractTable.NULL_ID);
			} catch (SQLException e) {

			}
		}

		// a record already opened in another window is shown read-only
		if (seminarType != null) {
			// Example: a window editing record 7 adds 7 to lockedIds; opening 7 in a second window
			// finds it, disables all inputs there and leaves the set unchanged, so only the first
			// window removes it later. Integers compare by value, so contains and remove match
			// across windows.
			boolean alreadyEditing = SeminarType.lockedIds.contains (new Integer (seminarType.getId ()));
			setInputComponentsEnabled (! alreadyEditing);

			if (! alreadyEditing) {
				SeminarType.lockedIds.add (new Integer (seminarType.getId()));
			}
		} else {
			// A new record has nothing to lock, so its form is editable.
			setInputComponentsEnabled (true);
		}

		// input is replaced only after the lock handling above, which still needed the previously
		// shown record through this.input.
		input = seminarType;
		// A new record counts as changed from the start, so onSave commits it even if nothing was
		// typed. This also makes every later onSave that returns true leave input non-null.
		inputChanged = (seminarType == null);
		// These lines run after setInputComponentsEnabled, so the arrows follow input != null
		// alone and a record shown read-only can still be left with them.
		prevButton.setEnabled (input != null);
		nextButton.setEnabled (input != null);

		// Example: record 42 gives "42" followed by the seminar type title text; a new record
		// starts with the new-item text and ends in an asterisk, since it is dirty from the start.
		String shellText;
		if (input == null) {
			shellText = Messages.getString ("GUIText.NewItemWindowTitleText");
		} else {
			shellText = Integer.toString (input.getId ());
		}
		shellText += Messages.getString ("GUIText.SeminarTypeWindowTitleText");
		if (input == null) shellText += "*";
		shell.setText (shellText);

		// Reset only after every widget is written; from here on each edit marks the window dirty
		// again.
		settingInput = false;
	}


	/**
	 * Switches every input widget and button together and records the choice in
	 * inputEditingEnabled, which later decides whether this window may release the id lock.
	 */
	private void setInputComponentsEnabled (boolean enabled) {
		numberText.setEnabled (enabled);
		shortTitleText.setEnabled (enabled);
		titleText.setEnabled (enabled);
		objectiveText.setEnabled (enabled);
		methodologyText.setEnabled (enabled);
		topicText.setEnabled (enabled);
		routineText.setEnabled (enabled);
		durationText.setEnabled (enabled);
		documentsText.setEnabled (enabled);
		audienceText.setEnabled (enabled);
		requirementsText.setEnabled (enabled);
		chargeText.setEnabled (enabled);
		maxEntrantsText.setEnabled (enabled);
		minEntrantsText.setEnabled (enabled);
		presentationControl.setEnabled (enabled);
		lecturerControl.setEnabled (enabled);

		okButton.setEnabled (enabled);
		applyButton.setEnabled (enabled);
		newButton.setEnabled (enabled);
		abortButton.setEnabled (enabled);
		prevButton.setEnabled (enabled);
		nextButton.setEnabled (enabled);

		inputEditingEnabled = enabled;
	}


	/**
	 * Wires the buttons for a window opened from an association tab. Ok and Apply both save
	 * through onSave and only Ok closes; each hands the record back only after onSave returns
	 * true.
	 */
	private void createButtonListener (AssociationTabControl caller) {

		if (caller == null) {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave ()) shell.close ();
				}

			});

			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					onSave ();
				}

			});

		} else {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave ()) {
						// The caller receives the saved record object itself, wrapped in a
						// one-element SimpleIDKey array.
						caller.addSelectedIds (new SimpleIDKey [] {input}, false);
						shell.close ();
					}
				}

			});

			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave ()) {
						caller.addSelectedIds (new SimpleIDKey [] {input}, false);
					}
				}

			});
		}

		// New first saves the current record if it is dirty. If validation or the write fails the
		// form keeps its contents; otherwise an empty form replaces it and setInput releases the
		// old lock.
		newButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (onSave ()) {
					setInput (null);
				}
			}

		});

		// Abort goes through shell.close, so the close listener still asks about unsaved changes
		// and releases the lock.
		abortButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close ();
			}

		});

		// With unsaved changes the user chooses first: saving, or discarding with the second
		// button, moves on, while keeping or a failed save stays on this record. The arrow is
		// disabled while input is null, so input.getId() has a record here.
		prevButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {
					if (confirmClose ()) {
						setInput (SeminarType.getPrevious (input.getId ()));
					}
				} else {
					setInput (SeminarType.getPrevious (input.getId ()));
				}
			}

		});

		nextButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {
					if (confirmClose ()) {
						setInput (SeminarType.getNext (input.getId ()));
					}
				} else {
					setInput (SeminarType.getNext (input.getId ()));
				}
			}

		});
	}


	/**
	 * Same wiring as the other overload, except that a successful Ok or Apply reports only the
	 * saved id to a ForeignKeyConstraintSelector.
	 */
	private void createButtonListener (ForeignKeyConstraintSelector caller) {

		if (caller == null) {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave ()) shell.close ();
				}

			});

			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					onSave ();
				}

			});

		} else {
			okButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave ()) {
						// input is set here because onSave succeeded, so the selector gets the id
						// of the new or updated record.
						caller.setSelectedId (input.getId ());
						shell.close ();
					}
				}

			});

			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (onSave ()) {
						caller.setSelectedId (input.getId ());
					}
				}

			});
		}

		newButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (onSave ()) {
					setInput (null);
				}
			}

		});

		abortButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close ();
			}

		});

		prevButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {
					if (confirmClose ()) {
						setInput (SeminarType.getPrevious (input.getId ()));
					}
				} else {
					setInput (SeminarType.getPrevious (input.getId ()));
				}
			}

		});

		nextButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (inputChanged) {
					if (confirmClose ()) {
						setInput (SeminarType.getNext (input.getId ()));
					}
				} else {
					setInput (SeminarType.getNext (input.getId ()));
				}
			}

		});
	}


	/**
	 * Runs every check before reporting, so one information dialog lists all problems at once
	 * through the concatenated messages; returns false if any check failed. It reads only the
	 * widgets, never input.
	 */
	protected boolean checkInput () {
		boolean inputOK = true;
		String errorMessage = "";

		if (shortTitleText.getText ().equals ("")) {
			errorMessage += Messages.getString ("GUIText.ErrorMessageDialogMandatoryFieldShortTitleText");
			inputOK = false;
		}
		if (! UtilitySQL.isCorrectInteger (durationText.getText ())) {
			errorMessage += Messages.getString ("GUIText.ErrorMessageDialogIncorrectNumberDuration");
			inputOK = false;
		}
		if (! UtilitySQL.isCorrectFloat (chargeText.getText ())) {
			errorMessage += Messages.getString ("GUIText.ErrorMessageDialogIncorrectFloatCharge");
			inputOK = false;
		}
		if (! UtilitySQL.isCorrectInteger (minEntrantsText.getText ())) {
			errorMessage += Messages.getString ("GUIText.ErrorMessageDialogIncorrectNumberMinEntrants");
			inputOK = false;
		}
		if (! UtilitySQL.isCorrectInteger (maxEntrantsText.getText ())) {
			errorMessage += Messages.getString ("GUIText.ErrorMessageDialogIncorrectNumberMaxEntrants");
			inputOK = false;
		}
		// The range check needs both entrant fields to pass the format check and parse to
		// non-null; otherwise it is skipped. Example: minimum 12 and maximum 10 gives 12 > 10 and
		// adds the message, while 10 and 10 passes.
		if (UtilitySQL.isCorrectInteger (maxEntrantsText.getText ())
				&& UtilitySQL.isCorrectInteger (minEntrantsText.getText ())
				&& UtilitySQL.parseInteger (maxEntrantsText.getText ()) != null
				&& UtilitySQL.parseInteger (minEntrantsText.getText ()) != null
				&& UtilitySQL.parseInteger (minEntrantsText.getText ()).intValue () >
				UtilitySQL.parseInteger (maxEntrantsText.getText ()).intValue ()) {
			errorMessage += Messages.getString ("GUIText.ErrorMessageDialogMaxEntrantsLessThanMinEntrants");
			inputOK = false;
		}

		if (! inputOK) {
			MessageDialog.openInformation (
					this.shell,
					Messages.getString ("GUIText.ErrorMessageDialogMandatoryFieldWindowTitle"),
					errorMessage);
		}

		return inputOK;
	}


	/**
	 * Inserts or updates the seminar type and commits its tabs; returns false if a database write
	 * failed.
	 */
	protected boolean commitInputToDB () {
		// A null input means the form holds a new record: a SeminarType is built from the widgets
		// with id 0 and both timestamps set to the current time, then inserted.
		if (input == null) {
			SeminarType newInput = new SeminarType (
					0,
					shortTitleText.getText (),
					titleText.getText (),
					objectiveText.getText (),
					methodologyText.getText (),
					topicText.getText (),
					routineText.getText (),
					UtilitySQL.parseInteger (durationText.getText ()),
					documentsText.getText (),
					audienceText.getText (),
					requirementsText.getText (),
					UtilitySQL.parseFloat (chargeText.getText ()),
					UtilitySQL.parseInteger (maxEntrantsText.getText ()),
					UtilitySQL.parseInteger (minEntrantsText.getText ()),
					new Timestamp (System.currentTimeMillis ()),
					new Timestamp (System.currentTimeMillis ()));
			// input is assigned once the insert succeeded. The association tabs below then
			// commit against this object.
			try {
				// insertIntoDB returns the id shown in the number field. The modify event this
				// fires changes nothing, since a new record is already dirty.
				int id = newInput.insertIntoDB();
				this.input = newInput;
				numberText.setText (new Integer (id).toString ());
			} catch (SQLException e1) {
				e1.printStackTrace();
				// After a failed insert input stays null, so the next save inserts again.
				return false;
			}

		} else {
			// An existing record is changed in place before updateDB; if the update throws, the
			// object keeps the new values and the method returns false.
			input.setShortTitle (shortTitleText.getText ());
			input.setTitle (titleText.getText ());
			input.setObjective (objectiveText.getText ());
			input.setMethodology (methodologyText.getText ());
			input.setTopic (topicText.getText ());
			input.setRoutine (routineText.getText ());
			input.setDuration (UtilitySQL.parseInteger (durationText.getText ()));
			input.setDocuments (documentsText.getText ());
			input.setAudience (audienceText.getText ());
			input.setRequirements (requirementsText.getText ());
			input.setCharge (UtilitySQL.parseFloat (chargeText.getText ()));
			input.setMaxEntrants (UtilitySQL.parseInteger (maxEntrantsText.getText ()));
			input.setMinEntrants (UtilitySQL.parseInteger (minEntrantsText.getText ()));

			try {
				input.updateDB ();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}

		// Both tabs are committed even if the first throws, and committed turns false if either
		// does. A later save after such a failure takes the update branch, because the insert
		// already set input.
		boolean committed = true;
		try {
			presentationControl.commitIntoDB (this.input.getId ());
		} catch (SQLException e) {
			e.printStackTrace();
			committed = false;
		}

		try {
			lecturerControl.commitIntoDB (this.input.getId ());
		} catch (SQLException e) {
			e.printStackTrace();
			committed = false;
		}


		// The list window is refreshed once the record itself was written, whether or not the tabs
		// succeeded; it is not reached when the insert or update failed.
		SeminarTypeListWindow.instance.update ();
		return committed;
	}


	/**
	 * Asks whether to save before leaving the current record, worded for a new or an existing one;
	 * true lets the caller go on, false means stay.
	 */
	private boolean confirmClose () {
		MessageDialog dlg;
		if (input == null) {
			dlg = new MessageDialog (shell,
					Messages.getString ("GUIText.SaveNewItemMessageDialogWindowTitle"),
					null,
					Messages.getString ("GUIText.SaveNewItemMessageDialogQuestionText"),
					MessageDialog.QUESTION,
					new String [] {
							Messages.getString ("GUIText.SaveNewItemMessageDialogYesButtonText"),
							Messages.getString ("GUIText.SaveNewItemMessageDialogNoButtonText"),
							Messages.getString ("GUIText.SaveNewItemMessageDialogAbortButtonText")
					},
					0);
		} else {
			dlg = new MessageDialog (shell,
					Messages.getString ("GUIText.SaveChangesMessageDialogWindowTitle"),
					null,
					Messages.getString ("GUIText.SaveChangesMessageDialogQuestionText"),
					MessageDialog.QUESTION,
					new String [] {
							Messages.getString ("GUIText.SaveChangesMessageDialogYesButtonText"),
							Messages.getString ("GUIText.SaveChangesMessageDialogNoButtonText"),
							Messages.getString ("GUIText.SaveChangesMessageDialogAbortButtonText")
					},
					0);
		}

		// Button indices follow the label arrays: 0 saves and continues only if the save succeeds,
		// 1 discards the edits and 2 keeps the window as it is. Any other return code, such as
		// closing the dialog with its close box, is treated like keeping the window.
		switch (dlg.open()) {
			case 0:
				return onSave ();
			case 1:
				return true;
			case 2:
				return false;
			default:
				return false;
		}
	}


	/**
	 * Saves only when dirty; a clean form counts as saved. A failed validation shows checkInput's
	 * dialog and returns false without writing. After a successful write setInput reloads the same
	 * record, which clears the dirty flag, restores the title and takes the lock for a record that
	 * was new.
	 */
	private boolean onSave () {
		if (inputChanged) {
			if (checkInput ()) {
				// A failed write is reported, and the window keeps the input and its dirty flag.
				if (!commitInputToDB ()) {
					MessageDialog.openError (shell, Messages.getString ("GUIText.DatabaseErrorDialogTitle"),
							Messages.getString ("GUIText.DatabaseErrorSaveText"));
					return false;
				}
				setInput (input);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

}

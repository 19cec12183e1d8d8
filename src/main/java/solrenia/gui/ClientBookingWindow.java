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

import solrenia.gui.list.ClientBookingListWindow;
import solrenia.gui.util.AssociationTabControl;
import solrenia.gui.util.CalendarControl;
import solrenia.gui.util.ForeignKeyConstraintSelector;
import solrenia.gui.util.Messages;
import solrenia.gui.util.UtilityGUI;
import solrenia.sql.tables.AbstractTable;
import solrenia.sql.tables.ClientBooking;
import solrenia.sql.tables.SimpleIDKey;

/**
 * Dieses Frame kann entweder zum Bearbeiten einer bereits existierenden DB-Zeile oder
 * zum Hinzufügen einer neuen Zeile verwendet werden. Dazu wird dem Konstruktor ein Objekt
 * der Klasse <code>ClientBooking</code> übergeben. Ein null-Eingabe-Objekt bewirkt,
 * dass eine neue DB-Zeile erzeugt wird.
 *
 */
public class ClientBookingWindow {

	private ClientBooking input;

	/**
	 * Alle Komponenten, deren Veränderung das Window als geändert markiert, melden sich
	 * bei dieser Instanz der Klasse {@link InputChangedListener} an.
	 */
	class InputChangedListener implements ModifyListener, SelectionListener, CalendarControl.SWTCalendarListener {

		/**
		 * Setzt <code>inputChanged</code> auf <code>true</code> und markiert das Frame als verändert.
		 */
		private void inputChanged(){
			// settingInput keeps setInput's own widget updates from counting as user edits. The
			// inputChanged check appends the "*" only once, so repeated edits never give "**".
			if(!settingInput && !inputChanged){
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

	}

	/**
	 * Wenn <code>true</code>, dann wird gerade ein Eingabeobjekt gesetzt. Ist <code>false</code>, dann
	 * kann sich die <code>inputChanged</code>-Anzeige aktivieren.
	 * @see #inputChanged
	 */
	private boolean settingInput = false;

	/**
	 * Merkt sich, ob etwas am Inhalt des Frames verändert wurde.
	 * @see InputChangedListener
	 */
	private boolean inputChanged;

	/**
	 * Gibt an, ob die Eingabekomponenten bearbeitet werden dürfen, d.h. ob das
	 * angezeigte Item nicht bereits von einem anderen Fenster gesperrt ist.
	 */
	private boolean inputEditingEnabled;

	/**
	 * Diese Instanz beobachtet die Änderungen an den Eingabekomponenten des Frames.
	 */
	private InputChangedListener inputChangedListener = new InputChangedListener();

	/**
	 * Die eigentliche Dialogbox
	 */
	private Shell shell;

	/**
	 * Die Höhe einer Titlebar, wird an die Kalender-Komponenten übergeben.
	 */
	private int titleBarHeight;

	private final Label numberLabel;
	private final Text numberText;
	private final CalendarControl enrolledCalendar, confirmedCalendar, billedCalendar, signedOffCalendar, messagedCalendar;
	private final ForeignKeyConstraintSelector clientSelector, debitorSelector, presentationSelector, substituteSelector;
	private final Button okButton, applyButton, newButton, abortButton, prevButton, nextButton, messageButton,
		billButton, repaymentButton, paymentBehaviorButton;

	/**
	 * Dieser Konstruktor wird vom öffentlichen Konstruktor benutzt und erstellt
	 * alle notwendigen Widgets. Das Öffnen des Fensters findet hier NICHT
	 * statt; dies muss ein bischen später passieren.
	 *
	 * @param parent Die Eltern-Shell.
	 * @param caller Das Caller-Objekt. Wenn <code>null</code>, dann wird dieses Frame ohne einen Caller betrieben.
	 */
	private ClientBookingWindow(Shell parent, final AssociationTabControl caller){
		shell = new Shell(parent, SWT.CLOSE);

		shell.addListener(SWT.Close, new Listener(){
			public void handleEvent(Event event) {
				// When there are unsaved changes the user may cancel, and event.doit = false keeps
				// the window open. In every other case the lock is released before closing.
				if(inputChanged){
					if(confirmClose()){
						// The lock is removed only when this window holds it. inputEditingEnabled
						// is false when another window had already locked the same id, and
						// removing the id here would unlock that window's booking.
						if(inputEditingEnabled && input != null){
							ClientBooking.lockedIds.remove(new Integer(input.getId()));
						}
					}else
						event.doit = false;
				}else{
					if(input != null && inputEditingEnabled)
						ClientBooking.lockedIds.remove(new Integer(input.getId()));
				}
			}
		});

		shell.setLayout(new GridLayout(1, false));
		shell.setSize(440, 565);
		shell.setData("ATOSJ_COMPONENT_NAME_KEY", "ClientBookingWindow");

		Group numberField = new Group(shell, SWT.NONE);
			numberField.setLayout(new GridLayout(1, false));
			GridData numberFieldGridData = new GridData();
			numberFieldGridData.horizontalAlignment = GridData.CENTER;
			numberFieldGridData.grabExcessHorizontalSpace = true;
			numberFieldGridData.grabExcessVerticalSpace = true;
		 	numberField.setLayoutData(numberFieldGridData);
		Group dateField = new Group(shell, SWT.NONE);
			dateField.setLayout(new GridLayout(2, false));
			GridData dateFieldGridData = new GridData();
			dateFieldGridData.horizontalAlignment = GridData.CENTER;
			dateFieldGridData.grabExcessHorizontalSpace = true;
			dateField.setLayoutData(dateFieldGridData);
		Group connectionField = new Group(shell, SWT.NONE);
			connectionField.setLayout(new GridLayout(2, false));
			GridData connectionFieldGridData = new GridData();
			connectionFieldGridData.horizontalAlignment = GridData.FILL;
			connectionFieldGridData.grabExcessHorizontalSpace = true;
			connectionField.setLayoutData(connectionFieldGridData);

		numberLabel = new Label(numberField, SWT.READ_ONLY);
			numberLabel.setText(Messages.getString("GUIText.NumberText"));
		numberText = new Text(numberField, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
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

		Label clientLabel = new Label(connectionField, SWT.NONE);
			clientLabel.setText(Messages.getString("GUIText.ParticipantText"));
			UtilityGUI.alignRight(clientLabel);
		clientSelector = new ForeignKeyConstraintSelector(connectionField, ForeignKeyConstraintSelector.FK_CLIENT, true);
		clientSelector.setData("ATOSJ_COMPONENT_NAME_KEY", "ClientSelector");
			clientSelector.addModifyListener(inputChangedListener);

		Label debitorLabel = new Label(connectionField, SWT.NONE);
			debitorLabel.setText(Messages.getString("GUIText.DebitorText"));
			UtilityGUI.alignRight(debitorLabel);
		debitorSelector = new ForeignKeyConstraintSelector(connectionField, ForeignKeyConstraintSelector.FK_CLIENT, false);
		debitorSelector.setData("ATOSJ_COMPONENT_NAME_KEY", "DebitorSelector");
			debitorSelector.addModifyListener(inputChangedListener);

		Label presentationLabel = new Label(connectionField, SWT.NONE);
			presentationLabel.setText(Messages.getString("GUIText.PublicPresentationText"));
			UtilityGUI.alignRight(presentationLabel);
		presentationSelector = new ForeignKeyConstraintSelector(connectionField, ForeignKeyConstraintSelector.FK_PUBLICPRESENTATION, true);
		presentationSelector.setData("ATOSJ_COMPONENT_NAME_KEY", "PresentationSelector");
			presentationSelector.addModifyListener(inputChangedListener);

		Label substituteLabel = new Label(connectionField, SWT.NONE);
			substituteLabel.setText(Messages.getString("GUIText.SubstituteText"));
			UtilityGUI.alignRight(substituteLabel);
		substituteSelector = new ForeignKeyConstraintSelector(connectionField, ForeignKeyConstraintSelector.FK_CLIENT, false);
		substituteSelector.setData("ATOSJ_COMPONENT_NAME_KEY", "SubstituteSelector");
			substituteSelector.addModifyListener(inputChangedListener);

		Composite actionButtons = new Composite(shell, shell.getStyle());
			GridLayout actionButtonsLayout = new GridLayout(7, false);
			actionButtonsLayout.marginBottom = 5;
			actionButtons.setLayout(actionButtonsLayout);
			GridData actionButtonsLayoutData = new GridData();
			actionButtonsLayoutData.horizontalAlignment = GridData.CENTER;
			actionButtons.setLayoutData(actionButtonsLayoutData);

			messageButton = new Button(actionButtons, SWT.PUSH);
				messageButton.setText(Messages.getString("GUIText.MessageButtonText"));
				messageButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

			billButton = new Button(actionButtons, SWT.PUSH);
				billButton.setText(Messages.getString("GUIText.BillButtonText"));
				billButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

			repaymentButton = new Button(actionButtons, SWT.PUSH);
				repaymentButton.setText(Messages.getString("GUIText.RepaymentButtonText"));
				repaymentButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

			paymentBehaviorButton = new Button(actionButtons, SWT.PUSH);
				paymentBehaviorButton.setText(Messages.getString("GUIText.PaymentBehaviorButtonText"));
				paymentBehaviorButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

		Composite buttons = new Composite(shell, shell.getStyle());
			GridLayout buttonsLayout = new GridLayout(7, false);
			buttons.setLayout(buttonsLayout);
			GridData buttonsLayoutData = new GridData();
			buttonsLayoutData.horizontalAlignment = GridData.CENTER;
			buttons.setLayoutData(buttonsLayoutData);

			okButton = new Button(buttons, SWT.PUSH);
				okButton.setText(Messages.getString("GUIText.OkButtonText"));
				okButton.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

			applyButton = new Button(buttons, SWT.PUSH);
				applyButton.setText(Messages.getString("GUIText.ApplyButtonText"));
				applyButton.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

			newButton = new Button(buttons, SWT.PUSH);
				newButton.setText(Messages.getString("GUIText.NewButtonText"));
				newButton.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

			abortButton = new Button(buttons, SWT.PUSH);
				abortButton.setText(Messages.getString("GUIText.AbortButtonText"));
				abortButton.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL));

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

		createButtonListener(buttons, caller);
	}

	/**
	 * Erzeugt das Fenster, füllt es mit der übergebenen Buchung und öffnet es.
	 *
	 * @param parent Die Eltern-Shell.
	 * @param input Die zu bearbeitende Buchung oder <code>null</code> für eine neue Buchung.
	 * @param caller Das Caller-Objekt oder <code>null</code>.
	 */
	public ClientBookingWindow(Shell parent, ClientBooking input, AssociationTabControl caller){
		this(parent, caller);

		setInput(input);

		shell.open();
	}

	/**
	 * Füllt die Eingabekomponenten mit den Werten der übergebenen Buchung,
	 * sperrt diese zum Bearbeiten (sofern nicht bereits gesperrt) und
	 * aktualisiert die Titelleiste.
	 *
	 * @param booking Die anzuzeigende Buchung. Wenn null, dann werden die Felder
	 * 	geleert und eine neue Buchung kann angelegt werden.
	 */
	private void setInput(ClientBooking booking) {
		// Flag auf "Wird gerade ein Eingabeobjekt gesetzt": anzeigen
		settingInput = true;

		// Fokus auf das erste Eingabefeld
		enrolledCalendar.setFocus();

		// Gerade zum Bearbeiten gesperrtes Item wieder freigeben, bevor es vom Dialog enfernt wird
		if(input != null && inputEditingEnabled){
			ClientBooking.lockedIds.remove(new Integer(input.getId()));
		}

		// Inhalte der Felder mit den neuen Werten füllen
		if(booking != null){
			this.numberLabel.setEnabled(true);
			this.numberText.setText(Integer.toString(booking.getId()));
			this.enrolledCalendar.setDate(booking.getEnrolled());
			this.confirmedCalendar.setDate(booking.getConfirmed());
			this.billedCalendar.setDate(booking.getBilled());
			this.signedOffCalendar.setDate(booking.getSignedOff());
			this.messagedCalendar.setDate(booking.getMessaged());

			this.clientSelector.setSelectedId(booking.getClientId());
			this.debitorSelector.setSelectedId(booking.getDebitorId());
			this.presentationSelector.setSelectedId(booking.getPresentationId());
			this.substituteSelector.setSelectedId(booking.getSubstituteId());
		}else{
			this.numberLabel.setEnabled(false);
			this.numberText.setText("");
			this.enrolledCalendar.setDate(null);
			this.confirmedCalendar.setDate(null);
			this.billedCalendar.setDate(null);
			this.signedOffCalendar.setDate(null);
			this.messagedCalendar.setDate(null);

			this.clientSelector.setSelectedId(AbstractTable.NULL_ID);
			this.debitorSelector.setSelectedId(AbstractTable.NULL_ID);
			this.presentationSelector.setSelectedId(AbstractTable.NULL_ID);
			this.substituteSelector.setSelectedId(AbstractTable.NULL_ID);
		}

		// Prüfen, ob Item sperrt ist bzw. ob es überhaupt existiert (neues Item) und dementsprechend Komponenten aktivieren
		if(booking != null){
			// lockedIds is shared by all windows. The first window to load an id locks it, and
			// later windows show it read-only until that window releases it.
			boolean alreadyEditing = ClientBooking.lockedIds.contains(new Integer(booking.getId()));

			if(!alreadyEditing){
				setInputComponentsEnabled(true);
				ClientBooking.lockedIds.add(new Integer(booking.getId()));
			}else{
				setInputComponentsEnabled(false);
			}
		}else{
			// A new booking has no id yet, so nothing is locked and the fields are always
			// editable.
			setInputComponentsEnabled(true);
		}

		// Eingabezeiger verändern
		this.input = booking;
		// Ein neues Item gilt als geändert, ein geladenes nicht
		inputChanged = (booking == null);
		// This must run after setInputComponentsEnabled, which has just enabled the arrows.
		// Without a current booking there is no id to step from, so prev and next stay disabled.
		this.prevButton.setEnabled(input != null);
		this.nextButton.setEnabled(input != null);

		// Titelleiste
		String shellText;
		if(this.input == null){
			shellText = Messages.getString("GUIText.NewItemWindowTitleText");
		}else{
			// The title is rebuilt from scratch, which also removes a "*" added by earlier edits.
			// Example: id 12, client 3, presentation 7 gives "12 - 3, 7" followed by the window
			// title text.
			shellText = this.input.getId() + " - " + input.getClientId() + ", " + input.getPresentationId();
		}
		shellText += Messages.getString("GUIText.ClientBookingWindowTitleText");
		if(this.input == null)
			shellText += "*";
		shell.setText(shellText);

		// Flag auf "Wird gerade ein Eingabeobjekt gesetzt": löschen
		settingInput = false;
	}

	/**
	 * Aktiviert bzw. deaktiviert alle Eingabekomponenten des Frames.
	 */
	private void setInputComponentsEnabled(boolean enabled){
		this.enrolledCalendar.setEnabled(enabled);
		this.confirmedCalendar.setEnabled(enabled);
		this.billedCalendar.setEnabled(enabled);
		this.signedOffCalendar.setEnabled(enabled);
		this.messagedCalendar.setEnabled(enabled);
		this.clientSelector.setEnabled(enabled);
		this.debitorSelector.setEnabled(enabled);
		this.presentationSelector.setEnabled(enabled);
		this.substituteSelector.setEnabled(enabled);

		this.okButton.setEnabled(enabled);
		this.applyButton.setEnabled(enabled);
		this.newButton.setEnabled(enabled);
		this.abortButton.setEnabled(enabled);
		this.prevButton.setEnabled(enabled);
		this.nextButton.setEnabled(enabled);

		// This records whether this window owns the lock on its booking. The close listener and
		// setInput rely on it before releasing an id.
		inputEditingEnabled = enabled;
	}

	/**
	 * Registriert <code>Listener</code> für die Buttons im Frame.
	 *
	 * @param buttons Das Parent-Composite, in dem die jeweiligen Komponenten sitzen.
	 * @param caller Der Caller der Fensterinstanz; wenn nicht <code>null</code>, wird ihm die gespeicherte Buchung übergeben.
	 */
	private void createButtonListener(Composite buttons, final AssociationTabControl caller){
		// Listener für den "OK"- und den "Übernehmen"-Button, zum Speichern (und Beenden)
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
						// input is non-null here, because onSave either saved a new booking or
						// kept the existing one.
						caller.addSelectedIds(new SimpleIDKey[] {input}, false);
						shell.close();
					}
				}
			});

			applyButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if(onSave())
						caller.addSelectedIds(new SimpleIDKey[] {input}, false);
				}
			});
		}

		// Listener für den "Neu"-Button, zum Speichern und neues Objekt
		newButton.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// The new empty form is shown only if saving succeeded. Invalid input keeps the
				// current form and its data.
				if(onSave())
					setInput(null);
			}
		});

		abortButton.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				shell.close();
			}
		});

		prevButton.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// inputChanged-Behandlung
				if(inputChanged){
					if(confirmClose()){
						// input is non-null here because the arrows are disabled when there is no
						// current booking.
						setInput(ClientBooking.getPrevious(input.getId()));
					}
				}else{
					setInput(ClientBooking.getPrevious(input.getId()));
				}
			}
		});
		nextButton.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// inputChanged-Behandlung
				if(inputChanged){
					if(confirmClose()){
						setInput(ClientBooking.getNext(input.getId()));
					}
				}else{
					setInput(ClientBooking.getNext(input.getId()));
				}
			}
		});

		// Listener für alle Buttons, bei denen der Nutzer auf "nicht implementiert" hingewiesen werden soll
		messageButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog.openInformation(shell, Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"), Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

		billButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog.openInformation(shell, Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"), Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

		repaymentButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog.openInformation(shell, Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"), Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});

		paymentBehaviorButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageDialog.openInformation(shell, Messages.getString("GUIText.NotImplementedMessageDialogWindowTitle"), Messages.getString("GUIText.NotImplementedMessageDialogHintText"));
			}
		});
	}

	/**
	 * Prüft die Eingabekomponenten des Frames und zeigt bei unzureichenden Daten
	 * eine Fehlermeldung an. Nur wenn die Daten richtig sind, wird true zurückgegeben.
	 *
	 * @return true, wenn die eingegebenen Daten korrekt sind.
	 */
	protected boolean checkInput(){
		boolean inputOK = true;
		String errorMessage = "";

		// Id 0 stands for "nothing selected". Client and presentation are mandatory, and debitor
		// and substitute may stay 0.
		if(this.clientSelector.getSelectedId() == AbstractTable.NULL_ID){
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryAssociationParticipantText");
			inputOK = false;
		}
		if(this.presentationSelector.getSelectedId() == AbstractTable.NULL_ID){
			errorMessage += Messages.getString("GUIText.ErrorMessageDialogMandatoryAssociationPublicPresentationText");
			inputOK = false;
		}

		// All missing fields are collected first, so a single dialog lists every error.
		if(!inputOK){
			MessageDialog.openInformation(shell, Messages.getString("GUIText.ErrorMessageDialogMandatoryFieldWindowTitle"), errorMessage);
		}

		return inputOK;
	}

	/**
	 * Überträgt die Eingaben in die DB. Ist <code>input</code> null, wird eine
	 * neue Buchung angelegt, sonst wird die bestehende Buchung aktualisiert.
	 * Anschließend wird die Listenansicht aktualisiert.
	 *
	 * @return false, wenn das Schreiben in die DB fehlschlug.
	 * @see #input
	 */
	protected boolean commitInputToDB(){
		// A null input means the form holds a new booking. Otherwise the existing object is
		// updated in place.
		if(input == null){
			// Ein neues Datenelement hinzufügen
			ClientBooking newInput;
			try {
				// The id passed here is 0. Both timestamps are set to the current time.
				newInput = new ClientBooking(
					0,
					enrolledCalendar.getDate(),
					confirmedCalendar.getDate(), billedCalendar.getDate(),
					signedOffCalendar.getDate(),
					messagedCalendar.getDate(),
					presentationSelector.getSelectedId(),
					clientSelector.getSelectedId(),
					debitorSelector.getSelectedId(),
					substituteSelector.getSelectedId(),
					new Timestamp(System.currentTimeMillis()),
					new Timestamp(System.currentTimeMillis())
				);

				// input is assigned only after the insert succeeded. The following setInput then
				// shows and locks this booking.
				newInput.insertIntoDB();
				input = newInput;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}else{
			// Änderungen übernehmen und in die Datenbank schreiben
			input.setEnrolled(enrolledCalendar.getDate());
			input.setConfirmed(confirmedCalendar.getDate());
			input.setBilled(billedCalendar.getDate());
			input.setSignedOff(signedOffCalendar.getDate());
			input.setMessaged(messagedCalendar.getDate());

			input.setPresentationId(presentationSelector.getSelectedId());
			input.setClientId(clientSelector.getSelectedId());
			input.setDebitorId(debitorSelector.getSelectedId());
			input.setSubstituteId(substituteSelector.getSelectedId());

			try{
				input.updateDB();
			}catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}

		// The list window is refreshed after both inserts and updates.
		ClientBookingListWindow.instance.update();
		return true;
	}

	/**
	 * Zeigt einen Speichern-Dialog an, bei dem der Anwender gebeten wird,
	 * zu entscheiden, ob er die Änderungen speichern will oder nicht.
	 *
	 * @return false, wenn der Anwender das Schließen des Form abbrechen will. Sonst true.
	 * @see #onSave()
	 */
	private boolean confirmClose(){
		// Schreibe in die Datenbank (zumindest abhängig von Nutzerentscheidung) und schließe das Fenster.
		// 0 heißt "Änderungen speichern"
		// 1 heißt "Änderungen verwerfen"
		// 2 heißt "Abbrechen"
		MessageDialog dlg;
		if(input == null){
			dlg = new MessageDialog(shell, Messages.getString("GUIText.SaveNewItemMessageDialogWindowTitle"), null,
						Messages.getString("GUIText.SaveNewItemMessageDialogQuestionText"),
						MessageDialog.QUESTION, new String[]{Messages.getString("GUIText.SaveNewItemMessageDialogYesButtonText"), Messages.getString("GUIText.SaveNewItemMessageDialogNoButtonText"), Messages.getString("GUIText.SaveNewItemMessageDialogAbortButtonText")}, 0);
		}else{
			dlg = new MessageDialog(shell, Messages.getString("GUIText.SaveChangesMessageDialogWindowTitle"), null,
						Messages.getString("GUIText.SaveChangesMessageDialogQuestionText"),
						MessageDialog.QUESTION, new String[]{Messages.getString("GUIText.SaveChangesMessageDialogYesButtonText"), Messages.getString("GUIText.SaveChangesMessageDialogNoButtonText"), Messages.getString("GUIText.SaveChangesMessageDialogAbortButtonText")}, 0);
		}
		// The return value is the index of the pressed button, in the order given above.
		switch(dlg.open()){
			case(0):
				// This saves first. If validation fails, false is returned and the close or
				// navigation is cancelled.
				return onSave();
			case(1):
				// schließen ist ebenfalls okay
				return true;
			case(2):
				// also nicht, das Schließen abbrechen
				return false;
			// Any other return value, such as closing the dialog with its close box, is treated
			// like "cancel", so the window stays as it is.
			default:
				return false;
		}
	}

	/**
	 * Speichert den aktuellen Stand des Frames. Wenn alles in Ordnung
	 * war, liefert diese Methode true, andernfalls false.
	 *
	 * @return true, wenn nichts zu speichern war oder die Eingaben gültig waren und übernommen wurden.
	 */
	private boolean onSave(){
		// With no changes nothing is written, and the result is success. This lets OK and the
		// arrows proceed directly.
		if(!inputChanged)
			return true;
		if(checkInput()){
			// A failed write is reported, and the window keeps the input and its dirty flag.
			if(!commitInputToDB()){
				MessageDialog.openError(shell, Messages.getString("GUIText.DatabaseErrorDialogTitle"), Messages.getString("GUIText.DatabaseErrorSaveText"));
				return false;
			}
			// Reloading the same booking resets inputChanged, removes the "*", refreshes the title
			// and enables the arrows. It also keeps or takes the lock for the booking's id.
			this.setInput(this.input);
			return true;
		}else
			return false;
	}
}

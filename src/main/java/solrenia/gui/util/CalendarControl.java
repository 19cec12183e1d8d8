package solrenia.gui.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import solrenia.sql.util.UtilitySQL;

/**
 * Date input made of a read-only field, a button that pops up a calendar and a button that clears
 * the date. An empty field counts as no date, and getDate returns null.
 */
public class CalendarControl extends Composite {

    private final Text dateText;
    private final Button chooser;
    private final Button clearer;
    /**
     * Added to the vertical position of the popup calendar, which opens right below the field.
     */
    private final int titleBarHeight;
    private Date date;
    private Set<SWTCalendarListener> listeners = new HashSet<SWTCalendarListener>();

    public CalendarControl(Composite parent, int titleBarHeight) {
        super(parent, SWT.NULL);
        this.titleBarHeight = titleBarHeight;
        // Three columns hold the field, the chooser and the clearer in the order they are created.
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 2;
        this.setLayout(layout);

        dateText = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
        GridData textGridData = new GridData();
        textGridData.widthHint = 90;
        dateText.setLayoutData(textGridData);

        chooser = new Button(this, SWT.PUSH);
        chooser.setText("...");
        chooser.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                openCalendar();
            }
        });

        clearer = new Button(this, SWT.PUSH);
        clearer.setText("X");
        clearer.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Listeners are told with a null date even when the field was already empty.
                changeDate(null);
            }
        });
    }

    /**
     * Pops up a calendar showing the current date, or today when empty. OK or a double click on a
     * day takes the shown day; closing the popup in any other way keeps the old date.
     */
    private void openCalendar() {
        final Shell popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.BORDER);
        popup.setLayout(new GridLayout(1, false));

        final DateTime calendar = new DateTime(popup, SWT.CALENDAR);
        if (date != null) {
            Calendar current = Calendar.getInstance();
            current.setTime(date);
            // DateTime months are 0-based like Calendar.MONTH, so the value passes through
            // unchanged.
            calendar.setDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
                    current.get(Calendar.DAY_OF_MONTH));
        }

        Button okButton = new Button(popup, SWT.PUSH);
        okButton.setText(Messages.getString("GUIText.OkButtonText"));
        okButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

        Listener pickListener = new Listener() {
            public void handleEvent(Event event) {
                // Only the day counts: the picked date is midnight of that day.
                Calendar picked = Calendar.getInstance();
                // Without clear() the fields from getInstance keep the current time of day, and
                // set(year, month, day) would leave it there.
                picked.clear();
                picked.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                // The popup goes first, and with it the mouse filter, so it is closed before any
                // listener runs, even one that throws or opens a dialog.
                popup.dispose();
                // Listeners are told even when the same day is picked again.
                changeDate(picked.getTime());
            }
        };
        // A plain selection also comes when the month is changed, so only a double click picks.
        calendar.addListener(SWT.DefaultSelection, pickListener);
        okButton.addListener(SWT.Selection, pickListener);
        // A click anywhere outside the popup closes it. A filter is used rather than Deactivate,
        // which some X setups send to a popup right after it opened.
        final Listener outsideClickListener = new Listener() {
            public void handleEvent(Event event) {
                // Clicks on the calendar or the OK button belong to the popup's shell and pass; a
                // click on any other shell, or on a widget that is not a Control, closes it.
                if (!(event.widget instanceof Control) || ((Control) event.widget).getShell() != popup)
                    popup.dispose();
            }
        };
        getDisplay().addFilter(SWT.MouseDown, outsideClickListener);
        popup.addListener(SWT.Dispose, new Listener() {
            public void handleEvent(Event event) {
                // The filter is display-wide, so without this each opened popup would leave one
                // behind for the life of the display.
                event.display.removeFilter(SWT.MouseDown, outsideClickListener);
            }
        });

        popup.pack();
        // toDisplay turns the field-relative point into screen coordinates; with a field 21 px
        // high and titleBarHeight 20 the popup's top is 41 px below the field's top.
        popup.setLocation(dateText.toDisplay(0, dateText.getSize().y + titleBarHeight));
        popup.open();
    }

    /**
     * Sets the date as the user chose it and tells the listeners.
     */
    private void changeDate(Date newDate) {
        setDate(newDate);
        fireDateChanged();
    }

    /**
     * Listeners are held in a HashSet, so the call order is unspecified and a listener added twice
     * is called once.
     */
    private void fireDateChanged() {
        SWTCalendarEvent event = new SWTCalendarEvent(date);
        Iterator<SWTCalendarListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            SWTCalendarListener listener = iter.next();
            listener.dateChanged(event);
        }
    }

    public void addSWTCalendarListener(SWTCalendarListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns null while the field is empty.
     */
    public Date getDate() {
        return date;
    }

    /**
     * null empties the field. Listeners are not told, as this is no change by the user.
     */
    public void setDate(Date date) {
        this.date = date;
        if (date != null)
            dateText.setText(UtilitySQL.dateOnlyFormatter.format(date));
        else
            dateText.setText("");
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        dateText.setEnabled(enabled);
        chooser.setEnabled(enabled);
        clearer.setEnabled(enabled);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#setData(java.lang.String, java.lang.Object)
     */
    public void setData(String key, String value) {
        // This overloads rather than overrides setData(String, Object), so it runs only when the
        // value's static type is String; a null key throws here.
        super.setData(key, value);
        if (key.equals("ATOSJ_COMPONENT_NAME_KEY")) {
            // With the name "due" the children get "due_text", "due_chooser" and "due_clearer".
            dateText.setData(key, value + "_text");
            chooser.setData(key, value + "_chooser");
            clearer.setData(key, value + "_clearer");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setToolTipText(java.lang.String)
     */
    public void setToolTipText(String toolTipText) {
        // The tooltip goes to the three children only, not to the composite itself.
        dateText.setToolTipText(toolTipText);
        chooser.setToolTipText(toolTipText);
        clearer.setToolTipText(toolTipText);
    }

    public interface SWTCalendarListener {
        void dateChanged(SWTCalendarEvent event);
    }

    /**
     * Tells a listener the date the user chose; null when the user cleared it.
     */
    public static class SWTCalendarEvent {
        private final Date date;

        public SWTCalendarEvent(Date date) {
            this.date = date;
        }

        public Date getDate() {
            return date;
        }
    }
}

/*
 * Provides a time-of-day input: a check box that switches the value between set and unset, an hour
 * spinner, a colon and a minute spinner, laid out with FormLayout over a disabled bordered text
 * box that gives the white frame. While unchecked the getters report no time (-1 or null) and the
 * spinners are grey and disabled. Changes from either spinner or the check box notify the
 * registered TimeChangeListeners. The enabled state of the control and the checked state are kept
 * apart and combined only for the spinners.
 */
package solrenia.gui.util;

import java.sql.Time;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class TimeControl extends Composite {

    private final Spinner hours;
    private final Spinner minutes;
    private final Button checker;
    private final Label colonLabel;
    /**
     * Disabled read-only bordered text with a white background, stretched across the control's
     * area as its background.
     */
    private Text backgroundHack;
    private final Font defaultFont;
    /**
     * True while the box is ticked and a time is set; otherwise the getters return -1 or null.
     */
    private boolean activated;
    /**
     * Starts true, as a control is enabled by default; the spinners are enabled while this is true
     * and the box is checked.
     */
    private boolean enabled = true;
    /**
     * A HashSet: adding the same listener twice keeps one entry, and notification order is not
     * defined.
     */
    private Set<TimeChangeListener> listeners = new HashSet<TimeChangeListener>();

    public TimeControl(Composite par) {
        super(par, SWT.NULL);
        this.setLayout(new FormLayout());

        // The font holds a native resource, so the dispose listener below frees it when this
        // control is disposed; all children share it.
        defaultFont = new Font(getDisplay(), new FontData("Sans Serif", 8, SWT.NORMAL));
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent arg0) {
                defaultFont.dispose();
            }
        });

        colonLabel = new Label(this, SWT.NONE);
        colonLabel.setText(":");
        colonLabel.setBackground(par.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        colonLabel.setLayoutData(UtilityGUI.getFormData(0, 2, 0, 36, 0,
                124, 0, 128));
        colonLabel.setFont(defaultFont);

        // Hours range from 0 to 23; every text change, typed or through the arrows, notifies the
        // listeners.
        hours = new Spinner(this, SWT.RIGHT_TO_LEFT);
        hours.setMinimum(0);
        hours.setMaximum(23);
        hours.setFont(defaultFont);
        hours.setLayoutData(UtilityGUI.getFormData(0, 2, 0, 36, 0, 26,
                0, 124));
        hours.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent arg0) {
                fireInputChanged();
            }
        });

        minutes = new Spinner(this, SWT.NONE);
        minutes.setMinimum(0);
        // Minutes range from 0 to 59.
        minutes.setMaximum(59);
        minutes.setFont(defaultFont);
        minutes.setLayoutData(UtilityGUI.getFormData(0, 2, 0, 36, 0,
                128, 0, 226));
        minutes.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent arg0) {
                fireInputChanged();
            }
        });

        checker = new Button(this, SWT.CHECK);
        checker.setLayoutData(UtilityGUI.getFormData(0, 9, 0, 29, 0,
                4, 0, 24));
        checker.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent arg0) {
                // Ticking or unticking updates the active state and then notifies the listeners;
                // default selection is handled the same way.
                setActivated(checker.getSelection());
                fireInputChanged();
            }

            public void widgetDefaultSelected(SelectionEvent arg0) {
                widgetSelected(arg0);
            }
        });

        backgroundHack = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        backgroundHack.setEnabled(false);
        backgroundHack.setBackground(par.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        backgroundHack.setLayoutData(UtilityGUI.getFormData(0, 0, 0, 38, 0, 0,
                0, 228));

        // Starts unset. This must come after the check box and both spinners exist, since
        // setActivated uses all three.
        setActivated(false);
    }

    public int getHours() {
        // Returns 0 to 23 when active and -1 when unset, so callers can test for a missing time
        // without null.
        if (activated)
            return hours.getSelection();
        return -1;
    }

    public int getMinutes() {
        if (activated)
            return minutes.getSelection();
        return -1;
    }

    public Time getTime() {
        if (activated) {
            // Builds a Time from today's date with the chosen hour and minute and zero seconds and
            // milliseconds, e.g. 9 and 5 give a Time whose toString is 09:05:00.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hours.getSelection());
            calendar.set(Calendar.MINUTE, minutes.getSelection());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return new Time(calendar.getTimeInMillis());
        }
        return null;
    }

    private void fireInputChanged() {
        // A listener must not add or remove listeners inside timeChanged, because the HashSet
        // iterator then throws ConcurrentModificationException.
        Iterator<TimeChangeListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            TimeChangeListener listener = iter.next();
            listener.timeChanged();
        }
    }

    public void addTimeChangeListener(TimeChangeListener listener) {
        listeners.add(listener);
    }

    public void removeTimeChangeListener(TimeChangeListener listener) {
        listeners.remove(listener);
    }

    public void setTime(Time time) {
        // Null unticks the box and keeps the old spinner values, so ticking it again brings them
        // back; a non-null time ticks it and copies the hour and minute. setActivated notifies no
        // listener.
        setActivated(time != null);
        if (time != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            hours.setSelection(calendar.get(Calendar.HOUR_OF_DAY));
            minutes.setSelection(calendar.get(Calendar.MINUTE));
        }
    }

    /**
     * @param activ
     *            whether the time input is active
     */
    protected void setActivated(boolean activ) {
        // The check box is set here too, so calls from code keep it in step. The spinners are
        // enabled only when the control is enabled and a time is set, and their text turns dark
        // grey while unset.
        this.activated = activ;
        checker.setSelection(activated);
        hours.setEnabled(enabled && activated);
        minutes.setEnabled(enabled && activated);

        if (activated) {
            hours.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
            minutes.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        } else {
            hours.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            minutes.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The check box follows the enabled flag alone, so an enabled but unset control can still
        // be ticked. super.setEnabled is not called, so the composite and background text keep
        // their state.
        this.enabled = enabled;
        hours.setEnabled(enabled && activated);
        minutes.setEnabled(enabled && activated);
        checker.setEnabled(enabled);
        colonLabel.setEnabled(enabled);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#setData(java.lang.String, java.lang.Object)
     */
    public void setData(String key, String value) {
        super.setData(key, value);
        // For the component-name key the spinners and the check box get the name with "_hours",
        // "_minutes" or "_checker" appended; this is a String overload, not an override.
        if (key.equals("ATOSJ_COMPONENT_NAME_KEY")) {
            hours.setData(key, value + "_hours");
            minutes.setData(key, value + "_minutes");
            checker.setData(key, value + "_checker");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setToolTipText(java.lang.String)
     */
    public void setToolTipText(String toolTipText) {
        // The check box, colon and both spinners share one tooltip; the background text and the
        // composite itself get none, since super is not called.
        checker.setToolTipText(toolTipText);
        colonLabel.setToolTipText(toolTipText);
        hours.setToolTipText(toolTipText);
        minutes.setToolTipText(toolTipText);
    }

    /**
     * The callback carries no value; the current time has to be read from the control with
     * getTime, getHours or getMinutes.
     */
    public interface TimeChangeListener {
        void timeChanged();
    }
}

/*
 * Checks CalendarControl the way a user drives it, finding its parts by the names stored under
 * ATOSJ_COMPONENT_NAME_KEY. setDate must show the date in the text field without firing listeners.
 * The clear button must empty the control and fire once with null. A mouse-down on the text closes
 * the open popup and keeps the date. Picking a day in the popup and pressing its button sets and
 * reports that day.
 */
package solrenia.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import solrenia.sql.util.UtilitySQL;

class CalendarControlTest {

    @Test
    void setClearAndPickDate() {
        Shell shell = new Shell(Display.getDefault());
        try {
            CalendarControl control = new CalendarControl(shell, 0);
            // Naming the control Cal lets find locate its parts as Cal_text, Cal_clearer and
            // Cal_chooser.
            control.setData("ATOSJ_COMPONENT_NAME_KEY", "Cal");
            List<Date> fired = new ArrayList<Date>();
            // Each listener call records its date, so fired holds the user changes in the order
            // they happened.
            control.addSWTCalendarListener(event -> fired.add(event.getDate()));
            Text text = (Text) find(shell, "Cal_text");
            Date march5 = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();

            assertNull(control.getDate());
            control.setDate(march5);
            assertEquals(march5, control.getDate());
            assertEquals(UtilitySQL.dateOnlyFormatter.format(march5), text.getText());
            assertTrue(fired.isEmpty(), "setDate is no user change");

            // the user clears the date
            find(shell, "Cal_clearer").notifyListeners(SWT.Selection, new Event());
            assertNull(control.getDate());
            assertEquals("", text.getText());
            assertEquals(1, fired.size());
            assertNull(fired.get(0));

            // a click outside the popup closes it and keeps the date
            control.setDate(march5);
            find(shell, "Cal_chooser").notifyListeners(SWT.Selection, new Event());
            // The popup is taken as the first shell owned by the test shell.
            Shell popup = shell.getShells()[0];
            text.notifyListeners(SWT.MouseDown, new Event());
            assertTrue(popup.isDisposed());
            assertEquals(march5, control.getDate());
            assertEquals(1, fired.size());

            // the user picks July 1st in the popup, which opens on the current date
            find(shell, "Cal_chooser").notifyListeners(SWT.Selection, new Event());
            popup = shell.getShells()[0];
            DateTime calendar = (DateTime) popup.getChildren()[0];
            // DateTime months count from zero, so month 2 with day 5 shows the popup opened on the
            // date set just before.
            assertEquals(2, calendar.getMonth());
            assertEquals(5, calendar.getDay());
            calendar.setDate(2024, Calendar.JULY, 1);
            ((Button) popup.getChildren()[1]).notifyListeners(SWT.Selection, new Event());
            // Built the same way as march5, with the time of day at zero, so it can be compared
            // with getDate directly.
            Date july1 = new GregorianCalendar(2024, Calendar.JULY, 1).getTime();
            assertTrue(popup.isDisposed());
            assertEquals(july1, control.getDate());
            // Index 1 because index 0 holds the null fired by the clear.
            assertEquals(july1, fired.get(1));
        } finally {
            shell.dispose();
        }
    }

    /**
     * Depth-first search by stored name that returns null when nothing matches; a composite that
     * contains the name is searched twice, once to test and once to return.
     */
    static Control find(Composite parent, String name) {
        for (Control child : parent.getChildren()) {
            if (name.equals(child.getData("ATOSJ_COMPONENT_NAME_KEY")))
                return child;
            if (child instanceof Composite && find((Composite) child, name) != null)
                return find((Composite) child, name);
        }
        return null;
    }
}

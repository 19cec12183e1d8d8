/*
 * Selects the TimeControl's private check box and fires the selection event by hand, then checks
 * through its private fields that the hour and minute spinners are enabled and that getTime
 * follows the hour spinner.
 */
package solrenia.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solrenia.gui.WindowTestSupport.field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.Test;

class TimeControlTest {

	/** Checking the box of a new control makes its time editable and set. */
	@Test
	void checkedBoxEnablesTheTime() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		TimeControl time = new TimeControl(shell);
		Button checker = field(time, "checker");
		checker.setSelection(true);
		// In SWT, setSelection alone notifies no listeners, so the event is sent by hand to run
		// the control's own reaction to a tick.
		checker.notifyListeners(SWT.Selection, new Event());
		assertTrue(((Spinner) field(time, "hours")).getEnabled() && ((Spinner) field(time, "minutes")).getEnabled());
		((Spinner) field(time, "hours")).setSelection(9);
		// Only the hours were set to 9, so the expected text shows that minutes and seconds read
		// as zero.
		assertEquals("09:00:00", time.getTime().toString());
		// Disposing the shell releases the native widgets of the control as well.
		shell.dispose();
	}
}

/*
 * Checks that ConfigureListDlg edits its own copy of a table's column settings and returns them as
 * TableColumnProperty entries. The table shows C A B, and moving B up gives C B A. Width and
 * alignment are then changed for B and OK is pressed. The table itself must stay as it was. The
 * properties must map each column to its new display index and carry B's new width and alignment
 * and A's unchanged ones.
 */
package solrenia.gui.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.Test;

class ConfigureListDlgTest {

    @Test
    void movedAndChangedColumnComesBackAsPermutation() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Table table = new Table(shell, SWT.NONE);
            for (String name : new String[] { "A", "B", "C" }) {
                TableColumn column = new TableColumn(table, SWT.LEFT);
                column.setText(name);
                column.setWidth(50);
            }
            // The order array lists column indices in display order: position 0 shows column 2, C.
            table.setColumnOrder(new int[] { 2, 0, 1 }); // shown: C A B
            ConfigureListDlg dlg = new ConfigureListDlg(shell, table.getColumns(), table.getColumnOrder());
            // A non-blocking open lets the test go on and drive the dialog's widgets itself.
            dlg.setBlockOnOpen(false);
            dlg.open();
            Shell dlgShell = dlg.getShell();
            List list = (List) CalendarControlTest.find(dlgShell, "ColumnList");
            Control up = CalendarControlTest.find(dlgShell, "UpButton");
            assertArrayEquals(new String[] { "C", "A", "B" }, list.getItems());

            // Up with the top entry current must leave the list as it is.
            up.notifyListeners(SWT.Selection, new Event()); // C is on top already
            list.select(2); // B
            // The selection event makes B the current entry, so the width and alignment changes
            // below land on B.
            list.notifyListeners(SWT.Selection, new Event());
            up.notifyListeners(SWT.Selection, new Event());
            assertArrayEquals(new String[] { "C", "B", "A" }, list.getItems());
            Spinner width = (Spinner) CalendarControlTest.find(dlgShell, "WidthSpinner");
            width.setSelection(120);
            width.notifyListeners(SWT.Modify, new Event());
            Combo alignment = (Combo) CalendarControlTest.find(dlgShell, "AlignmentCombo");
            // Combo index 2 is expected to come back as SWT.RIGHT, as the assertion below shows.
            alignment.select(2);
            alignment.notifyListeners(SWT.Selection, new Event());
            dlgShell.getDefaultButton().notifyListeners(SWT.Selection, new Event()); // OK

            assertEquals(Window.OK, dlg.getReturnCode());
            assertEquals(50, table.getColumn(1).getWidth(), "the dialog leaves the columns alone");
            TableColumnProperty[] props = dlg.getColumnProperties();
            int[] order = new int[props.length];
            // order[c] is where column c is shown: A (0) at 2, B (1) at 1, C (2) at 0, giving {2,
            // 1, 0}.
            for (TableColumnProperty p : props)
                order[p.getColumnNumber()] = p.getIndex();
            assertArrayEquals(new int[] { 2, 1, 0 }, order);
            // props is indexed by column number, so props[1] is B and props[0] is A.
            assertEquals(120, props[1].getWidth());
            assertEquals(SWT.RIGHT, props[1].getAlignment());
            assertEquals(50, props[0].getWidth());
            assertEquals(SWT.LEFT, props[0].getAlignment());
        } finally {
            shell.dispose();
        }
    }
}

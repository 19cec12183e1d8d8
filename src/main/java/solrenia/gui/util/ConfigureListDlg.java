/*
 * Lets the user edit the width, resizable flag and alignment of each table column and change the
 * order of the columns, all on local copies. The constructor copies each column's settings into
 * arrays indexed by creation index and clones the shown order. The list shows the names in that
 * order. Each control's listener writes into the arrays at selectedColumn(), which maps a list
 * position through order to a creation index. Moving a column only swaps two entries of order and
 * the matching list items, and getColumnProperties() joins the arrays and order into one result
 * per column.
 */
package solrenia.gui.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Dialog to change width, resizable flag, alignment and order of the columns of a table. The
 * columns themselves are left untouched: after OK the caller applies getColumnProperties().
 */
public class ConfigureListDlg extends Dialog {

    /**
     * The alignments in the order of the entries of the alignment combo.
     */
    private static final int[] ALIGNMENTS = { SWT.LEFT, SWT.CENTER, SWT.RIGHT };

    // Settings of the columns, indexed by creation index.
    private final String[] names;
    private final int[] widths;
    private final boolean[] resizables;
    private final int[] alignments;
    /**
     * Entry p is the creation index of the column shown at position p, as in
     * Table.getColumnOrder().
     */
    private final int[] order;

    /**
     * Created in createDialogArea; the listeners and showSelectedColumn rely on all four, so none
     * may be used before the dialog area is built.
     */
    private List columnList;
    private Spinner widthSpinner;
    private Button resizableButton;
    private Combo alignmentCombo;

    /**
     * columns must be in creation order, and columnOrder must hold each of their indices once, as
     * getColumnOrder gives it; every later lookup indexes the arrays by those values.
     */
    public ConfigureListDlg(Shell parentShell, TableColumn[] columns, int[] columnOrder) {
        super(parentShell);
        names = new String[columns.length];
        widths = new int[columns.length];
        resizables = new boolean[columns.length];
        alignments = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].getText();
            widths[i] = columns[i].getWidth();
            resizables[i] = columns[i].getResizable();
            alignments[i] = columns[i].getAlignment();
        }
        // Cloned so that moves in the dialog never change the caller's array, which therefore
        // stays as it was when the dialog is cancelled.
        order = columnOrder.clone();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("GUIText.ConfigureListDlgTitle"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        // The superclass area carries the standard dialog margins; the two-column grid is built
        // inside it.
        Composite area = (Composite) super.createDialogArea(parent);
        Composite main = new Composite(area, SWT.NONE);
        main.setLayout(new GridLayout(2, false));

        Label columnsLabel = new Label(main, SWT.NONE);
        columnsLabel.setText(Messages.getString("GUIText.ConfigureListDlgColumnsText"));
        columnsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        // The list shows the columns in their shown order, so list position equals column position.
        columnList = new List(main, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        // Stores a fixed name under this data key; this class never reads it back. The same is
        // done for each control below.
        columnList.setData("ATOSJ_COMPONENT_NAME_KEY", "ColumnList");
        // Spans one column and two rows, so the up and down buttons stack in the second column
        // beside it.
        GridData listGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
        listGridData.widthHint = 180;
        listGridData.heightHint = 180;
        columnList.setLayoutData(listGridData);
        // Position p gets the name of creation index order[p]; e.g. order {2, 0, 1} lists
        // names[2], names[0], names[1].
        for (int p = 0; p < order.length; p++)
            columnList.add(names[order[p]]);
        columnList.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                showSelectedColumn();
            }
        });

        Button upButton = new Button(main, SWT.PUSH);
        upButton.setImage(UtilityGUI.getImage("up.png"));
        upButton.setToolTipText(Messages.getString("GUIText.ConfigureListDlgUpToolTip"));
        upButton.setData("ATOSJ_COMPONENT_NAME_KEY", "UpButton");
        // Bottom-aligned in a vertically grabbing row, like the down button top-aligned below it,
        // so the pair meets at the middle of the list's height.
        upButton.setLayoutData(new GridData(SWT.CENTER, SWT.END, false, true));
        upButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                moveSelectedColumn(-1);
            }
        });

        Button downButton = new Button(main, SWT.PUSH);
        downButton.setImage(UtilityGUI.getImage("down.png"));
        downButton.setToolTipText(Messages.getString("GUIText.ConfigureListDlgDownToolTip"));
        downButton.setData("ATOSJ_COMPONENT_NAME_KEY", "DownButton");
        downButton.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, true));
        downButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                moveSelectedColumn(1);
            }
        });

        Composite settings = new Composite(main, SWT.NONE);
        settings.setLayout(new GridLayout(2, false));
        // Spans both columns of the main grid, below the list and the buttons.
        settings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        Label widthLabel = new Label(settings, SWT.NONE);
        widthLabel.setText(Messages.getString("GUIText.ConfigureListDlgWidthText"));
        UtilityGUI.alignRight(widthLabel);
        widthSpinner = new Spinner(settings, SWT.BORDER);
        widthSpinner.setData("ATOSJ_COMPONENT_NAME_KEY", "WidthSpinner");
        // The minimum stays at the spinner's default of 0, so widths range from 0 to 2000.
        widthSpinner.setMaximum(2000);
        widthSpinner.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                // Writes at the creation index of the selected row, not at its list position.
                widths[selectedColumn()] = widthSpinner.getSelection();
            }
        });

        // Empty label filling the first cell of the two-column settings grid, so the check box
        // lines up with the spinner and combo in the second column.
        new Label(settings, SWT.NONE);
        resizableButton = new Button(settings, SWT.CHECK);
        resizableButton.setText(Messages.getString("GUIText.ConfigureListDlgResizableText"));
        resizableButton.setData("ATOSJ_COMPONENT_NAME_KEY", "ResizableButton");
        resizableButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                resizables[selectedColumn()] = resizableButton.getSelection();
            }
        });

        Label alignmentLabel = new Label(settings, SWT.NONE);
        alignmentLabel.setText(Messages.getString("GUIText.ConfigureListDlgAlignmentText"));
        UtilityGUI.alignRight(alignmentLabel);
        alignmentCombo = new Combo(settings, SWT.READ_ONLY);
        alignmentCombo.setData("ATOSJ_COMPONENT_NAME_KEY", "AlignmentCombo");
        // Entries are added in the order of ALIGNMENTS, so a combo index maps straight to an
        // alignment constant.
        alignmentCombo.add(Messages.getString("GUIText.ConfigureListDlgLeftText"));
        alignmentCombo.add(Messages.getString("GUIText.ConfigureListDlgCenterText"));
        alignmentCombo.add(Messages.getString("GUIText.ConfigureListDlgRightText"));
        alignmentCombo.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The combo is read-only, so after a selection the index is 0, 1 or 2; e.g. index
                // 2 stores SWT.RIGHT.
                alignments[selectedColumn()] = ALIGNMENTS[alignmentCombo.getSelectionIndex()];
            }
        });

        // Selects the first shown column so that selectedColumn() has a valid index before any
        // control is used.
        columnList.select(0);
        showSelectedColumn();
        return area;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button; both ids are the standard ones, so Dialog's own handling
        // closes the window with the matching return code.
        createButton(parent, IDialogConstants.OK_ID, Messages.getString("GUIText.OkButtonText"), true);
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("GUIText.AbortButtonText"),
                false);
    }

    /**
     * The creation index of the column selected in the list.
     */
    private int selectedColumn() {
        // Maps the list position through order; e.g. with order {2, 0, 1} and row 1 selected this
        // returns 0. It needs a selection, because index -1 falls outside order.
        return order[columnList.getSelectionIndex()];
    }

    /**
     * Loads the stored settings of the selected column into the three controls; runs on each list
     * selection and once when the area is built.
     */
    private void showSelectedColumn() {
        int i = selectedColumn();
        widthSpinner.setSelection(widths[i]);
        resizableButton.setSelection(resizables[i]);
        // Selects the combo entry whose constant equals the stored alignment; a value matching
        // none of the three leaves the combo as it was.
        for (int a = 0; a < ALIGNMENTS.length; a++) {
            if (ALIGNMENTS[a] == alignments[i])
                alignmentCombo.select(a);
        }
    }

    /**
     * Swaps the selected column with its neighbour above (-1) or below (1). Nothing happens at the
     * ends of the list or without a selection.
     */
    private void moveSelectedColumn(int direction) {
        int position = columnList.getSelectionIndex();
        int newPosition = position + direction;
        // Returns without change when there is no selection (-1) or at either end; e.g. with three
        // columns, up at position 0 or down at position 2.
        if (position < 0 || newPosition < 0 || newPosition >= order.length)
            return;
        // Only order is swapped; widths, resizables and alignments stay keyed by creation index,
        // so each column keeps its settings when it moves. E.g. order {2, 0, 1} with position 1
        // moved up gives {0, 2, 1}.
        int moved = order[position];
        order[position] = order[newPosition];
        order[newPosition] = moved;
        // Both list items are rewritten from the swapped order, so list position keeps matching
        // column position.
        columnList.setItem(position, names[order[position]]);
        columnList.setItem(newPosition, names[order[newPosition]]);
        // The selection follows the moved column, so repeated clicks keep moving the same column.
        columnList.select(newPosition);
    }

    /**
     * Entry i holds the settings of table column i (its creation index) and, as column number, its
     * position in the new shown order.
     */
    public TableColumnProperty[] getColumnProperties() {
        // The array is indexed by creation index, not by position; as long as order is a
        // permutation, every entry is filled.
        TableColumnProperty[] properties = new TableColumnProperty[order.length];
        for (int p = 0; p < order.length; p++) {
            int i = order[p];
            // E.g. order {2, 0, 1} gives properties[2] column number 0, properties[0] number 1 and
            // properties[1] number 2.
            properties[i] = new TableColumnProperty(widths[i], resizables[i], alignments[i], i, p);
        }
        return properties;
    }
}

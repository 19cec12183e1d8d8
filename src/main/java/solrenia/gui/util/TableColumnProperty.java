package solrenia.gui.util;

/**
 * The settings of one table column as ConfigureListDlg returns them: width, resizable flag,
 * alignment, the column's creation index and its position in the shown order.
 */
public class TableColumnProperty
{
    private int width;
    private boolean resizable;
    private int alignment;
    private int index;
    /**
     * Position in the shown order, which can differ from index once columns are reordered.
     */
    private int columnNumber;

    /**
     * Values are set only here and there are no setters, so a changed setting needs a new
     * instance.
     */
    public TableColumnProperty(int width, boolean resizable, int alignment, int index, int columnNumber)
    {
        this.width = width;
        this.resizable = resizable;
        this.alignment = alignment;
        this.index = index;
        this.columnNumber = columnNumber;
    }

    public int getWidth()
    {
        return width;
    }

    public boolean getResizable()
    {
        return resizable;
    }

    public int getAlignment()
    {
        return alignment;
    }

    public int getIndex()
    {
        return index;
    }

    public int getColumnNumber()
    {
        return columnNumber;
    }
}

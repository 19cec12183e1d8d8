package solrenia.sql.util;

/**
 * A column as the SQL queries name it (e.g. "p.name"), the label a user sees, and the Java type
 * that a filter text for this column is parsed into.
 */
public class DBColumn
{
    private String internalColumnName;
    private String publicColumnName;
    private Class<?> columnType;

    /**
     * No argument is checked, so null names or types are stored as given. Fields are never changed
     * after construction.
     */
    public DBColumn(String internalColumnName, String publicColumnName, Class<?> columnType)
    {
        this.internalColumnName = internalColumnName;
        this.publicColumnName = publicColumnName;
        this.columnType = columnType;
    }

    public String getInternalColumnName()
    {
        return internalColumnName;
    }

    public String getPublicColumnName()
    {
        return publicColumnName;
    }

    public Class<?> getColumnType()
    {
        return columnType;
    }
}

package solrenia.sql.util;

/**
 * One condition of a filtered query: column, relation (0 =, 1 !=, 2 <, 3 >, 4 LIKE), value, and
 * the conjunction (1 AND, 2 OR, 0 none) that joins it to the next condition.
 */
public class DBConstraint
{
    private String columnName;
    private int relation;
    private Object value;
    private int conjunction;

    /**
     * Relation and conjunction codes are stored without a range check, so a value outside the
     * listed codes passes through unchanged.
     */
    public DBConstraint(String columnName, int relation, Object value, int conjunction)
    {
        this.columnName = columnName;
        this.relation = relation;
        this.value = value;
        this.conjunction = conjunction;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public int getRelation()
    {
        return relation;
    }

    public Object getValue()
    {
        return value;
    }

    public int getConjunction()
    {
        return conjunction;
    }
}

package solrenia.sql.tables;

/**
 * Interface implemented by different tables in the MAP database
 * whose primary key consists of a single, integer valued attribute.
 *
 */
public interface SimpleIDKey {
  /**
   * Returns the id attribute of instances of tables with
   * a primary key made up of a single id.
   * @return the id
   */
  public int getId();
}

/*
 * Maps rows of the seminartype table to Java objects and back through JDBC, using the shared
 * DBAccess.dbAccess to obtain statements. Each instance holds one row; insertIntoDB and updateDB
 * bind its fields to the prepared INSERT or UPDATE string and then fire a table-changed event so
 * listeners can refresh. Static readers (by constraints, by id, by lecturer through the conduct
 * table, and next or previous by id) all turn their result sets into objects through getVector.
 * getColumns fixes the column order, and its first entry, id_pk, is used as the key column by the
 * id-based lookups.
 */
package solrenia.sql.tables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import solrenia.gui.util.Messages;
import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

/**
 * One row of the seminartype table, keyed by the integer id_pk; equality and hashing below depend
 * on that id alone.
 */
public class SeminarType extends AbstractTable implements SimpleIDKey {
  /**
   * List containing the ids of seminartypes for which an insert operation is being 
   * performed at the moment but is not finished yet.
   */
  public static List<Integer> lockedIds = new ArrayList<Integer>();
  
//contents of a table line
  protected int id;
  /**
   * Stored in a NOT NULL varchar(10) column, so an insert or update with a null or longer value is
   * rejected or cut by the database, not here.
   */
  protected String shortTitle;
  protected String title;
  protected String objective;
  protected String methodology;
  protected String topic;
  protected String routine;
  /**
   * Numeric columns use boxed types so null can stand for SQL NULL: the writers bind setNull for
   * null, and getVector turns a NULL back into null.
   */
  protected Integer duration;
  protected String documents;
  protected String audience;
  protected String requirements;
  protected Float charge;
  protected Integer maxEntrants;
  protected Integer minEntrants;
    
  /**
   * Shared by every SQL string below and by tableOK, so renaming the table only needs this value
   * changed.
   */
  private static String tableName = "seminartype";
  /**
   * VALUES is positional, so the 16 placeholders must follow the column order of
   * createTableSQLString exactly; insertIntoDB binds slot 1 to NULL so auto_increment assigns the
   * id.
   */
  protected static String seminarTypeInsertString =
    "INSERT INTO "+tableName+" VALUES("+
    "?, "+ //type integer PK
    "?, "+ //type String shortTitle
    "?, "+ //type String Title
    "?, "+ //type String Objective
    "?, "+ //type String Methodology
    "?, "+ //type String Topic
    "?, "+ //type String Routine
    "?, "+ //type Integer Duration
    "?, "+ //type String Documents
    "?, "+ //type String Audience
    "?, "+ //type String requirements
    "?, "+ //type float charge
    "?, "+ //type Integer max entrants
    "?, "+ //type Integer min entrants
    "?, "+ //type Timestamp creation
    "?"+ //type Timestamp modified
    ")";
  /**
   * MySQL DDL: id_pk is assigned by auto_increment, and modificationdate is reset by the database
   * on every UPDATE of the row.
   */
  private static String createTableSQLString = 
    "CREATE TABLE IF NOT EXISTS `"+tableName+"` ("+
    "`id_pk` integer NOT NULL auto_increment,"+
    "`shorttitle` varchar(10) NOT NULL,"+
    "`title` varchar(50),"+
    "`objective` varchar(400),"+
    "`methodology` varchar(400),"+
    "`topic` varchar(400),"+
    "`routine` varchar(200),"+
    "`duration` integer,"+
    "`documents` varchar(200),"+
    "`audience` varchar(200),"+
    "`requirements` varchar(200),"+
    "`charge` float,"+
    "`maxEntrants` integer,"+
    "`minEntrants` integer,"+
    "`creationdate` timestamp NOT NULL default '0000-00-00 00:00:00',"+
    "`modificationdate` timestamp NOT NULL default CURRENT_TIMESTAMP on update CURRENT_TIMESTAMP,"+
    "PRIMARY KEY  (`id_pk`) )";
  /**
   * Has 15 placeholders, with the key id last; creationdate is absent, so an update never changes
   * it.
   */
  protected static String seminarTypeUpdateString =
    "UPDATE "+tableName+" SET "+
    "shorttitle=?, "+ //type String shortTitle
    "title=?, "+ //type String Title
    "objective=?, "+ //type String Objective
    "methodology=?, "+ //type String Methodology
    "topic=?, "+ //type String Topic
    "routine=?, "+ //type String Routine
    "duration=?, "+ //type Integer Duration
    "documents=?, "+ //type String Documents
    "audience=?, "+ //type String Audience
    "requirements=?, "+ //type String requirements
    "charge=?, "+ //type float charge
    "maxEntrants=?, "+ //type Integer max entrants
    "minEntrants=?, "+ //type Integer min entrants
    "modificationdate=? "+ //type Timestamp modified
    "WHERE id_pk=?"; //type integer PK
  /**
   * Selects the same 16 columns by name that getVector reads; the closing WHERE true keeps the
   * statement valid even with no further conditions.
   */
  private static String queryString = 
    "SELECT id_pk, shorttitle, title, objective, methodology, topic," +
    " routine, duration, documents, audience, requirements, charge, maxEntrants, minEntrants," +
    " creationdate, modificationdate FROM "+tableName+" WHERE true";
  /**
   * Returns one row per conduct row that links the given lecturer to a seminartype, with the same
   * column names as queryString so getVector can read it.
   */
  private static String conductQueryString = 
    "SELECT st.id_pk, st.shorttitle, st.title, st.objective, st.methodology, st.topic," +
    " st.routine, st.duration, st.documents, st.audience, st.requirements," +
    " st.charge, st.maxEntrants, st.minEntrants," +
    " st.creationdate, st.modificationdate" +
    " FROM seminartype st, conduct c" +
    " WHERE st.id_pk=c.seminartypeid" +
    " AND c.lecturerid=?";
  
  /**
   * The id passed for a row not yet stored has no effect on insertion, because insertIntoDB binds
   * the key as NULL and then overwrites id with the generated key.
   */
  public SeminarType(int id, String shortTitle, String title,
      String objective, String methodology,
      String topic, String routine, Integer duration, String documents,
      String audience, String requirements, Float charge,
      Integer maxEntrants, Integer minEntrants,
      Timestamp creationDate, Timestamp modificationDate) {
    super(creationDate, modificationDate);
    this.id = id;
    this.shortTitle = shortTitle;
    this.title = title;
    this.objective = objective;
    this.methodology = methodology;
    this.topic = topic;
    this.routine = routine;
    this.duration = duration;
    this.documents = documents;
    this.audience = audience;
    this.requirements = requirements;
    this.charge = charge;
    this.maxEntrants = maxEntrants;
    this.minEntrants = minEntrants;
    this.creationDate = creationDate;
    this.modificationDate = modificationDate;
  }
  
  /**
   * Delegates to the inherited check using this class's table name.
   */
  public static boolean tableOK() {
    return AbstractTable.tableOK(tableName);
  }

  /**
   * Closes the caller's statement after running the DDL, so the caller must not reuse it.
   */
  public static void createSeminarTypeTable(Statement statement)
      throws SQLException {
    statement.execute(createTableSQLString);
    statement.close();
  }

  /**
   * Inserts this object as a new row and returns the key the database generated, also storing it
   * in id so a later updateDB targets the new row.
   */
  public int insertIntoDB() throws SQLException {
    PreparedStatement insertStmt =
      DBAccess.dbAccess.getPreparedStatement(seminarTypeInsertString);
    //type integer PK
    insertStmt.setNull(1, Types.INTEGER);
    //type String shortTitle
    insertStmt.setString(2, shortTitle);
    //type String Title
    insertStmt.setString(3, title);
    //type String Objective
    insertStmt.setString(4, objective);
    //type String Methodology
    insertStmt.setString(5, methodology);
    //type String Topic
    insertStmt.setString(6, topic);
    //type String Routine
    insertStmt.setString(7, routine);
    //type Integer Duration
    if(duration != null) {
      // Unboxes duration; the null case is handled in the else branch because setInt cannot take
      // null.
      insertStmt.setInt(8, duration);
    } else {
      insertStmt.setNull(8, Types.INTEGER);
    }
    //type String Documents
    insertStmt.setString(9, documents);
    //type String Audience
    insertStmt.setString(10, audience);
    //type String requirements
    insertStmt.setString(11, requirements);
    //type float charge
    if(charge != null) {
      insertStmt.setFloat(12, charge);
    } else {
      insertStmt.setNull(12, Types.FLOAT);
    }
    //type Integer Max Entrants
    if(maxEntrants != null) {
      insertStmt.setInt(13, maxEntrants);
    } else {
      insertStmt.setNull(13, Types.INTEGER);
    }
    //type Integer Min Entrants
    if(minEntrants != null) {
      insertStmt.setInt(14, minEntrants);
    } else {
      insertStmt.setNull(14, Types.INTEGER);
    }
    //type Timestamp creation
    insertStmt.setTimestamp(15, UtilitySQL.convertToTimestamp(creationDate));
    //type Timestamp modified
    insertStmt.setTimestamp(16, UtilitySQL.convertToTimestamp(modificationDate));
    
    // The finally blocks close the key result set and the statement even when execution fails; the
    // exception then propagates, so no change event is fired for a failed insert.
    try {
      insertStmt.executeUpdate();
      // Reads the auto_increment value the database assigned to id_pk for the row just inserted.
      ResultSet rs = insertStmt.getGeneratedKeys();
      try {
        if(rs.next()) {
          id = rs.getInt(1);
        } else {
          // With no generated key the method throws instead of returning the old id; the row
          // itself may already be stored by this point.
          throw new SQLException();
        }
      } finally {
        rs.close();
      }
    } finally {
      insertStmt.close();
    }
    
    // Listeners are told only after the row is stored. Update fires the same type.
    fireTableChangedEvent(DBTableChangedListener.TYPE_SEMINARTYPE);
    
    return id;
  }

  /**
   * Writes every field back to the row whose id_pk equals id; if no row matches, executeUpdate
   * changes zero rows without an error and the event is still fired.
   */
  public void updateDB() throws SQLException {
    PreparedStatement updateStmt =
      DBAccess.dbAccess.getPreparedStatement(seminarTypeUpdateString);
    //type String shortTitle
    updateStmt.setString(1, shortTitle);
    //type String Title
    updateStmt.setString(2, title);
    //type String Objective
    updateStmt.setString(3, objective);
    //type String Methodology
    updateStmt.setString(4, methodology);
    //type String Topic
    updateStmt.setString(5, topic);
    //type String Routine
    updateStmt.setString(6, routine);
    //type Integer Duration
    if(duration != null) {
      updateStmt.setInt(7, duration);
    } else {
      updateStmt.setNull(7, Types.INTEGER);
    }
    //type String Documents
    updateStmt.setString(8, documents);
    //type String Audience
    updateStmt.setString(9, audience);
    //type String requirements
    updateStmt.setString(10, requirements);
    //type float charge
    if(charge != null) {
      updateStmt.setFloat(11, charge);
    } else {
      updateStmt.setNull(11, Types.FLOAT);
    }
    //type Integer Max Entrants
    if(maxEntrants != null) {
      updateStmt.setInt(12, maxEntrants);
    } else {
      updateStmt.setNull(12, Types.INTEGER);
    }
    //type Integer Min Entrants
    if(minEntrants != null) {
      updateStmt.setInt(13, minEntrants);
    } else {
      updateStmt.setNull(13, Types.INTEGER);
    }
    //type Timestamp modified
    updateStmt.setTimestamp(14, new Timestamp(System.currentTimeMillis()));
    //type integer PK
    updateStmt.setInt(15, id);
    
    // The timestamp bound above goes only to the database; this object's modificationDate field
    // keeps its old value until the row is read again.
    updateStmt.executeUpdate();
    updateStmt.close();
    
    fireTableChangedEvent(DBTableChangedListener.TYPE_SEMINARTYPE);
  }

  /**
   * Builds a single DELETE from the ids of the given elements, e.g. ids 3 and 7 give "DELETE FROM
   * seminartype WHERE id_pk=3 OR id_pk=7 ". Every element must be a SeminarType, or the cast
   * throws ClassCastException, and the iterable must not be empty, because the first next() call
   * is unguarded and throws NoSuchElementException.
   */
  public static void removeFromDB(Iterable selectedElements) throws SQLException {
    String deleteString = "DELETE FROM "+tableName+" WHERE ";
    String whereClause = "id_pk=";
    Iterator i = selectedElements.iterator();
    // The first id is added without OR so that the loop below can prefix every further id with OR.
    int idToDelete = ((SeminarType)i.next()).getId();
    whereClause += idToDelete+" ";
    
    while(i.hasNext()) {
      idToDelete = ((SeminarType)i.next()).getId();
      whereClause += "OR id_pk="+idToDelete+" ";
    }
    
    deleteString += whereClause;
    
    Statement stmt = DBAccess.dbAccess.getStatement();
    stmt.executeUpdate(deleteString);
    stmt.close();
    
    /*
     * Several tables change when a seminartype is deleted...
     */
    fireTableChangedEvent(DBTableChangedListener.TYPE_SEMINARTYPE);
    fireTableChangedEvent(DBTableChangedListener.TYPE_PRESENTATION);
    fireTableChangedEvent(DBTableChangedListener.TYPE_PUBLICPRESENTATION);
    fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYINTERNALPRESENTATION);
    fireTableChangedEvent(DBTableChangedListener.TYPE_BOOKING);
    fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYBOOKING);
    fireTableChangedEvent(DBTableChangedListener.TYPE_CLIENTBOOKING);
  }

  /**
   * Turns every remaining row of resultSet into a SeminarType; the caller keeps ownership and must
   * close the result set.
   */
  private static DistinctVector<SeminarType> getVector(ResultSet resultSet) throws SQLException {
    DistinctVector<SeminarType> set = new DistinctVector<SeminarType>();
    
    while(resultSet.next()) {
      int id = resultSet.getInt("id_pk");
      String shortTitle = resultSet.getString("shorttitle");
      String title = resultSet.getString("title");
      String objective = resultSet.getString("objective");
      String methodology = resultSet.getString("methodology");
      String topic = resultSet.getString("topic");
      String routine = resultSet.getString("routine");
      // getInt returns 0 for SQL NULL, so wasNull must be checked right after each read to tell
      // NULL from a real 0; for example, a NULL duration reads as 0, wasNull is true, and duration
      // becomes null.
      Integer duration = resultSet.getInt("duration");
      if(resultSet.wasNull()) duration = null;
      String documents = resultSet.getString("documents");
      String audience = resultSet.getString("audience");
      String requirements = resultSet.getString("requirements");
      Float charge = resultSet.getFloat("charge");
      if(resultSet.wasNull()) charge = null;
      Integer maxEntrants = resultSet.getInt("maxEntrants");
      if(resultSet.wasNull()) maxEntrants = null;
      Integer minEntrants = resultSet.getInt("minEntrants");
      if(resultSet.wasNull()) minEntrants = null;
      Timestamp creationDate = resultSet.getTimestamp("creationdate");
      Timestamp modificationDate = resultSet.getTimestamp("modificationdate");
      
      set.add(new SeminarType(id, shortTitle, title, objective, methodology, topic,
          routine, duration, documents, audience, requirements, charge,
          maxEntrants, minEntrants, creationDate, modificationDate));
    }
    
    return set;
  }
  
  /**
   * Builds the query from queryString with the given constraints and sort order, runs it, and
   * returns the converted rows; both the result set and the statement are closed here.
   */
  public static DistinctVector<SeminarType> getVectorFromDB(
        Vector<DBConstraint> additionalConstraints, String sortString)
      throws SQLException {
    PreparedStatement stmt = createExtendedQueryString(queryString,
        additionalConstraints,  sortString);
    ResultSet rs = stmt.executeQuery();
    DistinctVector<SeminarType> returnValue = getVector(rs);
    rs.close();
    stmt.close();
    return returnValue;
  }
  
  /**
   * Returns a SeminarType object for the given seminartype id or null if
   * a seminartype with this id does not exist.
   * It is guaranteed that only a single seminartype is returned.
   * @param semTypeId the id of the seminartype which should be returned.
   * @return the SeminarType for the given id or null.
   * @throws SQLException
   */
  public static SeminarType getSeminarTypeFromDB(int semTypeId) throws SQLException {
    // Filters on getColumns().get(0), which is id_pk; because that column is the primary key, at
    // most one row can match.
    Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
    keyConstraint.add(new DBConstraint(getColumns().get(0).getInternalColumnName(),
        0, new Integer(semTypeId), 0));
    DistinctVector<SeminarType> semTypes = getVectorFromDB(keyConstraint, null);
    // An empty result means no row has this id, so null is returned.
    if(semTypes.size() > 0) {
      return semTypes.iterator().next();
    } else {
      return null;
    }
  }

  /**
   * Builds the column descriptions with display names taken from Messages; the order matters,
   * since index 0 must stay id_pk for getSeminarTypeFromDB, getNext and getPrevious. The columns
   * from AbstractTable.getColumns are appended after this table's own columns.
   */
  public static Vector<DBColumn> getColumns() {
    Vector<DBColumn> columns = new Vector<DBColumn>();
    columns.add(new DBColumn("id_pk", Messages.getString("MAP.SeminarType.IdPK"), Integer.class));
    columns.add(new DBColumn("shorttitle", Messages.getString("MAP.SeminarType.ShortTitle"), String.class));
    columns.add(new DBColumn("title", Messages.getString("MAP.SeminarType.Title"), String.class));
    columns.add(new DBColumn("objective", Messages.getString("MAP.SeminarType.Objective"), String.class));
    columns.add(new DBColumn("methodology", Messages.getString("MAP.SeminarType.Methodology"), String.class));
    columns.add(new DBColumn("topic", Messages.getString("MAP.SeminarType.Topic"), String.class));
    columns.add(new DBColumn("routine", Messages.getString("MAP.SeminarType.Routine"), String.class));
    columns.add(new DBColumn("duration", Messages.getString("MAP.SeminarType.Duration"), Integer.class));
    columns.add(new DBColumn("documents", Messages.getString("MAP.SeminarType.Documents"), String.class));
    columns.add(new DBColumn("audience", Messages.getString("MAP.SeminarType.Audience"), String.class));
    columns.add(new DBColumn("requirements", Messages.getString("MAP.SeminarType.Requirements"), String.class));
    columns.add(new DBColumn("charge", Messages.getString("MAP.SeminarType.Charge"), Float.class));
    columns.add(new DBColumn("maxEntrants", Messages.getString("MAP.SeminarType.MaxEntrants"), Integer.class));
    columns.add(new DBColumn("minEntrants", Messages.getString("MAP.SeminarType.MinEntrants"), Integer.class));
    columns.addAll(AbstractTable.getColumns(""));
    
    return columns;
  }

  public String getAudience() {
    return audience;
  }

  /**
   * Setters change only this object; nothing reaches the database until updateDB or insertIntoDB
   * is called.
   */
  public void setAudience(String audience) {
    this.audience = audience;
  }

  public Float getCharge() {
    return charge;
  }

  public void setCharge(Float charge) {
    this.charge = charge;
  }

  public String getDocuments() {
    return documents;
  }

  public void setDocuments(String documents) {
    this.documents = documents;
  }

  public Integer getDuration() {
    return duration;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  public Integer getMaxEntrants() {
    return maxEntrants;
  }

  public void setMaxEntrants(Integer maxEntrants) {
    this.maxEntrants = maxEntrants;
  }

  public String getMethodology() {
    return methodology;
  }

  public void setMethodology(String methodology) {
    this.methodology = methodology;
  }

  public Integer getMinEntrants() {
    return minEntrants;
  }

  public void setMinEntrants(Integer minEntrants) {
    this.minEntrants = minEntrants;
  }

  public String getObjective() {
    return objective;
  }

  public void setObjective(String objective) {
    this.objective = objective;
  }

  public String getRequirements() {
    return requirements;
  }

  public void setRequirements(String requirements) {
    this.requirements = requirements;
  }

  public String getRoutine() {
    return routine;
  }

  public void setRoutine(String routine) {
    this.routine = routine;
  }

  public String getShortTitle() {
    return shortTitle;
  }

  public void setShortTitle(String shortTitle) {
    this.shortTitle = shortTitle;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTopic() {
    return topic;
  }

  public void setTopic(String topic) {
    this.topic = topic;
  }

  /**
   * Satisfies SimpleIDKey and supplies the value used by hashCode, equals and removeFromDB.
   */
  public int getId() {
    return id;
  }

  /**
   * Returns the row that the inherited getNext selects for semTypeId, or null when that call
   * returns no result set. A SQLException is printed and also yields null.
   */
  public static SeminarType getNext(int semTypeId) {
    SeminarType returnValue = null;
    
    ResultSet rs = getNext(queryString, getColumns().get(0), semTypeId);
    if(rs != null) {
      try {
        returnValue = getVector(rs).iterator().next();
        // The statement is closed through the result set because it was created inside the
        // inherited helper and is not otherwise reachable here.
        Statement producingStatement = rs.getStatement();
        rs.close();
        if(producingStatement != null)
          producingStatement.close();
      } catch(SQLException e) {
        e.printStackTrace();
      }
    }
    
    return returnValue;
  }

  /**
   * Mirrors getNext, using the inherited getPrevious to choose the row, with the same null and
   * exception handling.
   */
  public static SeminarType getPrevious(int semTypeId) {
    SeminarType returnValue = null;
    
    ResultSet rs = getPrevious(queryString, getColumns().get(0), semTypeId);
    if(rs != null) {
      try {
        returnValue = getVector(rs).iterator().next();
        Statement producingStatement = rs.getStatement();
        rs.close();
        if(producingStatement != null)
          producingStatement.close();
      } catch(SQLException e) {
        e.printStackTrace();
      }
    }
    
    return returnValue;
  }
  
  /**
   * Returns all the seminartypes which are conducted by the
   * given lecturerId.
   * @param lecturerId the lecturer's id
   * @return the seminartypes conducted by the lecturer
   * @throws SQLException
   */
  public static DistinctVector<SeminarType> getSemTypeConductedBy(int lecturerId) throws SQLException {
    // The single placeholder in conductQueryString is the lecturer id bound below.
    PreparedStatement stmt = 
      DBAccess.dbAccess.getPreparedStatement(conductQueryString);
    stmt.setInt(1, lecturerId);
    ResultSet rs = stmt.executeQuery();
    DistinctVector<SeminarType> returnValue = getVector(rs);
    rs.close();
    stmt.close();
    return returnValue;
  }

  /**
   * <code>SeminarType</code>s with the same <code>id</code>
   * attribute have the same <code>hashCode</code>.
   */
  public int hashCode() {
    // Using the id as the hash keeps hashCode consistent with equals, which also compares only id.
    return id;
  }
  
  /**
   * Overload that is picked at compile time only when the argument's static type is SeminarType;
   * collections call equals(Object) instead.
   */
  public boolean equals(SeminarType otherSeminarType) {
    if(id == otherSeminarType.id)
      return true;
    else
      return false;
  }
  
  /**
   * A null argument fails the instanceof test and is passed to super.equals, as is any object that
   * is not a SeminarType.
   */
  public boolean equals(Object otherSeminarType) {
    if(otherSeminarType instanceof SeminarType) {
      if(id == ((SeminarType)otherSeminarType).id)
        return true;
      else
        return false;
    } else {
      return super.equals(otherSeminarType);
    }
  }
}

package solrenia.sql.tables;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solrenia.gui.util.Messages;
import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.KeyPair;
import solrenia.sql.util.UtilitySQL;

/**
 * A tuple of the supervisor table. This table represents
 * the supervisor relation in the MAP database between lecturers
 * and presentations. 
 *
 */
public class Supervisor extends AbstractTable {
  /**
   * List containing the primary keys of supervisor pairs for which an insert operation is being 
   * performed at the moment but is not finished yet.
   */
  public static List<KeyPair> lockedIds = new ArrayList<KeyPair>();
    
//contents of a table line
  protected int lecturerId;
  /**
   * lecturerId and presentationId together form the primary key; neither is unique alone.
   */
  protected int presentationId;
  
  private static String tableName = "supervisor";
  protected static String supervisorInsertString =
    "INSERT INTO "+tableName+" VALUES("+
    "?, "+ //type lecturerid integer PK
    "?, "+ //type presentationid integer PK
    "?, "+ //type Timestamp creation
    "?"+ //type Timestamp modified
    ")";
  protected static String supervisorDeleteString = 
    "DELETE FROM "+tableName+" WHERE lecturerid=? AND presentationid=?";
  /**
   * Both foreign keys cascade, so deleting a lecturer or a presentation removes its supervisor
   * rows. The lecturer and presentation tables must exist before this one is created.
   */
  private static String createTableSQLString = 
    "CREATE TABLE IF NOT EXISTS `"+tableName+"` ("+
    "`lecturerid` integer NOT NULL,"+
    "`presentationid` integer NOT NULL,"+
    "`creationdate` timestamp NOT NULL default '0000-00-00 00:00:00',"+
    "`modificationdate` timestamp NOT NULL default CURRENT_TIMESTAMP on update CURRENT_TIMESTAMP,"+
    "PRIMARY KEY  (`lecturerid`, `presentationid`),"+
    "CONSTRAINT `spvsr_lecturer_fk` FOREIGN KEY (`lecturerid`) REFERENCES `lecturer` (`person_fk`)"+
    " ON DELETE CASCADE, "+
    "CONSTRAINT `spvsr_pres_fk` FOREIGN KEY (`presentationid`) REFERENCES `presentation` (`id_pk`)"+
    " ON DELETE CASCADE)";
  
  public Supervisor(int lecturerId, int presentationId,
      Timestamp creationDate, Timestamp modificationDate) {
    super(creationDate, modificationDate);
    this.lecturerId = lecturerId;
    this.presentationId = presentationId;
  }

  public static boolean tableOK() {
    return tableOK(tableName);
  }

  /**
   * Closes the statement it is given, so callers must not use it afterwards.
   */
  public static void createSupervisorTable(Statement statement)
      throws SQLException {
    statement.execute(createTableSQLString);
    statement.close();
  }

  /**
   * Both key parts are supplied here, so no generated key is read back. Inserting a pair that
   * already exists violates the primary key and raises SQLException before the event fires.
   */
  public void insertIntoDB() throws SQLException {
    PreparedStatement insertStmt =
      DBAccess.dbAccess.getPreparedStatement(supervisorInsertString);
    try {
      //type Integer lecturer id
      insertStmt.setInt(1, lecturerId);
      //type Integer presentation id
      insertStmt.setInt(2, presentationId);
      //type Timestamp creation
      insertStmt.setTimestamp(3, UtilitySQL.convertToTimestamp(creationDate));
      //type Timestamp modified
      insertStmt.setTimestamp(4, UtilitySQL.convertToTimestamp(modificationDate));
    
      insertStmt.executeUpdate();
    } finally {
      insertStmt.close();
    }
    
    fireTableChangedEvent(DBTableChangedListener.TYPE_SUPERVISOR);
  }

  /**
   * Deletes by both key parts. A pair that is not stored deletes nothing and raises no error, and
   * the event still fires.
   */
  public void deleteFromDB() throws SQLException {
    PreparedStatement deleteStmt =
      DBAccess.dbAccess.getPreparedStatement(supervisorDeleteString);
    //type Integer lecturer id
    deleteStmt.setInt(1, lecturerId);
    //type Integer presentation id
    deleteStmt.setInt(2, presentationId);
    
    deleteStmt.executeUpdate();
    deleteStmt.close();
    
    fireTableChangedEvent(DBTableChangedListener.TYPE_SUPERVISOR);
  }

  /**
   * Key columns come first, in primary key order, followed by the shared date columns.
   */
  public static Vector<DBColumn> getColumns() {
    Vector<DBColumn> columns = new Vector<DBColumn>();
    columns.add(new DBColumn("lecturerid", Messages.getString("MAP.Supervisor.LecturerId"), Integer.class));
    columns.add(new DBColumn("presentationid", Messages.getString("MAP.Supervisor.PresentationId"), Integer.class));
    columns.addAll(AbstractTable.getColumns(""));
    
    return columns;
  }

  public int getLecturerId() {
    return lecturerId;
  }

  public int getPresentationId() {
    return presentationId;
  }
}

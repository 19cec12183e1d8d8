/*
 * Represents one conduct row, which links a lecturer to a seminar type and is keyed by the pair of
 * their ids. insertIntoDB and deleteFromDB both address the row through that pair, and each fires
 * a TYPE_CONDUCT table-changed event afterwards. getColumns lists the two id columns followed by
 * the shared timestamp columns from AbstractTable. Both ids reference their parent tables with ON
 * DELETE CASCADE, so deleting a lecturer or a seminar type removes its conduct rows.
 */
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

public class Conduct extends AbstractTable {

	// fields
	protected int lecturerId;
	protected int seminartypeId;
	
	public static List<KeyPair> lockedIds = new ArrayList<KeyPair>();
	
	private static String tableName = "conduct";
	protected static String conductInsertString = "INSERT INTO " + tableName +
			" VALUES(?, ?, ?, ?)";
	
	protected static String conductDeleteString = "DELETE FROM " + tableName +
			" WHERE lecturerid=? AND seminartypeid=?";
	
	/**
	 * The composite primary key allows each lecturer and seminar type pair only once, so inserting
	 * the same pair again makes executeUpdate throw an SQLException. modificationdate is refreshed
	 * by the database on every update of the row.
	 */
	private static String createTableSQLString =
		"CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
		"`lecturerid` integer NOT NULL," +
		"`seminartypeid` integer NOT NULL," +
		"`creationdate` timestamp NOT NULL default '0000-00-00 00:00:00'," +
		"`modificationdate` timestamp NOT NULL default CURRENT_TIMESTAMP on update CURRENT_TIMESTAMP," +
		"PRIMARY KEY  (`lecturerid`, `seminartypeid`)," +
		"CONSTRAINT `cond_lecturer_fk` FOREIGN KEY (`lecturerid`) " +
		"REFERENCES `lecturer` (`person_fk`) ON DELETE CASCADE, " +
		"CONSTRAINT `cond_semtype_fk` FOREIGN KEY (`seminartypeid`) " +
		"REFERENCES `seminartype` (`id_pk`) ON DELETE CASCADE" +
		")";

	public Conduct(int lecturerId, int seminartypeId,
			Timestamp creationDate, Timestamp modificationDate) {
		super(creationDate, modificationDate);
		this.lecturerId = lecturerId;
		this.seminartypeId = seminartypeId;
	}
	
	public static boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}
	
	public static void createConductTable(Statement statement) throws SQLException {
		statement.execute(createTableSQLString);		
		statement.close();
	}
	
	/**
	 * The finally block closes the statement even when the insert fails. The event is fired only
	 * after a successful insert, because an exception skips it.
	 */
	public void insertIntoDB() throws SQLException {
		PreparedStatement insertStmt =
			DBAccess.dbAccess.getPreparedStatement(conductInsertString);
		try {
			insertStmt.setInt(1, lecturerId);
			insertStmt.setInt(2, seminartypeId);
			// Both timestamps are written explicitly from the object after conversion by
			// UtilitySQL, so the column defaults are not used on insert.
			insertStmt.setTimestamp(3, UtilitySQL.convertToTimestamp(creationDate));
			insertStmt.setTimestamp(4,
					UtilitySQL.convertToTimestamp(modificationDate));
			insertStmt.executeUpdate();
		} finally {
			insertStmt.close();
		}

		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_CONDUCT);
	}
	
	/**
	 * Deletes by the lecturer and seminar type pair. If no row matches, executeUpdate simply
	 * affects zero rows, and the event still fires.
	 */
	public void deleteFromDB() throws SQLException {
		PreparedStatement deleteStmt =
			DBAccess.dbAccess.getPreparedStatement(conductDeleteString);
		deleteStmt.setInt(1, lecturerId);
		deleteStmt.setInt(2, seminartypeId);
		deleteStmt.executeUpdate();
		deleteStmt.close();
		
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_CONDUCT);
	}
	
	public static Vector<DBColumn> getColumns() {
		Vector<DBColumn> columns = new Vector<DBColumn>();
		// The two key columns come first, in the table's own order, and are followed by the
		// columns AbstractTable adds.
		columns.add(new DBColumn("lecturerid", Messages.getString("MAP.Conduct.LecturerId"), Integer.class));//$NON-NLS-1$
		columns.add(new DBColumn("seminartypeid", Messages.getString("MAP.Conduct.SeminarTypeId"), Integer.class));//$NON-NLS-1$
			
		columns.addAll(AbstractTable.getColumns(""));// ""==prefix//$NON-NLS-1$
		return columns;
	}

	public int getLecturerId() {
		return lecturerId;
	}

	public int getSeminartypeId() {
		return seminartypeId;
	}

}

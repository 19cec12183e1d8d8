/*
 * Maps one row of the instructor link table, which pairs a lecturer with a presentation, along
 * with the creation and modification timestamps held by AbstractTable. The composite key
 * (lecturerid, presentationid) allows one row per pair. Both foreign keys cascade, so deleting the
 * lecturer or the presentation removes the link. Rows are written with insertIntoDB and removed
 * with deleteFromDB, and each fires the instructor change event.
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

// Lehrbeauftragter erteilt Seminar
public class Instructor extends AbstractTable {

	static public List<KeyPair> lockedIds = new ArrayList<KeyPair>();
	// Lehrbeaufragter, der das Seminar leitet
	protected int lecturerId;

	// ID des erteilten Vortrags
	protected int presentationId;

	private static String tableName = "instructor";
	/**
	 * The four placeholders follow the column order of the CREATE TABLE statement: lecturer id,
	 * presentation id, creation date, modification date.
	 */
	protected static String instructorInsertString = new StringBuilder()
			.append("INSERT INTO ").append(tableName).append(" VALUES(?, ?, ?, ?)")
			.toString();
	protected static String instructorDeleteString = new StringBuilder()
			.append("DELETE FROM ").append(tableName).append(" WHERE ")
			.append("lecturerid=? AND presentationid=?").toString();

	/**
	 * lecturerid references lecturer.person_fk, not person, so a person must already have a
	 * lecturer row before being linked here.
	 */
	private static String createTableSQLString = 
		new StringBuilder()
		.append("CREATE TABLE IF NOT EXISTS `").append(tableName).append("` (")
			.append("`lecturerid` integer NOT NULL,")
			.append("`presentationid` integer NOT NULL,")
			.append("`creationdate` timestamp NOT NULL default '0000-00-00 00:00:00',")
			.append("`modificationdate` timestamp NOT NULL default CURRENT_TIMESTAMP on update CURRENT_TIMESTAMP,")
			.append("PRIMARY KEY  (`lecturerid`, `presentationid`),")
			.append("CONSTRAINT `instr_lecturer_fk` FOREIGN KEY (`lecturerid`) REFERENCES `")
				.append("lecturer") 
				.append("` (`person_fk`) ON DELETE CASCADE, ")
			.append("CONSTRAINT `instr_pres_fk` FOREIGN KEY (`presentationid`) REFERENCES `")
			.append("presentation")
			.append("` (`id_pk`) ON DELETE CASCADE)")
		.toString();

	public Instructor(int lecturerId, int presentationId, Timestamp creationDate,
			Timestamp modificationDate) {
		super(creationDate, modificationDate);
		this.lecturerId = lecturerId;
		this.presentationId = presentationId;
	}

	public static boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}

	public static void createInstructorTable(Statement statement)
			throws SQLException {
		statement.execute(createTableSQLString);
		statement.close();
	}

	/**
	 * Inserting a pair already present violates the primary key and throws before the event fires.
	 */
	public void insertIntoDB() throws SQLException {
		PreparedStatement insertStmt = DBAccess.dbAccess
				.getPreparedStatement(instructorInsertString);
		insertStmt.setInt(1, this.lecturerId);
		insertStmt.setInt(2, this.presentationId);
		insertStmt.setTimestamp(3,
				UtilitySQL.convertToTimestamp(this.creationDate));
		insertStmt.setTimestamp(4, UtilitySQL
				.convertToTimestamp(this.modificationDate));
		insertStmt.executeUpdate();
		insertStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_INSTRUCTOR);
	}

	/**
	 * Deletes by the full key, so at most one row goes; a pair not in the table deletes nothing
	 * but still fires the event.
	 */
	public void deleteFromDB() throws SQLException {
		PreparedStatement deleteStmt = DBAccess.dbAccess
		.getPreparedStatement(instructorDeleteString);
		deleteStmt.setInt(1, this.lecturerId);
		deleteStmt.setInt(2, this.presentationId);
		deleteStmt.executeUpdate();
		deleteStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_INSTRUCTOR);
	}

	/**
	 * The two id columns come first, followed by whatever AbstractTable.getColumns returns for an
	 * empty-string argument.
	 */
	public static Vector<DBColumn> getColumns() {
		Vector<DBColumn> columns = new Vector<DBColumn>();
		columns.add(new DBColumn("lecturerid", Messages
				.getString("MAP.Instructor.LecturerId"), Integer.class));
		columns.add(new DBColumn("presentationid", Messages
				.getString("MAP.Instructor.PresentationId"), Integer.class));
		columns.addAll(AbstractTable.getColumns(""));
		return columns;
	}

	// Getters
	public int getLecturerId() {
		return this.lecturerId;
	}

	public int getPresentationId() {
		return this.presentationId;
	}

}

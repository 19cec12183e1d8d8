/*
 * Holds the dates shared by client and company bookings and keeps them in one row of the booking
 * table. insertIntoDB lets the database assign id_pk and stores it in id, which equals and
 * hashCode then rely on. updateDB rewrites all five dates and the modification time for that id.
 * Unset dates are bound as SQL NULL through setDate. Each write fires the booking change event,
 * and removeFromDB also fires the client and company booking events.
 */
package solrenia.sql.tables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import solrenia.gui.util.Messages;
import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.UtilitySQL;

/**
 * Base for the client and company bookings: the dates of a booking are kept in one "booking" row,
 * whose id_pk the clientbooking or companybooking row refers to.
 */
public abstract class Booking extends AbstractTable implements SimpleIDKey {

	/** Ids of the bookings currently open for editing in a window. */
	public static List<Integer> lockedIds = new ArrayList<Integer>();

	/**
	 * Replaced by the generated key in insertIntoDB; equals and hashCode compare only this value.
	 */
	protected int id;
	/**
	 * A null date means not set and is stored as SQL NULL.
	 */
	protected Date enrolled;
	protected Date confirmed;
	protected Date billed;
	protected Date signedOff;
	protected Date messaged;

	private static String tableName = "booking";

	/**
	 * Positional insert: id_pk, enrolled, confirmed, billed, signedoff, messaged, creationdate,
	 * modificationdate in that order.
	 */
	private static String bookingInsertString = "INSERT INTO " + tableName + " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Sets modificationdate from the value bound at index 6; creationdate is never changed after
	 * the insert.
	 */
	private static String bookingUpdateString = "UPDATE " + tableName + " " +
												"SET enrolled=?, confirmed=?, billed=?, signedoff=?, messaged=?, modificationdate=? " +
												"WHERE id_pk=?";

	/**
	 * id_pk is assigned by auto_increment, and modificationdate also updates itself on any change
	 * to the row.
	 */
	private static String createTableSQLString = 	"CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
														"`id_pk` integer NOT NULL auto_increment," +
														"`enrolled` date," +
														"`confirmed` date," +
														"`billed` date," +
														"`signedoff` date," +
														"`messaged` date," +
														"`creationdate` timestamp NOT NULL default '0000-00-00 00:00:00'," +
														"`modificationdate` timestamp NOT NULL default CURRENT_TIMESTAMP on update CURRENT_TIMESTAMP," +
														"PRIMARY KEY  (`id_pk`))";

	protected Booking(int id, Date enrolled, Date confirmed, Date billed, Date signedOff, Date messaged, Timestamp creationDate, Timestamp modificationDate) throws SQLException {
		super(creationDate, modificationDate);
		this.id = id;
		this.enrolled = enrolled;
		this.confirmed = confirmed;
		this.billed = billed;
		this.signedOff = signedOff;
		this.messaged = messaged;
	}


	public static boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}


	/**
	 * Closes the passed statement, so the caller cannot reuse it.
	 */
	public static void createBookingTable(Statement statement) throws SQLException {
		statement.execute(createTableSQLString);
		statement.close();
	}


	/**
	 * Inserts the booking row and sets id to the generated key.
	 */
	public int insertIntoDB() throws SQLException {
		PreparedStatement insertStmt = DBAccess.dbAccess.getPreparedStatement(bookingInsertString);

		// NULL lets the auto_increment column assign the id.
		insertStmt.setNull(1, Types.INTEGER);
		setDate(insertStmt, 2, enrolled);
		setDate(insertStmt, 3, confirmed);
		setDate(insertStmt, 4, billed);
		setDate(insertStmt, 5, signedOff);
		setDate(insertStmt, 6, messaged);
		// Both timestamps come from the object, so the row keeps the values the booking was
		// created with.
		insertStmt.setTimestamp(7, UtilitySQL.convertToTimestamp(creationDate));
		insertStmt.setTimestamp(8, UtilitySQL.convertToTimestamp(modificationDate));
		insertStmt.executeUpdate();

		// Reads the key generated by the auto_increment column; if none comes back, an
		// SQLException is thrown and id keeps its old value.
		ResultSet rs = insertStmt.getGeneratedKeys();
		if (rs.next()) {
			id = rs.getInt(1);
		} else {
			throw new SQLException();
		}
		rs.close();
		insertStmt.close();

		// Fired only after id holds the new key.
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_BOOKING);

		return id;
	}


	public void updateDB() throws SQLException {
		PreparedStatement updateStmt = DBAccess.dbAccess.getPreparedStatement(bookingUpdateString);

		setDate(updateStmt, 1, enrolled);
		setDate(updateStmt, 2, confirmed);
		setDate(updateStmt, 3, billed);
		setDate(updateStmt, 4, signedOff);
		setDate(updateStmt, 5, messaged);
		// Uses the current time of this machine for the modification time.
		updateStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		updateStmt.setInt(7, id);
		updateStmt.executeUpdate();
		updateStmt.close();

		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_BOOKING);
	}


	/**
	 * Binds a date, or SQL NULL when the date is not set.
	 */
	private static void setDate(PreparedStatement stmt, int index, Date date) throws SQLException {
		if (date != null) {
			stmt.setDate(index, UtilitySQL.convertToSQLDate(date));
		} else {
			stmt.setNull(index, Types.DATE);
		}
	}


	/**
	 * Deletes the booking rows of the given bookings; their clientbooking and companybooking rows
	 * go with them through the cascade.
	 */
	public static void removeFromDB(Iterable selectedElements) throws SQLException {
		// At least one element is needed, since the first is taken without a check, and each
		// element must be a SimpleIDKey. E.g. ids 3 and 7 give "DELETE FROM booking WHERE id_pk=3
		// OR id_pk=7 ".
		String deleteString = "DELETE FROM " + tableName + " WHERE ";
		Iterator<SimpleIDKey> it = selectedElements.iterator();
		int idToDelete = it.next().getId();
		deleteString += "id_pk=" + idToDelete + " ";
		while (it.hasNext()) {
			idToDelete = it.next().getId();
			deleteString += "OR id_pk=" + idToDelete + " ";
		}
		Statement stmt = DBAccess.dbAccess.getStatement();
		stmt.executeUpdate(deleteString);
		stmt.close();

		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_BOOKING);
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_CLIENTBOOKING);
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYBOOKING);
	}


	/**
	 * The children insert their columns before the two timestamp columns, so the positions of the
	 * first six stay fixed.
	 */
	public static Vector<DBColumn> getColumns() {
		// Column names carry the alias b., so a query using this list must name the booking table
		// b.
		Vector<DBColumn> columns = new Vector<DBColumn>();

		columns.add(new DBColumn("b.id_pk", Messages.getString("MAP.Booking.IdPK"), Integer.class));
		columns.add(new DBColumn("b.enrolled", Messages.getString("MAP.Booking.Enrolled"), Date.class));
		columns.add(new DBColumn("b.confirmed", Messages.getString("MAP.Booking.Confirmed"), Date.class));
		columns.add(new DBColumn("b.billed", Messages.getString("MAP.Booking.Billed"), Date.class));
		columns.add(new DBColumn("b.signedoff", Messages.getString("MAP.Booking.SignedOff"), Date.class));
		columns.add(new DBColumn("b.messaged", Messages.getString("MAP.Booking.Messaged"), Date.class));
		columns.addAll(AbstractTable.getColumns("b."));

		return columns;
	}


	/**
	 * Consistent with equals, which also uses only id.
	 */
	@Override
	public int hashCode() {
		return id;
	}


	@Override
	public boolean equals(Object otherBooking) {
		// Two bookings with the same id are equal whatever their subclass; any other object falls
		// back to the inherited equals.
		if (otherBooking instanceof Booking) {
			return id == ((Booking) otherBooking).id;
		}
		return super.equals(otherBooking);
	}


	public int getId() {
		return id;
	}

	public Date getEnrolled() {
		return enrolled;
	}

	public void setEnrolled(Date enrolled) {
		this.enrolled = enrolled;
	}

	public Date getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(Date confirmed) {
		this.confirmed = confirmed;
	}

	public Date getBilled() {
		return billed;
	}

	public void setBilled(Date billed) {
		this.billed = billed;
	}

	public Date getSignedOff() {
		return signedOff;
	}

	public void setSignedOff(Date signedOff) {
		this.signedOff = signedOff;
	}

	public Date getMessaged() {
		return messaged;
	}

	public void setMessaged(Date messaged) {
		this.messaged = messaged;
	}

}

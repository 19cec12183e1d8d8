/*
 * Maps a client's booking for a public presentation, stored as a booking row plus a clientbooking
 * row keyed by the same id. Every read uses one joined SELECT, and getVector converts its rows
 * into objects; the lookup, filter and navigation methods each run a variant of that query through
 * it. Writes first let the superclass handle the booking row, then write the clientbooking row and
 * notify listeners. Debitor and substitute are optional and stored as SQL NULL when they hold
 * NULL_ID. Deleting their client clears them, while deleting the booking, the presentation or the
 * booked client deletes the row.
 */
package solrenia.sql.tables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import solrenia.gui.util.Messages;
import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;

public class ClientBooking extends Booking {
	
	private int presentationId;
	private int clientId;
	/**
	 * Debitor and substitute are optional: the write methods store NULL_ID as SQL NULL.
	 * presentationId and clientId are always written as given, into NOT NULL columns.
	 */
	private int debitorId;
	private int substituteId;

	private static String tableName = "clientbooking";
	/**
	 * The cb columns sit just before the two date columns, in the order getColumns builds. The
	 * filter methods append AND conditions, so the string must keep ending in the WHERE clause.
	 */
	private static String queryString = "SELECT b.id_pk, b.enrolled, b.confirmed, b.billed, b.signedoff, b.messaged, cb.presentationid, cb.clientid, cb.debitorid, cb.substitute_fk, b.creationdate, b.modificationdate FROM booking b, " + tableName + " cb " +
										"WHERE b.id_pk=cb.booking_fk";

	/**
	 * Placeholders follow the table's column order: booking_fk, presentationid, clientid,
	 * debitorid, substitute_fk.
	 */
	private static String clientBookingInsertString = "INSERT INTO " + tableName + " VALUES(?, ?, ?, ?, ?)";
	private static String clientBookingUpdateString = "UPDATE " + tableName + " " +
	                                                  "SET presentationid=?, clientid=?, debitorid=?, substitute_fk=? " +
													  "WHERE booking_fk=?";

	/**
	 * Cascading keys remove the row when its booking, presentation or client is deleted; debitorid
	 * and substitute_fk are set to NULL when their client is deleted.
	 */
	private static String createTableSQLString = 	"CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
														"`booking_fk` integer NOT NULL," +
														"`presentationid` integer NOT NULL," +
														"`clientid` integer NOT NULL," +
														"`debitorid` integer," + 
														"`substitute_fk` integer," + 
														"PRIMARY KEY  (`booking_fk`), " +
														"CONSTRAINT `booking_fk` FOREIGN KEY (`booking_fk`) REFERENCES `booking` (`id_pk`) ON DELETE CASCADE, " +
														"CONSTRAINT `ppres_fk` FOREIGN KEY (`presentationid`) REFERENCES `publicpresentation` (`presentation_fk`) ON DELETE CASCADE, " +
														"CONSTRAINT `cl_fk` FOREIGN KEY (`clientid`) REFERENCES `client` (`person_fk`) ON DELETE CASCADE, " +
														"CONSTRAINT `deb_fk` FOREIGN KEY (`debitorid`) REFERENCES `client` (`person_fk`) ON DELETE SET NULL, " +
														"CONSTRAINT `substitute_fk` FOREIGN KEY (`substitute_fk`) REFERENCES `client` (`person_fk`) ON DELETE SET NULL)";

	public ClientBooking(int id, Date enrolled, Date confirmed, Date billed, Date signedOff, Date messaged, int presentationId, int clientId, int debitorId, int substituteId, Timestamp creationDate, Timestamp modificationDate) throws SQLException {
		super(id, enrolled, confirmed, billed, signedOff, messaged, creationDate, modificationDate);
		
		this.presentationId = presentationId;
		this.clientId = clientId;
		this.debitorId = debitorId;
		this.substituteId = substituteId;
	}
	

	/**
	 * @return the first name and name of the substitute
	 */
	public String getSubstituteDescription() {
		// No substitute is set, so no lookup is made.
		if (substituteId == NULL_ID) {
			return "";
		}

		Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
		// The substitute is a client, so the lookup goes through Client's query, with Client's
		// first column as the key.
		keyConstraint.add(new DBConstraint(Client.getColumns().get(0).getInternalColumnName(), 0, new Integer(substituteId), 0));
		
		DistinctVector<Client> substitutes;
		try {
			substitutes = Client.getVectorFromDB(keyConstraint, null);
		} catch (SQLException e) {
			return "";
		}
				
		if (substitutes.size() >= 1) {
			Client substitute = substitutes.iterator().next();
			// First name and name are joined with one space; a null part appears as the text null
			// in the result.
			return substitute.getFirstname() + " " + substitute.getName();
		}
		
		return "";
	}
	
	
	private static DistinctVector<ClientBooking> getVector(ResultSet resultSet) throws SQLException {
		DistinctVector<ClientBooking> set = new DistinctVector<ClientBooking>();

		while (resultSet.next()) {
			int id = resultSet.getInt("id_pk");
			Date enrolled = resultSet.getDate("enrolled");
			Date confirmed = resultSet.getDate("confirmed");
			Date billed = resultSet.getDate("billed");
			// JDBC matches column labels without regard to case, so signedOff finds the selected
			// b.signedoff column.
			Date signedOff = resultSet.getDate("signedOff");
			Date messaged = resultSet.getDate("messaged");
			int presentationId = resultSet.getInt("presentationid");
			int clientId = resultSet.getInt("clientid");
			// getInt returns 0 when the column is SQL NULL.
			int debitorId = resultSet.getInt("debitorid");
			int substituteId = resultSet.getInt("substitute_fk");
			Timestamp creationDate = resultSet.getTimestamp("creationdate");
			Timestamp modificationDate = resultSet.getTimestamp("modificationdate");

			set.add(new ClientBooking(id, enrolled, confirmed, billed, signedOff, messaged, presentationId, clientId, debitorId, substituteId, creationDate, modificationDate));
		}

		return set;
	}

	
	public static DistinctVector<ClientBooking> getVectorFromDB(Vector<DBConstraint> additionalConstraints, String sortString) throws SQLException {
		// Builds the prepared statement from the base query plus the given constraints and sort
		// order.
		PreparedStatement stmt = AbstractTable.createExtendedQueryString(queryString, additionalConstraints, sortString);
		
		ResultSet rs = stmt.executeQuery();
		DistinctVector<ClientBooking> returnValue = getVector(rs);
		rs.close();
		// The statement is closed only after the rows are converted, because the result set
		// depends on it.
		stmt.close();
		
		return returnValue;
	}

	
	public static boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}


	/**
	 * Closes the statement it is given, so the caller must not use it afterwards. The new table
	 * has foreign keys to booking, publicpresentation and client.
	 */
	public static void createClientBookingTable(Statement statement) throws SQLException {
		statement.execute(createTableSQLString);
		statement.close();
	}


	public int insertIntoDB() throws SQLException {
		
		// The booking row is written first, because booking_fk must refer to an existing booking.
		super.insertIntoDB();
		
		PreparedStatement insertStmt = DBAccess.dbAccess.getPreparedStatement(clientBookingInsertString);
		
		insertStmt.setInt(1, id);
		insertStmt.setInt(2, presentationId);
		insertStmt.setInt(3, clientId);
		if (debitorId != NULL_ID) {
			insertStmt.setInt(4, debitorId);
		} else {
			// NULL_ID is written as SQL NULL, so the debitor foreign key is not checked against a
			// client id.
			insertStmt.setNull(4, java.sql.Types.INTEGER);
		}
		if (substituteId != NULL_ID) {
			insertStmt.setInt(5, substituteId);
		} else {
			insertStmt.setNull(5, java.sql.Types.INTEGER);
		}
		insertStmt.executeUpdate();
		insertStmt.close();
		
		// Listeners for the client-booking type are told only after both rows are written.
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_CLIENTBOOKING);
		
		return id;
	}


	public void updateDB() throws SQLException {
		// Updates the booking row first; the clientbooking row is then matched by id in the fifth
		// placeholder.
		super.updateDB();
		
		PreparedStatement updateStmt = DBAccess.dbAccess.getPreparedStatement(clientBookingUpdateString);
		
		updateStmt.setInt(1, presentationId);
		updateStmt.setInt(2, clientId);
		if (debitorId != NULL_ID) {
			updateStmt.setInt(3, debitorId);
		} else {
			updateStmt.setNull(3, java.sql.Types.INTEGER);
		}
		if (substituteId != NULL_ID) {
			updateStmt.setInt(4, substituteId);
		} else {
			updateStmt.setNull(4, java.sql.Types.INTEGER);
		}
		updateStmt.setInt(5, id);
		updateStmt.executeUpdate();
		updateStmt.close();

		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_CLIENTBOOKING);
	}


	public static Vector<DBColumn> getColumns() {
		// Adds four columns before the last two booking columns. With n booking columns they land
		// at n-2 through n+1, in the order presentationid, clientid, debitorid, substitute_fk. The
		// final two columns stay at the end, matching queryString.
		Vector<DBColumn> columns = Booking.getColumns();
		
		columns.add(columns.size() - 2, new DBColumn("cb.presentationid", Messages.getString("MAP.ClientBooking.PresentationId"), Integer.class));
		columns.add(columns.size() - 2, new DBColumn("cb.clientid", Messages.getString("MAP.ClientBooking.ClientId"), Integer.class));
		columns.add(columns.size() - 2, new DBColumn("cb.debitorid", Messages.getString("MAP.ClientBooking.DebitorId"), Integer.class));
		columns.add(columns.size() - 2, new DBColumn("cb.substitute_fk", Messages.getString("MAP.ClientBooking.SubstituteFK"), Integer.class));
		
		return columns;
	}
	
	
	public static ClientBooking getClientBooking(int bookingId) throws SQLException {
		Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
		// Filters on the first column of getColumns, used as the booking key, and returns the
		// first converted row.
		keyConstraint.add(new DBConstraint(getColumns().get(0).getInternalColumnName(), 0, new Integer(bookingId), 0));
		
		DistinctVector<ClientBooking> bookings = getVectorFromDB(keyConstraint, null);
		return bookings.iterator().next();
	}
	
	
	/**
	 *  gets the next entry after the given id, or the first one after the last; null if there is
	 *  none or it cannot be read
	 */
	public static ClientBooking getNext(int currentId) {
		ClientBooking returnValue = null;
		// Steps from currentId along the first column of getColumns and converts only the first
		// row returned.
		ResultSet rs = AbstractTable.getNext(queryString, getColumns().get(0), currentId);
		
		if (rs != null) {
			try {
				returnValue = getVector(rs).iterator().next();
				// The statement is taken from the result set before closing it, so that the
				// statement can be closed as well.
				Statement producingStatement = rs.getStatement();
				rs.close();
				if (producingStatement != null) {
					producingStatement.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return returnValue;
	}

	
	/**
	 * gets the previous entry before the given id, or the last one before the first; null if there
	 * is none or it cannot be read
	 */
	public static ClientBooking getPrevious(int currentId) {
		ClientBooking returnValue = null;
		ResultSet rs = AbstractTable.getPrevious(queryString, getColumns().get(0), currentId);
		
		if (rs != null) {
			try {
				returnValue = getVector(rs).iterator().next();
				Statement producingStatement = rs.getStatement();
				rs.close();
				if (producingStatement != null) {
					producingStatement.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return returnValue;
	}

	
	/**
	 * @return Returns the clientId.
	 */
	public int getClientId() {
		return clientId;
	}


	/**
	 * @param clientId The clientId to set.
	 */
	public void setClientId(int clientId) {
		this.clientId = clientId;
	}


	/**
	 * @return Returns the debitorId.
	 */
	public int getDebitorId() {
		return debitorId;
	}


	/**
	 * @param debitorId The debitorId to set.
	 */
	public void setDebitorId(int debitorId) {
		this.debitorId = debitorId;
	}


	/**
	 * @return Returns the presentationId.
	 */
	public int getPresentationId() {
		return presentationId;
	}


	/**
	 * @param presentationId The presentationId to set.
	 */
	public void setPresentationId(int presentationId) {
		this.presentationId = presentationId;
	}


	public static DistinctVector<ClientBooking> getBookingsOfClient(int clientId) throws SQLException {
		// Adds the client filter to the join with AND; the single placeholder is set to clientId
		// below.
		String extendedQueryString = queryString + " AND cb.clientid=?";
		PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(extendedQueryString);

		stmt.setInt(1, clientId);
		
		ResultSet rs = stmt.executeQuery();
		DistinctVector<ClientBooking> returnValue = getVector(rs);
		rs.close();
		stmt.close();

		return returnValue;
	}


	public static DistinctVector<ClientBooking> getBookingsForPresentation(int presentationId) throws SQLException {
		// Works like getBookingsOfClient, but filters on the presentation column instead of the
		// client column.
		String extendedQueryString = queryString + " AND cb.presentationid=?";
		PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(extendedQueryString);

		stmt.setInt(1, presentationId);
		
		ResultSet rs = stmt.executeQuery();
		DistinctVector<ClientBooking> returnValue = getVector(rs);
		rs.close();
		stmt.close();

		return returnValue;
	}


	/**
	 * @return Returns the substituteId.
	 */
	public int getSubstituteId() {
		return substituteId;
	}


	/**
	 * @param substituteId The substituteId to set.
	 */
	public void setSubstituteId(int substituteId) {
		this.substituteId = substituteId;
	}

}

/*
 * Moves company bookings between the database and Java objects. A company booking is a booking row
 * extended by a presentation id and a company id. Reads go through queryString, which joins
 * booking b with companybooking cb on the booking key, and getVector turns each result set into
 * objects. Writes call the Booking superclass first for the shared booking row, then write the
 * companybooking row under the same id and fire a TYPE_COMPANYBOOKING table-changed event. Each of
 * the three foreign keys cascades on delete, so deleting the referenced booking, presentation or
 * company also deletes the company booking.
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

public class CompanyBooking extends Booking {
	// fields
	private int presentationId;
	private int companyId;

	private static String tableName = "companybooking";
	/**
	 * Every reader builds on this query, and its WHERE clause already holds the join. Extra
	 * filters must therefore be appended starting with AND, as getBookingsOfCompany and
	 * getBookingsForPresentation do.
	 */
	private static String queryString = "SELECT b.id_pk, " +
		"b.enrolled, b.confirmed, b.billed, " +
		"b.signedoff, b.messaged, cb.presentationid, " +
		"cb.companyid, b.creationdate, " +
		"b.modificationdate " +
		"FROM booking b, " + tableName +  " cb " +
		"WHERE b.id_pk=cb.booking_fk";

	/**
	 * The three parameters follow the table's column order: booking_fk, presentationid, companyid.
	 */
	private static String companyBookingInsertString = "INSERT INTO " + tableName +
		" VALUES(?, ?, ?)";
	
	private static String companyBookingUpdateString = "UPDATE " + tableName + " " +
		"SET presentationid=?, companyid=? " +
		"WHERE booking_fk=?";
	
	/**
	 * booking_fk is the primary key, so each booking can have at most one companybooking row.
	 */
	private static String createTableSQLString =
		"CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
		"`booking_fk` integer NOT NULL," +
		"`presentationid` integer NOT NULL," +
		"`companyid` integer NOT NULL," +
		"PRIMARY KEY  (`booking_fk`)," +
		"CONSTRAINT `companybooking_fk` FOREIGN KEY (`booking_fk`) " +
		"REFERENCES `booking` (`id_pk`) ON DELETE CASCADE, " +
		"CONSTRAINT `cipres_fk` FOREIGN KEY (`presentationid`) " +
		"REFERENCES `companyinternalpresentation` (`presentation_fk`) ON DELETE CASCADE, " +
		"CONSTRAINT `company_fk` FOREIGN KEY (`companyid`) " +
		"REFERENCES `company` (`id_pk`) ON DELETE CASCADE" +
		")";


	public CompanyBooking(int id, Date enrolled, Date confirmed, Date billed, 
			Date signedOff, Date messaged, int presentationId, int companyId,
			Timestamp creationDate, Timestamp modificationDate) throws SQLException {
		super(id, enrolled, confirmed, billed, signedOff, messaged,
				creationDate, modificationDate);
		this.presentationId = presentationId;
		this.companyId = companyId;
	}

	/**
	 * Reads every remaining row by column label into a new object. The caller still owns the
	 * result set and must close it.
	 */
	private static DistinctVector<CompanyBooking> getVector(ResultSet resultSet) throws SQLException {
		DistinctVector<CompanyBooking> set = new DistinctVector<CompanyBooking>();
		while (resultSet.next()) {
			int id = resultSet.getInt("id_pk");
			Date enrolled = resultSet.getDate("enrolled");
			Date confirmed = resultSet.getDate("confirmed");
			Date billed = resultSet.getDate("billed");
			Date signedOff = resultSet.getDate("signedOff");
			Date messaged = resultSet.getDate("messaged");
			
			int presentationId = resultSet.getInt("presentationid");
			int companyId = resultSet.getInt("companyid");
			
			Timestamp creationDate = resultSet.getTimestamp("creationdate");
			Timestamp modificationDate = resultSet.getTimestamp("modificationdate");
			
			set.add(new CompanyBooking(id, enrolled, confirmed, billed, signedOff, messaged, 
										presentationId, companyId, creationDate, modificationDate));
		}
		
		return set;
	}
	
	/**
	 * AbstractTable.createExtendedQueryString adds the given constraints and sort order to
	 * queryString and returns a ready statement. Both the result set and that statement are closed
	 * here once the rows are read.
	 */
	public static DistinctVector<CompanyBooking> getVectorFromDB(Vector<DBConstraint> additionalConstraints,
																 String sortString) throws SQLException {
		PreparedStatement stmt =
			AbstractTable.createExtendedQueryString(queryString, additionalConstraints, sortString);
		ResultSet rs = stmt.executeQuery();
		
		DistinctVector<CompanyBooking> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		
		return returnValue;
	}
	
	public static boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}
	
	/**
	 * Closes the statement it is given, so the caller cannot reuse it for the next table.
	 */
	public static void createCompanyBookingTable(Statement statement) throws SQLException {
		statement.execute(createTableSQLString);
		statement.close();
	}

	@Override
	public int insertIntoDB() throws SQLException {
		// The booking row has to be written first, because booking_fk references booking.id_pk.
		// The inherited id field then serves as the key of the companybooking row, and the
		// superclass's return value is not used.
		super.insertIntoDB();
		
		PreparedStatement insertStmt = DBAccess.dbAccess.getPreparedStatement(companyBookingInsertString);
		insertStmt.setInt(1, id);
		insertStmt.setInt(2, presentationId);
		insertStmt.setInt(3, companyId);
		
		insertStmt.executeUpdate();
		insertStmt.close();
		// Fired only after both rows are written, so listeners see the finished booking.
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYBOOKING);
		return id;
	}

	@Override
	public void updateDB() throws SQLException {
		// The superclass updates the shared booking columns. Here only presentationid and
		// companyid change, and the row stays keyed by id.
		super.updateDB();
		
		PreparedStatement updateStmt = DBAccess.dbAccess.getPreparedStatement(companyBookingUpdateString);
		updateStmt.setInt(1, presentationId);
		updateStmt.setInt(2, companyId);
		// The id fills the WHERE parameter, which comes after the two SET parameters.
		updateStmt.setInt(3, id);
		updateStmt.executeUpdate();
		updateStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYBOOKING);
	}
	
	public static Vector<DBColumn> getColumns() {
		Vector<DBColumn> columns = Booking.getColumns();
		
		// Each insert goes at size()-2, so both new columns land in front of the last two columns
		// from Booking.getColumns(). For example, with 8 inherited columns presentationid goes to
		// index 6, companyid to index 7, and the former last two move to indexes 8 and 9.
		columns.add(columns.size()-2, new DBColumn("cb.presentationid", Messages.getString("MAP.CompanyBooking.PresentationId"), Integer.class));//$NON-NLS-1$
		columns.add(columns.size()-2, new DBColumn("cb.companyid", Messages.getString("MAP.CompanyBooking.CompanyId"), Integer.class));//$NON-NLS-1$
		
		return columns;
	}
	
	public static CompanyBooking getNext(int currentId) {
		CompanyBooking returnValue = null;

		// The first column of getColumns() is the key that AbstractTable.getNext steps along from
		// currentId. If no result set comes back, null is returned.
		ResultSet rs = AbstractTable.getNext(queryString, getColumns().get(0), currentId);
		if (rs != null) {
			try {
				returnValue = getVector(rs).iterator().next();
				// The statement is taken before rs.close(), because JDBC does not hand out the
				// statement of a closed result set. Closing it releases the statement that
				// AbstractTable.getNext opened.
				Statement producingStatement = rs.getStatement();
				rs.close();
				if (producingStatement != null) {
					producingStatement.close();
				}
			} catch (SQLException e) {
				// Errors are only printed, so the caller gets null or whatever was read before the
				// failure.
				e.printStackTrace();
			}
		}

		return returnValue;
	}

	public static CompanyBooking getPrevious(int currentId) {
		CompanyBooking returnValue = null;

		// Same as getNext, but AbstractTable.getPrevious steps backwards along the key column from
		// currentId.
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

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getPresentationId() {
		return presentationId;
	}
	
	public void setPresentationId(int presentationId) {
		this.presentationId = presentationId;
	}
	
	public static DistinctVector<CompanyBooking> getBookingsOfCompany(int companyId) throws SQLException {
		// The filter is appended with AND because queryString already ends in a WHERE clause.
		String extendedQueryString = queryString + " AND cb.companyid=?";
		
		PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(extendedQueryString);
		stmt.setInt(1, companyId);
		ResultSet rs = stmt.executeQuery();
		
		DistinctVector<CompanyBooking> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		return returnValue;
	}	
	
	public static DistinctVector<CompanyBooking> getBookingsForPresentation(int presentationId) throws SQLException {
		// Same pattern as getBookingsOfCompany, filtering on cb.presentationid instead.
		String extendedQueryString = queryString + " AND cb.presentationid=?";
		
		PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(extendedQueryString);
		stmt.setInt(1, presentationId);
		ResultSet rs = stmt.executeQuery();
		
		DistinctVector<CompanyBooking> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		return returnValue;
	}
	
	public static CompanyBooking getCompanyBooking(int bookingId) throws SQLException {
		Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
		// Uses the internal name of the first column of getColumns(), the same key column that
		// getNext and getPrevious use.
		keyConstraint.add(new DBConstraint(CompanyBooking.getColumns().get(0).getInternalColumnName(), 0, new Integer(bookingId), 0));	
		DistinctVector<CompanyBooking> bookings = CompanyBooking.getVectorFromDB(keyConstraint, null);
		// Returns the first object of the filtered result as the booking for bookingId.
		return bookings.iterator().next();
	}
}

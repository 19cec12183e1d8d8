/*
 * Moves company-internal presentations between the database and Java objects. A company-internal
 * presentation is a presentation row extended by an optional package price and an optional maximum
 * number of entrants. Reads go through queryString, which joins presentation, seminartype and
 * companyinternalpresentation, and getVector builds the objects, turning SQL NULL in duration,
 * packageprice and maxentrants into Java null. Inserts and updates go through the Presentation
 * superclass first, then write the companyinternalpresentation row with the same id and fire a
 * TYPE_COMPANYINTERNALPRESENTATION event. getCurrentEntrantsCount counts the companybooking rows
 * whose presentationid equals this presentation's id.
 */
package solrenia.sql.tables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import solrenia.gui.util.Messages;
import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;

public class CompanyInternalPresentation extends Presentation {
	// fields
	private Float packagePrice;
	/**
	 * Null means no maximum is stored, and the column allows NULL.
	 */
	protected Integer maxEntrants;

	/**
	 * Counts company bookings for one presentation. COUNT(*) returns a single row even when there
	 * are no bookings.
	 */
	private String companyInternalPresentationCurrentEntrantsString =
		"SELECT COUNT(*) FROM companybooking WHERE presentationid=?";
	
	private static String tableName = "companyinternalpresentation";
	/**
	 * seminartype s is joined so that s.shorttitle, which getColumnsWithSemtype uses, resolves in
	 * this query. Because these are inner joins, a presentation without a matching seminartype row
	 * is not returned.
	 */
	private static String queryString = "SELECT pr.id_pk, pr.seminartype_fk, " +
		"pr.duration, pr.beginningday, pr.endingday, pr.startingtime, pr.endingtime, " +
		"pr.firststartingtime, pr.lastendingtime, pr.location, " +
		"pr.street, pr.zipcode, pr.city, pr.country, pr.annex, pr.cancelled, cipr.packageprice, " +
		"cipr.maxentrants, pr.creationdate, pr.modificationdate "+ 
		"FROM presentation pr, seminartype s, " + tableName + " cipr " +
		"WHERE pr.id_pk=cipr.presentation_fk AND s.id_pk=pr.seminartype_fk";
	
	private static String companyInternalPresentationInsertString = "INSERT INTO " + tableName +
			" VALUES(?, ?, ?)";
	
	private static String companyInternalPresentationUpdateString = "UPDATE " + tableName + " " +
			"SET packageprice=?, maxentrants=? WHERE presentation_fk=?";
		
	/**
	 * Deleting a presentation cascades to this row. Through the cascading key in companybooking,
	 * it then also deletes the company bookings of that presentation.
	 */
	private static String createTableSQLString = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
			"`presentation_fk` integer NOT NULL," +
			"`packageprice` float," +
			"`maxentrants` integer," +
			"PRIMARY KEY  (`presentation_fk`)," +
			"CONSTRAINT `companyinternalpresentation_fk` FOREIGN KEY (`presentation_fk`) " +
			"REFERENCES `presentation` (`id_pk`) ON DELETE CASCADE" +
			")";

	public CompanyInternalPresentation(int id, int seminarTypeId, Integer duration, Date beginningDay,
								   Date endingDay, Time startingTime, Time endingTime, 
								   Time firstStartingTime, Time lastEndingTime, String location, 
								   String street, String zipCode, String city, String country, String annex,
								   boolean cancelled, Float packagePrice, Integer maxEntrants,
								   Timestamp creationDate, Timestamp modificationDate) throws SQLException {
		super(id, seminarTypeId, duration, beginningDay, endingDay, startingTime, endingTime,
			  firstStartingTime, lastEndingTime, location, street, zipCode, city, country, annex, cancelled,
			  creationDate, modificationDate);
		this.packagePrice = packagePrice;
		this.maxEntrants = maxEntrants;
	}

	private static DistinctVector<CompanyInternalPresentation> getVector(ResultSet resultSet) throws SQLException {
		DistinctVector<CompanyInternalPresentation> set = new DistinctVector<CompanyInternalPresentation>();
		while (resultSet.next()) {
			int id = resultSet.getInt("id_pk");//$NON-NLS-1$
			int seminarTypeId = resultSet.getInt("seminartype_fk");//$NON-NLS-1$

			// getInt returns 0 for SQL NULL, so wasNull, called right after the getter, tells an
			// empty duration apart from a real 0. The check must directly follow the getter it
			// refers to.
			Integer duration = resultSet.getInt("duration");//$NON-NLS-1$
			if (resultSet.wasNull()) {
				duration = null;
			}
			Date beginningDay = resultSet.getDate("beginningday");//$NON-NLS-1$
			Date endingDay = resultSet.getDate("endingday");//$NON-NLS-1$
			Time startingTime = resultSet.getTime("startingtime");//$NON-NLS-1$
			Time endingTime = resultSet.getTime("endingtime");//$NON-NLS-1$
			Time firstStartingTime = resultSet.getTime("firststartingtime");//$NON-NLS-1$
			Time lastEndingTime = resultSet.getTime("lastendingtime");//$NON-NLS-1$
			String location = resultSet.getString("location");//$NON-NLS-1$
			String street = resultSet.getString("street");//$NON-NLS-1$
			String zipCode = resultSet.getString("zipcode");//$NON-NLS-1$
			String city = resultSet.getString("city");//$NON-NLS-1$
			String country = resultSet.getString("country");//$NON-NLS-1$
			String annex = resultSet.getString("annex");//$NON-NLS-1$
			boolean cancelled = resultSet.getBoolean("cancelled");//$NON-NLS-1$
			// Same NULL handling for the price: a NULL packageprice is read as 0.0f, and wasNull
			// turns it into null. maxentrants below is handled the same way.
			Float packagePrice = resultSet.getFloat("packageprice");//$NON-NLS-1$
			if (resultSet.wasNull()) {
				packagePrice = null;
			}
			Integer maxEntrants = resultSet.getInt("maxentrants"); //$NON-NLS-1$
			if (resultSet.wasNull()) {
				maxEntrants = null;
			}
			
			Timestamp creationDate = resultSet.getTimestamp("creationdate");//$NON-NLS-1$
			Timestamp modificationDate = resultSet.getTimestamp("modificationdate");//$NON-NLS-1$
			
			set.add(new CompanyInternalPresentation(id, seminarTypeId, duration, beginningDay, endingDay,
											startingTime, endingTime,
											firstStartingTime, lastEndingTime, location,
											street, zipCode, city, country, annex, cancelled, packagePrice,
											maxEntrants, creationDate, modificationDate));
		}
		
		return set;
	}
	
	/**
	 * Adds the given constraints and sort order to queryString via AbstractTable. The result set
	 * and statement are closed after getVector has read all rows.
	 */
	public static DistinctVector<CompanyInternalPresentation> getVectorFromDB(Vector<DBConstraint> additionalConstraints,
															  String sortString) throws SQLException {
		PreparedStatement stmt =
			AbstractTable.createExtendedQueryString(queryString, additionalConstraints, sortString);
		ResultSet rs = stmt.executeQuery();
		
		DistinctVector<CompanyInternalPresentation> returnValue = getVector(rs);
		rs.close();
		stmt.close();

		return returnValue;
	}
	
	public static boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}
	
	/**
	 * Closes the statement it is given, so the caller cannot reuse it.
	 */
	public static void createCompanyInternalPresentationTable(Statement statement) throws SQLException {
		statement.execute(createTableSQLString);	
		statement.close();
	}
	
	@Override
	public int insertIntoDB() throws SQLException {		
		// The presentation row has to exist first, because presentation_fk references
		// presentation.id_pk. This row reuses the inherited id.
		super.insertIntoDB();
		
		PreparedStatement insertStmt = DBAccess.dbAccess.getPreparedStatement(companyInternalPresentationInsertString);
		insertStmt.setInt(1, id);
		
		// A null Float cannot be unboxed for setFloat, so a typed setNull writes SQL NULL instead.
		// maxEntrants uses the same branch with Types.INTEGER.
		if (packagePrice != null) {	
			insertStmt.setFloat(2, packagePrice);
		} else {
			insertStmt.setNull(2, java.sql.Types.FLOAT);
		}
		
		if (maxEntrants != null) {
			insertStmt.setInt(3, maxEntrants);
		} else {
			insertStmt.setNull(3, java.sql.Types.INTEGER);
		}
		
		insertStmt.executeUpdate();
		insertStmt.close();

		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYINTERNALPRESENTATION);
		return id;
	}
	
	@Override
	public void updateDB() throws SQLException {
		super.updateDB();
		
		PreparedStatement updateStmt =
			DBAccess.dbAccess.getPreparedStatement(companyInternalPresentationUpdateString);

		// Parameter 1 is packageprice and 2 is maxentrants, each written as NULL when the field is
		// null.
		if (packagePrice != null) {
			updateStmt.setFloat(1, packagePrice);
		} else {
			updateStmt.setNull(1, java.sql.Types.FLOAT);
		}

		if (maxEntrants != null) {
			updateStmt.setInt(2, maxEntrants);
		} else {
			updateStmt.setNull(2, java.sql.Types.INTEGER);
		}
		
		// The id fills the WHERE parameter, so only this presentation's row changes.
		updateStmt.setInt(3, id);
		updateStmt.executeUpdate();

		updateStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYINTERNALPRESENTATION);
	}

	public static Vector<DBColumn> getColumns() {
		Vector<DBColumn> columns = Presentation.getColumns();
		// Both inserts go at size()-2, so the new columns sit in front of the last two columns
		// from Presentation.getColumns(). For example, with 18 inherited columns packageprice ends
		// at index 16, maxentrants at index 17, and the former last two at 18 and 19.
		columns.add(columns.size()-2, new DBColumn("cipr.packageprice", Messages.getString("MAP.CompanyInternalPresentation.PackagePrize"), Float.class));//$NON-NLS-1$
		columns.add(columns.size()-2, new DBColumn("cipr.maxentrants", Messages.getString("MAP.CompanyInternalPresentation.MaxEntrants"), Integer.class));//$NON-NLS-1$
		return columns;
	}
	
	public static Vector<DBColumn> getColumnsWithSemtype() {
		Vector<DBColumn> columns = getColumns();
		// Replaces the second column with the seminar type's short title from the joined table s.
		// Every other column stays as getColumns() built it.
		columns.set(1, new DBColumn("s.shorttitle", Messages.getString("MAP.Presentation.SeminarTypeST"), String.class));//$NON-NLS-1$
		
		return columns;
	}
	
	public static CompanyInternalPresentation getNext(int currentId) {
		CompanyInternalPresentation returnValue = null;

		// The first column of getColumns() is the key that AbstractTable.getNext steps along from
		// currentId. A null result set yields null.
		ResultSet rs = AbstractTable.getNext(queryString, getColumns().get(0), currentId);
		if (rs != null) {
			try {
				returnValue = getVector(rs).iterator().next();
				// The statement is fetched before the result set is closed, so the statement that
				// AbstractTable.getNext made gets closed as well.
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

	public static CompanyInternalPresentation getPrevious(int currentId) {
		CompanyInternalPresentation returnValue = null;

		// Mirrors getNext, using AbstractTable.getPrevious to step backwards along the same key
		// column.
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
	
	public static CompanyInternalPresentation getCompanyInternalPresentation(int presentationId)
			throws SQLException {
		Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
		// Filters on the first column's internal name, the same key column that getNext and
		// getPrevious use.
		keyConstraint.add(new DBConstraint(CompanyInternalPresentation.getColumns().get(0).getInternalColumnName(),
										   0, new Integer(presentationId), 0));	
		DistinctVector<CompanyInternalPresentation> presentations =
			CompanyInternalPresentation.getVectorFromDB(keyConstraint, null);
		return presentations.iterator().next();
	}
	
	/**
	 * Counts bookings live from the database, so the result reflects company bookings stored since
	 * this object was loaded. For example, three companybooking rows with presentationid equal to
	 * this id give 3.
	 */
	public int getCurrentEntrantsCount() throws SQLException {
		PreparedStatement entrantsCountStmt =
			DBAccess.dbAccess.getPreparedStatement(companyInternalPresentationCurrentEntrantsString);
		entrantsCountStmt.setInt(1, id);
		ResultSet res = entrantsCountStmt.executeQuery();
		// The single COUNT row normally exists. If it does not, the result set and statement are
		// closed before an SQLException without a message is thrown.
		if (res.next()) {
			int val = res.getInt(1);
			res.close();
			entrantsCountStmt.close();
			return val;
		} else {
			res.close();
			entrantsCountStmt.close();
			throw new SQLException();
		}
	}

	public Integer getMaxEntrants() {
		return maxEntrants;
	}

	/**
	 * Changes only this object. The value reaches the database through insertIntoDB or updateDB.
	 */
	public void setMaxEntrants(Integer maxEntrants) {
		this.maxEntrants = maxEntrants;
	}
	
	public Float getPackagePrice() {
		return packagePrice;
	}
	
	public void setPackagePrice(Float packagePrice) {
		this.packagePrice = packagePrice;
	}

}

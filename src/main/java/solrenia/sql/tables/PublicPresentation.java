/*
 * Loads and saves presentations that also have a row in the publicpresentation table, which adds a
 * cooperation partner and a cancellation fee to a presentation. Every read goes through one query
 * joining presentation, seminartype and publicpresentation, and getVector turns each joined row
 * into an object; getVectorFromDB, getNext, getPrevious and getPublicPresentation all rely on it.
 * Writes call the superclass method first and then write the publicpresentation row keyed by the
 * same id, followed by a table-changed event. getColumns extends the superclass column list so the
 * two extra columns can be filtered and sorted.
 */
package solrenia.sql.tables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import solrenia.gui.util.Messages;
import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;

public class PublicPresentation extends Presentation {

	private String coopPartner;
	/**
	 * Null means no fee and is stored as SQL NULL on insert and update.
	 */
	private Float cancelFee;

	/**
	 * Each clientbooking row for this presentation counts as one entrant.
	 */
	private String publicPresentationCurrentEntrantsString = "SELECT COUNT(*) FROM clientbooking WHERE presentationid=?";

	static private String tableName = "publicpresentation";

	/**
	 * The WHERE clause is an inner join, so presentations without a publicpresentation row never
	 * appear in results. The selected column names must match the labels read in getVector.
	 */
	static private String queryString = "SELECT pr.id_pk, pr.seminartype_fk, pr.duration, pr.beginningday, pr.endingday, pr.startingtime, pr.endingtime, pr.firststartingtime, pr.lastendingtime, pr.location, pr.street, pr.zipcode, " +
	"pr.city, pr.country, pr.annex, pr.cancelled, ppr.cooppartner, ppr.cancelfee, pr.creationdate, pr.modificationdate FROM presentation pr, seminartype s, " + tableName + " ppr " +
	"WHERE pr.id_pk=ppr.presentation_fk AND s.id_pk=pr.seminartype_fk";

	/**
	 * Parameter order follows the table's column order: presentation_fk, cooppartner, cancelfee.
	 */
	static private String publicPresentationInsertString = "INSERT INTO " + tableName + " VALUES(?, ?, ?)";
	static private String publicPresentationUpdateString = "UPDATE " + tableName + " SET cooppartner=?, cancelfee=? WHERE presentation_fk=?";
	
	/**
	 * The foreign key needs a presentation row with the same id before insert, and ON DELETE
	 * CASCADE removes this row when that presentation is deleted.
	 */
	static private String createTableSQLString =
		"CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
		"`presentation_fk` integer NOT NULL," +
		"`cooppartner` varchar(100)," +
		"`cancelfee` float," +
		"PRIMARY KEY  (`presentation_fk`)," +
		"CONSTRAINT `publicpresentation_fk` FOREIGN KEY (`presentation_fk`) REFERENCES `presentation` (`id_pk`) ON DELETE CASCADE)";
	
	public PublicPresentation(int id, int seminarTypeId, Integer duration, Date beginningDay, Date endingDay, Time startingTime, Time endingTime, Time firstStartingTime, Time lastEndingTime,
						String location, String street, String zipCode, String city, String country, String annex, boolean cancelled, String coopPartner, Float cancelFee, Timestamp creationDate,
						Timestamp modificationDate) throws SQLException {
		super(id, seminarTypeId, duration, beginningDay, endingDay, startingTime, endingTime, firstStartingTime, lastEndingTime, location, street, zipCode, city, country, annex, cancelled, creationDate,
				modificationDate);
		this.coopPartner = coopPartner;
		this.cancelFee = cancelFee;
	}

	/**
	 * Rows are read until the cursor is exhausted. An SQLException is passed on to the caller.
	 */
	static private DistinctVector<PublicPresentation> getVector(ResultSet resultSet) throws SQLException {
		DistinctVector<PublicPresentation> set = new DistinctVector<PublicPresentation>();
		while (resultSet.next()) {
			int id = resultSet.getInt("id_pk");
			int seminarTypeId = resultSet.getInt("seminartype_fk");
			// getInt returns 0 for SQL NULL, so wasNull is checked right after the read to keep a
			// missing duration as null.
			Integer duration = resultSet.getInt("duration");
			if (resultSet.wasNull())
				duration = null;
			Date beginningDay = resultSet.getDate("beginningday");
			Date endingDay = resultSet.getDate("endingday");
			Time startingTime = resultSet.getTime("startingtime");
			Time endingTime = resultSet.getTime("endingtime");
			Time firstStartingTime = resultSet.getTime("firststartingtime");
			Time lastEndingTime = resultSet.getTime("lastendingtime");
			String location = resultSet.getString("location");
			String street = resultSet.getString("street");
			String zipCode = resultSet.getString("zipcode");
			String city = resultSet.getString("city");
			String country = resultSet.getString("country");
			String annex = resultSet.getString("annex");
			boolean cancelled = resultSet.getBoolean("cancelled");
			String coopPartner = resultSet.getString("cooppartner");
			// Same NULL handling as duration: without wasNull, a missing fee would read as 0.0.
			Float cancelFee = resultSet.getFloat("cancelfee");
			if (resultSet.wasNull())
				cancelFee = null;
			Timestamp creationDate = resultSet.getTimestamp("creationdate");
			Timestamp modificationDate = resultSet.getTimestamp("modificationdate");
			set.add(new PublicPresentation(id, seminarTypeId, duration, beginningDay, endingDay, startingTime, endingTime, firstStartingTime, lastEndingTime, location, street, zipCode, city, country, annex,
					cancelled, coopPartner, cancelFee, creationDate, modificationDate));
		}
		return set;
	}

	static public DistinctVector<PublicPresentation> getVectorFromDB(Vector<DBConstraint> additionalConstraints, String sortString) throws SQLException {
		// The statement is closed in finally even when the query or the row mapping throws.
		PreparedStatement stmt = AbstractTable.createExtendedQueryString(queryString, additionalConstraints, sortString);
		try {
			ResultSet rs = stmt.executeQuery();
			DistinctVector<PublicPresentation> returnValue = getVector(rs);
			rs.close();
			return returnValue;
		} finally {
			stmt.close();
		}
	}

	static public boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}
	
	/**
	 * Closes the statement it is given, so the caller must not reuse it afterwards.
	 */
	static public void createPublicPresentationTable(Statement statement) throws SQLException {
		statement.execute(createTableSQLString);
		statement.close();
	}

	@Override
	public int insertIntoDB() throws SQLException {
		// The superclass write must run first, because the foreign key on presentation_fk rejects
		// an id that has no presentation row.
		super.insertIntoDB();
		PreparedStatement insertStmt = DBAccess.dbAccess.getPreparedStatement(publicPresentationInsertString);
		insertStmt.setInt(1, id);
		insertStmt.setString(2, coopPartner);
		// setFloat takes a primitive, so passing a null Float would throw NullPointerException on
		// unboxing; setNull stores SQL NULL instead.
		if (cancelFee != null)
			insertStmt.setFloat(3, cancelFee);
		else
			insertStmt.setNull(3, Types.FLOAT);
		insertStmt.executeUpdate();
		insertStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_PUBLICPRESENTATION);
		// Returns the id field, not the value returned by the superclass insert.
		return id;
	}

	@Override
	public void updateDB() throws SQLException {
		super.updateDB();
		PreparedStatement updateStmt = DBAccess.dbAccess.getPreparedStatement(publicPresentationUpdateString);
		updateStmt.setString(1, coopPartner);
		if (cancelFee != null)
			updateStmt.setFloat(2, cancelFee);
		else
			updateStmt.setNull(2, Types.FLOAT);
		updateStmt.setInt(3, id);
		updateStmt.executeUpdate();
		updateStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_PUBLICPRESENTATION);
	}

	static public Vector<DBColumn> getColumns() {
		Vector<DBColumn> columns = Presentation.getColumns();
		// Each column is inserted two places from the end, mirroring the query, where both come
		// just before creationdate and modificationdate. With 18 inherited columns, cooppartner
		// goes to index 16, the list grows to 19, and cancelfee goes to index 17, directly after
		// it.
		columns.add(columns.size()-2, new DBColumn("ppr.cooppartner", Messages.getString("MAP.PublicPresentation.CoopPartner"), String.class));
		columns.add(columns.size()-2, new DBColumn("ppr.cancelfee", Messages.getString("MAP.PublicPresentation.CancelFee"), Float.class));
		return columns;
	}

	static public Vector<DBColumn> getColumnsWithSemtype() {
		Vector<DBColumn> columns = getColumns();
		// Index 1 matches seminartype_fk in the select list and is replaced by the seminar type
		// short title, which the query can reach through its join with seminartype.
		columns.set(1, new DBColumn("s.shorttitle", Messages.getString("MAP.Presentation.SeminarTypeST"), String.class));
		return columns;
	}

	public String getCoopPartner() {
		return coopPartner;
	}

	public void setCoopPartner(String coopPartner) {
		this.coopPartner = coopPartner;
	}

	public Float getCancelFee() {
		return cancelFee;
	}

	public void setCancelFee(Float cancelFee) {
		this.cancelFee = cancelFee;
	}

	static public PublicPresentation getNext(int currentId) {
		PublicPresentation returnValue = null;
		// The first column, pr.id_pk, is the key used to step to the neighbouring record.
		ResultSet rs = AbstractTable.getNext(queryString, getColumns().get(0), currentId);
		if (rs != null) {
			try {
				// Only the first row is used. An empty result makes next() throw
				// NoSuchElementException, which the SQLException handler does not catch.
				returnValue = getVector(rs).iterator().next();
				// The statement is fetched before the result set is closed, because a closed
				// result set can no longer report it.
				Statement producingStatement = rs.getStatement();
				rs.close();
				if (producingStatement != null)
					producingStatement.close();
			} catch (SQLException e) {
				// The SQLException is only printed. The method then returns whatever was read
				// before the failure, or null if nothing was read.
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	static public PublicPresentation getPrevious(int currentId) {
		PublicPresentation returnValue = null;
		ResultSet rs = AbstractTable.getPrevious(queryString, getColumns().get(0), currentId);
		if (rs != null) {
			try {
				returnValue = getVector(rs).iterator().next();
				Statement producingStatement = rs.getStatement();
				rs.close();
				if (producingStatement != null)
					producingStatement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	static public PublicPresentation getPublicPresentation(int presentationId) throws SQLException {
		Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
		// Restricts the query to rows whose first column, pr.id_pk, equals presentationId.
		keyConstraint.add(new DBConstraint(PublicPresentation.getColumns().get(0).getInternalColumnName(), 0, new Integer(presentationId), 0));
		DistinctVector<PublicPresentation> presentations = getVectorFromDB(keyConstraint, null);
		// If no public presentation has this id, next() throws NoSuchElementException rather than
		// returning null.
		return presentations.iterator().next();
	}

	/**
	 * Returns the current number of entrants in this presentation.
	 * 
	 * @return Current number of entrants
	 * @throws SQLException
	 */
	public int getCurrentEntrantsCount() throws SQLException {
		PreparedStatement entrantsCountStmt = DBAccess.dbAccess.getPreparedStatement(publicPresentationCurrentEntrantsString);
		entrantsCountStmt.setInt(1, id);
		ResultSet res = entrantsCountStmt.executeQuery();
		// COUNT(*) yields one row even when there are no bookings, giving 0, so the else branch is
		// reached only if the query returns no row at all.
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

}

/*
 * Adds lecturer data to a person: a biography and optional daily and hourly fees, stored in a
 * table whose person_fk both keys the row and points at person.number_pk. Every query joins person
 * and lecturer and selects the same column list, so one getVector reader serves them all. Three
 * variants add a join on instructor, supervisor or conduct to find the lecturers tied to a
 * presentation or seminar type. Inserts and updates call the Person version first and then write
 * the lecturer row, firing the lecturer change event afterwards.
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

public class Lecturer extends Person {
	private String bio;
	private Float dailyFee;
	private Float hourlyFee;

	private static String tableName = "lecturer";
	/**
	 * The join keeps only persons that have a lecturer row. This base query is handed to the
	 * AbstractTable helpers for the filtered, next and previous lookups.
	 */
	private static String queryString = new StringBuilder(
			"SELECT p.number_pk, p.salutation, p.title, ").append(
			"p.firstname, p.name, p.street, p.zipCode, ").append(
			"p.city, p.country, p.annex, p.phone, p.mobile, ").append(
			"p.fax, p.email, p.birthday, p.firstcontact, p.shortinfo, ").append(
			"p.notices, l.bio, l.dailyfee, l.hourlyfee, p.creationdate, p.modificationdate FROM ").append(
			"person").append(" p, ").append(tableName).append(
				" l WHERE p.number_pk=l.person_fk").toString();

	/**
	 * Same columns as queryString, limited to lecturers linked to the bound presentation id
	 * through the instructor table.
	 */
	private static String instructQueryString = new StringBuilder()
		.append( "SELECT p.number_pk, p.salutation, p.title, " )
		.append( "p.firstname, p.name, p.street, p.zipCode, " )
		.append( "p.city, p.country, p.annex, p.phone, p.mobile, " )
		.append( "p.fax, p.email, p.birthday, p.firstcontact, p.shortinfo, " )
		.append("p.notices, l.bio, l.dailyfee, l.hourlyfee, p.creationdate, p.modificationdate FROM ")
		.append(	"person").append(" p, ")
			.append(tableName).append(" l, ")
			.append("instructor").append(" i ")
		.append("WHERE ")
			.append("p.number_pk=l.person_fk AND ")
			.append("p.number_pk=i.lecturerid ")
			.append("AND i.presentationid=?").toString();
	/**
	 * Same columns again, joined through the supervisor table and bound to a presentation id.
	 */
	private static String superviseQueryString = new StringBuilder()
		.append( "SELECT p.number_pk, p.salutation, p.title, " )
		.append( "p.firstname, p.name, p.street, p.zipCode, " )
		.append( "p.city, p.country, p.annex, p.phone, p.mobile, " )
		.append( "p.fax, p.email, p.birthday, p.firstcontact, p.shortinfo, " )
		.append("p.notices, l.bio, l.dailyfee, l.hourlyfee, p.creationdate, p.modificationdate FROM ")
			.append( "person").append(" p, ")
			.append( tableName).append(" l, ")
			.append( "supervisor").append(" s ")
		.append( "WHERE ")
			.append("p.number_pk=l.person_fk AND ")
			.append("p.number_pk=s.lecturerid ")
			.append("AND s.presentationid=?").toString();
	/**
	 * Joined through conduct and bound to a seminar type id rather than a presentation id.
	 */
	private static String conductQueryString = new StringBuilder()
		.append( "SELECT p.number_pk, p.salutation, p.title, " )
		.append( "p.firstname, p.name, p.street, p.zipCode, " )
		.append( "p.city, p.country, p.annex, p.phone, p.mobile, " )
		.append( "p.fax, p.email, p.birthday, p.firstcontact, p.shortinfo, " )
		.append("p.notices, l.bio, l.dailyfee, l.hourlyfee, p.creationdate, p.modificationdate FROM ")
			.append("person").append(" p, ")
			.append(tableName).append(" l, ")
			.append("conduct").append(" c ")
		.append("WHERE ")
		.append("p.number_pk=l.person_fk AND ")
		.append("p.number_pk=c.lecturerid ")
		.append("AND c.seminartypeid=?").toString();

	/**
	 * Placeholders follow the table's column order: person_fk, bio, dailyfee, hourlyfee.
	 */
	private static String lecturerInsertString = new StringBuilder()
	.append("INSERT INTO ").append(tableName).append(" VALUES(?, ?, ?, ?)")
	.toString();

	private static String lecturerUpdateString = new StringBuilder()
	.append("UPDATE ").append(tableName).append( " SET ")
	.append("bio=?, dailyfee=?, hourlyfee=? WHERE person_fk=?")
	.toString();

	/**
	 * ON DELETE CASCADE removes the lecturer row when its person row is deleted; bio holds up to
	 * 400 characters.
	 */
	private static String createTableSQLString = 
		new StringBuilder()
		.append("CREATE TABLE IF NOT EXISTS `").append(tableName).append("` (")
			.append("`person_fk` integer NOT NULL,")
			.append("`bio` varchar(400),")
			.append("`dailyfee` float,")
			.append("`hourlyfee` float,")
			.append("PRIMARY KEY  (`person_fk`),")
			.append("CONSTRAINT `lecturer_fk` FOREIGN KEY (`person_fk`) REFERENCES `")
				.append("person") 
				.append("` (`number_pk`) ON DELETE CASCADE)")
		.toString();
	
	
	public Lecturer(int id, String salutation, String title, String firstname,
			String name, String street, String zipCode, String city,
			String country, String annex, String phone, String mobile,
			String fax, String email, Date birthday, Date firstContact,
			String bio, Float dailyFee, Float hourlyFee, String shortinfo, String notices, Timestamp creationDate, Timestamp modificationDate) {
		super(id, salutation, title, firstname, name, street, zipCode, city, country, annex, phone, mobile, fax, email, birthday, firstContact, shortinfo, notices, creationDate, modificationDate);
		this.bio = bio;
		this.dailyFee = dailyFee;
		this.hourlyFee = hourlyFee;
	}

	/**
	 * Reads columns by name, so every query that feeds it must select all of these columns under
	 * these names.
	 */
	private static DistinctVector<Lecturer> getVector(ResultSet resultSet) throws SQLException {
		DistinctVector<Lecturer> set = new DistinctVector<Lecturer>();
		while (resultSet.next()) {
			int number = resultSet.getInt("number_pk");
			String salutation = resultSet.getString("salutation");
			String title = resultSet.getString("title");
			String firstname = resultSet.getString("firstname");
			String name = resultSet.getString("name");
			String street = resultSet.getString("street");
			String zipCode = resultSet.getString("zipCode");
			String city = resultSet.getString("city");
			String country = resultSet.getString("country");
			String annex = resultSet.getString("annex");
			String phone = resultSet.getString("phone");
			String mobile = resultSet.getString("mobile");
			String fax = resultSet.getString("fax");
			String email = resultSet.getString("email");
			Date birthday = resultSet.getDate("birthday");
			Date firstContact = resultSet.getDate("firstcontact");
			String shortinfo = resultSet.getString("shortinfo");
			String notices = resultSet.getString("notices");

			String bio = resultSet.getString("bio");
			// getFloat returns 0 for SQL NULL, so wasNull is checked right after each read to keep
			// a missing fee null; this way a stored 0.0 and a NULL stay distinct.
			Float dailyFee = resultSet.getFloat("dailyfee");
			if (resultSet.wasNull())
				dailyFee = null;
			Float hourlyFee = resultSet.getFloat("hourlyfee");
			if (resultSet.wasNull())
				hourlyFee = null;
			Timestamp creationDate = resultSet.getTimestamp("creationdate");
			Timestamp modificationDate = resultSet.getTimestamp("modificationdate");
			
			set.add(new Lecturer(number, salutation, title, firstname, name,
					street, zipCode, city, country, annex, phone, mobile,
					fax, email, birthday, firstContact, bio, dailyFee,
					hourlyFee, shortinfo, notices, creationDate, modificationDate));
		}
		return set;
	}

	/**
	 * queryString, additionalConstraints and sortString go to
	 * AbstractTable.createExtendedQueryString, which returns the statement run here; the result
	 * set and the statement are closed before returning.
	 */
	public static DistinctVector<Lecturer> getVectorFromDB(
			Vector<DBConstraint> additionalConstraints, String sortString)
			throws SQLException {
		PreparedStatement stmt = AbstractTable.createExtendedQueryString(
				queryString, additionalConstraints, sortString);
		ResultSet rs = stmt.executeQuery();
		DistinctVector<Lecturer> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		return returnValue;
	}
	
	
	public static boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}

	public static void createLecturerTable(Statement statement) throws SQLException {
		statement.execute(createTableSQLString);
		statement.close();
	}

	/**
	 * The person row is written first because the foreign key on person_fk rejects an id with no
	 * person row. The superclass return value is not used; this.id is bound and returned instead.
	 */
	@Override
	public int insertIntoDB() throws SQLException {
		super.insertIntoDB();
		PreparedStatement insertStmt = DBAccess.dbAccess
				.getPreparedStatement(lecturerInsertString);
		insertStmt.setInt(1, this.id);
		insertStmt.setString(2, this.bio);
		// setFloat takes a primitive, and unboxing a null Float would throw NullPointerException,
		// so a missing fee is written as SQL NULL.
		if( this.dailyFee != null ) insertStmt.setFloat(3, this.dailyFee);
		else insertStmt.setNull(3, java.sql.Types.FLOAT);
		if( this.hourlyFee != null ) insertStmt.setFloat(4, this.hourlyFee);
		else insertStmt.setNull(4, java.sql.Types.FLOAT);
		insertStmt.executeUpdate();
		insertStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_LECTURER);
		return id;
	}
	
	/**
	 * Updates the person row first, then the lecturer row matched by person_fk; if no lecturer row
	 * exists for this id, the second update changes nothing.
	 */
	@Override
	public void updateDB() throws SQLException {
		super.updateDB();
		PreparedStatement updateStmt = DBAccess.dbAccess
				.getPreparedStatement(lecturerUpdateString);
		updateStmt.setString(1, this.bio);
		if( this.dailyFee != null ) updateStmt.setFloat(2, this.dailyFee);
		else updateStmt.setNull(2, java.sql.Types.FLOAT);
		if( this.hourlyFee != null ) updateStmt.setFloat(3, this.hourlyFee);
		else updateStmt.setNull(3, java.sql.Types.FLOAT);
		updateStmt.setInt(4, this.id);
		updateStmt.executeUpdate();
		updateStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_LECTURER);
}

	/**
	 * Each insert goes at size()-2, which keeps the last two Person columns last. Starting from n
	 * columns, bio lands at index n-2, dailyfee at n-1 and hourlyfee at n, and the former last two
	 * move to n+1 and n+2.
	 */
	public static Vector<DBColumn> getColumns() {
		Vector<DBColumn> columns = Person.getColumns();
		columns.add(columns.size() - 2, new DBColumn("l.bio", Messages
				.getString("MAP.Lecturer.Bio"), String.class));
		columns.add(columns.size() - 2, new DBColumn("l.dailyfee", Messages
				.getString("MAP.Lecturer.DailyFee"), Float.class));
		columns.add(columns.size() - 2, new DBColumn("l.hourlyfee", Messages
				.getString("MAP.Lecturer.HourlyFee"), Float.class));
		return columns;
	}

	public String getBio() {
		return this.bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public Float getDailyFee() {
		return this.dailyFee;
	}

	public void setDailyFee(Float dailyFee) {
		this.dailyFee = dailyFee;
	}

	public Float getHourlyFee() {
		return this.hourlyFee;
	}

	public void setHourlyFee(Float hourlyFee) {
		this.hourlyFee = hourlyFee;
	}

	/**
	 * AbstractTable.getNext yields a result set or null, and the first row read becomes the
	 * result. The producing statement is fetched before the result set closes and is then closed
	 * too. On SQLException the trace is printed, and null is returned unless the row was read
	 * before the failure.
	 */
	public static Lecturer getNext(int lecturerId) {
		Lecturer returnValue = null;
		ResultSet rs = AbstractTable.getNext(queryString, getColumns().get(0),
				lecturerId);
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

	/**
	 * Works like getNext but gets its result set from AbstractTable.getPrevious.
	 */
	public static Lecturer getPrevious(int lecturerId) {
		Lecturer returnValue = null;
		ResultSet rs = AbstractTable.getPrevious(queryString, getColumns().get(
				0), lecturerId);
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
	
	/**
	 * Each of the three lookups binds one id, reads rows through getVector, and closes the result
	 * set and the statement before returning.
	 */
	public static DistinctVector<Lecturer> getLectInstructing(int presentationId)
	throws SQLException {
		PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(instructQueryString);
		stmt.setInt(1, presentationId);
		ResultSet rs = stmt.executeQuery();
		DistinctVector<Lecturer> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		return returnValue;
	}

	public static DistinctVector<Lecturer> getLectSupervising(int presentationId)
		throws SQLException {
		PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(superviseQueryString);
		stmt.setInt(1, presentationId);
		ResultSet rs = stmt.executeQuery();
		DistinctVector<Lecturer> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		return returnValue;
	}

	public static DistinctVector<Lecturer> getLectConducting(int seminarTypeId)
	throws SQLException {
		PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(conductQueryString);
		stmt.setInt(1, seminarTypeId);
		ResultSet rs = stmt.executeQuery();
		DistinctVector<Lecturer> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		return returnValue;
	}
	
}

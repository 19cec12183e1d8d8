/*
 * Reads and writes associates, whose data spans a person row and an associate row that share one
 * number. Reading runs a join of both tables, and getVector builds one Associate per row using the
 * column names of queryString. Writing lets Person handle the person row first, then inserts or
 * updates the associate row keyed by the same id and fires the associate change event. getColumns
 * extends Person's column list with the three associate columns. getNext and getPrevious step
 * through records by the first column of that list.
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

/**
 * An associate is a person row plus one associate row keyed by the same number. The entitlement
 * is 1..4, one value per radio button of the associate window.
 */
public class Associate extends Person {
	private int entitlement;
	private String password;
	private String occupation;

	private static String tableName = "associate";
	/**
	 * Every column name read in getVector must appear here; the WHERE clause pairs each person
	 * with its associate row, so persons without one are not returned.
	 */
	private static String queryString = new StringBuilder(
			"SELECT p.number_pk, p.salutation, p.title, ").append(
			"p.firstname, p.name, p.street, p.zipCode, ").append(
			"p.city, p.country, p.annex, p.phone, p.mobile, ").append(
			"p.fax, p.email, p.birthday, p.firstcontact, p.shortinfo, ").append(
			"p.notices, a.entitlement, a.password, a.occupation, p.creationdate, p.modificationdate FROM ").append(
			"person").append(" p, ").append(tableName).append(
				" a WHERE p.number_pk=a.person_fk").toString();

	/**
	 * Values bind by position in the table's column order: person_fk, entitlement, password,
	 * occupation.
	 */
	private static String associateInsertString = new StringBuilder()
	.append("INSERT INTO ").append(tableName).append(" VALUES(?, ?, ?, ?)")
	.toString();

	/**
	 * Touches only the associate row; the person columns are written by the super call in
	 * updateDB.
	 */
	private static String associateUpdateString = new StringBuilder()
	.append("UPDATE ").append(tableName).append( " SET ")
	.append("entitlement=?, password=?, occupation=? WHERE person_fk=?")
	.toString();

	/**
	 * password and occupation hold at most 6 and 30 characters.
	 */
	private static String createTableSQLString = 
		new StringBuilder()
		.append("CREATE TABLE IF NOT EXISTS `").append(tableName).append("` (")
			.append("`person_fk` integer NOT NULL,")
			.append("`entitlement` integer NOT NULL,")
			.append("`password` varchar(6),")
			.append("`occupation` varchar(30),")
			.append("PRIMARY KEY  (`person_fk`),")
			.append("CONSTRAINT `associate_fk` FOREIGN KEY (`person_fk`) REFERENCES `")
				.append("person") 
				.append("` (`number_pk`) ON DELETE CASCADE)")
		.toString();
	
	
	public Associate(int id, String salutation, String title, String firstname,
			String name, String street, String zipCode, String city,
			String country, String annex, String phone, String mobile,
			String fax, String email, Date birthday, Date firstContact,
			int entitlement, String password, String occupation, String shortinfo, String notices, Timestamp creationDate, Timestamp modificationDate) {
		super(id, salutation, title, firstname, name, street, zipCode, city, country, annex, phone, mobile, fax, email, birthday, firstContact, shortinfo, notices, creationDate, modificationDate);
		this.entitlement = entitlement;
		this.password = password;
		this.occupation = occupation;
	}

	/**
	 * Reads the result set from its current position to the end, one Associate per row; closing
	 * the result set and its statement is left to the caller.
	 */
	private static DistinctVector<Associate> getVector(ResultSet resultSet) {
		DistinctVector<Associate> set = new DistinctVector<Associate>();
		try {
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

				int entitlement = resultSet.getInt("entitlement");
				String password = resultSet.getString("password");
				String occupation = resultSet.getString("occupation");
				Timestamp creationDate = resultSet.getTimestamp("creationdate");
				Timestamp modificationDate = resultSet.getTimestamp("modificationdate");
				
				set.add(new Associate(number, salutation, title, firstname, name,
						street, zipCode, city, country, annex, phone, mobile,
						fax, email, birthday, firstContact, entitlement, password,
						occupation, shortinfo, notices, creationDate, modificationDate));
			}
			return set;
		} catch (SQLException e) {
			// A read error is only printed; the caller gets the associates read before it,
			// possibly none.
			e.printStackTrace();
		}
		return set;
	}

	/**
	 * AbstractTable adds the extra constraints and the sort to the joined query; result set and
	 * statement are closed once all rows are read.
	 */
	public static DistinctVector<Associate> getVectorFromDB(
			Vector<DBConstraint> additionalConstraints, String sortString)
			throws SQLException {
		PreparedStatement stmt = AbstractTable.createExtendedQueryString(
				queryString, additionalConstraints, sortString);
		ResultSet rs = stmt.executeQuery();
		DistinctVector<Associate> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		return returnValue;
	}
	
	
	public static boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}

	/**
	 * Also closes the passed statement, so the caller cannot reuse it.
	 */
	public static void createAssociateTable(Statement statement) throws SQLException {
		statement.execute(createTableSQLString);
		statement.close();
	}

	@Override
	public int insertIntoDB() throws SQLException {
		// The person row goes first, because the foreign key on person_fk requires it to exist;
		// this.id must hold the person's number by the time it is bound below.
		super.insertIntoDB();
		PreparedStatement insertStmt = DBAccess.dbAccess
				.getPreparedStatement(associateInsertString);
		insertStmt.setInt(1, this.id);
		insertStmt.setInt(2, this.entitlement);
		insertStmt.setString(3, this.password);
		insertStmt.setString(4, this.occupation);
		insertStmt.executeUpdate();
		insertStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_ASSOCIATE);
		return id;
	}
	
	@Override
	public void updateDB() throws SQLException {
		// The person columns are written first, then the associate row whose person_fk equals id.
		super.updateDB();
		PreparedStatement updateStmt = DBAccess.dbAccess
				.getPreparedStatement(associateUpdateString);
		updateStmt.setInt(1, this.entitlement);
		updateStmt.setString(2, this.password);
		updateStmt.setString(3, this.occupation);
		updateStmt.setInt(4, this.id);
		updateStmt.executeUpdate();
		updateStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_ASSOCIATE);
	}

	public static Vector<DBColumn> getColumns() {
		Vector<DBColumn> columns = Person.getColumns();
		// Each add goes before the last two entries, and because the list grows each time, the
		// three land in order. E.g. from 10 entries: entitlement at 8, password at 9, occupation
		// at 10, and the former last two stay last.
		columns.add(columns.size() - 2, new DBColumn("a.entitlement", Messages
				.getString("MAP.Associate.Entitlement"), Integer.class));
		columns.add(columns.size() - 2, new DBColumn("a.password", Messages
				.getString("MAP.Associate.Password"), String.class));
		columns.add(columns.size() - 2, new DBColumn("a.occupation", Messages
				.getString("MAP.Associate.Occupation"), String.class));
		return columns;
	}

	public int getEntitlement() {
		return this.entitlement;
	}

	public void setEntitlement(int entitlement) {
		this.entitlement = entitlement;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOccupation() {
		return this.occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	/**
	 * Returns null when AbstractTable.getNext gives no result set; otherwise returns the first
	 * associate read from it.
	 */
	public static Associate getNext(int associateId) {
		Associate returnValue = null;
		ResultSet rs = AbstractTable.getNext(queryString, getColumns().get(0),
				associateId);
		if (rs != null) {
			returnValue = getVector(rs).iterator().next();
			try {
				// The statement is fetched before the result set is closed, since it cannot be
				// asked for afterwards; it may be null, hence the check.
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
	 * Mirror of getNext, stepping to the preceding associate by the same first column.
	 */
	public static Associate getPrevious(int associateId) {
		Associate returnValue = null;
		ResultSet rs = AbstractTable.getPrevious(queryString, getColumns().get(
				0), associateId);
		if (rs != null) {
			returnValue = getVector(rs).iterator().next();
			try {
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
	
}

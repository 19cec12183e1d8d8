/*
 * Maps a client, which is a person with an added task, turnover and employer company, onto the
 * person table joined with its own client table on the shared person key. All reads run one joined
 * SELECT, and getVector turns its rows into Client objects; getVectorFromDB, getEmployees, getNext
 * and getPrevious all feed it. Writes let the superclass handle the person row before the client
 * row, because the client row's key is a foreign key into person. They then notify table
 * listeners. A missing turnover is held as null and a missing employer as NULL_ID in Java, and
 * both are stored as SQL NULL.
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

public class Client extends Person {

	private int employerId;
	private String task;
	/**
	 * Boxed so that a missing turnover can be held as null; getVector and the write methods map it
	 * to and from SQL NULL.
	 */
	private Float turnover;
		
	private static String tableName = "client";
	/**
	 * The client columns sit just before the two date columns, in the same order getColumns
	 * builds. Other methods append conditions with AND, so the string must keep ending inside the
	 * WHERE clause.
	 */
	private static String queryString = "SELECT p.number_pk, p.salutation, p.title, p.firstname, p.name, p.street, p.zipCode, p.city, p.country, p.annex, p.phone, p.mobile, p.fax, p.email, p.birthday, p.firstcontact, p.shortinfo, p.notices, c.task, c.turnover, c.employer_fk, p.creationdate, p.modificationdate " +
	                                    "FROM person p, " + tableName + " c WHERE p.number_pk=c.person_fk";
	
	/**
	 * Four placeholders in table column order: person_fk, task, turnover, employer_fk.
	 */
	private static String clientInsertString = "INSERT INTO " + tableName + " VALUES(?, ?, ?, ?)";
	private static String clientUpdateString = "UPDATE " + tableName + " SET task=?, turnover=?, employer_fk=? WHERE person_fk=?";

	/**
	 * Deleting a company sets employer_fk to NULL, and deleting a person deletes its client row.
	 */
	private static String createTableSQLString =	"CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
		 												"`person_fk` integer NOT NULL," +
												        "`task` varchar(50)," +
												        "`turnover` float," +
												        "`employer_fk` integer," +
												        "PRIMARY KEY  (`person_fk`)," +
												        "CONSTRAINT `employer_fk` FOREIGN KEY (`employer_fk`) REFERENCES `company` (`id_pk`) ON DELETE SET NULL, " +
												        "CONSTRAINT `client_fk` FOREIGN KEY (`person_fk`) REFERENCES `person` (`number_pk`) ON DELETE CASCADE)";

	
	public Client(int id, String salutation, String title, String firstname, String name, String street, 
			String zipCode, String city, String country, String annex, String phone, 
			String mobile, String fax, String email, Date birthday, Date firstContact, 
			String task, Float turnover, int employerId, String shortinfo, String notices, Timestamp creationDate, Timestamp modificationDate) {
		
		super(id, salutation, title, firstname, name, street, zipCode, city, country, annex, phone, mobile, fax, email, birthday, firstContact, shortinfo, notices, creationDate, modificationDate);
		
		this.task = task;
		this.turnover = turnover;
		this.employerId = employerId;
	}
	
	/**
	 * @return the short description of the employer
	 */
	public String getEmployerDescription() {
		// No employer is set, so no database lookup is made.
		if (employerId == NULL_ID) {
			return "";
		}
		
		Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
		// Restricts the company query to the row whose value in the first column of
		// Company.getColumns equals employerId.
		keyConstraint.add(new DBConstraint(Company.getColumns().get(0).getInternalColumnName(), 0, new Integer(employerId), 0));
		
		DistinctVector<Company> employers;
		try {
			employers = Company.getVectorFromDB(keyConstraint, null);
		} catch (SQLException e) {
			return "";
		}
				
		if (employers.size() >= 1) {
			Company employer = employers.iterator().next();
			return employer.getShortName();
		}
		
		return "";
	}
	

	private static DistinctVector<Client> getVector(ResultSet resultSet) throws SQLException {
		DistinctVector<Client> set = new DistinctVector<Client>();

		while (resultSet.next()) {
			int id = resultSet.getInt("number_pk");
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
			String task = resultSet.getString("task");
			// getFloat returns 0 for SQL NULL, so wasNull is checked right after it to tell a
			// stored 0 from a missing turnover.
			Float turnover = resultSet.getFloat("turnover");
			if (resultSet.wasNull()) {
				turnover = null;
			}
			int employerId = resultSet.getInt("employer_fk");
			Timestamp creationDate = resultSet.getTimestamp("creationdate");
			Timestamp modificationDate = resultSet.getTimestamp("modificationdate");

			set.add(new Client(id, salutation, title, firstname, name, street, zipCode, city, country, annex, phone, mobile, fax, email, birthday, firstContact, task, turnover, employerId, shortinfo, notices, creationDate, modificationDate));
		}

		return set;
	}
	

	public static DistinctVector<Client> getVectorFromDB(Vector<DBConstraint> additionalConstraints, String sortString) throws SQLException {
		// The helper builds a prepared statement from the base query plus the given constraints
		// and sort order.
		PreparedStatement stmt = AbstractTable.createExtendedQueryString(queryString, additionalConstraints, sortString);
		
		try {
			ResultSet rs = stmt.executeQuery();
			DistinctVector<Client> returnValue = getVector(rs);
			rs.close();
			return returnValue;
		} finally {
			stmt.close();
		}
	}

	
	public static boolean tableOK() {
		return AbstractTable.tableOK(tableName);
	}


	/**
	 * Closes the statement it is given, so the caller must not use it afterwards. The new table
	 * has foreign keys to company and person.
	 */
	public static void createClientTable(Statement statement) throws SQLException {
		statement.execute(createTableSQLString);
		statement.close();
	}
	
	
	public int insertIntoDB() throws SQLException {

		// The person row is written first, because the client row's person_fk must refer to an
		// existing person.
		super.insertIntoDB();

		PreparedStatement insertStmt = DBAccess.dbAccess.getPreparedStatement(clientInsertString);

		insertStmt.setInt(1, id);
		insertStmt.setString(2, task);
		if (turnover != null) {
			insertStmt.setFloat(3, turnover);
		} else {
			// A typed null keeps the column NULL instead of storing a turnover of 0.
			insertStmt.setNull(3, java.sql.Types.FLOAT);
		}
		if (employerId != NULL_ID) {
			insertStmt.setInt(4, employerId);
		} else {
			// NULL_ID is written as SQL NULL, so the employer foreign key is not checked against a
			// company id.
			insertStmt.setNull(4, java.sql.Types.INTEGER);
		}
		insertStmt.executeUpdate();
		insertStmt.close();
		
		// Listeners for the client type are told only after both rows are written.
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_CLIENT);

		return id;

	}


	public void updateDB() throws SQLException {
		// Updates the person part first; the client row is then matched by id in the fourth
		// placeholder.
		super.updateDB();

		PreparedStatement updateStmt = DBAccess.dbAccess.getPreparedStatement(clientUpdateString);

		updateStmt.setString(1, task);
		if (turnover != null) {
			updateStmt.setFloat(2, turnover);
		} else {
			updateStmt.setNull(2, java.sql.Types.FLOAT);
		}
		if (employerId != NULL_ID) {
			updateStmt.setInt(3, employerId);
		} else {
			updateStmt.setNull(3, java.sql.Types.INTEGER);
		}

		updateStmt.setInt(4, id);
		updateStmt.executeUpdate();
		updateStmt.close();

		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_CLIENT);
	}

	
	/**
	 *  gets the next entry after the given id, or the first one after the last; null if there is
	 *  none or it cannot be read
	 */
	public static Client getNext(int currentId) {
		Client returnValue = null;
		// The first column of getColumns is the column stepped along from currentId.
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
	public static Client getPrevious(int currentId) {
		Client returnValue = null;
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


	public static Vector<DBColumn> getColumns() {
		// Adds the three client columns before the last two person columns. With n person columns,
		// task lands at n-2, turnover at n-1 and employer_fk at n. The final two columns stay at
		// the end, matching the order in queryString.
		Vector<DBColumn> columns = Person.getColumns();
		
		columns.add(columns.size() - 2, new DBColumn("c.task", Messages.getString("MAP.Client.Task"), String.class));
		columns.add(columns.size() - 2, new DBColumn("c.turnover", Messages.getString("MAP.Client.TurnOver"), Float.class));
		columns.add(columns.size() - 2, new DBColumn("c.employer_fk", Messages.getString("MAP.Client.EmployerFK"), Integer.class));
		
		return columns;
	}
	
	
	/**
	 * @return Returns the employerId.
	 */
	public int getEmployerId() {
		return employerId;
	}


	/**
	 * @param employerId The employerId to set.
	 */
	public void setEmployerId(int employerId) {
		this.employerId = employerId;
	}


	/**
	 * @return Returns the task.
	 */
	public String getTask() {
		return task;
	}


	/**
	 * @param task The task to set.
	 */
	public void setTask(String task) {
		this.task = task;
	}


	/**
	 * @return Returns the turnover.
	 */
	public Float getTurnover() {
		return turnover;
	}


	/**
	 * @param turnover The turnover to set.
	 */
	public void setTurnover(Float turnover) {
		this.turnover = turnover;
	}


	public static Client getClient(int clientId) throws SQLException {
		Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
		keyConstraint.add(new DBConstraint(getColumns().get(0).getInternalColumnName(), 0, new Integer(clientId), 0));
		
		DistinctVector<Client> clients = getVectorFromDB(keyConstraint, null);
		return clients.iterator().next();
	}


	public static DistinctVector<Client> getEmployees(int companyId) throws SQLException {
		// Adds the employer filter to the join with AND; the single placeholder is set to
		// companyId below.
		String employeeQueryString = queryString + " AND c.employer_fk=?";
		PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(employeeQueryString);

		stmt.setInt(1, companyId);
		
		try {
			ResultSet rs = stmt.executeQuery();
			DistinctVector<Client> returnValue = getVector(rs);
			rs.close();
			return returnValue;
		} finally {
			stmt.close();
		}
	}

}

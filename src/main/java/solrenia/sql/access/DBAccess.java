package solrenia.sql.access;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import solrenia.sql.tables.Associate;
import solrenia.sql.tables.Booking;
import solrenia.sql.tables.Client;
import solrenia.sql.tables.ClientBooking;
import solrenia.sql.tables.Company;
import solrenia.sql.tables.CompanyBooking;
import solrenia.sql.tables.CompanyInternalPresentation;
import solrenia.sql.tables.Conduct;
import solrenia.sql.tables.Enumeration;
import solrenia.sql.tables.Instructor;
import solrenia.sql.tables.Lecturer;
import solrenia.sql.tables.Person;
import solrenia.sql.tables.Presentation;
import solrenia.sql.tables.PublicPresentation;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.tables.Supervisor;

/**
 * Establishes a connection to a local database schema. If that database schema does not
 * exist it is automatically created together with its tables.
 */
public class DBAccess {

	/** The only instance of this {@link DBAccess} class. */
	public static DBAccess dbAccess;

	/** The chosen database driver. */
	private static String chosenDataBaseDriver = "com.mysql.jdbc.Driver";

	/** The chosen driver URL. */
	private static String chosenDriverURL = "jdbc:mysql:///";

	/** The database name. */
	private static String databaseName = "husemorg";

	/** The mysql default database URL. */
	private static String mysqlURL = "jdbc:mysql:///mysql";

	/** The default database username. */
	private static String databaseUsername = "solrenia";

	/** The default database password. */
	private static String databasePassword = "DB_PASSWORD_PLACEHOLDER";

	/** The connection. */
	private Connection connection = null;

	/**
	 * Instantiates a new database access. Establishes a connection
	 * to the local database server using default user, password, etc..
	 * If the database schema can not be found it is created automatically.
	 * 
	 * @throws SQLException
	 *             If an error occurs while creating the schema.
	 * @throws ClassNotFoundException
	 *             the class not found exception
	 */
	private DBAccess() throws SQLException, ClassNotFoundException {
		// initializes the JDBC Driver for MySQL.
		Class.forName(chosenDataBaseDriver);
		// Only an unknown database (error 1049) leads to the create path below; any other
		// SQLException is rethrown.
		try {// creates a connection to our database schema
			connection = DriverManager.getConnection(chosenDriverURL
					+ databaseName, databaseUsername, databasePassword);
		} catch (SQLException e) {
			if (e.getErrorCode() != 1049) throw e;
			System.out.println("The database schema " + databaseName
					+ " does not exist and is now created.");
			// if the database schema does not exist we create it.
			createDatabaseAndConnect();
		}
	}

	/**
	 * Creates a database schema with the name specified in the databaseName field,
	 * using mysqlURL, database user, etc.. and establishes a connection to it. Afterwards
	 * it creates the tables using the createTables() method.
	 * 
	 * @throws SQLException
	 *             If an error occurs while creating the schema.
	 */
	private void createDatabaseAndConnect() throws SQLException {
		// Create a connection to MySql database schema.
		Connection conn = DriverManager.getConnection(mysqlURL,
				databaseUsername, databasePassword);

		try {
			// Create the database schema.
			Statement stmt = conn.createStatement();
			// IF NOT EXISTS keeps this from failing when the schema was created after the first
			// connection attempt.
			stmt.execute("CREATE DATABASE IF NOT EXISTS " + databaseName);
			stmt.close();
		} finally {
			// close the connection, which also closes the statement if execute failed
			conn.close();
		}

		// The earlier connection pointed at the mysql system database. The shared connection must
		// point at the new schema before createTables uses it.
		connection = DriverManager.getConnection(chosenDriverURL + databaseName, databaseUsername, databasePassword);

		// Tables are only created together with a new schema, so an existing schema is never
		// changed here.
		createTables();

		}

	/**
	 * Creates the tables for this database by using the static CREATE TABLE methods
	 * of the classes in the sql tables package.
	 * 
	 * @throws SQLException
	 *             If an error occurs while creating the schema.
	 */
	private void createTables() throws SQLException {
		// Fixed order: general tables (Person, Presentation, Booking) come before their
		// specialised ones. Each call gets its own Statement.
		Person.createPersonTable(connection.createStatement());
		Associate.createAssociateTable(connection.createStatement());
		Lecturer.createLecturerTable(connection.createStatement());
		Company.createCompanyTable(connection.createStatement());
		SeminarType.createSeminarTypeTable(connection.createStatement());
		Client.createClientTable(connection.createStatement());
		Presentation.createPresentationTable(connection.createStatement());
		PublicPresentation.createPublicPresentationTable(connection.createStatement());
		CompanyInternalPresentation.createCompanyInternalPresentationTable(connection.createStatement());
		Booking.createBookingTable(connection.createStatement());
		CompanyBooking.createCompanyBookingTable(connection.createStatement());
		ClientBooking.createClientBookingTable(connection.createStatement());
		Conduct.createConductTable(connection.createStatement());
		Supervisor.createSupervisorTable(connection.createStatement());
		Instructor.createInstructorTable(connection.createStatement());
		Enumeration.createEnumerationTable(connection.createStatement());
	}

	/**
	 * Initializes the only instance of this {@link DBAccess} class.
	 * 
	 * @throws ClassNotFoundException
	 *             the class not found exception
	 * @throws SQLException
	 *             If an error occurs while creating the schema.
	 */
	public static void init() throws ClassNotFoundException, SQLException {
		// Every use of dbAccess depends on this having run; until then the field is null. A second
		// call replaces the instance.
		dbAccess = new DBAccess();
	}

	/**
	 * Gets a prepared statement.
	 * 
	 * @param sqlString
	 *            the string creating the prepared statement
	 * @return the prepared statement
	 * @throws SQLException
	 *             If an error occurs while creating the prepared statement.
	 */
	public PreparedStatement getPreparedStatement(String sqlString)
			throws SQLException {
		// All statements share the single connection; the caller owns the returned statement.
		PreparedStatement preparedStatement = connection
				.prepareStatement(sqlString, Statement.RETURN_GENERATED_KEYS);
		return preparedStatement;
	}

	/**
	 * Gets a (general) statement for the {@link #connection}.
	 * 
	 * @return the statement
	 * @throws SQLException
	 *             If an error occurs while creating the statement.
	 */
	public Statement getStatement() throws SQLException {
		return connection.createStatement();
	}

}

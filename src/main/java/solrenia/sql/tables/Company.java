/*
 * Maps rows of the company table to Company objects and back, using the shared DBAccess connection
 * for every statement. Static SQL strings define the table, a 32-placeholder insert, a
 * 31-placeholder update and a base select. insertIntoDB and updateDB bind each field in column
 * order, write the row, record non-empty salutation, title, country and annex values through
 * Enumeration, and then fire a TYPE_COMPANY change event. Reads go through getVectorFromDB,
 * getNext, getPrevious or getCompany, and each of them turns result rows into objects with
 * getVector. Two Company objects count as equal when their ids are equal.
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
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;
import solrenia.sql.util.UtilitySQL;

public class Company extends AbstractTable implements SimpleIDKey
{
	public static List<Integer> lockedIds = new ArrayList<Integer>();

	protected int id;

	protected String shortName;

	protected String salutation;

	protected String title;

	protected String firstname;

	protected String name;

	protected String street;

	protected String zipCode;

	protected String city;

	protected String country;

	protected String annex;

	protected String phone;

	protected String mobile;

	protected String fax;

	protected String email;

	/* Contact person */

	protected String cpSalutation;

	protected String cpTitle;

	protected String cpFirstname;

	protected String cpName;

	protected String cpPhone;

	protected String cpMobile;

	protected String cpFax;

	protected String cpEmail;

	protected String cpDepartment;

	protected Date cpBirthDay;

	protected String cpTask;

	protected String shortInfo;

	protected String notices;

	protected Float turnover;

	protected Date customerSince;

	/**
	 * Every SQL string below and tableOK build on this name, so renaming the table only needs this
	 * value changed.
	 */
	private static String tableName = "company";

	/**
	 * There is no column list, so the 32 placeholders bind by position in the CREATE TABLE column
	 * order: id_pk first, the 29 data columns next, then creationdate and modificationdate. A
	 * column added to the table needs a placeholder here and a matching setter call in
	 * insertIntoDB.
	 */
	protected static String companyInsertString = new StringBuilder("INSERT INTO ").append(tableName).append(" ")
			.append("VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ").append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ")
			.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

	/**
	 * IF NOT EXISTS lets this run against an existing table without error. The database refreshes
	 * modificationdate itself on every update. The varchar sizes limit the Java strings, for
	 * example five characters for zipcode and ten for shortname, and the fields marked NOT NULL
	 * must be non-null when stored.
	 */
	private static String createTableSQLString = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(tableName)
			.append("` (").append("`id_pk` integer NOT NULL auto_increment,").append("`shortname` varchar(10) NOT NULL,")
			.append("`salutation` varchar(13) NOT NULL,").append("`title` varchar(13),")
			.append("`firstname` varchar(30),").append("`name` varchar(30) NOT NULL,").append("`street` varchar(50),")
			.append("`zipcode` varchar(5),").append("`city` varchar(30),").append("`country` varchar(13),")
			.append("`annex` varchar(13),").append("`phone` varchar(20),").append("`mobile` varchar(20),")
			.append("`fax` varchar(20),").append("`email` varchar(256),")
			.append("`cpsalutation` varchar(13) NOT NULL,").append("`cptitle` varchar(13),")
			.append("`cpfirstname` varchar(30),").append("`cpname` varchar(30) NOT NULL,").append("`cpphone` varchar(20),")
			.append("`cpmobile` varchar(20),").append("`cpfax` varchar(20),").append("`cpemail` varchar(256),")
			.append("`cpdepartment` varchar(30),").append("`cpbirthday` date,").append("`cptask` varchar(30),")
			.append("`shortinfo` varchar(200),").append("`notices` varchar(200),").append("`turnover` float,")
			.append("`customersince` date,")
			.append("`creationdate` timestamp NOT NULL default '0000-00-00 00:00:00',")
			.append("`modificationdate` timestamp NOT NULL default CURRENT_TIMESTAMP on update CURRENT_TIMESTAMP,")
			.append("PRIMARY KEY  (`id_pk`) )").toString();

	/**
	 * Index 1 is shortname, so every field index is one lower than in the insert. For example,
	 * cpbirthday is 25 there and 24 here. creationdate is never written; modificationdate is 30
	 * and id_pk is 31, used in the WHERE clause.
	 */
	protected static String companyUpdateString = new StringBuilder("UPDATE ").append(tableName).append(" SET ")
			.append("shortname=?, salutation=?, title=?, firstname=?, name=?, ")
			.append("street=?, zipcode=?, city=?, country=?, annex=?, ")
			.append("phone=?, mobile=?, fax=?, email=?, cpsalutation=?, cptitle=?, ")
			.append("cpfirstname=?, cpname=?, cpphone=?, cpmobile=?, ")
			.append("cpfax=?, cpemail=?, cpdepartment=?, cpbirthday=?, cptask=?, ")
			.append("shortinfo=?, notices=?, turnover=?, customersince=?, ").append("modificationdate=? WHERE id_pk=?")
			.toString();

	/**
	 * The trailing WHERE true matches every row, which gives createExtendedQueryString a base
	 * query to extend with constraints and sorting.
	 */
	private static String queryString = new StringBuilder(
			"SELECT id_pk, shortname, salutation, title,firstname, name, street, zipcode, city, country, annex, phone, mobile, fax, email, cpsalutation, cptitle, cpfirstname, cpname, cpphone, cpmobile, cpfax, cpemail, cpdepartment, cpbirthday, cptask, shortinfo, notices, turnover, customersince, creationdate, modificationdate FROM ")
					.append(tableName).append(" WHERE true").toString();

	/**
	 * All String fields are stored exactly as passed. Six of them are later dereferenced in
	 * insertIntoDB, so they must not be null there.
	 */
	public Company(int id, String shortName, String salutation, String title, String firstname, String name,
			String street, String zipCode, String city, String country, String annex, String phone, String mobile,
			String fax, String email, String cpSalutation, String cpTitle, String cpFirstname, String cpName,
			String cpPhone, String cpMobile, String cpFax, String cpEmail, String cpDepartment, Date cpBirthDay,
			String cpTask, String shortInfo, String notices, Float turnover, Date customerSince, Timestamp creationDate,
			Timestamp modificationDate)
	{
		// The two timestamps go to the superclass, which holds the creationDate and
		// modificationDate fields used by insertIntoDB.
		super(creationDate, modificationDate);
		this.id = id;
		this.shortName = shortName;
		this.salutation = salutation;
		this.title = title;
		this.firstname = firstname;
		this.name = name;
		this.street = street;
		this.zipCode = zipCode;
		this.city = city;
		this.country = country;
		this.annex = annex;
		this.phone = phone;
		this.mobile = mobile;
		this.fax = fax;
		this.email = email;
		this.cpSalutation = cpSalutation;
		this.cpTitle = cpTitle;
		this.cpFirstname = cpFirstname;
		this.cpName = cpName;
		this.cpPhone = cpPhone;
		this.cpMobile = cpMobile;
		this.cpFax = cpFax;
		this.cpEmail = cpEmail;
		this.cpDepartment = cpDepartment;
		this.cpBirthDay = cpBirthDay;
		this.cpTask = cpTask;
		this.shortInfo = shortInfo;
		this.notices = notices;
		this.turnover = turnover;
		this.customerSince = customerSince;
		this.creationDate = creationDate;
		this.modificationDate = modificationDate;
	}

	/**
	 * Asks the shared table check about this class's table name.
	 */
	public static boolean tableOK()
	{
		return AbstractTable.tableOK(tableName);
	}

	/**
	 * The statement passed in is closed afterwards, so the caller must not use it again.
	 */
	public static void createCompanyTable(Statement statement) throws SQLException
	{
		statement.execute(createTableSQLString);
		statement.close();
	}

	/**
	 * Writes this object as a new row and returns the id the database assigned, also storing that
	 * id in this object.
	 */
	public int insertIntoDB() throws SQLException
	{
		PreparedStatement insertStmt = DBAccess.dbAccess.getPreparedStatement(companyInsertString);
		/* id */
		insertStmt.setNull(1, Types.INTEGER);

		// Parameters 2 to 24 are plain strings in column order, and a null string is written as
		// SQL NULL by the driver.
		insertStmt.setString(2, shortName);

		insertStmt.setString(3, salutation);

		insertStmt.setString(4, title);

		insertStmt.setString(5, firstname);

		insertStmt.setString(6, name);

		insertStmt.setString(7, street);

		insertStmt.setString(8, zipCode);

		insertStmt.setString(9, city);

		insertStmt.setString(10, country);

		insertStmt.setString(11, annex);

		insertStmt.setString(12, phone);

		insertStmt.setString(13, mobile);

		insertStmt.setString(14, fax);

		insertStmt.setString(15, email);

		insertStmt.setString(16, cpSalutation);

		insertStmt.setString(17, cpTitle);

		insertStmt.setString(18, cpFirstname);

		insertStmt.setString(19, cpName);

		insertStmt.setString(20, cpPhone);

		insertStmt.setString(21, cpMobile);

		insertStmt.setString(22, cpFax);

		insertStmt.setString(23, cpEmail);

		insertStmt.setString(24, cpDepartment);

		// A null date is bound explicitly as SQL NULL, and any other value is converted through
		// UtilitySQL first.
		if (cpBirthDay != null)
			insertStmt.setDate(25, UtilitySQL.convertToSQLDate(cpBirthDay));
		else
			insertStmt.setNull(25, Types.DATE);

		insertStmt.setString(26, cpTask);

		insertStmt.setString(27, shortInfo);

		insertStmt.setString(28, notices);

		// turnover is unboxed only when non-null, because unboxing a null Float would throw
		// NullPointerException.
		if (turnover != null)
			insertStmt.setFloat(29, turnover);
		else
			insertStmt.setNull(29, Types.FLOAT);

		if (customerSince != null)
			insertStmt.setDate(30, UtilitySQL.convertToSQLDate(customerSince));
		else
			insertStmt.setNull(30, Types.DATE);

		// Both timestamps come from this object rather than from the database defaults, so a row
		// copied in keeps its original creation time.
		insertStmt.setTimestamp(31, UtilitySQL.convertToTimestamp(creationDate));

		insertStmt.setTimestamp(32, UtilitySQL.convertToTimestamp(modificationDate));

		try
		{
			// The row exists once executeUpdate returns, and the generated id_pk is read from the
			// key result set next.
			insertStmt.executeUpdate();

			ResultSet rs = insertStmt.getGeneratedKeys();
			try
			{
				// Without a key row an SQLException with no message is thrown, and both finally
				// blocks still close the result set and the statement.
				if (rs.next())
				{
					// The id is stored before the Enumeration calls. These six fields are
					// dereferenced without null checks, so an exception here comes after the row
					// is saved and before the change event fires.
					id = rs.getInt(1);
					if (salutation.length() > 0)
						Enumeration.insertSalutationStringInDB(salutation);
					if (title.length() > 0)
						Enumeration.insertTitleStringInDB(title);
					if (country.length() > 0)
						Enumeration.insertCountryStringInDB(country);
					if (annex.length() > 0)
						Enumeration.insertAnnexStringInDB(annex);
					if (cpSalutation.length() > 0)
						Enumeration.insertSalutationStringInDB(cpSalutation);
					if (cpTitle.length() > 0)
						Enumeration.insertTitleStringInDB(cpTitle);
					// Listeners hear about the new row only after the enumeration values are
					// recorded.
					AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANY);
					return id;
				}
				else
					throw new SQLException();
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			insertStmt.close();
		}
	}

	/**
	 * Writes all data fields of this object to the row whose id_pk equals id. A missing row
	 * updates nothing and raises no error.
	 */
	public void updateDB() throws SQLException
	{
		// Unlike insertIntoDB, there is no id placeholder at the start, so binding begins at index
		// 1.
		PreparedStatement updateStmt = DBAccess.dbAccess.getPreparedStatement(companyUpdateString);

		updateStmt.setString(1, shortName);

		updateStmt.setString(2, salutation);

		updateStmt.setString(3, title);

		updateStmt.setString(4, firstname);

		updateStmt.setString(5, name);

		updateStmt.setString(6, street);

		updateStmt.setString(7, zipCode);

		updateStmt.setString(8, city);

		updateStmt.setString(9, country);

		updateStmt.setString(10, annex);

		updateStmt.setString(11, phone);

		updateStmt.setString(12, mobile);

		updateStmt.setString(13, fax);

		updateStmt.setString(14, email);

		updateStmt.setString(15, cpSalutation);

		updateStmt.setString(16, cpTitle);

		updateStmt.setString(17, cpFirstname);

		updateStmt.setString(18, cpName);

		updateStmt.setString(19, cpPhone);

		updateStmt.setString(20, cpMobile);

		updateStmt.setString(21, cpFax);

		updateStmt.setString(22, cpEmail);

		updateStmt.setString(23, cpDepartment);

		// Null handling for the dates and turnover matches insertIntoDB, but at indexes one lower.
		if (cpBirthDay != null)
			updateStmt.setDate(24, UtilitySQL.convertToSQLDate(cpBirthDay));
		else
			updateStmt.setNull(24, Types.DATE);
		updateStmt.setString(25, cpTask);

		updateStmt.setString(26, shortInfo);

		updateStmt.setString(27, notices);

		if (turnover != null)
			updateStmt.setFloat(28, turnover);
		else
			updateStmt.setNull(28, Types.FLOAT);

		if (customerSince != null)
			updateStmt.setDate(29, UtilitySQL.convertToSQLDate(customerSince));
		else
			updateStmt.setNull(29, Types.DATE);

		// The modification time is set to the client clock, so the stored value does not depend on
		// the table's ON UPDATE default.
		updateStmt.setTimestamp(30, new Timestamp(System.currentTimeMillis()));

		// The id is bound last because it belongs to the WHERE clause, after all the SET columns.
		updateStmt.setInt(31, this.id);

		try
		{
			updateStmt.executeUpdate();
		}
		finally
		{
			updateStmt.close();
		}
		// A loaded row may hold NULL in these six fields; null and empty strings are skipped.
		if (salutation != null && salutation.length() > 0)
			Enumeration.insertSalutationStringInDB(salutation);
		if (title != null && title.length() > 0)
			Enumeration.insertTitleStringInDB(title);
		if (country != null && country.length() > 0)
			Enumeration.insertCountryStringInDB(country);
		if (annex != null && annex.length() > 0)
			Enumeration.insertAnnexStringInDB(annex);
		if (cpSalutation != null && cpSalutation.length() > 0)
			Enumeration.insertSalutationStringInDB(cpSalutation);
		if (cpTitle != null && cpTitle.length() > 0)
			Enumeration.insertTitleStringInDB(cpTitle);
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANY);
	}

	/**
	 * Deletes every Company in selectedElements with one statement whose conditions are joined by
	 * OR. For ids 3 and 7 this gives "DELETE FROM company WHERE id_pk=3 OR id_pk=7 ". The elements
	 * must be Company objects, because the raw Iterable is read as an Iterator of Company.
	 */
	public static void removeFromDB(Iterable selectedElements) throws SQLException
	{
		String deleteString = "DELETE FROM " + tableName + " WHERE ";
		Iterator<Company> it = selectedElements.iterator();
		// The first element is taken without a hasNext check, so an empty iterable throws
		// NoSuchElementException before any SQL runs.
		int idToDelete = it.next().getId();
		deleteString += "id_pk=" + idToDelete + " ";
		while (it.hasNext())
		{
			// A duplicate id only repeats an OR term and deletes nothing extra. Ids are ints, so
			// concatenation can only add digits and a sign.
			idToDelete = it.next().getId();
			deleteString += "OR id_pk=" + idToDelete + " ";
		}

		Statement stmt = DBAccess.dbAccess.getStatement();
		stmt.executeUpdate(deleteString);
		stmt.close();
		// Three change events are fired here, while insert and update fire only TYPE_COMPANY.
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANY);
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_BOOKING);
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYBOOKING);
	}

	/**
	 * Reads every remaining row into Company objects. An SQLException is passed on to the caller.
	 */
	private static DistinctVector<Company> getVector(ResultSet resultSet) throws SQLException
	{
		// Reads columns by label, so the column order of the select does not matter here.
		DistinctVector<Company> set = new DistinctVector<Company>();
		while (resultSet.next())
		{
			int id = resultSet.getInt("id_pk");
			String shortName = resultSet.getString("shortname");
			String salutation = resultSet.getString("salutation");
			String title = resultSet.getString("title");
			String firstname = resultSet.getString("firstname");
			String name = resultSet.getString("name");
			String street = resultSet.getString("street");
			String zipCode = resultSet.getString("zipcode");
			String city = resultSet.getString("city");
			String country = resultSet.getString("country");
			String annex = resultSet.getString("annex");
			String phone = resultSet.getString("phone");
			String mobile = resultSet.getString("mobile");
			String fax = resultSet.getString("fax");
			String email = resultSet.getString("email");
			String cpSalutation = resultSet.getString("cpsalutation");
			String cpTitle = resultSet.getString("cptitle");
			String cpFirstname = resultSet.getString("cpfirstname");
			String cpName = resultSet.getString("cpname");
			String cpPhone = resultSet.getString("cpphone");
			String cpMobile = resultSet.getString("cpmobile");
			String cpFax = resultSet.getString("cpfax");
			String cpEmail = resultSet.getString("cpemail");
			String cpDepartment = resultSet.getString("cpdepartment");
			Date cpBirthDay = resultSet.getDate("cpbirthday");
			String cpTask = resultSet.getString("cptask");
			String shortInfo = resultSet.getString("shortinfo");
			String notices = resultSet.getString("notices");
			// getFloat returns 0 for an SQL NULL, so wasNull tells a stored zero apart from a
			// missing turnover. A NULL becomes null, while a real 0 stays 0.0f.
			Float turnover = resultSet.getFloat("turnover");
			if (resultSet.wasNull())
				turnover = null;
			// getDate returns null for NULL, otherwise a java.sql.Date, which is a subclass of
			// java.util.Date and fits the field type.
			Date customerSince = resultSet.getDate("customersince");
			Timestamp creationDate = resultSet.getTimestamp("creationdate");
			Timestamp modificationDate = resultSet.getTimestamp("modificationdate");
			set.add(new Company(id, shortName, salutation, title, firstname, name, street, zipCode, city, country,
					annex, phone, mobile, fax, email, cpSalutation, cpTitle, cpFirstname, cpName, cpPhone, cpMobile,
					cpFax, cpEmail, cpDepartment, cpBirthDay, cpTask, shortInfo, notices, turnover, customerSince,
					creationDate, modificationDate));
		}
		return set;
	}

	/**
	 * The ResultSet and statement are closed here after a successful read. An SQLException while
	 * reading rows is passed on to the caller.
	 */
	public static DistinctVector<Company> getVectorFromDB(Vector<DBConstraint> additionalConstraints, String sortString)
			throws SQLException
	{
		// sortString may be null, as getCompany shows. The constraints and sort order are merged
		// into the base query by the superclass.
		PreparedStatement stmt = AbstractTable.createExtendedQueryString(queryString, additionalConstraints, sortString);
		ResultSet rs = stmt.executeQuery();
		DistinctVector<Company> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		return returnValue;
	}

	/**
	 * id_pk must stay the first entry, because getNext, getPrevious and getCompany read
	 * getColumns().get(0) as the key column.
	 */
	public static Vector<DBColumn> getColumns()
	{
		Vector<DBColumn> columns = new Vector<DBColumn>();
		columns.add(new DBColumn("id_pk", Messages.getString("MAP.Company.NumberPK"), Integer.class));
		columns.add(new DBColumn("shortname", Messages.getString("MAP.Company.Shortname"), String.class));
		columns.add(new DBColumn("salutation", Messages.getString("MAP.Company.Salutation"), String.class));
		columns.add(new DBColumn("title", Messages.getString("MAP.Company.Title"), String.class));
		columns.add(new DBColumn("firstname", Messages.getString("MAP.Company.Firstname"), String.class));
		columns.add(new DBColumn("name", Messages.getString("MAP.Company.Name"), String.class));
		columns.add(new DBColumn("street", Messages.getString("MAP.Company.Street"), String.class));
		columns.add(new DBColumn("zipcode", Messages.getString("MAP.Company.ZipCode"), String.class));
		columns.add(new DBColumn("city", Messages.getString("MAP.Company.City"), String.class));
		columns.add(new DBColumn("country", Messages.getString("MAP.Company.Country"), String.class));
		columns.add(new DBColumn("annex", Messages.getString("MAP.Company.Annex"), String.class));
		columns.add(new DBColumn("phone", Messages.getString("MAP.Company.Phone"), String.class));
		columns.add(new DBColumn("mobile", Messages.getString("MAP.Company.Mobile"), String.class));
		columns.add(new DBColumn("fax", Messages.getString("MAP.Company.Fax"), String.class));
		columns.add(new DBColumn("email", Messages.getString("MAP.Company.Email"), String.class));
		columns.add(new DBColumn("cpsalutation", Messages.getString("MAP.Company.CpSalutation"), String.class));
		columns.add(new DBColumn("cptitle", Messages.getString("MAP.Company.CpTitle"), String.class));
		columns.add(new DBColumn("cpfirstname", Messages.getString("MAP.Company.CpFirstname"), String.class));
		columns.add(new DBColumn("cpname", Messages.getString("MAP.Company.CpName"), String.class));
		columns.add(new DBColumn("cpphone", Messages.getString("MAP.Company.CpPhone"), String.class));
		columns.add(new DBColumn("cpmobile", Messages.getString("MAP.Company.CpMobile"), String.class));
		columns.add(new DBColumn("cpfax", Messages.getString("MAP.Company.CpFax"), String.class));
		columns.add(new DBColumn("cpemail", Messages.getString("MAP.Company.CpEmail"), String.class));
		columns.add(new DBColumn("cpdepartment", Messages.getString("MAP.Company.CpDepartment"), String.class));
		columns.add(new DBColumn("cpbirthday", Messages.getString("MAP.Company.CpBirthday"), Date.class));
		columns.add(new DBColumn("cptask", Messages.getString("MAP.Company.CpTask"), String.class));
		columns.add(new DBColumn("shortinfo", Messages.getString("MAP.Company.ShortInfo"), String.class));
		columns.add(new DBColumn("notices", Messages.getString("MAP.Company.Notices"), String.class));
		columns.add(new DBColumn("turnover", Messages.getString("MAP.Company.Turnover"), Float.class));
		columns.add(new DBColumn("customersince", Messages.getString("MAP.Company.CustomerSince"), Date.class));
		// Columns common to all tables are appended from AbstractTable after the company-specific
		// columns.
		columns.addAll(AbstractTable.getColumns(""));
		return columns;
	}

	/**
	 * Loads the row that follows companyId in the order used by AbstractTable.getNext on the id
	 * column, or returns null when no result set comes back.
	 */
	public static Company getNext(int companyId)
	{
		Company returnValue = null;
		ResultSet rs = AbstractTable.getNext(queryString, getColumns().get(0), companyId);
		if (rs != null)
		{
			try
			{
				// An SQLException is printed rather than thrown, and the method then returns
				// whatever was read before it, null if nothing was.
				returnValue = getVector(rs).iterator().next();
				// The producing statement is fetched before the result set is closed, because
				// calls on a closed ResultSet throw SQLException.
				Statement producingStatement = rs.getStatement();
				rs.close();
				if (producingStatement != null)
					producingStatement.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	/**
	 * Mirrors getNext but asks AbstractTable.getPrevious for the row before companyId.
	 */
	public static Company getPrevious(int companyId)
	{
		Company returnValue = null;
		// Errors and resource closing follow the same rules as in getNext.
		ResultSet rs = AbstractTable.getPrevious(queryString, getColumns().get(0), companyId);
		if (rs != null)
		{
			try
			{
				returnValue = getVector(rs).iterator().next();
				Statement producingStatement = rs.getStatement();
				rs.close();
				if (producingStatement != null)
					producingStatement.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	/**
	 * Looks up one company by its id through the shared constraint query, without a sort order.
	 */
	public static Company getCompany(int companyId) throws SQLException
	{
		Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
		// The constraint is built on the first column from getColumns, which is id_pk, with the id
		// boxed as an Integer.
		keyConstraint.add(new DBConstraint(getColumns().get(0).getInternalColumnName(), 0,
				new Integer(companyId), 0));
		DistinctVector<Company> companies = getVectorFromDB(keyConstraint, null);
		return companies.iterator().next();
	}

	/**
	 * Hashing uses only the id. insertIntoDB changes id, so an object must not sit in a hashed
	 * collection while it is inserted.
	 */
	public int hashCode()
	{
		return this.id;
	}

	/**
	 * Companies compare by id alone, so two objects with different field values but the same id
	 * are equal.
	 */
	public boolean equals(Object otherCompany)
	{
		if (otherCompany instanceof Company)
		{
			if (this.id == ((Company) otherCompany).id)
				return true;
			return false;
		}
		// Non-Company arguments are handed to the superclass comparison.
		return super.equals(otherCompany);
	}

	/**
	 * The id comes from the constructor or from the key generated by insertIntoDB.
	 */
	public int getId()
	{
		return id;
	}

	public String getAnnex()
	{
		return annex;
	}

	/**
	 * Setters only change this object in memory. A non-empty annex is recorded through Enumeration
	 * on the next insertIntoDB or updateDB.
	 */
	public void setAnnex(String annex)
	{
		this.annex = annex;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	/**
	 * After a load this holds a java.sql.Date, or null when the column was NULL.
	 */
	public Date getCpBirthDay()
	{
		return cpBirthDay;
	}

	public void setCpBirthDay(Date cpBirthDay)
	{
		this.cpBirthDay = cpBirthDay;
	}

	public String getCpDepartment()
	{
		return cpDepartment;
	}

	public void setCpDepartment(String cpDepartment)
	{
		this.cpDepartment = cpDepartment;
	}

	public String getCpEmail()
	{
		return cpEmail;
	}

	public void setCpEmail(String cpEmail)
	{
		this.cpEmail = cpEmail;
	}

	public String getCpFax()
	{
		return cpFax;
	}

	public void setCpFax(String cpFax)
	{
		this.cpFax = cpFax;
	}

	public String getCpFirstname()
	{
		return cpFirstname;
	}

	public void setCpFirstname(String cpFirstname)
	{
		this.cpFirstname = cpFirstname;
	}

	public String getCpMobile()
	{
		return cpMobile;
	}

	public void setCpMobile(String cpMobile)
	{
		this.cpMobile = cpMobile;
	}

	public String getCpName()
	{
		return cpName;
	}

	public void setCpName(String cpName)
	{
		this.cpName = cpName;
	}

	public String getCpPhone()
	{
		return cpPhone;
	}

	public void setCpPhone(String cpPhone)
	{
		this.cpPhone = cpPhone;
	}

	public String getCpSalutation()
	{
		return cpSalutation;
	}

	public void setCpSalutation(String cpSalutation)
	{
		// cpsalutation is NOT NULL in the table, so a null value fails when it is saved.
		this.cpSalutation = cpSalutation;
	}

	public String getCpTask()
	{
		return cpTask;
	}

	public void setCpTask(String cpTask)
	{
		this.cpTask = cpTask;
	}

	public String getCpTitle()
	{
		return cpTitle;
	}

	public void setCpTitle(String cpTitle)
	{
		this.cpTitle = cpTitle;
	}

	public Date getCustomerSince()
	{
		return customerSince;
	}

	public void setCustomerSince(Date customerSince)
	{
		this.customerSince = customerSince;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getFax()
	{
		return fax;
	}

	public void setFax(String fax)
	{
		this.fax = fax;
	}

	public String getFirstname()
	{
		return firstname;
	}

	public void setFirstname(String firstname)
	{
		this.firstname = firstname;
	}

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNotices()
	{
		return notices;
	}

	public void setNotices(String notices)
	{
		this.notices = notices;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getSalutation()
	{
		return salutation;
	}

	public void setSalutation(String salutation)
	{
		this.salutation = salutation;
	}

	public String getShortInfo()
	{
		return shortInfo;
	}

	public void setShortInfo(String shortInfo)
	{
		this.shortInfo = shortInfo;
	}

	public String getShortName()
	{
		return shortName;
	}

	/**
	 * shortname is NOT NULL and at most ten characters in the table. The setter checks neither.
	 */
	public void setShortName(String shortName)
	{
		this.shortName = shortName;
	}

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * A non-empty title is recorded as an enumeration value when this object is next saved.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * A null turnover means no value was stored, which is kept apart from 0 when rows are read.
	 */
	public Float getTurnover()
	{
		return turnover;
	}

	public void setTurnover(Float turnover)
	{
		this.turnover = turnover;
	}

	public String getZipCode()
	{
		return zipCode;
	}

	/**
	 * The zipcode column holds at most five characters, and nothing here checks the length before
	 * saving.
	 */
	public void setZipCode(String zipCode)
	{
		this.zipCode = zipCode;
	}
}

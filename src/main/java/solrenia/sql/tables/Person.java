/*
 * Maps persons to the `person` table. Each instance holds one row's fields, and the static SQL
 * strings fix the positional order of the columns. insertIntoDB, updateDB and the static
 * removeFromDB bind these fields to placeholders and run the statements through DBAccess.dbAccess.
 * After each write a table-changed event is fired, and insert and update also pass non-empty
 * salutation, title, country and annex values to Enumeration. Identity rests on the id alone:
 * equals and hashCode both use it.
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
 * Abstract, so instances exist only as subclasses, which hand every column value, including both
 * timestamps, to the protected constructor.
 */
public abstract class Person extends AbstractTable implements SimpleIDKey {

	/**
	 * Shared, static and unsynchronized list of the ids of persons open in an edit window. Client,
	 * Lecturer and Associate use it through their own class names.
	 */
	public static List<Integer> lockedIds = new ArrayList<Integer>();
	
	/**
	 * Holds the number_pk value. insertIntoDB overwrites it with the database-generated key, and
	 * updateDB, removeFromDB, equals and hashCode all rely on it.
	 */
	protected int id;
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
	protected Date birthday;
	protected Date firstContact;
	protected String shortinfo;
	protected String notices;

	
	protected Person(int id, String salutation, String title, String firstname,
			String name, String street, String zipCode, String city,
			String country, String annex, String phone, String mobile,
			String fax, String email, Date birthday, Date firstContact,
			String shortinfo, String notices, Timestamp creationDate,
			Timestamp modificationDate) {
		// The timestamps go to AbstractTable, whose inherited creationDate and modificationDate
		// fields become the last two insert parameters.
		super(creationDate, modificationDate);
		this.id = id;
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
		this.birthday = birthday;
		this.firstContact = firstContact;
		this.shortinfo = shortinfo;
		this.notices = notices;

	}
 

    public String getAnnex() {
		return annex;
	}
	
	public Date getBirthday() {
		return birthday;
	}
	
	public String getCity() {
		return city;
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getFax() {
		return fax;
	}
	
	public String getFirstname() {
		return firstname;
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public String getName() {
		return name;
	}
	
	public String getNotices() {
		return notices;
	}
	   
	public int getId() {
		return id;
	}
	public String getPhone() {
		return phone;
	}
	
	public String getSalutation() {
		return salutation;
	}
	
	public String getShortinfo() {
		return shortinfo;
	}
	
	public String getStreet() {
		return street;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getZipCode() {
		return zipCode;
	}  
    

	public Date getFirstContact() {
		return firstContact;
	}

	public void setAnnex(String annex) {
		this.annex = annex;
	}

    public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
 
	
	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}
 
	public void setEmail(String email) {
		this.email = email;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}


	public void setFirstContact(Date firstContact) {
		this.firstContact = firstContact;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotices(String notices) {
		this.notices = notices;
	}
	
	/**
	 * Despite the name, this writes id, the value that updateDB uses in its WHERE clause and that
	 * equals compares.
	 */
	public void setNumber(int number) {
		this.id = number;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public void setShortinfo(String shortinfo) {
		this.shortinfo = shortinfo;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	
	private static String tableName = "person";
	/**
	 * The statement names no columns, so its 20 placeholders must follow the column order of
	 * createTableSQLString, number_pk first and modificationdate last. Adding or moving a column
	 * means changing this string, the table string and the parameter indexes in insertIntoDB
	 * together.
	 */
	protected static String personInsertString= new StringBuilder().append("INSERT INTO ").append(tableName)
							.append(" VALUES(" + "?, ?, ?, ?, ?, ").append(
							"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
							.toString();
	/**
	 * Uses MySQL syntax: backtick quoting, auto_increment and ON UPDATE CURRENT_TIMESTAMP. The
	 * varchar widths limit what each field can hold, for example five characters for zipCode and
	 * thirteen for salutation.
	 */
	private static String createTableSQLString = new StringBuilder().append("CREATE TABLE IF NOT EXISTS `").append(tableName).append("` (").append(
													  "`number_pk` integer NOT NULL auto_increment,")
													.append("`salutation` varchar(13) NOT NULL,")
													.append("`title` varchar(13),")
													.append("`firstname` varchar(30),")
													.append("`name` varchar(30) NOT NULL,")
													.append("`street` varchar(50),")
													.append("`zipCode` varchar(5),")
													.append("`city` varchar(30),")
													.append("`country` varchar(13),")
													.append("`annex` varchar(13),")
													.append("`phone` varchar(20),")
													.append("`mobile` varchar(20),")
													.append("`fax` varchar(20),")
													.append("`email` varchar(256),")
													.append("`birthday` date,")
													.append("`firstcontact` date,")
													.append("`shortinfo` varchar(200),")
													.append("`notices` varchar(200),")
													.append("`creationdate` timestamp NOT NULL default '0000-00-00 00:00:00',")
													.append("`modificationdate` timestamp NOT NULL default CURRENT_TIMESTAMP on update CURRENT_TIMESTAMP,")
													.append("PRIMARY KEY  (`number_pk`) )")
													.toString();
	/**
	 * Nineteen placeholders: the 17 data fields in table order, then modificationdate, then
	 * number_pk in the WHERE clause. creationdate is never touched by an update.
	 */
	protected static String personUpdateString = new StringBuilder().append("UPDATE ").append(tableName).append(
								" SET salutation=?, title=?, firstname=?, name=?, street=?, zipCode=?, ").append(
                                                                "city=?, country=?, annex=?, phone=?, mobile=?, fax=?, email=?, birthday=?, firstcontact=?, shortinfo=?, ").append(
                                                                "notices=?, modificationdate=? WHERE number_pk=?")
                                				.toString();

	/**
     * Checks whether the table is available or not
     *
     * @return true if table exists
     */
    public static boolean tableOK() {
        // Delegates to the inherited check with this class's table name, "person".
        return tableOK(tableName);
    }

    /**
     * Creates the Person table in the DB.
     *
     * @param statement the statement to execute the 'create table' command
     * @throws SQLException in case of a database error
     */
    public static void createPersonTable(Statement statement) throws SQLException {
		// The statement passed in is closed here, so the caller must not reuse it afterwards.
		statement.execute(createTableSQLString);
		statement.close();
    }
	
    /**
     * Method inserts a new person in the database
     *
     * @throws SQLException if no new key was added
     */
    public int insertIntoDB() throws SQLException {
    	// A fresh PreparedStatement is obtained on every call and closed in the outer finally
    	// block, even when execution or key retrieval fails.
    	PreparedStatement insertPersonStmt = DBAccess.dbAccess.getPreparedStatement(personInsertString);
    	// Binding NULL to number_pk lets auto_increment choose the key, which is read back below.
    	insertPersonStmt.setNull(1, Types.INTEGER);
    	insertPersonStmt.setString(2, salutation);
    	insertPersonStmt.setString(3, title);
    	insertPersonStmt.setString(4, firstname);
        insertPersonStmt.setString(5, name);
        insertPersonStmt.setString(6, street);
        insertPersonStmt.setString(7, zipCode);
        insertPersonStmt.setString(8, city);
        insertPersonStmt.setString(9, country);
        insertPersonStmt.setString(10, annex);
        insertPersonStmt.setString(11, phone);
        insertPersonStmt.setString(12, mobile);
        insertPersonStmt.setString(13, fax);
        insertPersonStmt.setString(14, email);
        // A missing date is bound as SQL NULL of type DATE, which the birthday and firstcontact
        // columns allow; otherwise the java.util.Date is converted first.
        if (birthday != null) {
            insertPersonStmt.setDate(15, UtilitySQL.convertToSQLDate(birthday));
        } else {
        	insertPersonStmt.setNull(15, Types.DATE);
        }
        if (firstContact != null) {
        	insertPersonStmt.setDate(16, UtilitySQL.convertToSQLDate(firstContact));
        } else {
        	insertPersonStmt.setNull(16, Types.DATE);
        }
        insertPersonStmt.setString(17, shortinfo);
        insertPersonStmt.setString(18, notices);
        // Both timestamps come from the inherited fields set in the constructor, unlike updateDB,
        // which stamps the current time.
        insertPersonStmt.setTimestamp(19, UtilitySQL.convertToTimestamp(creationDate));
        insertPersonStmt.setTimestamp(20, UtilitySQL.convertToTimestamp(modificationDate));
        try {
            insertPersonStmt.executeUpdate();
            // The first generated key becomes this object's id. If the driver returns no key row,
            // a bare SQLException is thrown, and both finally blocks still close the result set
            // and the statement.
            ResultSet rs = insertPersonStmt.getGeneratedKeys();

            try {
                // retrieve the Key
                if (rs.next()) {
                    id = rs.getInt(1);
                } else {
                    throw new SQLException();
                }
            } finally {
                rs.close();
            }
        } finally {
            insertPersonStmt.close();
        }

        // These calls run only after the row has been stored, so a failed insert passes nothing to
        // Enumeration; empty strings are skipped.
        if (salutation.length() > 0) {
        	Enumeration.insertSalutationStringInDB(salutation);
        }
        if (title.length() > 0) {
        	Enumeration.insertTitleStringInDB(title);
        }
        if (country.length() > 0) {
        	Enumeration.insertCountryStringInDB(country);
        }
        if (annex.length() > 0) {
        	Enumeration.insertAnnexStringInDB(annex);
        }
        // Listeners registered for TYPE_PERSON are notified only after the row and the Enumeration
        // values are written.
        fireTableChangedEvent(DBTableChangedListener.TYPE_PERSON);
        return id;
    }

    /**
     * Method updates this person with given id in the database
     *
     * @throws SQLException in case of a DB-Exception
     */
    public void updateDB() throws SQLException { 	
    	// Parameter indexes here are one lower than in insertIntoDB, because number_pk moves from
    	// the first value to the last placeholder.
    	PreparedStatement updatePersonStmt = DBAccess.dbAccess.getPreparedStatement(personUpdateString);
    	updatePersonStmt.setString(1, salutation);
    	updatePersonStmt.setString(2, title);
    	updatePersonStmt.setString(3, firstname);
        updatePersonStmt.setString(4, name);
        updatePersonStmt.setString(5, street);
        updatePersonStmt.setString(6, zipCode);
        updatePersonStmt.setString(7, city);
        updatePersonStmt.setString(8, country);
        updatePersonStmt.setString(9, annex);
        updatePersonStmt.setString(10, phone);
        updatePersonStmt.setString(11, mobile);
        updatePersonStmt.setString(12, fax);
        updatePersonStmt.setString(13, email);
        if (birthday != null) {
        	updatePersonStmt.setDate(14, UtilitySQL.convertToSQLDate(birthday));
        } else {
        	updatePersonStmt.setNull(14, Types.DATE);
        }
        if (firstContact != null) {
        	updatePersonStmt.setDate(15, UtilitySQL.convertToSQLDate(firstContact));
        } else {
        	updatePersonStmt.setNull(15, Types.DATE);
        }
        updatePersonStmt.setString(16, shortinfo);
        updatePersonStmt.setString(17, notices);
        // modificationdate is set explicitly to the client clock's current time instead of relying
        // on the column's ON UPDATE default.
        updatePersonStmt.setTimestamp(18, new Timestamp(System.currentTimeMillis()));
        // id picks the row. If no row has this id, executeUpdate's row count is ignored, so the
        // update silently changes nothing and the event below still fires.
        updatePersonStmt.setInt(19, id);
        try {
            updatePersonStmt.executeUpdate();
        } finally {
            updatePersonStmt.close();
        }
        
        // A loaded row may hold NULL in these four fields; null and empty strings are skipped.
        if (salutation != null && salutation.length() > 0) {
        	Enumeration.insertSalutationStringInDB(salutation);
        }
        if (title != null && title.length() > 0) {
        	Enumeration.insertTitleStringInDB(title);
        }
        if (country != null && country.length() > 0) {
        	Enumeration.insertCountryStringInDB(country);
        }
        if (annex != null && annex.length() > 0) {
        	Enumeration.insertAnnexStringInDB(annex);
        }
        // Fired after the Enumeration calls, so listeners see the stored row together with any new
        // enumeration values.
        fireTableChangedEvent(DBTableChangedListener.TYPE_PERSON);
    }


    /**
     * Method removes the selected persons from the database
     *
     * @param selectedElements the persons to delete
     * @throws SQLException if there is a DB-Exception
     */
    public static void removeFromDB(Iterable selectedElements) throws SQLException {
        // Builds one OR-chained statement from the ids. For persons with ids 3 and 7 it becomes
        // "DELETE FROM person WHERE number_pk=3 OR number_pk=7 ". The ids are ints, so no quoting
        // is involved.
        String deleteString = "DELETE FROM "+tableName+" WHERE ";
        Iterator<Person> it = selectedElements.iterator();
        // The first element is read without a hasNext check, so the caller must pass at least one
        // element, and every element must be a Person for the getId calls to work.
        int idToDelete = it.next().getId();
        deleteString += "number_pk="+idToDelete+" ";
        while (it.hasNext()) {
            idToDelete = it.next().getId();        
        	deleteString += "OR number_pk="+idToDelete+" ";
        }
        // try-with-resources closes the statement whether or not the delete succeeds; if it
        // throws, no events are fired.
        try (Statement stmt = DBAccess.dbAccess.getStatement()) {
            stmt.executeUpdate(deleteString);
        }

        // Six change events follow a delete, so listeners of the person, associate, client,
        // lecturer, booking and clientbooking types are all notified.
        fireTableChangedEvent(DBTableChangedListener.TYPE_PERSON);
        fireTableChangedEvent(DBTableChangedListener.TYPE_ASSOCIATE);
        fireTableChangedEvent(DBTableChangedListener.TYPE_CLIENT);
        fireTableChangedEvent(DBTableChangedListener.TYPE_LECTURER);
        fireTableChangedEvent(DBTableChangedListener.TYPE_BOOKING);
        fireTableChangedEvent(DBTableChangedListener.TYPE_CLIENTBOOKING);

    }


    /**
     * Method gets the columns, which are used in the application
     *
     * @return vector with all needed columns
     */
    public static Vector<DBColumn> getColumns() {
        // Each DBColumn pairs a column qualified with the alias "p." with a label from Messages
        // and the Java type of its values. The order follows the table, minus the two timestamps.
        Vector<DBColumn> columns = new Vector<DBColumn>();

        columns.add(new DBColumn("p.number_pk", Messages.getString("MAP.Person.NumberPK"), Integer.class));
        columns.add(new DBColumn("p.salutation", Messages.getString("MAP.Person.Salutation"), String.class));
        columns.add(new DBColumn("p.title", Messages.getString("MAP.Person.Title"), String.class));
        columns.add(new DBColumn("p.firstname", Messages.getString("MAP.Person.Firstname"), String.class));
        columns.add(new DBColumn("p.name", Messages.getString("MAP.Person.Name"), String.class));
        columns.add(new DBColumn("p.street", Messages.getString("MAP.Person.Street"), String.class));
        columns.add(new DBColumn("p.zipCode", Messages.getString("MAP.Person.ZipCode"), String.class));        
        columns.add(new DBColumn("p.city", Messages.getString("MAP.Person.City"), String.class));
        columns.add(new DBColumn("p.country", Messages.getString("MAP.Person.Country"), String.class));
        columns.add(new DBColumn("p.annex", Messages.getString("MAP.Person.Annex"), String.class));
        columns.add(new DBColumn("p.phone", Messages.getString("MAP.Person.Phone"), String.class));
        columns.add(new DBColumn("p.mobile", Messages.getString("MAP.Person.Mobile"), String.class));
        columns.add(new DBColumn("p.fax", Messages.getString("MAP.Person.Fax"), String.class));
        columns.add(new DBColumn("p.email", Messages.getString("MAP.Person.Email"), String.class));
        columns.add(new DBColumn("p.birthday", Messages.getString("MAP.Person.Birthday"), Date.class));
        columns.add(new DBColumn("p.firstcontact", Messages.getString("MAP.Person.FirstContact"), Date.class));
        columns.add(new DBColumn("p.shortinfo", Messages.getString("MAP.Person.ShortInfo"), String.class));
        columns.add(new DBColumn("p.notices", Messages.getString("MAP.Person.Notices"), String.class));
        // The inherited columns, given the same alias prefix, are appended after the 18 person
        // columns.
        columns.addAll(AbstractTable.getColumns("p."));

        return columns;
    }
       
    @Override
    public int hashCode() {
    	// Matches equals, which also compares id alone, so equal persons always share a hash code
    	// in hash-based collections.
    	return id;
    }
    
    @Override
    public boolean equals(Object otherPerson) {
    	// Any two Person instances with the same id are equal, even across subclasses, for example
    	// a Client and a Lecturer that both hold id 5.
    	if (otherPerson instanceof Person) {
    		int otherId = ((Person)otherPerson).id;
    		if (id == otherId) {
    			return true;
    		} else {
    			return false;
    		}
    	} else {
    		// A non-Person argument, including null, is handed to the superclass's equals.
    		return super.equals(otherPerson);
    	}
    	
    }
    
}

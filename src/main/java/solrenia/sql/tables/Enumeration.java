/*
 * Keeps the shared picklists of salutations, titles, countries and annex values in one table keyed
 * by (type, value), where type is one of the four TYPE_ constants. Other tables store the chosen
 * value as plain text, not as a key. So removal first checks the person, company and presentation
 * columns that can hold the value, and a rename rewrites those columns before the enumeration row
 * itself. Reads go through getVectorFromDB, which the addXxxEnums helpers use to fill SWT combos.
 * Writes fire table-changed events so listeners can refresh.
 */
package solrenia.sql.tables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import org.eclipse.swt.widgets.Combo;

import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBTableChangedListener;
import solrenia.sql.util.DistinctVector;

/**
 * Values for salutation, title, country and annex, used by persons,
 * companies and presentations.
 * 
 * 
 * enumeration (Type, Value)
 * 
 * 
 */
public class Enumeration {

	/**
	 * Type codes stored in the type column; removeFromDB and setValueInDB pick their per-type
	 * statements by these four values.
	 */
	public static final int TYPE_SALUTATION = 0;
	public static final int TYPE_TITLE = 1;
	public static final int TYPE_COUNTRY = 2;
	public static final int TYPE_ANNEX = 3;

	private static String tableName = "enumeration";
	/**
	 * The composite primary key lets the same text appear under different types, while a second
	 * insert of the same pair fails; the column definition limits values to 13 characters.
	 */
	private static String createTableSQLString = new StringBuilder(
			"CREATE TABLE IF NOT EXISTS `").append(tableName).append("` (")
			.append("`type` integer NOT NULL,").append(
					"`value` varchar(13) NOT NULL,").append(
					"PRIMARY KEY  (`type`, `value`) )").toString();

	private static String insertString = new StringBuilder("INSERT INTO ")
			.append(tableName).append(" VALUES(?, ?)").toString();

	private static String deleteString = new StringBuilder("DELETE FROM ")
			.append(tableName).append(" WHERE type=? AND value=?").toString();

	/**
	 * Parameters are the new value, then the type and the old value, so only the row of that type
	 * is renamed.
	 */
	private static String updateString = new StringBuilder("UPDATE ").append(
			tableName).append(" SET ").append("value=?")
			.append(" WHERE type=? AND value=?").toString();

	private static String queryString = new StringBuilder("SELECT type, value FROM ").append(
	tableName).append(" WHERE type=?").toString();

	/**
	 * Each check query has three placeholders, one per referencing column, all bound to the same
	 * value. LIMIT 1 applies to the whole union, so a single row proves the value is in use.
	 * Salutation and title check the company table twice, once for its plain column and once for
	 * its cp-prefixed column, while country and annex check presentation instead.
	 */
	private static String checkForSalutationString = new StringBuilder()
		.append( "(SELECT number_pk FROM ").append("person").append(" WHERE salutation=?) UNION ")
		.append( "(SELECT id_pk FROM ").append("company").append(" WHERE salutation=?) UNION ")
		.append( "(SELECT id_pk FROM ").append("company").append(" WHERE cpsalutation=?) LIMIT 1")
		.toString();

	private static String checkForTitleString = new StringBuilder()
		.append( "(SELECT number_pk FROM ").append("person").append(" WHERE title=?) UNION ")
		.append( "(SELECT id_pk FROM ").append("company").append(" WHERE title=?) UNION ")
		.append( "(SELECT id_pk FROM ").append("company").append(" WHERE cptitle=?) LIMIT 1")
		.toString();

	private static String checkForCountryString = new StringBuilder()
		.append( "(SELECT number_pk FROM ").append("person").append(" WHERE country=?) UNION ")
		.append( "(SELECT id_pk FROM ").append("company").append(" WHERE country=?) UNION ")
		.append( "(SELECT id_pk FROM ").append("presentation").append(" WHERE country=?) LIMIT 1")
		.toString();
	
	private static String checkForAnnexString = new StringBuilder()
		.append( "(SELECT number_pk FROM ").append("person").append(" WHERE annex=?) UNION ")
		.append( "(SELECT id_pk FROM ").append("company").append(" WHERE annex=?) UNION ")
		.append( "(SELECT id_pk FROM ").append("presentation").append(" WHERE annex=?) LIMIT 1")
		.toString();

	/**
	 * Each array holds three statements over the same columns as the matching check query;
	 * setValueInDB runs them by index 0 to 2, binding the new value first and the old value
	 * second.
	 */
	private static String[] updateSalutationStrings = {
		new StringBuilder()
		.append( "UPDATE ").append("person")
		.append(" SET salutation=? WHERE salutation=?").toString(), 
		new StringBuilder()
		.append( "UPDATE ").append("company")
		.append(" SET salutation=? WHERE salutation=?").toString(), 
		new StringBuilder()
		.append( "UPDATE ").append("company")
		.append(" SET cpsalutation=? WHERE cpsalutation=?").toString() 
		};

	private static String[] updateTitleStrings = {
		new StringBuilder()
		.append( "UPDATE ").append("person")
		.append(" SET title=? WHERE title=?").toString(), 
		new StringBuilder()
		.append( "UPDATE ").append("company")
		.append(" SET title=? WHERE title=?").toString(), 
		new StringBuilder()
		.append( "UPDATE ").append("company")
		.append(" SET cptitle=? WHERE cptitle=?").toString() 
		};

	private static String[] updateCountryStrings = {
		new StringBuilder()
		.append( "UPDATE ").append("person")
		.append(" SET country=? WHERE country=?").toString(), 
		new StringBuilder()
		.append( "UPDATE ").append("company")
		.append(" SET country=? WHERE country=?").toString(), 
		new StringBuilder()
		.append( "UPDATE ").append("presentation")
		.append(" SET country=? WHERE country=?").toString() 
		};

	private static String[] updateAnnexStrings = {
		new StringBuilder()
		.append( "UPDATE ").append("person")
		.append(" SET annex=? WHERE annex=?").toString(), 
		new StringBuilder()
		.append( "UPDATE ").append("company")
		.append(" SET annex=? WHERE annex=?").toString(), 
		new StringBuilder()
		.append( "UPDATE ").append("presentation")
		.append(" SET annex=? WHERE annex=?").toString() 
		};

	private int type;
	private String value;

	public Enumeration(int type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Closes the statement it is given, so the caller must not use it afterwards.
	 */
	public static void createEnumerationTable(Statement statement)
			throws SQLException {
		statement.execute(createTableSQLString);
		statement.close();
	}

	/**
	 * Returns every stored value of one type, in whatever order the database yields because the
	 * query has no ORDER BY; a type with no rows gives an empty result.
	 */
	public static DistinctVector<Enumeration> getVectorFromDB(int type)
			throws SQLException {
		PreparedStatement stmt = DBAccess.dbAccess
				.getPreparedStatement(queryString);
		stmt.setInt(1, type);
		ResultSet rs = stmt.executeQuery();
		DistinctVector<Enumeration> returnValue = getVector(rs);
		rs.close();
		stmt.close();
		return returnValue;
	}

	private static DistinctVector<Enumeration> getVector(ResultSet resultSet)
			throws SQLException {
		DistinctVector<Enumeration> set = new DistinctVector<Enumeration>();
		while (resultSet.next()) {
			int type = resultSet.getInt("type");
			String value = resultSet.getString("value");
			set.add(new Enumeration(type, value));
		}
		return set;
	}

	public String getValue() {
		return this.value;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Inserting a pair that already exists violates the primary key and throws before the change
	 * event fires, so listeners hear only about inserts that succeeded.
	 */
	public static Enumeration createNewEnumInDB(int type, String value)
		throws SQLException {
		PreparedStatement insertStmt = DBAccess.dbAccess.getPreparedStatement(insertString);
		insertStmt.setInt(1, type);
		insertStmt.setString(2, value);
		insertStmt.execute();
		insertStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_ENUMERATION);
		return new Enumeration(type, value);
	}
	
	/**
	 * Returns false and leaves the row in place when any referencing column still holds this text;
	 * otherwise deletes the row and returns true. For example, a country used only by one
	 * presentation is kept, because the presentation branch of the union returns a row.
	 */
	public boolean removeFromDB()
		throws SQLException {
		PreparedStatement checkStmt = null;
		switch( this.type ) {
			case Enumeration.TYPE_SALUTATION: checkStmt = 
				DBAccess.dbAccess.getPreparedStatement(Enumeration.checkForSalutationString);
				break;
			case Enumeration.TYPE_TITLE: checkStmt = 
				DBAccess.dbAccess.getPreparedStatement(Enumeration.checkForTitleString);
				break;
			case Enumeration.TYPE_COUNTRY: checkStmt = 
				DBAccess.dbAccess.getPreparedStatement(Enumeration.checkForCountryString);
				break;
			case Enumeration.TYPE_ANNEX: checkStmt = 
				DBAccess.dbAccess.getPreparedStatement(Enumeration.checkForAnnexString);
				break;
		}
		try {
			for( int i = 1; i <= 3; i++ )
				checkStmt.setString(i, this.value);
			// value still in use elsewhere: keep it
			try (ResultSet checkRs = checkStmt.executeQuery()) {
				if( checkRs.next() ) return false;
			}
		} finally {
			checkStmt.close();
		}
		
		PreparedStatement deleteStmt = DBAccess.dbAccess.getPreparedStatement(deleteString);
		deleteStmt.setInt(1, this.type);
		deleteStmt.setString(2, this.value);
		deleteStmt.execute();
		deleteStmt.close();
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_ENUMERATION);
		return true;	
}
	
	/**
	 * Renames this value everywhere: first the referencing columns, then the enumeration row, and
	 * only then the field. Every statement matches rows by the old text still held in this.value.
	 * Example: renaming title "Dr" to "Prof" runs three UPDATEs that change title or cptitle from
	 * "Dr" to "Prof", then renames the (TYPE_TITLE, "Dr") row.
	 */
	public void setValueInDB( String value )
		throws SQLException {
		// All three statements are prepared before any runs, and the finally block closes each of
		// them even when an execute fails.
		PreparedStatement[] updateOtherTablesStmts = new PreparedStatement[3];
		for( int i = 0; i < updateOtherTablesStmts.length; i++ )
			switch( this.type ) {
				case Enumeration.TYPE_SALUTATION:
					updateOtherTablesStmts[i] = DBAccess.dbAccess.getPreparedStatement(Enumeration.updateSalutationStrings[i]);
					break;
				case Enumeration.TYPE_TITLE:
					updateOtherTablesStmts[i] = DBAccess.dbAccess.getPreparedStatement(Enumeration.updateTitleStrings[i]);
					break;
				case Enumeration.TYPE_COUNTRY:
					updateOtherTablesStmts[i] = DBAccess.dbAccess.getPreparedStatement(Enumeration.updateCountryStrings[i]);
					break;
				case Enumeration.TYPE_ANNEX:
					updateOtherTablesStmts[i] = DBAccess.dbAccess.getPreparedStatement(Enumeration.updateAnnexStrings[i]);
					break;
			}
		try {
			for( int i = 0; i < updateOtherTablesStmts.length; i++ ) {
				updateOtherTablesStmts[i].setString(1, value);
				updateOtherTablesStmts[i].setString(2, this.value);
				updateOtherTablesStmts[i].execute();	
			}
		} finally {
			for( int i = 0; i < updateOtherTablesStmts.length; i++ )
				updateOtherTablesStmts[i].close();
		}
		
		PreparedStatement updateStmt = DBAccess.dbAccess.getPreparedStatement(updateString);
		updateStmt.setString(1, value);
		updateStmt.setInt(2, this.type);
		updateStmt.setString(3, this.value);
		updateStmt.execute();
		updateStmt.close();
		this.value = value;
		// Events fire for all three referencing tables because their rows may have changed text,
		// plus one for the enumeration table itself.
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_PERSON);
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANY);
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_PRESENTATION);
		AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_ENUMERATION);
	}
	
	/**
	 * Appends values without clearing the combo, so calling it twice on the same combo lists each
	 * value twice. A failed query is swallowed and leaves the combo as it was.
	 */
	private static void addEnums( Combo combo, int type ) {
		try {
			DistinctVector<Enumeration> set = Enumeration.getVectorFromDB(type);
			Iterator<Enumeration> iter = set.iterator();
			while( iter.hasNext() ) {
				combo.add( iter.next().value );
			}
		} catch (SQLException e) { }
	}
	
	public static void addSalutationEnums( Combo salutationCombo ) {
		Enumeration.addEnums(salutationCombo, Enumeration.TYPE_SALUTATION);
	}
	
	public static void addTitleEnums( Combo titleCombo ) {
		Enumeration.addEnums(titleCombo, Enumeration.TYPE_TITLE);
	}
	
	public static void addCountryEnums( Combo countryCombo ) {
		Enumeration.addEnums(countryCombo, Enumeration.TYPE_COUNTRY);
	}

	public static void addAnnexEnums( Combo annexCombo ) {
		Enumeration.addEnums(annexCombo, Enumeration.TYPE_ANNEX);
	}
	
	/**
	 * A failed insert, including a value already stored under this type, is ignored, so calling
	 * this with an existing value changes nothing and reports nothing; the three wrappers below
	 * behave the same way.
	 */
	public static void insertSalutationStringInDB( String salutation ) {
		try {
			Enumeration.createNewEnumInDB(Enumeration.TYPE_SALUTATION, salutation);
		} catch (SQLException e) { }
	}

	public static void insertTitleStringInDB( String title ) {
		try {
			Enumeration.createNewEnumInDB(Enumeration.TYPE_TITLE, title);
		} catch (SQLException e) { }
	}

	public static void insertCountryStringInDB( String country ) {
		try {
			Enumeration.createNewEnumInDB(Enumeration.TYPE_COUNTRY, country);
		} catch (SQLException e) { }
	}
	
	public static void insertAnnexStringInDB( String annex ) {
		try {
			Enumeration.createNewEnumInDB(Enumeration.TYPE_ANNEX, annex);
		} catch (SQLException e) { }
	}
}

package solrenia.sql.tables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import solrenia.gui.util.Messages;
import solrenia.sql.access.DBAccess;
import solrenia.sql.util.DBColumn;
import solrenia.sql.util.DBConstraint;
import solrenia.sql.util.DBTableChangedListener;

/**
 * This abstract class is the super class for all the classes corresponding to a sql table
 * of the Seminarorganisation. This abstract super class provides static and general
 * methods and fields shared by the tables. Furthermore it is possible to add
 * {@link DBTableChangedListener}s that are informed whenever a table of their type
 * has changed.
 * 
 * @see solrenia.sql.util.DBTableChangedListener
 */
public abstract class AbstractTable {

	/** The listeners that will be informed whenever the table changes. */
	private static Set<DBTableChangedListener> tableChangedListeners = new HashSet<DBTableChangedListener>();

	/**
	 * If an attribute that is supposed to maintain a reference has not been
	 * set yet, the reference has the value NULL_ID.
	 */
	public static final int NULL_ID = 0;

	/** The creation date. */
	protected Timestamp creationDate;

	/** The modification date. */
	protected Timestamp modificationDate;

	/**
	 * The constructor of the AbstractTable class this sets the creation and
	 * modification Date.
	 * 
	 * @param creationDate
	 *            the creation date
	 * @param modificationDate
	 *            the modification date
	 */
	public AbstractTable(Timestamp creationDate, Timestamp modificationDate) {
		this.creationDate = creationDate;
		this.modificationDate = modificationDate;
	}

	/**
	 * Gets the creation date.
	 * 
	 * @return the creation date
	 */
	public Timestamp getCreationDate() {
		return creationDate;
	}

	/**
	 * Gets the modification date.
	 * 
	 * @return the modification date
	 */
	public Timestamp getModificationDate() {
		return modificationDate;
	}

	/**
	 * Sets the modification date.
	 * 
	 * @param modificationDate
	 *            the new modification date
	 */
	public void setModificationDate(Timestamp modificationDate) {
		this.modificationDate = modificationDate;
	}

	/**
	 * This method  returns a PreparedStatement which corresponds to the queryString in the
	 * first argument extended by the constraints in the Vector additionalConstraints
	 * and by the sort string in the third argument.
	 * 
	 * @param queryString
	 *            a SQL query string with a WHERE clause and without an ORDER BY clause.
	 * @param additionalConstraints
	 *            the additional constraints (can be null which means no additional
	 *            conditions on the rows).
	 * @param sortString
	 *            a string of the form "ORDER BY ... ASC" or "ORDER BY ... DESC".
	 * @return the prepared statement
	 * @throws SQLException
	 *             If an error occurs while creating the prepared statement.
	 */
	protected static PreparedStatement createExtendedQueryString(
			String queryString, Vector<DBConstraint> additionalConstraints,
			String sortString) throws SQLException {
		// queryString must already contain a WHERE clause because constraints are joined with "
		// AND". For example, "... WHERE pid>0" with (lastname, LIKE, AND) and (city, equal)
		// becomes "... WHERE pid>0 AND lastname LIKE ? AND city=?".
		String extendedQueryString = queryString;
		if (additionalConstraints != null) {
			extendedQueryString += " AND";
			Iterator<DBConstraint> iter = additionalConstraints.iterator();
			while (iter.hasNext()) {
				DBConstraint constraint = iter.next();
				extendedQueryString += " " + constraint.getColumnName();
				// Relation codes: 0 is =, 1 is !=, 2 is <, 3 is >, 4 is LIKE. LIKE gets
				// surrounding spaces because it is a keyword.
				switch (constraint.getRelation()) {
				case 0: // equal
					extendedQueryString += "=";
					break;
				case 1: // not equal
					extendedQueryString += "!=";
					break;
				case 2: // less than
					extendedQueryString += "<";
					break;
				case 3: // greater than
					extendedQueryString += ">";
					break;
				case 4: // like
					extendedQueryString += " LIKE ";
					break;
				}
				extendedQueryString += "?";
				// A constraint's conjunction joins it to the next one, so the last constraint's
				// conjunction is never used.
				if (iter.hasNext()) {
					switch (constraint.getConjunction()) {
					case 1: // and
						extendedQueryString += " AND";
						break;
					case 2: // or
						extendedQueryString += " OR";
						break;
					}
				}
			}
		}
		if (sortString != null) {
			extendedQueryString += " " + sortString;
		}
		PreparedStatement stmt = DBAccess.dbAccess
				.getPreparedStatement(extendedQueryString);
		// Placeholders are bound from index 1 in vector order, matching the ? marks appended
		// above.
		int i;
		if (additionalConstraints != null) {
			Iterator<DBConstraint> iter = additionalConstraints.iterator();
			i = 1;
			while (iter.hasNext()) {
				DBConstraint constraint = iter.next();
				// Time and Timestamp are tested before Date because both extend java.util.Date; in
				// the other order they would be bound as plain dates.
				if (constraint.getValue() instanceof Integer) {
					stmt.setInt(i, (Integer) constraint.getValue());
				} else if (constraint.getValue() instanceof Time) {
					stmt.setTime(i, (Time) constraint.getValue());
				} else if (constraint.getValue() instanceof Timestamp) {
					stmt.setTimestamp(i, (Timestamp) constraint.getValue());
				} else if (constraint.getValue() instanceof Date) {
					// A plain java.util.Date is converted through its millisecond value into a
					// java.sql.Date.
					long valueTime = ((Date) constraint.getValue()).getTime();
					stmt.setDate(i, new java.sql.Date(valueTime));
				} else if (constraint.getValue() instanceof Float) {
					stmt.setFloat(i, (Float) constraint.getValue());
				} else if (constraint.getValue() instanceof Boolean) {
					stmt.setBoolean(i, (Boolean) constraint.getValue());
				} else {
					// Any other value is taken to be a String.
					String valueString = (String) constraint.getValue();
					// LIKE matches the value anywhere in the column
					if (constraint.getRelation() == 4) {
						// "ab" becomes "%ab%".
						valueString = '%' + valueString + '%';
					}
					stmt.setString(i, valueString);
				}
				i++;
			}
		}
		return stmt;
	}

	/**
	 * This method is used by various tables to get the standard columns out of
	 * every table, namely the creation and modification date.
	 * 
	 * @param tableAbbreviation
	 *            the table abbreviation
	 * @return the columns
	 */
	protected static Vector<DBColumn> getColumns(String tableAbbreviation) {
		// Column names are the abbreviation plus a suffix: "p" gives "pcreationdate" and
		// "pmodificationdate". Display names come from Messages.
		Vector<DBColumn> columns = new Vector<DBColumn>();
		columns.add(new DBColumn(tableAbbreviation
				+ "creationdate", Messages
				.getString("MAP.AbstractTable.CreationDate"), Timestamp.class));
		columns
				.add(new DBColumn(tableAbbreviation
						+ "modificationdate", Messages
						.getString("MAP.AbstractTable.ModificationDate"),
						Timestamp.class));
		return columns;
	}

	/**
	 * This method checks that the Table with the table name in the argument
	 * can be described by the database.
	 * 
	 * @param tableName
	 *            the table name
	 * @return true, if table ok
	 */
	protected static boolean tableOK(String tableName) {
		// Any SQLException, including a missing table, gives false after the stack trace is
		// printed.
		try (Statement stmt = DBAccess.dbAccess.getStatement()) {
			stmt.execute("DESCRIBE " + tableName);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Gets the result set holding the row following the row with the current
	 * key in the order of the sort column. If there is none, the first row is
	 * returned; if the query has no rows at all, null is returned.
	 * 
	 * @param queryString
	 *            the query string
	 * @param sortColumn
	 *            the sort column
	 * @param currentKey
	 *            the current key
	 * @return the next
	 */
	protected static ResultSet getNext(String queryString, DBColumn sortColumn,
			int currentKey) {
		// Wraps around. With keys 3, 5 and 8, key 5 gives 8, and key 8 gives 3. queryString must
		// end inside a WHERE clause because " AND" is appended. The caller must call next() to
		// reach the single row.
		try {
			Statement stmt = DBAccess.dbAccess.getStatement();
			ResultSet rs = stmt.executeQuery(queryString + " AND "
					+ sortColumn.getInternalColumnName() + ">" + currentKey
					+ " ORDER BY " + sortColumn.getInternalColumnName()
					+ " ASC LIMIT 1");
			// isBeforeFirst is true only when the result has at least one row.
			if (rs.isBeforeFirst()) {
				return rs;
			} else {
				rs.close();
				stmt.close();
				stmt = DBAccess.dbAccess.getStatement();
				rs = stmt.executeQuery(queryString + " ORDER BY "
						+ sortColumn.getInternalColumnName()
						+ " ASC LIMIT 1");
				if (rs.isBeforeFirst())
					return rs;
				else {
					rs.close();
					stmt.close();
					return null;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets the result set holding the row preceding the row with the current
	 * key in the order of the sort column. If there is none, the last row is
	 * returned; if the query has no rows at all, null is returned.
	 * 
	 * @param queryString
	 *            the query string
	 * @param sortColumn
	 *            the sort column
	 * @param currentKey
	 *            the current key
	 * @return the previous
	 */
	protected static ResultSet getPrevious(String queryString,
			DBColumn sortColumn, int currentKey) {
		// Mirror of getNext, using < and DESC. With keys 3, 5 and 8, key 5 gives 3, and key 3
		// wraps to 8.
		try {
			Statement stmt = DBAccess.dbAccess.getStatement();
			ResultSet rs = stmt.executeQuery(queryString + " AND "
					+ sortColumn.getInternalColumnName() + "<" + currentKey
					+ " ORDER BY " + sortColumn.getInternalColumnName()
					+ " DESC LIMIT 1");
			if (rs.isBeforeFirst()) {
				return rs;
			} else {
				rs.close();
				stmt.close();
				stmt = DBAccess.dbAccess.getStatement();
				rs = stmt.executeQuery(queryString + " ORDER BY "
						+ sortColumn.getInternalColumnName()
						+ " DESC LIMIT 1");
				if (rs.isBeforeFirst())
					return rs;
				else {
					rs.close();
					stmt.close();
					return null;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/* Table Changed Listener Support */

	/**
	 * Informs all registered tableChangedListeners of the given type that
	 * the table has changed.
	 * 
	 * @param type
	 *            the type
	 */
	protected static void fireTableChangedEvent(int type) {
		// Only listeners whose getType equals type are notified. Because the set is a HashSet, the
		// notification order is not defined.
		Iterator<DBTableChangedListener> iter = tableChangedListeners
				.iterator();
		while (iter.hasNext()) {
			DBTableChangedListener listener = iter.next();
			if (listener.getType() == type)
				listener.dBTableChanged();
		}
	}

	/**
	 * Adds a DB table changed listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public static void addDBTableChangedListener(
			DBTableChangedListener listener) {
		// Adding an equal listener twice has no effect, so it is notified only once.
		tableChangedListeners.add(listener);
	}

	/**
	 * Removes a DB table changed listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public static void removeDBTableChangedListener(
			DBTableChangedListener listener) {
		tableChangedListeners.remove(listener);
	}

}

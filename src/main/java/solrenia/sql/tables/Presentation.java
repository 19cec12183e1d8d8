/*
 * Maps rows of the presentation table to Presentation objects and back through JDBC, using
 * connections handed out by DBAccess.dbAccess. The static block builds every SQL string once. Each
 * query method binds its parameters, passes the ResultSet to getVector, which turns every row into
 * an object, and then closes the result set and the statement. insertIntoDB and updateDB write all
 * fields as one row, pass the country and annex strings to Enumeration, and fire a table changed
 * event. getColumns fixes a column order that getPresentation and getColumnsWithSemtype rely on by
 * index, and identity is decided by the id alone.
 */
package solrenia.sql.tables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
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

/**
 * Each instance mirrors one presentation row, and changes made through the setters stay in memory
 * until insertIntoDB or updateDB writes them.
 */
public class Presentation extends AbstractTable implements SimpleIDKey {
    
    public static List<Integer> lockedIds = new ArrayList<Integer>();
    
    // ******** member variables ********
    protected int id;
    /**
     * Refers to a seminartype row through the foreign key declared in createTableSQLString, and
     * getSeminarTypeDescription, getShortDescription and getSeminarTypeForPresId use it to look up
     * that row.
     */
    protected int seminarTypeId;
    /**
     * Boxed so that null can stand for SQL NULL: insertIntoDB and updateDB bind setNull when it is
     * null, and getVector restores null through wasNull, because getInt alone would report 0.
     */
    protected Integer duration;
    /**
     * Held as java.util.Date and converted with UtilitySQL.convertToSQLDate only when it is bound
     * to a statement; endingDay is handled the same way.
     */
    protected Date beginningDay;
    protected Date endingDay;
    /**
     * The four time fields are already java.sql.Time, so they are bound with setTime unchanged, or
     * with setNull when they are null.
     */
    protected Time startingTime;
    protected Time endingTime;
    protected Time firstStartingTime;
    protected Time lastEndingTime;
    protected String location;
    protected String street;
    protected String zipCode;
    protected String city;
    protected String country;
    protected String annex;
    protected boolean cancelled;
    
    // ******** static variables ********
    private static String tableName = "presentation";
    
    /**
     * Joins supervisor on presentationid, so the result holds one presentation row per matching
     * supervisor row for the lecturer id bound to the single placeholder.
     */
    private static String superviseQueryString;
    
    /**
     * Same column list as superviseQueryString, but joined through the instructor table.
     */
    private static String instructQueryString;
    
    private static String presentationQueryString;
    
    private static String queryString;

    protected static String presentationInsertString;
    
    private static String createTableSQLString;
    
    protected static String presentationUpdateString;
    
    // ******** static initialization ********
    static {
        superviseQueryString = "SELECT pr.id_pk, pr.seminartype_fk, pr.duration, pr.beginningday, pr.endingday, pr.startingtime, pr.endingtime, pr.firststartingtime, pr.lastendingtime, pr.location, pr.street, pr.zipcode, pr.city, pr.country, pr.annex, pr.cancelled, pr.creationdate, pr.modificationdate FROM presentation pr, supervisor s WHERE pr.id_pk=s.presentationid AND s.lecturerid=?";
        
        instructQueryString = "SELECT pr.id_pk, pr.seminartype_fk, pr.duration, pr.beginningday, pr.endingday, pr.startingtime, pr.endingtime, pr.firststartingtime, pr.lastendingtime, pr.location, pr.street, pr.zipcode, pr.city, pr.country, pr.annex, pr.cancelled, pr.creationdate, pr.modificationdate FROM presentation pr, instructor i WHERE pr.id_pk=i.presentationid AND i.lecturerid=?";
        
        // The join with seminartype only keeps presentations whose seminar type row exists.
        presentationQueryString = "SELECT pr.id_pk, pr.seminartype_fk, pr.duration, pr.beginningday, pr.endingday, pr.startingtime, pr.endingtime, pr.firststartingtime, pr.lastendingtime, pr.location, pr.street, pr.zipcode, pr.city, pr.country, pr.annex, pr.cancelled, pr.creationdate, pr.modificationdate FROM presentation pr, seminartype s WHERE pr.seminartype_fk=? AND s.id_pk=pr.seminartype_fk";
        
        // Ends with WHERE true so that further conditions can follow it without a special case for
        // the first one, as getPresentationVectorFromDB does with its constraints.
        queryString = "SELECT pr.id_pk, pr.seminartype_fk, pr.duration, pr.beginningday, pr.endingday, pr.startingtime, pr.endingtime, pr.firststartingtime, pr.lastendingtime, pr.location, pr.street, pr.zipcode, pr.city, pr.country, pr.annex, pr.cancelled, pr.creationdate, pr.modificationdate FROM " 
            + tableName + " pr WHERE true";
        
        // The 18 placeholders are positional and follow the column order of createTableSQLString,
        // from id_pk through modificationdate, so insertIntoDB must bind them in exactly that
        // order.
        presentationInsertString = "INSERT INTO " + tableName + " VALUES(?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        // Uses the MySQL dialect (backticks, auto_increment). modificationdate refreshes itself on
        // every update, and deleting a seminartype row cascades to its presentations through
        // presentation_fk.
        createTableSQLString = 
            "CREATE TABLE IF NOT EXISTS `" + tableName + "` ("
            + "`id_pk` integer NOT NULL auto_increment,"
            + "`seminartype_fk` integer NOT NULL,"
            + "`duration` integer,"
            + "`beginningday` date,"
            + "`endingday` date,"
            + "`startingtime` time,"
            + "`endingtime` time,"
            + "`firststartingtime` time,"
            + "`lastendingtime` time,"
            + "`location` varchar(50),"
            + "`street` varchar(50),"
            + "`zipcode` varchar(5),"
            + "`city` varchar(30),"
            + "`country` varchar(13),"
            + "`annex` varchar(13),"
            + "`cancelled` boolean,"
            + "`creationdate` timestamp NOT NULL default '0000-00-00 00:00:00',"
            + "`modificationdate` timestamp NOT NULL default CURRENT_TIMESTAMP on update CURRENT_TIMESTAMP,"
            + "PRIMARY KEY  (`id_pk`),"
            + "CONSTRAINT `presentation_fk` FOREIGN KEY (`seminartype_fk`) REFERENCES `seminartype` (`id_pk`) ON DELETE CASCADE"
            + ")";
        
        // Binds 17 placeholders with id_pk last in the WHERE clause. creationdate is not in the
        // SET list, so an update keeps the stored creation time, while modificationdate is set
        // explicitly by updateDB.
        presentationUpdateString =
            "UPDATE " + tableName + " SET "
            + "seminartype_fk=?, duration=?, "
            + "beginningday=?, endingday=?, "
            + "startingtime=?, endingtime=?, "
            + "firststartingtime=?, lastendingtime=?, "
            + "location=?, street=?, zipCode=?, "
            + "city=?, country=?, annex=?, cancelled=?, "
            + "modificationdate=? "
            + "WHERE id_pk=?";
    }
    
    // ******** constructors ********
    protected Presentation(int id, int seminarTypeId, Integer duration, Date beginningDay, Date endingDay, Time startingTime,
                           Time endingTime, Time firstStartingTime, Time lastEndingTime, String location, String street, 
                           String zipCode, String city, String country, String annex, boolean cancelled, Timestamp creationDate,
                           Timestamp modificationDate) throws SQLException {
        // The two timestamps go to AbstractTable, and the lines below copy every column value into
        // the fields without any checks.
        super(creationDate, modificationDate);
        this.id = id;
        this.seminarTypeId = seminarTypeId;
        this.duration = duration;
        this.beginningDay = beginningDay;
        this.endingDay = endingDay;
        this.startingTime = startingTime;
        this.endingTime = endingTime;
        this.firstStartingTime = firstStartingTime;
        this.lastEndingTime = lastEndingTime;
        this.location = location;
        this.street = street;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.annex = annex;
        this.cancelled = cancelled;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
    }
    
    public String getSeminarTypeDescription() {
        // Builds a single constraint on the first SeminarType column with this object's
        // seminarTypeId, so the lookup matches by the seminar type key.
        Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
        keyConstraint.add(new DBConstraint(
                SeminarType.getColumns().get(0).getInternalColumnName(), 0,
                new Integer(seminarTypeId), 0));
        DistinctVector<SeminarType> semTypes;
        try {
            semTypes = SeminarType.getVectorFromDB(keyConstraint, null);
        } catch (SQLException e) {
            // A database error is swallowed and reported as an empty string, the same result as
            // when no seminar type row matches.
            return "";
        }
        if(semTypes.size() > 0) {
            // Takes the short title of the first match; when nothing matches, the else branch
            // below returns "".
            return semTypes.iterator().next().getShortTitle();
        } else {
            return "";
        }
    }
    
    public static boolean tableOK() {
        // Delegates to AbstractTable with this class's table name.
        return AbstractTable.tableOK(tableName);
    }
    
    public static void createPresentationTable(Statement statement) throws SQLException {
        // CREATE TABLE IF NOT EXISTS makes repeated calls harmless. The statement passed in is
        // closed here, so the caller cannot reuse it afterwards.
        statement.execute(createTableSQLString);
        statement.close();
    }

    public int insertIntoDB() throws SQLException {
        PreparedStatement insertStmt = DBAccess.dbAccess.getPreparedStatement(presentationInsertString);
        // The id column is bound as NULL so that auto_increment assigns the key, which is read
        // back below.
        insertStmt.setNull(1, java.sql.Types.INTEGER);
        insertStmt.setInt(2, seminarTypeId);
        // Each nullable column follows the same pattern: the value is bound when present,
        // otherwise setNull is called with the matching SQL type.
        if(duration != null)
            insertStmt.setInt(3, duration);
        else
            insertStmt.setNull(3, java.sql.Types.INTEGER);
        if(beginningDay != null)
            insertStmt.setDate(4, UtilitySQL.convertToSQLDate(beginningDay));
        else
            insertStmt.setNull(4, java.sql.Types.DATE);
        if(endingDay != null)
            insertStmt.setDate(5, UtilitySQL.convertToSQLDate(endingDay));
        else
            insertStmt.setNull(5, java.sql.Types.DATE);
        if(startingTime != null)
            insertStmt.setTime(6, startingTime);
        else
            insertStmt.setNull(6, java.sql.Types.TIME);
        if(endingTime != null)
            insertStmt.setTime(7, endingTime);
        else
            insertStmt.setNull(7, java.sql.Types.TIME);
        if(firstStartingTime != null)
            insertStmt.setTime(8, firstStartingTime);
        else
            insertStmt.setNull(8, java.sql.Types.TIME);
        if(lastEndingTime != null)
            insertStmt.setTime(9, lastEndingTime);
        else
            insertStmt.setNull(9, java.sql.Types.TIME);
        // The string columns are bound directly with setString, in positions 10 to 15 of the
        // column order.
        insertStmt.setString(10, location);
        insertStmt.setString(11, street);
        insertStmt.setString(12, zipCode);
        insertStmt.setString(13, city);
        insertStmt.setString(14, country);
        insertStmt.setString(15, annex);
        insertStmt.setBoolean(16, cancelled);
        // Both timestamps come from the fields inherited from AbstractTable and are converted
        // through UtilitySQL before binding.
        insertStmt.setTimestamp(17, UtilitySQL.convertToTimestamp(creationDate));
        insertStmt.setTimestamp(18, UtilitySQL.convertToTimestamp(modificationDate));
        insertStmt.executeUpdate();
        // The generated key becomes this object's id, so getId, equals and hashCode reflect the
        // database row from here on. If the driver returns no key, a bare SQLException is thrown.
        ResultSet rs = insertStmt.getGeneratedKeys();
        if(rs.next()) {
            id = rs.getInt(1);
            rs.close();
        } else {
            throw new SQLException();
        }
        insertStmt.close();
        // Only non-empty country and annex strings are passed to Enumeration. Both fields are
        // dereferenced here without a null check, so they must be non-null when inserting.
        if(country.length() > 0)
            Enumeration.insertCountryStringInDB(country);
        if(annex.length() > 0)
            Enumeration.insertAnnexStringInDB(annex);
        // Listeners are notified only after the row and the enumeration strings are written, so a
        // reload triggered by the event sees the new row.
        AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_PRESENTATION);
        return id;
    }
    
    public void updateDB() throws SQLException {
        PreparedStatement updateStmt = DBAccess.dbAccess.getPreparedStatement(presentationUpdateString);
        // Positions here are shifted by one compared with the insert, because id_pk is not in the
        // SET list and is bound last.
        updateStmt.setInt(1, seminarTypeId);
        if(duration != null)
            updateStmt.setInt(2, duration);
        else
            updateStmt.setNull(2, java.sql.Types.INTEGER);
        if(beginningDay != null)
            updateStmt.setDate(3, UtilitySQL.convertToSQLDate(beginningDay));
        else
            updateStmt.setNull(3, java.sql.Types.DATE);
        if(endingDay != null)
            updateStmt.setDate(4, UtilitySQL.convertToSQLDate(endingDay));
        else
            updateStmt.setNull(4, java.sql.Types.DATE);
        if(startingTime != null)
            updateStmt.setTime(5, startingTime);
        else
            updateStmt.setNull(5, java.sql.Types.TIME);
        if(endingTime != null)
            updateStmt.setTime(6, endingTime);
        else
            updateStmt.setNull(6, java.sql.Types.TIME);
        if(firstStartingTime != null)
            updateStmt.setTime(7, firstStartingTime);
        else
            updateStmt.setNull(7, java.sql.Types.TIME);
        if(lastEndingTime != null)
            updateStmt.setTime(8, lastEndingTime);
        else
            updateStmt.setNull(8, java.sql.Types.TIME);
        updateStmt.setString(9, location);
        updateStmt.setString(10, street);
        updateStmt.setString(11, zipCode);
        updateStmt.setString(12, city);
        updateStmt.setString(13, country);
        updateStmt.setString(14, annex);
        updateStmt.setBoolean(15, cancelled);
        // The modification time comes from the local clock, and the modificationDate field itself
        // is left unchanged, so it keeps its old value until the row is reloaded.
        updateStmt.setTimestamp(16, new Timestamp(System.currentTimeMillis()));
        // If no row has this id, executeUpdate changes nothing and no exception is thrown.
        updateStmt.setInt(17, id);
        updateStmt.executeUpdate();
        updateStmt.close();
        // Unlike insertIntoDB, null country or annex values are allowed here and are simply
        // skipped.
        if(country != null && country.length() > 0)
            Enumeration.insertCountryStringInDB(country);
        if(annex != null && annex.length() > 0)
            Enumeration.insertAnnexStringInDB(annex);
        AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_PRESENTATION);
    }
    
    /**
     * This method removes the given presentations from the database.
     * 
     * @throws SQLException
     */
    public static void removeFromDB(Iterable selectedElements) throws SQLException {
        // For presentations with ids 3 and 7 this builds "DELETE FROM presentation WHERE id_pk=3
        // OR id_pk=7 ", so every selected row is removed in one statement.
        String deleteString = "DELETE FROM " + tableName + " WHERE ";
        Iterator<Presentation> it = selectedElements.iterator();
        // The first element is read before the loop, so the iterable must hold at least one
        // element. The elements must be Presentation objects because the raw iterator is used as
        // Iterator<Presentation>.
        int idToDelete = it.next().getId();
        deleteString += "id_pk=" + idToDelete + " ";
        while(it.hasNext()) {
            idToDelete = it.next().getId();
            deleteString += "OR id_pk=" + idToDelete + " ";
        }
        // A plain Statement is used here, since the ids are ints placed straight into the SQL
        // text.
        Statement stmt = DBAccess.dbAccess.getStatement();
        stmt.executeUpdate(deleteString);
        stmt.close();
        // Listeners of presentation and of the four related public, company internal, booking and
        // client booking types are all notified, so views of those tables refresh too.
        AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_PRESENTATION);
        AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_PUBLICPRESENTATION);
        AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYINTERNALPRESENTATION);
        AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_COMPANYBOOKING);
        AbstractTable.fireTableChangedEvent(DBTableChangedListener.TYPE_CLIENTBOOKING);
    }

    public static Vector<DBColumn> getColumns() {
        // The order matters: index 0 must stay pr.id_pk for getPresentation, and index 1 must stay
        // pr.seminartype_fk for getColumnsWithSemtype to replace it. The pr. prefix matches the
        // alias in every query string.
        Vector<DBColumn> columns = new Vector<DBColumn>();
        columns.add(new DBColumn("pr.id_pk", Messages.getString("MAP.Presentation.IdPK"), Integer.class));
        columns.add(new DBColumn("pr.seminartype_fk", Messages.getString("MAP.Presentation.SeminarTypeFK"), Integer.class)); 
        columns.add(new DBColumn("pr.duration", Messages.getString("MAP.Presentation.Duration"), Integer.class));
        columns.add(new DBColumn("pr.beginningday", Messages.getString("MAP.Presentation.BeginningDay"), Date.class));
        columns.add(new DBColumn("pr.endingday", Messages.getString("MAP.Presentation.EndingDay"), Date.class));
        columns.add(new DBColumn("pr.startingtime", Messages.getString("MAP.Presentation.StartingTime"), Time.class));
        columns.add(new DBColumn("pr.endingtime", Messages.getString("MAP.Presentation.EndingTime"), Time.class));
        columns.add(new DBColumn("pr.firststartingtime", Messages.getString("MAP.Presentation.FirstStartingTime"), Time.class));
        columns.add(new DBColumn("pr.lastendingtime", Messages.getString("MAP.Presentation.LastEndingTime"), Time.class));
        columns.add(new DBColumn("pr.location", Messages.getString("MAP.Presentation.Location"), String.class));
        columns.add(new DBColumn("pr.street", Messages.getString("MAP.Presentation.Street"), String.class));
        columns.add(new DBColumn("pr.zipcode", Messages.getString("MAP.Presentation.ZipCode"), String.class));
        columns.add(new DBColumn("pr.city", Messages.getString("MAP.Presentation.City"), String.class));
        columns.add(new DBColumn("pr.country", Messages.getString("MAP.Presentation.Country"), String.class));
        columns.add(new DBColumn("pr.annex", Messages.getString("MAP.Presentation.Annex"), String.class));
        columns.add(new DBColumn("pr.cancelled", Messages.getString("MAP.Presentation.Cancelled"), Boolean.class));
        // Appends the columns that AbstractTable supplies for the pr. alias after the sixteen
        // presentation columns.
        columns.addAll(AbstractTable.getColumns("pr."));
        return columns;
    }
    
    private static DistinctVector<Presentation> getVector(ResultSet resultSet) throws SQLException {
        DistinctVector<Presentation> set = new DistinctVector<Presentation>();
        // Reads each remaining row by column name, so the select lists may order their columns
        // freely as long as the names match.
        while(resultSet.next()) {
            int id = resultSet.getInt("id_pk");
            int seminarTypeId = resultSet.getInt("seminartype_fk");
            Integer duration = resultSet.getInt("duration");
            // For a SQL NULL getInt returns 0, so wasNull is checked right after it to keep the
            // distinction between no duration and a duration of 0.
            if(resultSet.wasNull())
                duration = null;
            // getDate and getTime already return null for SQL NULL, so no wasNull check is needed
            // for these columns.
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
            // A NULL cancelled column reads as false, because getBoolean returns false for SQL
            // NULL.
            boolean cancelled = resultSet.getBoolean("cancelled");
            Timestamp creationDate = resultSet.getTimestamp("creationdate");
            Timestamp modificationDate = resultSet.getTimestamp("modificationdate");
            // Rows are collected in a DistinctVector, and Presentation equality is based on id.
            set.add(new Presentation(id, seminarTypeId, duration, beginningDay, endingDay, startingTime, endingTime,
                                     firstStartingTime, lastEndingTime, location, street, zipCode, city, country,
                                     annex, cancelled, creationDate, modificationDate));
        }
        return set;
    }
        
    public static DistinctVector<Presentation> getPresSupervisedBy(int lecturerId) throws SQLException {
        // The lecturer id fills the only placeholder. The result set and statement are closed
        // before returning, so the returned objects are plain in-memory copies.
        PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(superviseQueryString);
        stmt.setInt(1, lecturerId);
        ResultSet rs = stmt.executeQuery();
        DistinctVector<Presentation> returnValue = getVector(rs);
        rs.close();
        stmt.close();
        return returnValue;
    }
    
    public static DistinctVector<Presentation> getPresInstructedBy(int lecturerId) throws SQLException {
        // Works the same way as getPresSupervisedBy, but runs the instructor join.
        PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(instructQueryString);
        stmt.setInt(1, lecturerId);
        ResultSet rs = stmt.executeQuery();
        DistinctVector<Presentation> returnValue = getVector(rs);
        rs.close();
        stmt.close();
        return returnValue;
    }
    
    public static DistinctVector<Presentation> getPresForSemType(int semTypeId) throws SQLException {
        // Through the seminartype join, presentations whose seminar type row is gone are left out
        // of the result.
        PreparedStatement stmt = DBAccess.dbAccess.getPreparedStatement(presentationQueryString);
        stmt.setInt(1, semTypeId);
        ResultSet rs = stmt.executeQuery();
        DistinctVector<Presentation> returnValue = getVector(rs);
        rs.close();
        stmt.close();
        return returnValue;
    }
    
    public static DistinctVector<Presentation> getPresentationVectorFromDB(Vector<DBConstraint> additionalConstraints, String sortString) throws SQLException {
        // AbstractTable combines the base query with the constraints and the sort order and
        // returns a ready prepared statement; getPresentation passes null as the sort string.
        PreparedStatement stmt = AbstractTable.createExtendedQueryString(queryString, additionalConstraints, sortString);
        ResultSet rs = stmt.executeQuery();
        DistinctVector<Presentation> returnValue = getVector(rs);
        rs.close();
        stmt.close();
        return returnValue;
    }
    
    /**
     * Retrieves the presentation with the given id from the database.
     */
    public static Presentation getPresentation(int presentationId) throws SQLException {
        Vector<DBConstraint> keyConstraint = new Vector<DBConstraint>();
        // Index 0 of getColumns is pr.id_pk, so this constrains the query to the requested primary
        // key.
        keyConstraint.add(new DBConstraint(getColumns().get(0).getInternalColumnName(), 0,
                new Integer(presentationId), 0));
        DistinctVector<Presentation> pres = getPresentationVectorFromDB(keyConstraint, null);
        // Because id_pk is the primary key, at most one row matches. The method expects that row
        // to exist and does not return null for a missing one.
        return pres.iterator().next();
    }

    /**
     * This method returns the columns of this table with the seminar type id column
     * replaced by the seminar type short title.
     */
    public static Vector<DBColumn> getColumnsWithSemtype() {
        Vector<DBColumn> columns = getColumns();
        // Replaces the seminartype_fk entry at index 1. The s. prefix only resolves in a query
        // that gives seminartype the alias s, as presentationQueryString does.
        columns.set(1, new DBColumn("s.shorttitle", Messages.getString("MAP.Presentation.SeminarTypeST"), String.class));
        return columns;
    }

    /**
     * The hashCode of an presentation is just his id.
     * 
     * @return id
     */
    @Override
    public int hashCode() {
        // Consistent with equals, since both use only the id.
        return id;
    }

    /**
     * Two presentations are equal, if they have the same id.
     * 
     * @param otherPresentation
     * @return true if both presentations have the same id
     */
    @Override
    public boolean equals(Object otherPresentation) {
        if(otherPresentation instanceof Presentation) {
            // Only the ids are compared, so two objects built from the same row are equal even if
            // their other fields differ in memory.
            if(id == ((Presentation) otherPresentation).id)
                return true;
            else
                return false;
        }
        // Objects of any other type fall back to the superclass comparison.
        return super.equals(otherPresentation);
    }
    
    public String getShortDescription() {
        SeminarType semType = null;
        try {
            // A failed lookup leaves semType null, and then only the id is shown.
            semType = SeminarType.getSeminarTypeFromDB(seminarTypeId);
        } catch (SQLException e) {
            // at return time semType = null.
        }
        // With id 12 the result is "12", or "12, " followed by the localized label and the seminar
        // type short title when the lookup succeeded.
        String returnValue = "" + id;
        if(semType != null)
            returnValue += ", " + Messages.getString("MAP.Presentation.SeminarTypeST") + ": " + semType.getShortTitle();
        return returnValue;
    }
    
    public static SeminarType getSeminarTypeForPresId(int presId) throws SQLException {
        Presentation tmpPres = null;
        SeminarType tmpSemType = null;
        // This loads the presentation first, and its seminarTypeId then selects the seminar type
        // to return.
        tmpPres = getPresentation(presId);
        if(tmpPres != null)
            tmpSemType = SeminarType.getSeminarTypeFromDB(tmpPres.getSeminarTypeId());
        return tmpSemType;
    }
    
    /**
     * @return Returns the annex.
     */
    public String getAnnex() {
        return annex;
    }
    /**
     * @param annex The annex to set.
     */
    public void setAnnex(String annex) {
        this.annex = annex;
    }
    /**
     * @return Returns the beginningDay.
     */
    public Date getBeginningDay() {
        return beginningDay;
    }
    /**
     * @param beginningDay The beginningDay to set.
     */
    public void setBeginningDay(Date beginningDay) {
        this.beginningDay = beginningDay;
    }
    /**
     * @return Returns the cancelled.
     */
    public boolean isCancelled() {
        return cancelled;
    }
    /**
     * @param cancelled The cancelled to set.
     */
    public void setCancelled(boolean cancelled) {
        // Cancelling only sets a flag; the row stays in the table until removeFromDB deletes it.
        this.cancelled = cancelled;
    }
    /**
     * @return Returns the city.
     */
    public String getCity() {
        return city;
    }
    /**
     * @param city The city to set.
     */
    public void setCity(String city) {
        this.city = city;
    }
    /**
     * @return Returns the country.
     */
    public String getCountry() {
        return country;
    }
    /**
     * @param country The country to set.
     */
    public void setCountry(String country) {
        // A non-empty country is passed to Enumeration the next time the object is saved.
        this.country = country;
    }
    /**
     * @return Returns the duration.
     */
    public Integer getDuration() {
        return duration;
    }
    /**
     * @param duration The duration to set.
     */
    public void setDuration(Integer duration) {
        // Setting null stores SQL NULL on the next insert or update.
        this.duration = duration;
    }
    /**
     * @return Returns the endingDay.
     */
    public Date getEndingDay() {
        return endingDay;
    }
    /**
     * @param endingDay The endingDay to set.
     */
    public void setEndingDay(Date endingDay) {
        this.endingDay = endingDay;
    }
    /**
     * @return Returns the endingTime.
     */
    public Time getEndingTime() {
        return endingTime;
    }
    /**
     * @param endingTime The endingTime to set.
     */
    public void setEndingTime(Time endingTime) {
        this.endingTime = endingTime;
    }
    /**
     * @return Returns the firstStartingTime.
     */
    public Time getFirstStartingTime() {
        return firstStartingTime;
    }
    /**
     * @param firstStartingTime The firstStartingTime to set.
     */
    public void setFirstStartingTime(Time firstStartingTime) {
        this.firstStartingTime = firstStartingTime;
    }
    /**
     * @return Returns the lastEndingTime.
     */
    public Time getLastEndingTime() {
        return lastEndingTime;
    }
    /**
     * @param lastEndingTime The lastEndingTime to set.
     */
    public void setLastEndingTime(Time lastEndingTime) {
        this.lastEndingTime = lastEndingTime;
    }
    /**
     * @return Returns the location.
     */
    public String getLocation() {
        return location;
    }
    /**
     * @param location The location to set.
     */
    public void setLocation(String location) {
        this.location = location;
    }
    /**
     * @return Returns the seminarTypeId.
     */
    public int getSeminarTypeId() {
        return seminarTypeId;
    }
    /**
     * @param seminarTypeId The seminarTypeId to set.
     */
    public void setSeminarTypeId(int seminarTypeId) {
        // The new value must name an existing seminartype row for the foreign key to accept the
        // next save.
        this.seminarTypeId = seminarTypeId;
    }
    /**
     * @return Returns the startingTime.
     */
    public Time getStartingTime() {
        return startingTime;
    }
    /**
     * @param startingTime The startingTime to set.
     */
    public void setStartingTime(Time startingTime) {
        this.startingTime = startingTime;
    }
    /**
     * @return Returns the street.
     */
    public String getStreet() {
        return street;
    }
    /**
     * @param street The street to set.
     */
    public void setStreet(String street) {
        this.street = street;
    }
    /**
     * @return Returns the zipCode.
     */
    public String getZipCode() {
        return zipCode;
    }
    /**
     * @param zipCode The zipCode to set.
     */
    public void setZipCode(String zipCode) {
        // The zipcode column is declared varchar(5), so the value is expected to fit that width
        // when saved.
        this.zipCode = zipCode;
    }

    /**
     * @return Returns the id.
     */
    public int getId() {
        // After insertIntoDB this returns the key generated by the database, and removeFromDB and
        // updateDB use it to select the row.
        return id;
    }
}

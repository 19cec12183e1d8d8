/*
 * Abstract base for callbacks that react to a change in a database table, each tied to the table
 * type code it was built with. A subclass fixes what happens in dBTableChanged, and getType gives
 * back the code passed to the constructor, so callers can route a change to the listeners
 * registered for that table type.
 */
package solrenia.sql.util;

public abstract class DBTableChangedListener
{
    /**
     * Table type codes run from 0 to 16; the constructor takes any int and does not check that it
     * is one of these.
     */
    public static final int TYPE_ABSTRACTTABLE                 = 0;
    public static final int TYPE_ASSOCIATE                     = 1;
    public static final int TYPE_BOOKING                       = 2;
    public static final int TYPE_CLIENT                        = 3;
    public static final int TYPE_CLIENTBOOKING                 = 4;
    public static final int TYPE_COMPANY                       = 5;
    public static final int TYPE_COMPANYBOOKING                = 6;
    public static final int TYPE_COMPANYINTERNALPRESENTATION   = 7;
    public static final int TYPE_CONDUCT                       = 8;
    public static final int TYPE_ENUMERATION                   = 9;
    public static final int TYPE_INSTRUCTOR                    = 10;
    public static final int TYPE_LECTURER                      = 11;
    public static final int TYPE_PERSON                        = 12;
    public static final int TYPE_PRESENTATION                  = 13;
    public static final int TYPE_PUBLICPRESENTATION            = 14;
    public static final int TYPE_SEMINARTYPE                   = 15;
    public static final int TYPE_SUPERVISOR                    = 16;


    /**
     * Set only in the constructor and never changed, so a listener's type is fixed for its whole
     * life.
     */
    private int type;
    
    public DBTableChangedListener(int theType)
    {
        this.type = theType;
    }
    
    public final int getType()
    {
        return type;
    }

    /**
     *  defines the action that is activated if the database table that is
     *  represented by this object is changed. This can be for example the
     *  refreshing of a list display.
     */
    public abstract void dBTableChanged();
}

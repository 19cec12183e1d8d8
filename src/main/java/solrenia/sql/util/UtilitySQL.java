/*
 * Static helpers that convert java.util.Date to JDBC date types, turn text into Float or Integer
 * and back, and copy arrays into arrays of a given element type. The three parsing and formatting
 * float methods share one NumberFormat, which initUtilitySQL sets to exactly two decimals with no
 * grouping. Blank or null text counts as an empty value: the parse methods return null for it and
 * the check methods accept it.
 */
package solrenia.sql.util;

import java.lang.reflect.Array;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class UtilitySQL
{
    /**
     * Date and date-time formats follow the default locale's style.
     */
    public static final DateFormat dateOnlyFormatter = DateFormat.getDateInstance();

    public static final DateFormat dateAndTimeFormatter = DateFormat.getDateTimeInstance();
    
    /**
     * 24-hour hours and minutes, for example "14:05".
     */
    public static final DateFormat timeOnlyFormatter = new SimpleDateFormat("HH:mm");

    private static NumberFormat floatParser = NumberFormat.getNumberInstance();
    
    public static Date convertToSQLDate(java.util.Date aDate)
    {
        return new Date(aDate.getTime());
    }

    public static Timestamp convertToTimestamp(java.util.Date aDate)
    {
        return new Timestamp(aDate.getTime());
    }

    public static Float parseFloat(String floatString)
    {
        Float returnFloat;
        
        // Null or whitespace-only input is an empty value, not an error.
        if(floatString == null || floatString.trim().length() == 0)
            returnFloat = null;
        else
        {
            float floatPrim;
            try
            {
                // Parsing starts at the first character and stops at the first character it cannot
                // use, so "3.5x" gives 3.5 where the dot is the decimal sign; no number at the
                // start throws, and null is returned.
                floatPrim = floatParser.parse(floatString).floatValue();
                
                returnFloat = new Float(floatPrim);
            }
            catch(Exception e)
            {
                returnFloat = null;
            }
        }
        
        return returnFloat;
    }
    
    public static boolean isCorrectFloat(String floatString)
    {
        boolean isCorrect = true;
        
        // Blank input counts as correct because parseFloat and parseInteger map it to null.
        if(floatString == null || floatString.trim().length() == 0)
            isCorrect = true;
        else
        {
            // Trimmed here, so " 3.5" passes this check although parseFloat returns null for it.
            floatString = floatString.trim();
            
            ParsePosition pp = new ParsePosition(0);
            
            floatParser.parse(floatString, pp);
            
            // Correct only when the parse used every character: "3.5x" stops at index 3 of 4 and
            // fails, and an unparsable start leaves the index at 0.
            if(pp.getIndex() == floatString.length())
                isCorrect = true;
            else
                isCorrect = false;
        }
        return isCorrect;
    }

    /**
     * Like parseFloat, the input is not trimmed before parsing, so " 12" yields null.
     */
    public static Integer parseInteger(String integerString)
    {
        Integer returnInteger;
        
        if(integerString == null || integerString.trim().length() == 0)
            returnInteger = null;
        else
        {
            int intPrim;

            try
            {
                // Also rejects "12.0" and values outside the int range, such as "2147483648",
                // which return null.
                intPrim = Integer.parseInt(integerString);
                
                returnInteger = new Integer(intPrim);                
            }
            catch(Exception e)
            {
                returnInteger = null;
            }
        }
        return returnInteger;
    }
    
    public static boolean isCorrectInteger(String integerString)
    {
        boolean correctInteger = true;
        
        if(integerString == null || integerString.trim().length() == 0)
            correctInteger = true;
        else
        {
            int intPrim;

            try
            {
                // Same parse as parseInteger, so this is true exactly when parseInteger returns a
                // value or the input is blank.
                intPrim = Integer.parseInt(integerString);                
            }
            catch(Exception e)
            {
                correctInteger = false;
            }
        }
        return correctInteger;
    }
    
    public static String createFloatText(Float theFloat)
    {
       String resultText;
       
       // Null becomes empty text, the reverse of parseFloat's blank-to-null rule.
       if(theFloat == null)
           resultText = "";
       else
           resultText = floatParser.format(theFloat);
       
       return resultText;
    }
    
    public static void initUtilitySQL()
    {
        floatParser.setMaximumFractionDigits(2);
        floatParser.setMinimumFractionDigits(2);
        floatParser.setGroupingUsed(false);      
    }
    
    public static Object[] castArray(Object[] array, Class<?> toType)
    {
        // The new array's runtime element type is toType, so it can be cast to, say, String[]; an
        // element that is not a toType throws ArrayStoreException.
        Object [] returnArray = (Object []) Array.newInstance(toType, array.length);
        
        for(int i = 0; i < array.length; i++)
            returnArray[i] = array[i];
        
        return returnArray;
    }
}

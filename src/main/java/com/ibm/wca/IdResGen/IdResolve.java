package com.ibm.wca.IdResGen;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The target database and the date formats of the parsed records
 */
public class IdResolve
{
    /**
     * @param aDBVendor String ORACLE, OS390 or any other vendor
     * @param aDateFormat String SimpleDateFormat pattern of the record dates
     * @param aTimeStampFormat String SimpleDateFormat pattern of the record timestamps
     */
    public IdResolve(String aDBVendor, String aDateFormat, String aTimeStampFormat)
    {
        theDBVendor = aDBVendor;
        theDateFormat = aDateFormat;
        theTimeStampFormat = aTimeStampFormat;
    }

    public boolean isDBVendorOracle()
    {
        return "ORACLE".equalsIgnoreCase(theDBVendor);
    }

    public boolean isDBVendorOS390()
    {
        return "OS390".equalsIgnoreCase(theDBVendor);
    }

    /**
     * @return String the TO_CHAR pattern for Oracle date and timestamp columns
     */
    public String getDatabaseSpecificFormat()
    {
        return ORACLE_FORMAT;
    }

    /**
     * @param aValue String a record date
     * @return String the date as the database gives it, or null when it does not parse
     */
    public String formatDate(String aValue)
    {
        return reformat(aValue, theDateFormat, isDBVendorOracle() ? TIMESTAMP_FORMAT : DATE_FORMAT);
    }

    /**
     * @param aValue String a record timestamp
     * @return String the timestamp as the database gives it, or null when it does not parse
     */
    public String formatTimeStamp(String aValue)
    {
        return reformat(aValue, theTimeStampFormat, TIMESTAMP_FORMAT);
    }

    private String reformat(String aValue, String aFromFormat, String aToFormat)
    {
        SimpleDateFormat aParser = new SimpleDateFormat(aFromFormat);
        aParser.setLenient(false);
        try
        {
            return new SimpleDateFormat(aToFormat).format(aParser.parse(aValue));
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    private String theDBVendor = null;
    private String theDateFormat = null;
    private String theTimeStampFormat = null;
    private static final String ORACLE_FORMAT = "YYYY-MM-DD HH24:MI:SS";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
}

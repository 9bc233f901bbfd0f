// Stand-in for the maker's shared common library, which can't be had: only the call HandlerToken makes.
package com.ibm.wcm.common;

/**
 * String helpers
 */
public class StringUtilities
{
    /**
     * Doubles each single quote so the text can stand inside a quoted SQL literal
     * @param aText String
     * @return String
     */
    public static String escapeSinglequoteCharForDBQuery(String aText)
    {
        return aText.replace("'", "''");
    }
}

// Stand-in for the maker's shared common library, which can't be had: only the call HandlerToken makes.
package com.ibm.wcm.common;

/**
 * Debug trace output
 */
public class Debug
{
    /**
     * Prints the line on System.out
     * @param aLine String
     */
    public static void print(String aLine)
    {
        System.out.println(aLine);
    }
}

/*
 * Logging happens in the constructor: LogMessage formats the bundle text and writes the INFO line
 * at once.
 */
package com.ibm.wca.IdResGen.Logging;

/**
 * Information message, printed on System.out
 */
public class InfoMessage extends LogMessage
{
    public InfoMessage(Class aClass, String aMethod, String aKey, String aBundleName, Object[] aParams)
    {
        super(System.out, "INFO", aClass, aMethod, aKey, aBundleName, aParams);
    }
}

/*
 * Logging happens in the constructor: LogMessage writes the WARNING line at once, so the object
 * needs no keeping.
 */
package com.ibm.wca.IdResGen.Logging;

/**
 * Warning message, printed on System.err
 */
public class WarnMessage extends LogMessage
{
    public WarnMessage(Class aClass, String aMethod, String aKey, String aBundleName, Object[] aParams)
    {
        super(System.err, "WARNING", aClass, aMethod, aKey, aBundleName, aParams);
    }
}

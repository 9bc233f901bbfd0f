package com.ibm.wca.IdResGen.Logging;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A message whose text is taken from a resource bundle, formatted with its parameters
 * and printed as one line with the level, class and method
 */
public class LogMessage
{
    /**
     * @param aStream PrintStream the line is printed on
     * @param aLevel String
     * @param aClass Class that reports the message
     * @param aMethod String
     * @param aKey String key of the text in the bundle
     * @param aBundleName String
     * @param aParams Object[]
     */
    protected LogMessage(PrintStream aStream, String aLevel, Class aClass, String aMethod, String aKey,
            String aBundleName, Object[] aParams)
    {
        String aText = MessageFormat.format(ResourceBundle.getBundle(aBundleName).getString(aKey), aParams);
        aStream.println(new StringBuffer(aLevel).append(" ").append(aClass.getName()).append(".")
                .append(aMethod).append(": ").append(aText).toString());
    }
}

package com.ibm.wca.IdResGen.Parser;

import java.util.Hashtable;

/**
 * The values of one parsed record, by column name
 */
public class RecordAttributes extends Hashtable
{
    /**
     * @param aName String column name
     * @return String the value, or null when the record has none
     */
    public String getValue(String aName)
    {
        return (String) get(aName);
    }
}

/*
 * Holds one query column's name, java.sql.Types code and size; the constructor fixes them and only
 * the getters read them back.
 */
package com.ibm.wca.IdResGen.Handler;

/**
 * Name, java.sql.Types code and size of one query column
 */
public class ColumnDescriptor
{
    /**
     * aType is a short, so callers cast the int Types constant, as HandlerTokenTest does.
     */
    public ColumnDescriptor(String aName, short aType, int aSize)
    {
        theColumnName = aName;
        theColumnType = aType;
        theColumnSize = aSize;
    }

    public String getColumnName()
    {
        return theColumnName;
    }

    public short getColumnType()
    {
        return theColumnType;
    }

    public int getColumnSize()
    {
        return theColumnSize;
    }

    private String theColumnName = null;
    private short theColumnType;
    private int theColumnSize;
}

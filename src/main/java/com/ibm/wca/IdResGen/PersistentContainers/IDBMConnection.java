/*
 * Lifecycle of a file-backed store: open at a location, reorganize, sync, query, close.
 */
package com.ibm.wca.IdResGen.PersistentContainers;

public interface IDBMConnection
{

public boolean open(String databaseLocation);

public boolean reorganize();
public boolean sync();
public boolean isOpen();
public void close();

}

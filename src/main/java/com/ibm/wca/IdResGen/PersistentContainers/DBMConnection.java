/*
 * Keeps name/value pairs in an NdbmBtree store, with one entry per key hash. The decimal hash
 * string is the store key and "key$$$value" is the stored string. bConnected is set by the
 * constructor and gates the lifecycle methods, while the pair methods require the store to be
 * open. The table argument is never used.
 */
package com.ibm.wca.IdResGen.PersistentContainers;

import java.util.Hashtable;

public class DBMConnection implements IDBMConnection, IPersistentConnection
{

private static final String DELIMITER = "$$$";
private static int DELIMITER_LENGTH = 3;

NdbmBtree dbmBtree;
/**
 * True once the constructor has created the store; a failed open clears it, and only a new
 * instance sets it again.
 */
boolean bConnected = false;

public DBMConnection() throws Exception
{
	try
	{
		dbmBtree = new NdbmBtree();
	} catch (Exception ex)
	{
		bConnected = false;
		throw ex;
	}
	bConnected = true;
}

//ISAMConnection
public boolean open(String databaseLocation)
{
	if (bConnected)
	{
		bConnected = dbmBtree.open(databaseLocation);
		return bConnected;
	}
	return false;
}

//ISAMConnection
public boolean reorganize()
{
	if (bConnected)
	{
		dbmBtree.reorganize();
		return true;
	}
	return false;
}

//ISAMConnection
public boolean sync()
{
	if (bConnected)
	{
		dbmBtree.sync();
		return true;
	}
	return false;
}

//ISAMConnection
public boolean isOpen()
{
	if (bConnected)
	{
		return dbmBtree.isOpen();
	}
	return false;
}

//ISAMConnection
public void close()
{
	if (bConnected)
	{
		dbmBtree.close();
	}
}

// the entry is stored as "key$$$value" under the hash code of the key
public void insertNVPair(String table, int CurrentID, int HashCode, String key, String value) throws Exception
{
	if (dbmBtree != null && dbmBtree.isOpen())
	{
		StringBuffer valueBuffer = new StringBuffer();
		valueBuffer.append(key).append(DELIMITER).append(value);

		StringBuffer hashBuffer = new StringBuffer();
		hashBuffer.append(HashCode);

		// CurrentID is not used. For example, HashCode 42, key "a" and value "b" store "a$$$b"
		// under "42".
		dbmBtree.store(hashBuffer.toString(), valueBuffer.toString());
	}
}

public Hashtable getValues(String table, int hashID) throws Exception
{
	Hashtable resultTable = null;
	if (dbmBtree != null && dbmBtree.isOpen())
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(hashID);
		String storedValue = dbmBtree.fetch(buffer.toString());

		if (storedValue != null)
		{
			// The string is split at the first delimiter: "a$$$b" gives key "a" and the value from
			// index 1+3, "b". A string without the delimiter yields null.
			int separatorPos = storedValue.indexOf(DELIMITER);
			if (separatorPos != -1)
			{
				resultTable = new Hashtable();

				String key = storedValue.substring(0, separatorPos);
				String value = storedValue.substring(separatorPos + DELIMITER_LENGTH);

				PersistentHashmapImpl.PersistentHashMapNode nvp = new PersistentHashmapImpl.PersistentHashMapNode();
				nvp.key = key;
				nvp.value = value;
				nvp.hash = hashID;

				resultTable.put(buffer.toString(), nvp);
			}
		}
	}
	return resultTable;
}

public Hashtable getValues(String table, String key) throws Exception
{
	// The mask clears the sign bit, so a hashCode of -1 becomes 2147483647. The entry is found
	// only if it was inserted under the same masked value.
	return getValues(table, key.hashCode() & 0x7FFFFFFF);
}

public Hashtable getKeys(String table, String value) throws Exception
{
	return null;
}

public Hashtable getValues(String table, int iMethod, int minID, int maxID) throws Exception
{
	return null;
}

public void updateNVPair(String table, int hashID, String key, String value) throws Exception
{
	// An update is a re-insert under the same hash; -1 fills the unused CurrentID.
	insertNVPair(table, -1, hashID, key, value);
}

public Object removeNVPair(String table, int hashID) throws Exception
{
	// Holds the value part of the stored entry, or stays null when the store is closed, nothing is
	// stored under hashID, or the delimiter is missing.
	String resultValue = null;
	if (dbmBtree != null && dbmBtree.isOpen())
	{
		StringBuffer buffer = new StringBuffer().append(hashID);
		String storedValue = dbmBtree.fetch(buffer.toString());

		if (storedValue != null)
		{
			int separatorPos = storedValue.indexOf(DELIMITER);
			if (separatorPos != -1)
			{
				resultValue = storedValue.substring(separatorPos + DELIMITER_LENGTH);
			}
		}
		if (dbmBtree.erase(buffer.toString()))
		{
			return resultValue;
		}
	}
	return resultValue;
}

public void clear(String table) throws Exception
{
}

}

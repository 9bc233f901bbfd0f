/*
 * Keeps name/value pairs in a jdbm hashtable held by a JDBMRecordManager, with the same encoding
 * as DBMConnection: the decimal key hash maps to "key$$$value". open deletes the earlier files,
 * creates the record manager with transactions disabled and fetches the hashtable named after the
 * location. bConnected then gates every pair method and close. reorganize and sync do nothing, and
 * the table argument is never used.
 */
package com.ibm.wca.IdResGen.PersistentContainers;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jdbm.JDBMEnumeration;
import jdbm.JDBMHashtable;
import jdbm.JDBMRecordManager;

public class JDBMConnection implements IDBMConnection, IPersistentConnection
{

private static final String DELIMITER = "$$$";
private static int DELIMITER_LENGTH = 3;

JDBMRecordManager recman;
JDBMHashtable hashtable;
/**
 * Set only by a successful open and cleared by a failed open or by close.
 */
boolean bConnected = false;

public JDBMConnection() throws Exception
{
	bConnected = false;
}

//ISAMConnection
public boolean open(String isamDatabaseLocation)
{
	try
	{
		StringBuffer buffer = new StringBuffer();
		// For location "ids", the files DataManager.ids.db and DataManager.ids.lg are deleted and
		// the manager opens under "DataManager.ids". The hashtable itself is named just "ids".
		buffer.append("DataManager.").append(isamDatabaseLocation);

		// remove the files left over from a previous run
		try
		{
			new File(buffer.toString() + ".db").delete();
			new File(buffer.toString() + ".lg").delete();
		} catch (Exception ex)
		{
		}

		recman = new JDBMRecordManager(buffer.toString());
		recman.disableTransactions();

		buffer.setLength(0);
		buffer.append(isamDatabaseLocation);

		hashtable = recman.getHashtable(buffer.toString());

		bConnected = true;
		return true;
	} catch (Exception e)
	{
		bConnected = false;
		// A failure is reported on standard output and as a false return, not thrown.
		System.out.println("Jdbm database creation failed ->" + e.toString());
		return false;
	}
}

//ISAMConnection
public boolean reorganize()
{
	// Always returns false and does nothing, as does sync.
	return false;
}

//ISAMConnection
public boolean sync()
{
	return false;
}

//ISAMConnection
public boolean isOpen()
{
	if (bConnected) return true;
	else return false;
}

//ISAMConnection
public void close()
{
	try
	{
		if (bConnected)
		{
			// The hashtable is disposed before the record manager that owns it is closed. An
			// exception is swallowed and leaves bConnected true.
			hashtable.dispose();
			recman.close();
			bConnected = false;
		}
	} catch (Exception e)
	{
	}
}

// the entry is stored as "key$$$value" under the hash code of the key
public void insertNVPair(String table, int CurrentID, int HashCode, String key, String value) throws Exception
{
	if (hashtable != null && bConnected)
	{
		StringBuffer valueBuffer = new StringBuffer();
		valueBuffer.append(key).append(DELIMITER).append(value);

		StringBuffer hashBuffer = new StringBuffer();
		hashBuffer.append(HashCode);

		hashtable.put(hashBuffer.toString(), valueBuffer.toString());
	}
}

public Hashtable getValues(String table, int hashID) throws Exception
{
	Hashtable resultant_Hashtable = null;
	if (this.hashtable != null && bConnected)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(hashID);
		String string_value = (String) this.hashtable.get(buffer.toString());

		if (string_value != null)
		{
			int separator_pos = string_value.indexOf(DELIMITER);
			if (separator_pos != -1)
			{
				resultant_Hashtable = new Hashtable();

				String key = string_value.substring(0, separator_pos);
				String value = string_value.substring(separator_pos + DELIMITER_LENGTH);

				PersistentHashmapImpl.PersistentHashMapNode nvp = new PersistentHashmapImpl.PersistentHashMapNode();
				nvp.key = key;
				nvp.value = value;
				nvp.hash = hashID;

				resultant_Hashtable.put(buffer.toString(), nvp);
			}
		}
	}
	return resultant_Hashtable;
}

public Hashtable getKeys(String table, String value) throws Exception
{
	return null;
}

public Hashtable getValues(String table, int method_type, int offSet, int offEnd) throws Exception
{
	return null;
}

public Hashtable getValues(String table, String key) throws Exception
{
	// Masking maps negative hash codes into 0 to 2147483647. The entry is found only if it was
	// inserted under the same masked value.
	return getValues(table, key.hashCode() & 0x7FFFFFFF);
}

public void updateNVPair(String table, int hashID, String key, String value) throws Exception
{
	// A put under the same hash string replaces the old entry, so an update is a re-insert; -1
	// fills the unused CurrentID.
	insertNVPair(table, -1, hashID, key, value);
}

public Object removeNVPair(String table, int hashID) throws Exception
{
	String resultant_object = null;
	if (hashtable != null && bConnected)
	{
		StringBuffer buffer = new StringBuffer().append(hashID);
		String string_value = (String) hashtable.get(buffer.toString());

		if (string_value != null)
		{
			int separator_pos = string_value.indexOf(DELIMITER);
			if (separator_pos != -1)
			{
				resultant_object = string_value.substring(separator_pos + DELIMITER_LENGTH);
			}
		}

		// A failed remove is caught, and either way the value part read above, or null, is
		// returned.
		boolean removed;
		try
		{
			hashtable.remove(buffer.toString());
			removed = true;
		} catch (Exception e)
		{
			removed = false;
		}

		if (removed)
		{
			return resultant_object;
		}
	}
	return resultant_object;
}

public void clear(String table) throws Exception
{
	if (hashtable != null && bConnected)
	{
		// the keys are read before any is removed
		Vector keys = new Vector();
		// The enumeration is finished before any entry is removed from the same hashtable.
		for (JDBMEnumeration e = hashtable.keys(); e.hasMoreElements();)
		{
			keys.addElement(e.nextElement());
		}
		for (Enumeration e = keys.elements(); e.hasMoreElements();)
		{
			hashtable.remove(e.nextElement());
		}
	}
}

}

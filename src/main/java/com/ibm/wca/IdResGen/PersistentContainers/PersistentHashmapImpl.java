package com.ibm.wca.IdResGen.PersistentContainers;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps up to the size limit of entries in memory and the rest, as text, in the store chosen by
 * intializeConnectionType. A store that can't be had is reported on the console and the map keeps
 * working from memory. A store call that throws is thrown on as a RuntimeException.
 */
public class PersistentHashmapImpl implements IPersistentHashmap
{

/**
 * One stored pair, as the stores return it.
 */
public static class PersistentHashMapNode
{
	public String key;
	public String value;
	public int hash;
}

Hashtable memoryTable = new Hashtable();
int sizeLimit = 0;
// the file location of a DBM store, the table of a SQL store
String name = null;
// the store in use; null while only memory is used
IPersistentConnection connection = null;
DatabaseConnection databaseConnection = null;
int currentID = 0;
int storedCount = 0;

// memory only
public PersistentHashmapImpl()
{
}

public PersistentHashmapImpl(int size, String name)
{
	sizeLimit = size;
	this.name = name;
}

public void setHashMapSizeLimit(int size)
{
	sizeLimit = size;
}

// IPersistentHashmap
public void intializeConnectionType(int type)
{
	try
	{
		switch (type)
		{
			case CONNCTION_TYPE_ISAM_DBM_JAVA:
				openDBM(new JDBMConnection());
				break;
			case CONNCTION_TYPE_ISAM_DBM_JNI:
				openDBM(new DBMConnection());
				break;
			case CONNCTION_TYPE_DB_EXISTING:
			case CONNCTION_TYPE_DB_NEW:
				// the store is joined by initialize
				databaseConnection = new DatabaseConnection();
				break;
		}
	} catch (Exception ex)
	{
		storeUnavailable(ex);
	}
}

private void openDBM(IDBMConnection dbm) throws Exception
{
	if (!dbm.open(name))
	{
		throw new Exception("could not open " + name);
	}
	connection = (IPersistentConnection) dbm;
}

public void initialize(Connection existingConnection)
{
	try
	{
		if (databaseConnection != null)
		{
			databaseConnection.initializeDatabaseConnection(existingConnection);
			joinTable();
		}
	} catch (Exception ex)
	{
		storeUnavailable(ex);
	}
}

public void initialize(String driver, String user, String password, String dburl)
{
	try
	{
		if (databaseConnection != null)
		{
			databaseConnection.createDatabaseConnection(driver, dburl, user, password);
			joinTable();
		}
	} catch (Exception ex)
	{
		storeUnavailable(ex);
	}
}

// creates the table, or empties it when it is there already
private void joinTable() throws Exception
{
	try
	{
		databaseConnection.createDatabaseTable(name);
	} catch (Exception ex)
	{
		databaseConnection.clear(name);
	}
	connection = databaseConnection;
}

private void storeUnavailable(Exception ex)
{
	System.out.println("PersistentHashmapImpl = store " + name + " not available, using memory ->" + ex.toString());
}

/**
 * The store's nodes under key, or else those holding value, or else all of them.
 */
private Vector storedNodes(String key, String value)
{
	Vector nodes = new Vector();
	if (connection == null)
	{
		return nodes;
	}
	try
	{
		Hashtable table;
		if (key != null)
		{
			table = connection.getValues(name, key);
		} else if (value != null)
		{
			table = connection.getKeys(name, value);
		} else
		{
			table = connection.getValues(name, 2, 0, currentID + 1);
		}
		if (table != null)
		{
			for (Enumeration e = table.elements(); e.hasMoreElements();)
			{
				PersistentHashMapNode node = (PersistentHashMapNode) e.nextElement();
				// a DBM store answers by hash, which another key may share
				if (key == null || key.equals(node.key))
				{
					nodes.addElement(node);
				}
			}
		}
	} catch (Exception ex)
	{
		throw new RuntimeException(ex);
	}
	return nodes;
}

private PersistentHashMapNode storedNode(Object key)
{
	Vector nodes = storedNodes(key.toString(), null);
	return nodes.isEmpty() ? null : (PersistentHashMapNode) nodes.firstElement();
}

public Object put(Object key, Object value)
{
	if (connection == null || memoryTable.containsKey(key) || memoryTable.size() < sizeLimit)
	{
		return memoryTable.put(key, value);
	}
	String keyText = key.toString();
	PersistentHashMapNode node = storedNode(keyText);
	try
	{
		if (node != null)
		{
			connection.updateNVPair(name, node.hash, keyText, value.toString());
			return node.value;
		}
		connection.insertNVPair(name, ++currentID, keyText.hashCode() & 0x7FFFFFFF, keyText, value.toString());
		storedCount++;
		return null;
	} catch (Exception ex)
	{
		throw new RuntimeException(ex);
	}
}

public Object get(Object key)
{
	Object value = memoryTable.get(key);
	if (value == null)
	{
		PersistentHashMapNode node = storedNode(key);
		if (node != null)
		{
			value = node.value;
		}
	}
	return value;
}

public int count(Object key)
{
	return get(key) != null ? 1 : 0;
}

public int countValues(Object value)
{
	int count = 0;
	for (Enumeration e = getkeys(value); e.hasMoreElements(); e.nextElement())
	{
		count++;
	}
	return count;
}

public int size()
{
	return memoryTable.size() + storedCount;
}

public boolean isEmpty()
{
	return size() == 0;
}

public void clear()
{
	memoryTable.clear();
	currentID = 0;
	storedCount = 0;
	try
	{
		if (connection instanceof IDBMConnection)
		{
			// an open starts an empty store
			((IDBMConnection) connection).close();
			((IDBMConnection) connection).open(name);
		} else if (connection != null)
		{
			connection.clear(name);
		}
	} catch (Exception ex)
	{
		throw new RuntimeException(ex);
	}
}

public int remove(Object key)
{
	if (memoryTable.remove(key) != null)
	{
		return 1;
	}
	PersistentHashMapNode node = storedNode(key);
	if (node == null)
	{
		return 0;
	}
	try
	{
		connection.removeNVPair(name, node.hash);
	} catch (Exception ex)
	{
		throw new RuntimeException(ex);
	}
	storedCount--;
	return 1;
}

// status is not used
public int remove(Object value, int status)
{
	int removed = 0;
	for (Enumeration e = getkeys(value); e.hasMoreElements();)
	{
		removed += remove(e.nextElement());
	}
	return removed;
}

public Enumeration keys()
{
	return getkeys();
}

public Enumeration keys(Object value)
{
	return getkeys(value);
}

public Enumeration values(Object key)
{
	return getvalues(key);
}

// the DBM stores list no keys, so only memory keys are listed for them
public PersistentHashmapEnumeration getkeys()
{
	Vector list = new Vector();
	for (Enumeration e = memoryTable.keys(); e.hasMoreElements();)
	{
		list.addElement(e.nextElement());
	}
	addKeys(list, storedNodes(null, null));
	return new PersistentHashmapEnumeration(list);
}

// the keys that hold value
public PersistentHashmapEnumeration getkeys(Object value)
{
	Vector list = new Vector();
	for (Enumeration e = memoryTable.keys(); e.hasMoreElements();)
	{
		Object key = e.nextElement();
		if (value.equals(memoryTable.get(key)))
		{
			list.addElement(key);
		}
	}
	addKeys(list, storedNodes(null, value.toString()));
	return new PersistentHashmapEnumeration(list);
}

private void addKeys(Vector list, Vector nodes)
{
	for (Enumeration e = nodes.elements(); e.hasMoreElements();)
	{
		list.addElement(((PersistentHashMapNode) e.nextElement()).key);
	}
}

// the values under key
public PersistentHashmapEnumeration getvalues(Object key)
{
	Vector list = new Vector();
	Object value = memoryTable.get(key);
	if (value != null)
	{
		list.addElement(value);
	}
	for (Enumeration e = storedNodes(key.toString(), null).elements(); e.hasMoreElements();)
	{
		list.addElement(((PersistentHashMapNode) e.nextElement()).value);
	}
	return new PersistentHashmapEnumeration(list);
}

// the pairs of what keys() lists, the stored ones from the same listing
public String toString()
{
	Hashtable all = new Hashtable(memoryTable);
	for (Enumeration e = storedNodes(null, null).elements(); e.hasMoreElements();)
	{
		PersistentHashMapNode node = (PersistentHashMapNode) e.nextElement();
		all.put(node.key, node.value);
	}
	return all.toString();
}

}

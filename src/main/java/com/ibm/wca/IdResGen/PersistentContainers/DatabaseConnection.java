/*
 * Stores name/value pairs as rows (KeyID, KeyHash, KeyName, KeyValue) in a JDBC table. A
 * connection is either adopted through initializeDatabaseConnection or opened through
 * createDatabaseConnection, and connectionCreated records which, so closeDatabaseConnection closes
 * only its own. createDatabaseTable remembers the table name so that finalize can drop it. Each
 * write builds a Statement, runs it and closes it in finally. Reads go through retrieveData, which
 * returns a Hashtable of PersistentHashMapNode objects. Each table method does nothing, or returns
 * null, while connection is null.
 */
package com.ibm.wca.IdResGen.PersistentContainers;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

public class DatabaseConnection implements IDatabaseConnection, IPersistentConnection
{

Connection connection = null;
/**
 * Set only after a successful CREATE, and read by finalize.
 */
String tableName = null;
// true while connection is the one createDatabaseConnection opened
boolean connectionCreated = false;

/**
 * Runs at garbage collection: it drops the table recorded by createDatabaseTable and ignores any
 * failure of the drop.
 */
public void finalize()
{
	try
	{
		if (connection == null) { return; }
		dropDatabaseTable(tableName);
	} catch (Exception ex)
	{
	}
}

// the connection variable is initialized with reference to the
// passed in Connection
public void initializeDatabaseConnection(Connection con) throws Exception
{
	connection = con;
	connectionCreated = false;
	return;

}

public void closeDatabaseConnection() throws Exception
{
	// Closes the connection that createDatabaseConnection opened; one passed in stays open.
	if (connectionCreated)
	{
		connection.close();
	}
	return;
}

public void createDatabaseConnection(String driver, String url, String userID, String password) throws Exception
{
	Driver driverInstance;

	// The driver class is loaded and instantiated by name and registered before getConnection,
	// which then picks a registered driver for the URL.
	driverInstance = (Driver) Class.forName(driver).newInstance();
	DriverManager.registerDriver(driverInstance);
	connection = DriverManager.getConnection(url, userID, password);
	connectionCreated = true;

}

//Creates the 'Table' which stores the keyWords and KeyNames
//Table structure is (int,int,string,string)
public void createDatabaseTable(String tableName) throws Exception
{

	if (connection != null)
	{
		StringBuffer statementString = new StringBuffer().append("CREATE table ");
		// retrieveData reads these column names, so renaming a column here requires the same
		// change there.
		statementString.append(tableName).append(" ( KeyID INTEGER, KeyHash INTEGER, KeyName VARCHAR(50), KeyValue VARCHAR(50)) ");
		Statement statement = null;
		try
		{
			statement = connection.createStatement();
			statement.execute(statementString.toString());
			this.tableName = tableName;
		} catch (Exception exp)
		{
			throw exp;
		} finally
		{
			if (statement != null)
			{
				statement.close();
			}
			statement = null;
		}
	}
}

// doubles single quotes so the text can be placed inside a quoted SQL literal
private static String escapeQuotes(String text)
{
	if (text == null)
	{
		return null;
	}
	return text.replace("'", "''");
}

//Inserts one row into the table
public void insertNVPair(String table, int CurrentID, int HashID, String key, String value) throws Exception
{

	if (connection != null)
	{
		StringBuffer statementString = new StringBuffer().append(" insert into ");
		statementString.append(table).append(" (KeyID, KeyHash , KeyName , KeyValue) Values (");
		// Numbers are appended as they are, while key and value have their quotes doubled, so
		// O'Neil is written as 'O''Neil'. A null key is written as the text null inside quotes.
		statementString.append(CurrentID).append(",");
		statementString.append(HashID).append(",'");
		statementString.append(escapeQuotes(key)).append("','");
		statementString.append(escapeQuotes(value)).append("')");
		Statement statement = null;
		try
		{
			statement = connection.createStatement();
			statement.execute(statementString.toString());
		} catch (Exception exp)
		{
			throw exp;
		} finally
		{
			if (statement != null)
			{
				statement.close();
			}
			statement = null;
		}
	}
}

public void updateNVPair(String table, int HashID, String key, String value) throws Exception
{
	if (connection != null)
	{
		StringBuffer statementString = new StringBuffer().append(" Update ");
		statementString.append(table).append(" SET KeyName ='");
		statementString.append(escapeQuotes(key)).append("',");
		statementString.append("KeyValue ='");
		statementString.append(escapeQuotes(value)).append("' where KeyHash = ");
		// Changes every row whose KeyHash equals HashID; KeyID is left as it was.
		statementString.append(HashID);
		Statement statement = null;
		try
		{
			statement = connection.createStatement();
			if (statement.executeUpdate(statementString.toString()) != 1)
			{}
		} catch (Exception exp)
		{
			throw exp;
		} finally
		{
			if (statement != null)
			{
				statement.close();
			}
			statement = null;
		}
	}

}

private Hashtable retrieveData(int type, String statementString) throws Exception
{
	return retrieveData(type, statementString, null);
}

/**
 * The parameters are bound in order, as strings, to the ? placeholders starting at index 1.
 */
private Hashtable retrieveData(int type, String statementString, String[] parameters) throws Exception
{
	if (connection != null)
	{
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try
		{
			statement = connection.prepareStatement(statementString);
			if (parameters != null)
			{
				for (int i = 0; i < parameters.length; i++)
				{
					statement.setString(i + 1, parameters[i]);
				}
			}
			resultSet = statement.executeQuery();
			if (resultSet != null)
			{
				PersistentHashmapImpl.PersistentHashMapNode nvp;
				// Rows with equal map keys overwrite each other, so two rows sharing KeyHash 7
				// under type 1 leave only the last one read.
				Hashtable table = new Hashtable(2);
				while (resultSet.next())
				{
					nvp = new PersistentHashmapImpl.PersistentHashMapNode();
					// Names and values are trimmed before use, so trailing spaces returned by the
					// database are dropped.
					nvp.key = resultSet.getString("KeyName").trim();
					nvp.value = resultSet.getString("KeyValue").trim();
					nvp.hash = resultSet.getInt("KeyHash");
					// Type 1 keys by the hash as decimal text, 2 by KeyName and 3 by KeyValue; any
					// other type leaves the table empty.
					switch (type)
					{
						case 1: // HashCode
							table.put(new StringBuffer().append(nvp.hash).toString(), nvp);
							break;
						case 2: // Key
							table.put(nvp.key, nvp);
							break;
						case 3: // Value
							table.put(nvp.value, nvp);
							break;
					}

				}
				return table;
			}

		} catch (Exception exp)
		{
			throw exp;
		} finally
		{
			// The result set is closed before its statement.
			if (resultSet != null)
			{
				resultSet.close();
			}
			if (statement != null)
			{
				statement.close();
			}
			statement = null;
			resultSet = null;
		}
	}
	// Also reached when the driver returns no result set.
	return null;
}

public Hashtable getValues(String table, int hashID) throws Exception
{
	if (connection != null)
	{
		StringBuffer statementString = new StringBuffer().append(" Select * from ");
		statementString.append(table).append(" where KeyHash=");
		statementString.append(hashID);
		return retrieveData(1, statementString.toString());
	}
	return null;
}

public Hashtable getValues(String table, String key) throws Exception
{
	if (connection != null)
	{
		StringBuffer statementString = new StringBuffer().append(" Select * from ");
		statementString.append(table).append(" where KeyName=?");
		// The key is bound as a parameter, and the results are still keyed by hash (type 1).
		return retrieveData(1, statementString.toString(), new String[] { key });
	}
	return null;
}

// key fetched using value
public Hashtable getKeys(String table, String value) throws Exception
{
	if (connection != null)
	{
		StringBuffer statementString = new StringBuffer().append(" Select * from ");
		statementString.append(table);
		String[] parameters = null;
		// A null value leaves out the WHERE clause, so every row is returned.
		if (value != null)
		{
			statementString.append(" where KeyValue=?");
			parameters = new String[] { value };
		}
		return retrieveData(1, statementString.toString(), parameters);
	}
	return null;
}

public Hashtable getValues(String table, int iMethod, int minID, int maxID) throws Exception
{
	if (connection != null)
	{
		StringBuffer statementString = new StringBuffer().append(" Select * from ");
		statementString.append(table);
		// Both bounds are exclusive: minID 0 and maxID 5 select KeyID 1 to 4. iMethod becomes the
		// retrieveData key type.
		statementString.append(" where (KeyID >").append(minID).append(") AND (KeyID < ").append(maxID).append(")");
		return retrieveData(iMethod, statementString.toString());
	}
	return null;
}

//Deletes every row of the table
public void clear(String table) throws Exception
{
	if (connection != null)
	{
		// The table itself remains; dropDatabaseTable removes it.
		StringBuffer statementString = new StringBuffer().append(" DELETE from ");
		statementString.append(table);
		Statement statement = null;
		try
		{
			statement = connection.createStatement();
			statement.execute(statementString.toString());
		} catch (Exception exp)
		{
			throw exp;
		} finally
		{
			if (statement != null)
			{
				statement.close();
			}
			statement = null;
		}
	}
}

//Deletes the rows whose KeyHash matches hashID
public Object removeNVPair(String table, int hashID) throws Exception
{

	if (connection != null)
	{
		StringBuffer statementString = new StringBuffer().append(" DELETE from ");
		statementString.append(table).append(" where KeyHash=");
		statementString.append(hashID);
		Statement statement = null;
		try
		{
			statement = connection.createStatement();
			statement.execute(statementString.toString());
		} catch (Exception exp)
		{
			throw exp;
		} finally
		{
			if (statement != null)
			{
				statement.close();
			}
			statement = null;
		}
	}
	// Returns null on every path; the deleted rows are not read first.
	return null;
}

//Drops the table 'table'
public void dropDatabaseTable(String table) throws Exception
{
	if (connection != null)
	{
		StringBuffer statementString = new StringBuffer().append(" drop table ");
		statementString.append(table);
		Statement statement = null;
		try
		{
			statement = connection.createStatement();
			statement.execute(statementString.toString());
		} catch (Exception exp)
		{
			throw exp;
		} finally
		{
			if (statement != null)
			{
				statement.close();
			}
			statement = null;
		}
	}
	return;
}

}

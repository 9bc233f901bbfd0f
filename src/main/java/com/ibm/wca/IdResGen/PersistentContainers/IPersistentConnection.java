package com.ibm.wca.IdResGen.PersistentContainers;

import java.util.Hashtable;

/**
 * Common contract for the SQL and DBM stores. Returned tables map the decimal text of a hash code
 * to a PersistentHashMapNode holding key, value and hash. A null return covers no connection,
 * nothing found, and operations a store does not support: the DBM stores return null from getKeys
 * and from the range form of getValues. Callers must therefore handle null as well as an empty
 * table. The DBM stores keep one record per hash, ignore table and CurrentID, and look up a String
 * key by its hashCode masked with 0x7FFFFFFF. Inserts must use that same masked hash for key
 * lookups to find them. In the SQL store, range bounds are exclusive and several rows may share a
 * hash.
 */
public interface IPersistentConnection
{

/**
 * Inserts one row in the database
 *
 * @param table				- The particular table in the database
 *
 * @param CurrentID			- The index number, Needed in ISAM connections.
 *
 * @param HashCode			- The HashCode of the Key
 *
 * @param key				- The Key of the Map
 *
 * @param value				- The Value of the Map
 *
 * @throws Exception		- If any operation fails throw exception.
 *							- The operations could be with regard to either File Handling Or DB
 */

public void insertNVPair(String table, int CurrentID, int HashCode, String key, String value) throws Exception;

/**
 * Gives all the Rows whose HashCode matches 'HashCode' value in the Table
 *
 * @param table				- The particular table in the database
 *
 * @param HashCode			- The HashCode of the Key
 *
 * @return					- The values as a Hashtable
 *							  Hashtable contains the HashCode as the Key
 *							  and the node of KeyName and KeyValue as the Value
 *
 * @throws Exception		- If any operation fails throw exception.
 *							- The operations could be with regard to either File Handling Or DB
 */
public Hashtable getValues(String table, int HashCode) throws Exception;

/**
 * The rows are retrieved from the database, based on the key 'key'
 *
 * @param table				- The particular table in the database
 *
 * @param key				- The particular key whose rows has to be retrieved
 *
 * @return					- The values as a Hashtable,
 *							- Hashtable contains the HashCode as the Key
 *							- and the node of KeyName and KeyValue as the Value
 *
 * @throws Exception		- If any operation fails throw exception.
 *							- The operations could be with regard to either File Handling Or DB
 */
public Hashtable getValues(String table, String key) throws Exception;

/**
 * The keys are retrieved from the database, based on the value 'value'
 *
 * @param table				- The particular table in the database
 *
 * @param value				- The particular value whose rows has to be retrieved
 *
 * @return 					- The values as a Hashtable
 *							- Hashtable contains the HashCode as the Key
 *							- and the node of KeyName and KeyValue as the Value
 *
 * @throws Exception		- If any operation fails throw exception.
 *							- The operations could be with regard to either File Handling Or DB
 */
public Hashtable getKeys(String table, String value) throws Exception;

/**
 * The rows whose index lies between minID and maxID are fetched
 *
 * @param table				- The particular table in the database
 *
 * @param MethodType		- Selects what the returned rows are keyed by
 *
 * @param minID 			- The index below the first row to be fetched
 *
 * @param maxID 			- The index above the last row to be fetched
 *
 * @return 					- The values as a Hashtable
 *							- containing the node of KeyName and KeyValue as the Value
 *
 * @throws Exception 		- If any operation fails throw exception.
 *							- The operations could be with regard to either File Handling Or DB
 */
public Hashtable getValues(String table, int MethodType, int minID, int maxID) throws Exception;

/**
 * Updates the Key and Value of the row with the given HashCode
 *
 * @param table				- The particular table architecture in the database
 *
 * @param HashCode			- The HashCode of the Key
 *
 * @param Key				- The Key of the Map
 *
 * @param Value				- The Value of the Map
 *
 * @throws Exception		- If any operation fails throw exception.
 *		             		- The operations could be with regard to either File Handling Or DB
 */
public void updateNVPair(String table, int HashCode, String Key, String Value) throws Exception;

/**
 * Deletes the row with the given HashCode
 *
 * @param table				- The particular table architecture in the database
 *
 * @param HashCode			- The HashCode of the Key in the Map
 *
 * @return 					- The removed value, if the implementation provides it
 *
 * @throws Exception		- If any operation fails throw exception.
 *							- The operations could be with regard to either File Handling Or DB
 */
public Object removeNVPair(String table, int HashCode) throws Exception;

/**
 * Clears the table 'table'
 *
 * @param table				- The particular table architecture in the database
 *
 * @throws Exception		- Could not clear the table
 *							- The operations could be with regard to either File Handling Or DB
 */
public void clear(String table) throws Exception;

}

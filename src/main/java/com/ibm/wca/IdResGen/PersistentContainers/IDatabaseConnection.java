package com.ibm.wca.IdResGen.PersistentContainers;

import java.sql.Connection;

/**
 * Lifecycle of a JDBC-backed store. A connection must be obtained through createDatabaseConnection
 * or initializeDatabaseConnection before tables are created, used or dropped. Without one, the
 * implementation shown does nothing.
 */
public interface IDatabaseConnection
{

/**
 *Read comments in DatabaseConnection to know
 *more about this method.
 */
public void createDatabaseConnection(String driver, String url, String userID, String passwd) throws Exception;

/**
 *Read comments in DatabaseConnection to know
 *more about this method.
 */
public void closeDatabaseConnection() throws Exception;

/**
 *Read comments in DatabaseConnection to know
 *more about this method.
 */
public void createDatabaseTable(String tableName) throws Exception;

/**
 *Read comments in DatabaseConnection to know
 *more about this method.
 */
public void dropDatabaseTable(String tableName) throws Exception;

/**
 *Read comments in DatabaseConnection to know
 *more about this method.
 */
public void initializeDatabaseConnection(Connection connection)
		throws Exception;

}

/*
 * Declares a map whose entries live in a persistent store, with counting, removal, lookup and
 * enumeration methods. The integer constants are storage-kind codes from 0x00 to 0x04. The two
 * initialize methods take either an existing JDBC connection or the details for opening a new one.
 */
package com.ibm.wca.IdResGen.PersistentContainers;

import java.sql.Connection;
import java.util.Enumeration;

public interface IPersistentHashmap
{

// user tuning properties
public final static int CONNCTION_TYPE_NILL = 0x00;
public final static int CONNCTION_TYPE_ISAM_DBM_JAVA = 0x01;
public final static int CONNCTION_TYPE_ISAM_DBM_JNI = 0x02;
public final static int CONNCTION_TYPE_DB_EXISTING = 0x03;
public final static int CONNCTION_TYPE_DB_NEW = 0x04;

public int count(Object value);

public int countValues(Object value);

public int size();

public boolean isEmpty();

public void clear();

public int remove(Object key);

public int remove(Object value, int status);

public Object get(Object key);

public Object put(Object key, Object value);

public Enumeration keys();

public Enumeration keys(Object key);

public Enumeration values(Object value);

public PersistentHashmapEnumeration getkeys();

public PersistentHashmapEnumeration getkeys(Object key);

public PersistentHashmapEnumeration getvalues(Object value);

public String toString();

public void setHashMapSizeLimit(int size);

public void initialize(Connection existingConnection);

/**
 * The argument order is driver, user, password, URL, which differs from createDatabaseConnection's
 * driver, URL, user, password.
 */
public void initialize(String driver, String user, String password, String dburl);

// IPersistentHashmap
public void intializeConnectionType(int type);
}

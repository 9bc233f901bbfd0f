/*
 * Runs one scenario, exercise, against PersistentHashmapImpl in memory, with the Java and JNI DBM
 * stores, with an existing and a new H2 connection, and with a closed connection that leaves the
 * map in memory. With a limit of two, a and b stay in memory while c and d go to the store, so
 * each call is checked on both sides. The flag tells whether stored keys appear in key listings.
 */
package com.ibm.wca.IdResGen.PersistentContainers;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PersistentHashmapImplTest
{
    private static Set keySet(java.util.Enumeration e)
    {
        return new HashSet(Collections.list(e));
    }

    private static Set set(Object... items)
    {
        return new HashSet(java.util.Arrays.asList(items));
    }

    /**
     * Two entries stay in memory, c and d go to the store. listsStore tells whether the store lists
     * its keys, which the DBM stores don't.
     */
    static void exercise(PersistentHashmapImpl map, boolean listsStore)
    {
        // Set here so every map gets the limit; with no store it has no effect, since put keeps
        // everything in memory.
        map.setHashMapSizeLimit(2);
        assertNull(map.put("a", "1"));
        assertNull(map.put("b", "2"));
        // memoryTable already holds two entries and c is new, so with a store c is inserted with
        // ID 1 and d with ID 2.
        assertNull(map.put("c", "3"));
        assertNull(map.put("d", "1"));
        // c is found in the store, so it is updated by its hash and the old stored value 3 is
        // returned.
        assertEquals("3", map.put("c", "33"));
        // b is already in memory, so its new value stays there even though memory is full.
        assertEquals("2", map.put("b", "22"));
        // Two memory entries plus a storedCount of 2.
        assertEquals(4, map.size());
        assertEquals("22", map.get("b"));
        assertEquals("33", map.get("c"));
        assertEquals("1", map.get("d"));
        assertNull(map.get("x"));
        assertEquals(1, map.count("d"));
        assertEquals(0, map.count("x"));
        assertEquals(set("33"), keySet(map.values("c")));
        assertEquals(set("22"), keySet(map.getvalues("b")));
        if (listsStore)
        {
            assertEquals(set("a", "b", "c", "d"), keySet(map.keys()));
            assertEquals(set("a", "d"), keySet(map.getkeys("1")));
            // countValues walks getkeys("1"): a from memory and d from the store's listing.
            assertEquals(2, map.countValues("1"));
            assertTrue(map.toString().contains("c=33"));
        }
        else
        {
            // Only the memory keys a and b are listed, and only a holds 1 among them.
            assertEquals(set("a", "b"), keySet(map.getkeys()));
            assertEquals(set("a"), keySet(map.keys("1")));
        }
        assertTrue(map.toString().startsWith("{") && map.toString().contains("a=1"));

        // c is not in memory, so remove finds it in the store by key, removes it by its hash and
        // lowers storedCount.
        assertEquals(1, map.remove("c"));
        assertNull(map.get("c"));
        assertEquals(0, map.remove("c"));
        assertEquals(1, map.remove("b"));
        // a in memory plus d in the store.
        assertEquals(2, map.size());
        // Removing by value 1 removes a, and also d where the store lists keys by value; otherwise
        // d stays and size below is 1.
        assertEquals(listsStore ? 2 : 1, map.remove("1", 0));
        assertEquals(listsStore ? 0 : 1, map.size());

        // Memory is empty after the removals, so e and f fill it and g goes to the store.
        map.put("e", "5");
        map.put("f", "6");
        map.put("g", "7");
        // clear resets memory, currentID and storedCount; a DBM store is closed and reopened,
        // which starts it empty, and a SQL store is cleared.
        map.clear();
        assertTrue(map.isEmpty());
        assertNull(map.get("g"));
        assertNull(map.get("d"));
        map.put("h", "8");
        map.put("i", "9");
        map.put("j", "10");
        assertEquals("10", map.get("j"));
        // h and i fill memory and j is stored again from ID 1, so size is 2 plus a storedCount of
        // 1.
        assertEquals(3, map.size());
    }

    @Test
    public void memory()
    {
        exercise(new PersistentHashmapImpl(), true);
    }

    @Test
    public void jdbmStore() throws Exception
    {
        PersistentHashmapImpl map = new PersistentHashmapImpl(2, "jdbmMap");
        map.intializeConnectionType(IPersistentHashmap.CONNCTION_TYPE_ISAM_DBM_JAVA);
        exercise(map, false);
        // clear empties an open store, which stays usable
        JDBMConnection jdbm = (JDBMConnection) map.connection;
        // The map's package-visible connection field is checked directly under table name t, apart
        // from the map's own table.
        jdbm.insertNVPair("t", 9, 5, "k", "v");
        jdbm.clear("t");
        assertNull(jdbm.getValues("t", 5));
        jdbm.insertNVPair("t", 10, 5, "k", "w");
        assertNotNull(jdbm.getValues("t", 5));
    }

    @Test
    public void dbmStore()
    {
        PersistentHashmapImpl map = new PersistentHashmapImpl(2, "dbmMap.dat");
        map.intializeConnectionType(IPersistentHashmap.CONNCTION_TYPE_ISAM_DBM_JNI);
        exercise(map, false);
    }

    @Test
    public void existingConnection() throws Exception
    {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:existing");
        // a table that is there already is emptied
        conn.createStatement().execute("CREATE TABLE PAIRS (KeyID INTEGER, KeyHash INTEGER, KeyName VARCHAR(50), KeyValue VARCHAR(50))");
        conn.createStatement().execute("INSERT INTO PAIRS VALUES (1, 1, 'old', 'old')");
        PersistentHashmapImpl map = new PersistentHashmapImpl(2, "PAIRS");
        map.intializeConnectionType(IPersistentHashmap.CONNCTION_TYPE_DB_EXISTING);
        map.initialize(conn);
        // old is not found, so the emptying reached the store and not only memory.
        assertNull(map.get("old"));
        exercise(map, true);
        // A connection passed in stays open, and one row remains: exercise ends with j in the
        // store and h and i in memory.
        map.databaseConnection.closeDatabaseConnection();
        assertFalse(conn.isClosed());
        ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM PAIRS");
        rs.next();
        assertEquals(1, rs.getInt(1));
        conn.close();
    }

    @Test
    public void newConnection() throws Exception
    {
        PersistentHashmapImpl map = new PersistentHashmapImpl(2, "NEWPAIRS");
        map.intializeConnectionType(IPersistentHashmap.CONNCTION_TYPE_DB_NEW);
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections.
        map.initialize("org.h2.Driver", "sa", "", "jdbc:h2:mem:newmap;DB_CLOSE_DELAY=-1");
        exercise(map, true);
        map.databaseConnection.closeDatabaseConnection();
        // A connection the map made itself is closed by closeDatabaseConnection.
        assertTrue(map.databaseConnection.connection.isClosed());
    }

    @Test
    public void unavailableStoreKeepsMemory() throws Exception
    {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:closed");
        conn.close();
        PersistentHashmapImpl map = new PersistentHashmapImpl(2, "PAIRS");
        map.intializeConnectionType(IPersistentHashmap.CONNCTION_TYPE_DB_EXISTING);
        // The closed connection makes initialize fail; storeUnavailable prints the notice and
        // connection stays null, so exercise runs with every entry in memory and the listing flag
        // true.
        map.initialize(conn);
        exercise(map, true);
    }
}

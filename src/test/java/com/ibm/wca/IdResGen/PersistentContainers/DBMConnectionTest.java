/*
 * Runs DBMConnection through open, insert, lookup by hash and by key, update, sync, reorganize and
 * remove on a file in the working directory. It then checks that calls on a closed connection give
 * null without throwing, and that reopening starts empty.
 */
package com.ibm.wca.IdResGen.PersistentContainers;

import static org.junit.Assert.*;

import org.junit.Test;

public class DBMConnectionTest
{
    /**
     * Lookups return a Hashtable keyed by the hash as a decimal string.
     */
    private static PersistentHashmapImpl.PersistentHashMapNode node(java.util.Hashtable table, int hash)
    {
        return (PersistentHashmapImpl.PersistentHashMapNode) table.get(String.valueOf(hash));
    }

    @Test
    public void storesPairsInTheDBMFile() throws Exception
    {
        DBMConnection dbm = new DBMConnection();
        assertTrue(dbm.open("dbmConnection.dat"));
        assertTrue(dbm.isOpen());
        // a key whose hashCode is negative is found under the masked hash
        String key = "negative hash";
        assertTrue(key.hashCode() < 0);
        // The mask clears the sign bit, as PersistentHashmapImpl.put does, so a hashCode of -1
        // would become 2147483647.
        int hash = key.hashCode() & 0x7FFFFFFF;
        dbm.insertNVPair("t", 1, hash, key, "value");
        assertEquals("value", node(dbm.getValues("t", hash), hash).value);
        PersistentHashmapImpl.PersistentHashMapNode found = node(dbm.getValues("t", key), hash);
        assertEquals(key, found.key);
        assertEquals(hash, found.hash);
        dbm.updateNVPair("t", hash, key, "second");
        assertEquals("second", node(dbm.getValues("t", key), hash).value);
        assertTrue(dbm.sync());
        assertTrue(dbm.reorganize());
        // removeNVPair returns the removed value; a second removal gives null.
        assertEquals("second", dbm.removeNVPair("t", hash));
        assertNull(dbm.getValues("t", hash));
        assertNull(dbm.removeNVPair("t", hash));

        dbm.insertNVPair("t", 2, hash, key, "value");
        dbm.close();
        assertFalse(dbm.isOpen());
        dbm.insertNVPair("t", 3, 7, "other", "value");
        assertNull(dbm.getValues("t", hash));
        assertNull(dbm.removeNVPair("t", hash));
        // an open starts empty
        assertTrue(dbm.open("dbmConnection.dat"));
        assertNull(dbm.getValues("t", key));
        dbm.close();
    }
}

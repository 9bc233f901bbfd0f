/*
 * Tests HandlerToken against an in-memory H2 PERSON table with two rows, one filled and one with
 * NULL name, date and timestamp. The token helper builds a handler whose lookup columns are NAME
 * and AGE and whose descriptors add BORN and SEEN, so cached lookups, database lookasides and
 * fetches all run against that table. Warnings are checked by capturing System.err, and the static
 * delimiters are put back after being changed because every token shares them. storeTypes runs one
 * resolve-and-clear scenario with the type arguments 1 to 4.
 */
package com.ibm.wca.IdResGen.Handler;

import static org.junit.Assert.*;

import com.ibm.wca.IdResGen.IdResolve;
import com.ibm.wca.IdResGen.Parser.RecordAttributes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HandlerTokenTest
{
    private Connection conn;

    @Before
    public void setUp() throws Exception
    {
        // With H2's defaults an in-memory database disappears when its last connection closes, so
        // tearDown's close lets the next setUp create PERSON again.
        conn = DriverManager.getConnection("jdbc:h2:mem:handler");
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE PERSON (ID VARCHAR(10), NAME VARCHAR(300), AGE INTEGER, BORN DATE, SEEN TIMESTAMP)");
        // The lookups pass O'Neil with its quote unescaped, so they find P1 only if the quote in
        // the value is handled.
        st.execute("INSERT INTO PERSON VALUES ('P1', 'O''Neil', 30, DATE '2024-01-31', TIMESTAMP '2024-01-31 10:20:30')");
        // P2 can only be reached by treating a value as NULL, which the tests do with an empty
        // string or a value starting with the name delimiter.
        st.execute("INSERT INTO PERSON VALUES ('P2', NULL, 40, NULL, NULL)");
        st.close();
    }

    @After
    public void tearDown() throws Exception
    {
        conn.close();
    }

    private static Vector vector(Object... items)
    {
        return new Vector(Arrays.asList(items));
    }

    private static HandlerToken token(String vendor)
    {
        // Records use dd/MM/yyyy and dd/MM/yyyy HH:mm:ss, so 31/01/2024 parses and 2024-01-31 does
        // not. The tests pair the third and fourth lookaside values with BORN and SEEN.
        return new HandlerToken(new IdResolve(vendor, "dd/MM/yyyy", "dd/MM/yyyy HH:mm:ss"), "PERSON", "ID",
                vector("NAME", "AGE"), vector(new ColumnDescriptor("NAME", (short) Types.VARCHAR, 300),
                        new ColumnDescriptor("AGE", (short) Types.INTEGER, 4),
                        new ColumnDescriptor("BORN", (short) Types.DATE, 10),
                        new ColumnDescriptor("SEEN", (short) Types.TIMESTAMP, 26)));
    }

    private static RecordAttributes record(String... pairs)
    {
        RecordAttributes aRec = new RecordAttributes();
        // Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < pairs.length; i += 2)
            aRec.put(pairs[i], pairs[i + 1]);
        return aRec;
    }

    /**
     * @return the result of getLookAsideForString and what it printed on System.err
     */
    private String[] lookAsideWithStderr(HandlerToken aToken, Vector aValues) throws Exception
    {
        // System.err is swapped only around the call and restored in finally, so a failing lookup
        // cannot leave later tests printing into the buffer.
        PrintStream old = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes sure everything printed is in the buffer before it is read.
        System.setErr(new PrintStream(out, true));
        try
        {
            String aResult = aToken.getLookAsideForString(conn, aValues);
            return new String[] { aResult, out.toString() };
        }
        finally
        {
            System.setErr(old);
        }
    }

    @Test
    public void caches() throws Exception
    {
        HandlerToken aToken = token("DB2");
        // pushLookup files R1 under the record's lookup values Ann and 5, and pushKeyLookup files
        // R2 under the single key K; getExistingLookAsideForString finds either from a value list.
        aToken.pushLookup(record("NAME", "Ann", "AGE", "5"), "R1");
        aToken.pushKeyLookup("K", "R2");
        assertEquals("R1", aToken.getExistingLookAsideForString(conn, vector("Ann", "5")));
        assertEquals("R2", aToken.getExistingLookAsideForString(conn, vector("K")));
        assertNull(aToken.getExistingLookAsideForString(conn, vector("none")));
        // Both caches must be emptied, as the two lookups below check.
        aToken.clearTables();
        assertNull(aToken.getExistingLookAsideForString(conn, vector("Ann", "5")));
        assertNull(aToken.getExistingLookAsideForString(conn, vector("K")));
    }

    @Test
    public void lookAsideQueriesTheDatabase() throws Exception
    {
        HandlerToken aToken = token("DB2");
        // Both dates are given in record format and must come out equal to P1's DATE and TIMESTAMP
        // for the row to match.
        assertEquals("P1", aToken.getLookAsideForString(conn, vector("O'Neil", "30", "31/01/2024", "31/01/2024 10:20:30")));
        // empty and missing values match NULL
        assertEquals("P2", aToken.getLookAsideForString(conn, vector("", "40")));
        // Age 31 matches no row, and the result is null rather than an exception.
        assertNull(aToken.getLookAsideForString(conn, vector("O'Neil", "31")));
        // No PERSON row holds Cached and 1, so the C1 answer can only come from the cache key
        // Cached1 pushed here.
        aToken.pushKeyLookup("Cached1", "C1");
        assertEquals("C1", aToken.getLookAsideForString(conn, vector("Cached", "1")));
        // Lowercase oracle still counts, since IdResolve compares the vendor ignoring case; for
        // that vendor formatDate uses the timestamp pattern too.
        assertEquals("P1", token("oracle").getLookAsideForString(conn, vector("O'Neil", "30", "31/01/2024", "31/01/2024 10:20:30")));
    }

    @Test
    public void lookAsideWarnings() throws Exception
    {
        HandlerToken aToken = token("DB2");
        // IdResolve parses non-leniently, so 2024-01-31 fails the dd/MM/yyyy pattern; the lookup
        // gives null and the warning names the table, the column and the value.
        String[] got = lookAsideWithStderr(aToken, vector("O'Neil", "30", "2024-01-31"));
        assertNull(got[0]);
        assertTrue(got[1], got[1].contains("WARNING") && got[1].contains("PERSON") && got[1].contains("BORN")
                && got[1].contains("2024-01-31"));

        // thirty cannot be an INTEGER age; the test expects null and a warning naming
        // getLookAsideForString instead of a thrown exception.
        got = lookAsideWithStderr(aToken, vector("O'Neil", "thirty"));
        assertNull(got[0]);
        assertTrue(got[1], got[1].contains("WARNING") && got[1].contains("getLookAsideForString"));
    }

    @Test
    public void executeFetch() throws Exception
    {
        // executeFetch takes values by column name from the record, so BORN and SEEN come from
        // their own entries.
        assertEquals("P1", token("DB2").executeFetch(conn,
                record("NAME", "O'Neil", "AGE", "30", "BORN", "31/01/2024", "SEEN", "31/01/2024 10:20:30")));
        // a value that starts with the name delimiter counts as null
        assertEquals("P2", token("DB2").executeFetch(conn, record("NAME", "@none", "AGE", "40")));
        // A BORN value that does not parse leaves no match.
        assertNull(token("DB2").executeFetch(conn, record("NAME", "O'Neil", "AGE", "30", "BORN", "2024-01-31")));
        // long VARCHAR columns are matched with LIKE on OS390
        assertEquals("P1", token("OS390").executeFetch(conn, record("NAME", "O'N%", "AGE", "30", "BORN", "31/01/2024",
                "SEEN", "31/01/2024 10:20:30")));
        // Under DB2 the same pattern finds no row; only the OS390 fetch above matches on %.
        assertNull(token("DB2").executeFetch(conn, record("NAME", "O'N%", "AGE", "30", "BORN", "31/01/2024",
                "SEEN", "31/01/2024 10:20:30")));
        // Mixed-case Oracle is treated as Oracle as well.
        assertEquals("P1", token("Oracle").executeFetch(conn,
                record("NAME", "O'Neil", "AGE", "30", "BORN", "31/01/2024", "SEEN", "31/01/2024 10:20:30")));
    }

    @Test
    public void setupDelimiters() throws Exception
    {
        try
        {
            // A bundle naming only NAMEDELIMITER changes that delimiter; the test expects the
            // select delimiter to stay :.
            HandlerToken.setupDelimiters(new PropertyResourceBundle(new StringReader("NAMEDELIMITER=#\n")));
            assertEquals('#', HandlerToken.getNameDelimiter());
            assertEquals(':', HandlerToken.getSelectDelim());
            HandlerToken.setupDelimiters(new PropertyResourceBundle(new StringReader("SELECTDELIMITER=;\n")));
            // getNameDelimeter and getNameDelimiter are both checked, and the second bundle leaves
            // the name delimiter at #.
            assertEquals('#', HandlerToken.getNameDelimeter());
            assertEquals(';', HandlerToken.getSelectDelim());
        }
        finally
        {
            // Sets both delimiters back to @ and :, the values the other tests rely on.
            HandlerToken.setupDelimiters(new PropertyResourceBundle(new StringReader("NAMEDELIMITER=@\nSELECTDELIMITER=:\n")));
        }
    }

    private HandlerToken sizedToken(String uniqueName, int type)
    {
        // No column descriptors and a final argument of 1; storeTypes expects one row in each
        // store table after two pushes of each kind.
        return new HandlerToken(new IdResolve("DB2", "dd/MM/yyyy", "dd/MM/yyyy"), "PERSON", "ID",
                vector("NAME"), vector(), uniqueName, conn, type, 1);
    }

    static void resolvesPastTheSize(HandlerToken aToken, Connection conn) throws Exception
    {
        // Three entries of each kind go past a size of 1, so the lookups below must also reach
        // stored entries, and after clearTables none of the six may come back.
        for (int i = 0; i < 3; i++)
        {
            aToken.pushLookup(record("NAME", "n" + i), "r" + i);
            aToken.pushKeyLookup("k" + i, "s" + i);
        }
        for (int i = 0; i < 3; i++)
        {
            assertEquals("r" + i, aToken.getExistingLookAsideForString(conn, vector("n" + i)));
            assertEquals("s" + i, aToken.getExistingLookAsideForString(conn, vector("k" + i)));
        }
        aToken.clearTables();
        for (int i = 0; i < 3; i++)
        {
            assertNull(aToken.getExistingLookAsideForString(conn, vector("n" + i)));
            assertNull(aToken.getExistingLookAsideForString(conn, vector("k" + i)));
        }
    }

    private int rows(String table) throws Exception
    {
        // Counts the rows of a store table, named as the token's unique name or that name plus
        // Key.
        ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void storeTypes() throws Exception
    {
        // With type 1 the test expects the file DataManager.jdbmToken.dat.db in the working
        // directory after two lookups.
        HandlerToken aToken = sizedToken("jdbmToken", 1);
        aToken.pushLookup(record("NAME", "a"), "1");
        aToken.pushLookup(record("NAME", "b"), "2");
        assertTrue(new File("DataManager.jdbmToken.dat.db").exists());
        // Cleared first so that a and b don't mix with the shared scenario's entries.
        aToken.clearTables();
        resolvesPastTheSize(aToken, conn);

        // With type 3 the stores are tables in conn: sqlToken for record lookups and sqlTokenKey
        // for key lookups.
        aToken = sizedToken("sqlToken", 3);
        aToken.pushLookup(record("NAME", "a"), "1");
        aToken.pushLookup(record("NAME", "b"), "2");
        aToken.pushKeyLookup("ka", "1");
        aToken.pushKeyLookup("kb", "2");
        assertEquals(1, rows("sqlToken"));
        assertEquals(1, rows("sqlTokenKey"));
        aToken.clearTables();
        // The table is emptied, not dropped, since rows can still count it.
        assertEquals(0, rows("sqlToken"));
        resolvesPastTheSize(aToken, conn);

        // With type 2 the test expects one file per cache: dbmToken.dat and dbmTokenKey.dat.
        aToken = sizedToken("dbmToken", 2);
        aToken.pushLookup(record("NAME", "a"), "1");
        assertTrue(new File("dbmToken.dat").exists() && new File("dbmTokenKey.dat").exists());
        resolvesPastTheSize(aToken, conn);

        // Type 4 runs the same scenario with no file or table checked.
        resolvesPastTheSize(sizedToken("memoryToken", 4), conn);
    }
}

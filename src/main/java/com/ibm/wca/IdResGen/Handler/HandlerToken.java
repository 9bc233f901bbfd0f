/*
 * Resolves a reference id for a record by looking it up in two look-aside caches and, when both
 * miss, by building and running a single-column SELECT against the configured table. pushLookup
 * and pushKeyLookup fill the caches with keys made by joining values, and
 * getExistingLookAsideForString and getLookAsideForString join their input values the same way
 * before probing the main cache and then the key cache. getLookAsideForString and executeFetch
 * build the WHERE clause from the ColumnDescriptor list, quoting character values, formatting date
 * and timestamp values through IdResolve, and binding the rest as parameters. The name and select
 * delimiters are static, so setupDelimiters changes them for every token at once.
 */
package com.ibm.wca.IdResGen.Handler;

import com.ibm.wca.IdResGen.IdResolve;
import com.ibm.wca.IdResGen.Logging.InfoMessage;
import com.ibm.wca.IdResGen.Logging.WarnMessage;
import com.ibm.wca.IdResGen.Parser.RecordAttributes;
import com.ibm.wca.IdResGen.PersistentContainers.IPersistentHashmap;
import com.ibm.wca.IdResGen.PersistentContainers.PersistentHashmapImpl;
import com.ibm.wcm.common.Debug;
import com.ibm.wcm.common.StringUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Handler helper class
 */
public class HandlerToken
{
    /**
     * HandlerToken - This is a DB token
     * @param anIdResolve IdResolve object
     * @param tabname String
     * @param colname String
     * @param aLookup Vector
     * @param aSelDesc Vector
    */
    public HandlerToken(IdResolve anIdResolve, String tabname, String colname, Vector aLookup, Vector aSelDesc)
    {
        theIdResolve = anIdResolve;
        theTableName = tabname;
        theColumnName = colname;
        theLookups = aLookup;
        theQueryParms = aSelDesc;
        // No connection is kept by this constructor, so both caches are plain in-memory tables.
        theLookAsides = new PersistentHashmapImpl();
        theKeyLookAsides = new PersistentHashmapImpl();
    }
    
    /**
     * HandlerToken constructor when we are actually using a database connection. The hashmap type selects the caches:
     * Types 1 and 2 name the caches uniqueName.dat and uniqueNameKey.dat
     * Type 3 names the caches uniqueName and uniqueNameKey and initializes them with the connection
     * Type 4 has no implementation and falls back to the default memory table
     * Any other type uses the default memory table
     */
    public HandlerToken(IdResolve anIdResolve, String tabname, String colname, Vector aLookup, Vector aSelDesc,
            String uniqueName, Connection aConnection, int theHashmapType, int theHashmapSize)
    {
        theIdResolve = anIdResolve;
        theTableName = tabname;
        theColumnName = colname;
        theLookups = aLookup;
        theQueryParms = aSelDesc;
        // The connection is stored before the switch because the existing-database case hands it
        // to both caches.
        this.aConnection = aConnection;

        switch (theHashmapType)
        {
        case IPersistentHashmap.CONNCTION_TYPE_ISAM_DBM_JAVA:
            // Each cache is built and then given its backing type, and the main and key caches are
            // separate stores, so an entry pushed by pushKeyLookup is only found through the
            // key-cache probe.
            theLookAsides = new PersistentHashmapImpl(theHashmapSize, uniqueName+".dat");  // Setup cache
            theLookAsides.intializeConnectionType( IPersistentHashmap.CONNCTION_TYPE_ISAM_DBM_JAVA );  //  Setup where it will go
            theKeyLookAsides = new PersistentHashmapImpl(theHashmapSize, uniqueName+"Key"+".dat"); // Setup the key cache
            theKeyLookAsides.intializeConnectionType( IPersistentHashmap.CONNCTION_TYPE_ISAM_DBM_JAVA ); 
            break;
        case IPersistentHashmap.CONNCTION_TYPE_ISAM_DBM_JNI:
            theLookAsides = new PersistentHashmapImpl(theHashmapSize, uniqueName+".dat");
            theLookAsides.intializeConnectionType( IPersistentHashmap.CONNCTION_TYPE_ISAM_DBM_JNI );
            theKeyLookAsides = new PersistentHashmapImpl(theHashmapSize, uniqueName+"Key"+".dat"); // Setup the key cache
            theKeyLookAsides.intializeConnectionType( IPersistentHashmap.CONNCTION_TYPE_ISAM_DBM_JNI ); 
            break;
        case IPersistentHashmap.CONNCTION_TYPE_DB_EXISTING:
            theLookAsides = new PersistentHashmapImpl(theHashmapSize, uniqueName);
            theLookAsides.intializeConnectionType( IPersistentHashmap.CONNCTION_TYPE_DB_EXISTING );
            // Both caches are initialized with the same stored connection, so their entries are
            // kept through that connection rather than in files.
            theLookAsides.initialize( this.aConnection );
            theKeyLookAsides = new PersistentHashmapImpl(theHashmapSize, uniqueName+"Key" ); // Setup the key cache
            theKeyLookAsides.intializeConnectionType( IPersistentHashmap.CONNCTION_TYPE_DB_EXISTING ); 
            theKeyLookAsides.initialize( this.aConnection );
            break;
        // This case has no break, so after printing the two messages control falls through into
        // default and builds in-memory caches.
        case IPersistentHashmap.CONNCTION_TYPE_DB_NEW:
            System.out.println("Handler Token = No implementation for creating a new database connection");
            System.out.println("Handler Token = Using default memory table");
        default:
            theLookAsides = new PersistentHashmapImpl();
            theKeyLookAsides = new PersistentHashmapImpl();            
        }    
    }
    
    /**
    * Wipe out look aside tables
    */
    public void clearTables()
    {
        if (theLookAsides != null)
        {
            // Only the caches are emptied; the connection and any database rows are left alone.
            theLookAsides.clear();
        }

        if (theKeyLookAsides != null)
        {
            theKeyLookAsides.clear();
        }
    }

    /**
     * hasLookups
     */
    public boolean hasLookups()
    {
        // Returns true whenever a lookup vector was supplied, even an empty one; pushLookup
        // dereferences theLookups, so callers should check this first.
        if (theLookups != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Push a possible lookup str and need ref id into or existing token
     * @param aRec RecordAttributes
     * @param aRefId String
     */
    public void pushLookup(RecordAttributes aRec, String aRefId)
    {
        // The key joins the record's values for each lookup column, in vector order and with no
        // separator, skipping nulls; for columns [A, B] with values "x" and null the key is "x".
        // It must match the key that the lookup methods build from their value vectors.
        Enumeration lookupElements = theLookups.elements();
        String aStr = "";
        String aVal;
        while (lookupElements.hasMoreElements())
        {
            aVal = aRec.getValue((String) lookupElements.nextElement());
            if (aVal != null)
                aStr = aStr + aVal;
        }
        // The reference id is stored under the joined key in the main cache, not the key cache.
        theLookAsides.put(aStr, aRefId);
    }

    /**
     * pushKeyLookup(key fields, value)
     * @param aKeyStr String
     * @param aRefId String
     */
    public void pushKeyLookup(String aKeyStr, String aRefId)
    {
        // The key is stored as given, so it must already be the separator-free join of non-null
        // values that the lookup methods build.
        theKeyLookAsides.put(aKeyStr,aRefId);
    }

	
	/**
	 *  getExistingLookAsideForString(Connection)
	 *  Search the cache for the reference id for the given value
	 * @return String 
	 * @param aValue Vector
	 * @param aConnect java.sql.Connection
	 */
	public String getExistingLookAsideForString(Connection aConnect, Vector aValue) throws Exception
	{
		// aRefId starts as null, so a miss in both caches returns null.
		String aKey="", aRefId=null;
		
		Enumeration en = aValue.elements();
		// Null entries are skipped, so ["a", null, "b"] and ["a", "b"] both give the key "ab".
		while(en.hasMoreElements())
		{
			String av = (String)en.nextElement();
			if (av != null)
			{
				aKey=aKey + av;
			}
		}
		 
		// An entry is accepted only when the cache reports exactly one match for the key;
		// otherwise the key cache is tried with the same rule.
		if (theLookAsides.count(aKey) == 1) {
			aRefId = (String)theLookAsides.get(aKey);
		} else if(theKeyLookAsides.count(aKey)==1) {
			aRefId = (String)theKeyLookAsides.get(aKey);
		}
		
		// This method never reaches the database; on a double cache miss it returns null, unlike
		// getLookAsideForString.
		return aRefId;
	}
	
    /**
     *  getLookAsideForString(Connection)
     *  Search the cache for the reference id for the given value, then the database
     * @return String 
     * @param aValue Vector
     * @param aConnect java.sql.Connection
     */
    public String getLookAsideForString(Connection aConnect, Vector aValue) throws Exception
    {
        String aKey="", aRefId=null;
        
        // The key is built exactly as in getExistingLookAsideForString, so both methods hit the
        // same cache entries.
        Enumeration en = aValue.elements();
        while(en.hasMoreElements())
        {
            String av = (String)en.nextElement();
            if (av != null)
            {
                aKey=aKey + av;
            }
        }
         
        // The main cache is probed first, so when both caches hold the key, the main cache's value
        // wins.
        if (theLookAsides.count(aKey) == 1) {
            aRefId = (String)theLookAsides.get(aKey);
        } else if(theKeyLookAsides.count(aKey)==1) {
            aRefId = (String)theKeyLookAsides.get(aKey);
        }
         
        // The query is built and run only on a cache miss, and its result is returned without
        // being added to either cache.
        if (aRefId == null) {
	            // Not in the caches. Query the database
	            StringBuffer aBuffer = new StringBuffer("SELECT ").append( theColumnName ).append(" FROM ").append( theTableName ).append(" WHERE ");
	            // first controls whether " AND " is written before each condition, so the WHERE
	            // clause has no leading AND.
	            boolean first=true;
	            //We need to do a direct query for a match
	            int inP = theQueryParms.size();
	            boolean dateTimeformatError = false;
	            Vector bindCols = new Vector();
	            Vector bindVals = new Vector();
	            // The loop stops as soon as a date or timestamp value fails to format.
	            for (int x=0; (x < inP) && !dateTimeformatError ; x++)
	            {
	                ColumnDescriptor aCol = (ColumnDescriptor) theQueryParms.elementAt(x);
	                String aVal = null;
	                if( x < aValue.size() )
	                {
	                    aVal = (String)aValue.elementAt(x);
	                }
	                
	                if (!first)
	                    aBuffer.append( " AND " );
	                    
	                short colType = aCol.getColumnType();                    
	                // On Oracle, date and timestamp columns are wrapped as
	                // TO_CHAR(column,'format'), so the comparison is between text in the
	                // database-specific format and the formatted value.
	                if (theIdResolve.isDBVendorOracle() &&
	                    (colType == Types.DATE || colType == Types.TIMESTAMP) )
	                {
	                    if(colType == Types.DATE)
	                    {
	                        aBuffer.append("TO_CHAR(");
	                        aBuffer.append(aCol.getColumnName());
	                        aBuffer.append(",");
	                        aBuffer.append("'");
	                        aBuffer.append(theIdResolve.getDatabaseSpecificFormat());
	                        aBuffer.append("'");
	                        aBuffer.append(")");
	                    }
	                    else if(colType == Types.TIMESTAMP)
	                    {
	                        aBuffer.append("TO_CHAR(");
	                        aBuffer.append(aCol.getColumnName());
	                        aBuffer.append(",");
	                        aBuffer.append("'");
	                        aBuffer.append(theIdResolve.getDatabaseSpecificFormat());
	                        aBuffer.append("'");
	                        aBuffer.append(")");
	                    }
	                }
	                else
	                {
	                    aBuffer.append( aCol.getColumnName() );
	                }

	                // A null or empty value becomes " IS NULL ". For example, values ["42", ""]
	                // against ID (INTEGER) and NAME (VARCHAR) give "WHERE ID = ? AND NAME IS NULL
	                // ", with 42 bound as INTEGER.
	                if ((aVal != null) && (aVal.length() > 0))
	                {
	                    aBuffer.append( " = ");
	                    // Character and AS400 graphic columns get their value inline in single
	                    // quotes, with embedded quotes escaped for SQL.
	                    if (colType == java.sql.Types.CHAR ||
	                        colType == java.sql.Types.LONGVARCHAR ||
	                        colType == java.sql.Types.VARCHAR ||
	                        colType == AS400_GRAPHIC_TYPE ||
	                        colType == AS400_VARGRAPHIC_TYPE )
	                    {
	                        // Character columns are quoted
	                        aBuffer.append("'");
	                        aBuffer.append(StringUtilities.escapeSinglequoteCharForDBQuery(aVal));
	                        aBuffer.append("'");
	                    }
	                    else if (colType == Types.DATE)
	                    {
	                         aBuffer.append("'");
	                         // A null from formatDate sets the error flag; the dangling opening
	                         // quote does not matter because the query is abandoned.
	                         String formattedDate = theIdResolve.formatDate(aVal);
							 if(  formattedDate == null )
							 {
							 	dateTimeformatError = true;
							 }
							 else
							 {
	                        	aBuffer.append(formattedDate);
		                        aBuffer.append("'");
							 }
	              		}
					 	else if(colType == Types.TIMESTAMP)
					 	{
						 		aBuffer.append("'");
								// Timestamps follow the same rule as dates, using formatTimeStamp
								// instead.
								String formattedTimestamp = theIdResolve.formatTimeStamp(aVal);
							 	if(  formattedTimestamp == null )
								{
									dateTimeformatError = true;
								}
								else
								{
	                        		aBuffer.append(formattedTimestamp);
	                        		aBuffer.append("'");
								}
					 	}
	                    else
	                    {
	                        // Other types get a placeholder, and the column and value are added to
	                        // parallel vectors so the i-th "?" is later bound to bindVals[i] with
	                        // that column's SQL type.
	                        aBuffer.append("?");
	                        bindCols.addElement(aCol);
	                        bindVals.addElement(aVal);
	                    }
	                }
	                else
	                {
	                    aBuffer.append(" IS NULL ");
	                }
	                first = false;
					
					// On a format error a warning naming the table, column and value is logged and
					// null is returned, the same result as a miss.
					if(dateTimeformatError)
					{
						new WarnMessage(	this.getClass(), "getLookAsideForString", "DateFormatError",
	             					"com.ibm.wca.IdResGen.Handler.HandlerProperties",
	             					new Object[] { theTableName, aCol.getColumnName(), aVal });		
						return null;					
					}
	            }

	            // A failure while preparing the statement propagates to the caller; failures after
	            // this point are logged as warnings and leave aRefId as null.
	            PreparedStatement stmt = aConnect.prepareStatement(aBuffer.toString());
	            try
	            {
	                new InfoMessage(	this.getClass(), "getLookAsideForString", "Info",
						"com.ibm.wca.IdResGen.IdResGenProperties",
	                    new Object [] {aBuffer.toString()});
	                for (int i = 0; i < bindVals.size(); i++)
	                {
	                    // JDBC parameter indexes start at 1, hence i + 1.
	                    stmt.setObject(i + 1, bindVals.elementAt(i),
	                        ((ColumnDescriptor) bindCols.elementAt(i)).getColumnType());
	                }
	                ResultSet rs = stmt.executeQuery();
	                // Only the first row's first column is used; further matching rows are
	                // ignored.
	                if (rs.next())
	                {
	                    aRefId = rs.getString(1); //First in the list
	                }
	                rs.close();
	            }
	            catch(Exception e)
	            {
	                new WarnMessage(	this.getClass(), "getLookAsideForString", "Warning",
	                		"com.ibm.wca.IdResGen.IdResGenProperties",
	                        new Object [] {e.getMessage()});
	            }
                // The statement is closed after both the success and the logged-failure paths.
                stmt.close();
            } 

        return aRefId;
    }	

    /**
     *  executeFetch(Connection)
     *  This builds a query from the record values and fetches data from the RDBMS
     * @return String
     * @param aRec RecordAttributes
     * @param aConnect Connection
     */
    public String executeFetch(Connection aConnect, RecordAttributes aRec) throws Exception
    {
        Debug.print(new StringBuffer("executeFetch for: ").append( aRec.toString() ).toString());
        String result=null;
        boolean first=true;
        // The vendor is read once here, because on DB2/390 long varchar columns are compared with
        // LIKE below.
        boolean isOS390 = theIdResolve.isDBVendorOS390();
        Debug.print(new StringBuffer("HandlerToken::isOS390: ").append(isOS390).toString());
        StringBuffer aBuffer = new StringBuffer("SELECT ").append( theColumnName ).append(" FROM ").append( theTableName ).append(" WHERE ");
        boolean dateTimeformatError = false;
        Vector bindCols = new Vector();
        Vector bindVals = new Vector();
        for (Enumeration en = theQueryParms.elements(); (en.hasMoreElements() && !dateTimeformatError); )
        {
            ColumnDescriptor aCol = (ColumnDescriptor) en.nextElement();
            // Unlike getLookAsideForString, values come from the record by column name, not by
            // position, so a column missing from the record gives a null and an IS NULL test.
            String aVal = aRec.getValue(aCol.getColumnName()); //Get value for column name from record

            if (!first)
                aBuffer.append( " AND " );

            short colType = aCol.getColumnType();    
            if (theIdResolve.isDBVendorOracle() &&
                (colType == Types.DATE || colType == Types.TIMESTAMP) )
            {
                Debug.print("Oracle Database with DATA/TIMESTAMP type column");
                if(colType == Types.DATE)
                {
                    aBuffer.append("TO_CHAR(");
                    aBuffer.append(aCol.getColumnName());
                    aBuffer.append(",");
                    aBuffer.append("'");
                    aBuffer.append(theIdResolve.getDatabaseSpecificFormat());
                    aBuffer.append("'");
                    aBuffer.append(")");
                }
                else if(colType == Types.TIMESTAMP)
                {
                    aBuffer.append("TO_CHAR(");
                    aBuffer.append(aCol.getColumnName());
                    aBuffer.append(",");
                    aBuffer.append("'");
                    aBuffer.append(theIdResolve.getDatabaseSpecificFormat());
                    aBuffer.append("'");
                    aBuffer.append(")");
                }
            }
            else
            {
                Debug.print("non-Oracle Database or Oracle without date/timestamp column");
                aBuffer.append( aCol.getColumnName() );
            }

            // With the default delimiter '@', a value such as "@X" produces " IS NULL " for that
            // column.
            if ((aVal != null) && (aVal.length() > 0) && (aVal.charAt(0) != getNameDelimeter()))
            /* a value starting with the name delimiter is treated as null */
            {
                // The column size is used only to choose between LIKE and = for DB2/390 varchar
                // columns.
                int aLength = aCol.getColumnSize();
                Debug.print(new StringBuffer("Length of the column ").append( aCol.getColumnName() ).append(" is: ").append( aLength ).toString());
                if (colType == java.sql.Types.CHAR ||
                    colType == java.sql.Types.LONGVARCHAR ||
                    colType == java.sql.Types.VARCHAR ||
                    colType == AS400_GRAPHIC_TYPE ||
                    colType == AS400_VARGRAPHIC_TYPE )
                {
                    // Character columns are quoted.
                    // Graphic and vargraphic columns get no
                    // special handling on DB2/390
                    if (isOS390 &&
                    	(colType == java.sql.Types.VARCHAR || colType == java.sql.Types.LONGVARCHAR) )
                    {
                    	Debug.print("HandlerToken::The database is DB2/390.");
                        // On DB2/390 a VARCHAR or LONGVARCHAR column longer than 255 is compared
                        // with LIKE. No wildcards are added, but any % or _ in the value still
                        // acts as a LIKE wildcard.
                        if (aLength > 255)
                        {
                        	Debug.print("HandlerToken::The column length is more than 255.");
                            aBuffer.append(" LIKE " );
                            
                        }
                        else
                        {
                        	aBuffer.append( " = ");
                        }
                    }
                    else
                    {
                        aBuffer.append( " = ");
                    }
                    aBuffer.append("'");
                    // Character values are written inline with single quotes escaped, not bound as
                    // parameters.
                    aBuffer.append(StringUtilities.escapeSinglequoteCharForDBQuery(aVal));
                    aBuffer.append("'");
                }
                else if (colType == Types.DATE)
                {
                    // Outside Oracle the date column itself is compared with the quoted formatted
                    // string; on Oracle the TO_CHAR wrapper written above is compared instead.
                    aBuffer.append(" = ");
                    aBuffer.append("'");
                    String formattedDate = theIdResolve.formatDate(aVal);
					if(  formattedDate == null )
					{
							dateTimeformatError = true;					
					}
					else
					{
                    	aBuffer.append(formattedDate);
		                aBuffer.append("'");
					}
                }	
                else if(colType == Types.TIMESTAMP)
                {
                    aBuffer.append(" = ");
                    aBuffer.append("'");
					String formattedTimestamp = theIdResolve.formatTimeStamp(aVal);
					if(  formattedTimestamp == null )
					{
							dateTimeformatError = true;					
					}
					else
					{
                    	aBuffer.append(formattedTimestamp);
		                aBuffer.append("'");
					}
                }
                else
                {
                    // Remaining types are bound as parameters with their column's SQL type, as in
                    // getLookAsideForString.
                    aBuffer.append(" = ");
                    aBuffer.append("?");
                    bindCols.addElement(aCol);
                    bindVals.addElement(aVal);
                }
            }
            else
            {
                aBuffer.append(" IS NULL ");
            }
	        first = false;
			
			// A format failure logs the table, column and raw value and returns null without
			// running a query.
			if(dateTimeformatError)
			{
				new WarnMessage(	this.getClass(), "executeFetch", "DateFormatError",
							 		"com.ibm.wca.IdResGen.Handler.HandlerProperties",
		             				new Object[] { theTableName, aCol.getColumnName(), aVal });			
				return null;
			}
        }

        // Errors from preparing the statement are thrown to the caller; errors while binding or
        // executing are logged and leave result as null.
        PreparedStatement stmt = aConnect.prepareStatement(aBuffer.toString());
        try
        {
			new InfoMessage(	this.getClass(), "executeFetch", "Info",
			    	 			"com.ibm.wca.IdResGen.IdResGenProperties",
			    				new Object[] {aBuffer.toString()});	
			Debug.print(new StringBuffer("The db query for fetching: ").append( aBuffer.toString() ).toString());				
			
            for (int i = 0; i < bindVals.size(); i++)
            {
                stmt.setObject(i + 1, bindVals.elementAt(i),
                    ((ColumnDescriptor) bindCols.elementAt(i)).getColumnType());
            }
            ResultSet rs = stmt.executeQuery();
            if (rs.next())
            {
                // Only the first column of the first row is returned.
                result = rs.getString(1); //First in the list
            }
            rs.close();
        }
        catch(Exception e)
        {
			new WarnMessage(	this.getClass(), "executeFetch", "Warning",
			                	"com.ibm.wca.IdResGen.IdResGenProperties",
			                  	new Object [] {e.getMessage()});
        }
        stmt.close();
        Debug.print(new StringBuffer("executeFetch returns: ").append( result ).toString());
        return result;
    }

    /**
     * configureQuery builds a parameterized query string for a HandlerToken
     * @param aTable java.lang.String
     * @param aResultant java.lang.String
     */
    public void configureQuery(String aTable, String aResultant)
    {
        // Nothing happens unless theQuery holds a space-separated list of column names.
        if (theQuery != null)
        {
            int startPoint=0;
            StringBuffer aBuffer = new StringBuffer("SELECT ").append( aResultant ).append(" FROM ").append( aTable ).append(" WHERE ");
            // theQueryParms is replaced with the column names as Strings, not ColumnDescriptors.
            theQueryParms = new Vector(); // setup the Vector
            int endPoint = theQuery.indexOf(' ');
            if (endPoint != -1)
            {
                // Each space ends one name, which becomes "name = ?". For theQuery "A B" with
                // table T and resultant R: "A = ?" is appended, startPoint moves to 2, no further
                // space is found, and the tail adds " AND B = ?", giving "SELECT R FROM T WHERE A
                // = ? AND B = ?".
                while (endPoint != -1)
                {
                    aBuffer.append(theQuery.substring(startPoint, endPoint)).append(" = ?");
                    theQueryParms.addElement(theQuery.substring(startPoint, endPoint));
                    startPoint = endPoint;
                    startPoint++;
                    endPoint = theQuery.indexOf(' ',startPoint);
                    if (endPoint != -1)
                        aBuffer.append(" AND ");
                }
                // The text after the last space is the final column; with a trailing space, as in
                // "A ", startPoint equals the length and nothing more is added.
                if (startPoint != theQuery.length())
                {
                    aBuffer.append(" AND ");
                    aBuffer.append(theQuery.substring(startPoint)).append(" = ?");
                    theQueryParms.addElement(theQuery.substring(startPoint));
                }
            }
            else
            {
                // only a single substitution parm
                aBuffer.append(theQuery.substring(startPoint)).append(" = ?");
                // With no space the whole string is the single column, e.g. "A" gives "... WHERE A
                // = ?".
                theQueryParms.addElement(theQuery.substring(startPoint));
            }
            // theQuery is overwritten with the built SQL, so afterwards it no longer holds the
            // column list.
            theQuery = aBuffer.toString();
        }
    }

    /**
     * @return char
     */
    public static char getNameDelimiter()
    {
       // Returns the same static value as getNameDelimeter.
       return theNameDelim;
    }

	/**
	 * Set the name and select delimiters from the bundle
	 */
	public static void setupDelimiters(ResourceBundle aBundle) throws Exception
	{
		try
		{
		    // A missing key raises MissingResourceException, which leaves the default '@' in
		    // place.
		    String aND = aBundle.getString("NAMEDELIMITER");
		    if (aND != null)
		    {
		        // Only the first character is kept, so "##" sets '#'. An empty string makes charAt
		        // throw, and the generic catch rethrows that to the caller.
		        theNameDelim = aND.charAt(0);
		    }
		}
		catch(MissingResourceException e)
		{
			// Just take the default then
		}
		catch(Exception xe)
		{
			throw xe;
		}

		// The select delimiter is read in its own try, so a missing NAMEDELIMITER does not stop it
		// from being set.
		try
		{
			String aSD = aBundle.getString("SELECTDELIMITER");	
			if (aSD != null)
			{
				// The default ':' stays when the key is absent; only the first character of the
				// value is used.
				theSelectDelim = aSD.charAt(0);
			}		
		}
		catch(MissingResourceException e)
		{
			// Just take the default then
		}
		catch(Exception xe)
		{
			throw xe;
		}		
	}

	/**
	 * This is the spelling executeFetch calls; it returns the same field as getNameDelimiter.
	 */
	public static char getNameDelimeter()
	{
		return theNameDelim;
	}
	
	/**
	 * Returns the select delimiter set by setupDelimiters, or ':' if none was set.
	 */
	public static char getSelectDelim()
	{
		return theSelectDelim;
	}

    /**
     * Supplies the vendor checks, the database-specific format and the date and timestamp
     * formatting used when building queries.
     */
    private IdResolve theIdResolve = null;
    /**
     * Names of record fields whose values are joined into the main-cache key by pushLookup.
     */
    private Vector theLookups = null;
    /**
     * Table and result column used in every generated SELECT.
     */
    private String theTableName = null;
    private String theColumnName = null;
    private String theQuery = null;
    /**
     * Main cache, keyed by joined lookup values and filled by pushLookup.
     */
    private IPersistentHashmap theLookAsides = null;
    //store all the value with a key type as lookup
    private IPersistentHashmap theKeyLookAsides = null;
    private boolean bUseNoramlHashMap = true;
    /**
     * Connection kept from the second constructor for cache initialization; queries use the
     * connection passed to each method.
     */
    private Connection aConnection = null;
    private PreparedStatement theStatement=null;
    /**
     * The fetch methods cast these entries to ColumnDescriptor, and each one yields one WHERE
     * condition in order.
     */
    private Vector theQueryParms=null;
    /**
     * The delimiters are static, so one setupDelimiters call changes them for every token.
     */
    private static char theNameDelim = '@';
    private static char theSelectDelim = ':';
    /**
     * Column type codes compared with getColumnType() alongside the character types, so values for
     * these columns are quoted inline.
     */
    public static final int AS400_GRAPHIC_TYPE = 95;
    public static final int AS400_VARGRAPHIC_TYPE = 96;
}

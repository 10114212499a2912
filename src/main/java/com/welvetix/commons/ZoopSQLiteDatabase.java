package com.welvetix.commons;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wrapper class for the SQLLite Database so that we can return the zoopIDs (android's 
 * default Did) when doing database writes
 */

public class ZoopSQLiteDatabase
{
	private SQLiteDatabase db;
	
	/**
	 * This wraps the given handle without opening, copying or closing it; getDB returns the same
	 * instance.
	 */
	public ZoopSQLiteDatabase(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Returns the internal SQLiteDatabase running
	 * @return SQLiteDatabase running
	 */
	public SQLiteDatabase getDB() {
		return db;
	}
	
	/**
	 * Returns the zoop unique internal ID of the last (database) insert made.
	 * This method is used after a successful insert of a value into a 
	 * particular database, <strong>Table_A</strong>. It returns the zoop 
	 * unique internal ID of the data in <strong>Table_A</strong> that was  
	 * just (just newly) inserted.
	 * @param tableName		Name of table that had the insert
	 * @param androidId		Android rowID of the inserted data in the table.
	 * @return zoop internal id of inserted row or -1 if androidId was also -1
	 */
	public long getLastInsertZoopId(String tableName, long androidId) {
		// process the case when the insert was successful
		// and we retrieved a valid android rowid back. If
		// we got a -1 back (insert failed), then we return
		// -1 as well.  To summarize, if android's id is -1, 
		// then zoop's is -1 no matter what
		if (-1 != androidId) {
			
			String[]	id 			= {"id"};
			// The rowid returned by the insert is matched against the did column to read that
			// row's own id.
			String 		whereClause = "did = " + androidId;
			
			Cursor		idCursor	= db.query(tableName, 
							id, whereClause, null, null, null, null);
			
			// If no row has that did, the cursor is empty and getLong throws instead of returning
			// -1.
			idCursor.moveToFirst();
			androidId = idCursor.getLong(0);
			
			idCursor.close();
		} else {
			androidId = -1;
		}
		
		return androidId;
	}
	
	/**
	 * Inserts the particular string values into a row on a table
	 * while also returning the zoop internal ID of the value in
	 * the table that was just inserted.
	 * @param table
	 * @param getCol
	 * @param values
	 */
	public long vinsert(String table, String getCol, ContentValues values) {
		
		// insert the row, replacing a conflicting one
		long res = db.insertWithOnConflict(table,  getCol, values, SQLiteDatabase.CONFLICT_REPLACE);
		
		// return the Zoop ID for the inserted row
		return getLastInsertZoopId(table, res);
	}
	
	/**
	 * One shot method to query a single column and a single row (the first row of the
	 * query) and return a string based on the value in that column
	 * @param table
	 * @param columns
	 * @param whereClause
	 * @return
	 */
	public String getStringFromSingleRowSingleColumnQuery(String table, String[] columns, String whereClause) {
		return getStringFromSingleRowSingleColumnQuery(table, columns, whereClause, null);
	}
	
	public String getStringFromSingleRowSingleColumnQuery(String table, String[] columns, String whereClause, String orderBy) {
		
		// With a null orderBy, the first of several matching rows is not defined.
		Cursor singleCursor = db.query(table, columns, whereClause, 
				null, null, null, orderBy);
		
		singleCursor.moveToFirst();
		
		// the defined columns are sorted in the ordered they appear in the
		// query.. Just get the first one, which is guaranteed to be present
		// if the cursor provides anything back
		String s = (singleCursor.getCount() > 0) ? singleCursor.getString(0) : null;
		
		singleCursor.close();
		
		return s;
	}
	
	public Integer getIntegerFromSingleRowSingleColumnQuery(String table, String[] columns, String whereClause) {
		
		Cursor singleCursor = db.query(table, columns, whereClause, 
				null, null, null, null);
		
		singleCursor.moveToFirst();
		
		// the defined columns are sorted in the ordered they appear in the
		// query.. Just get the first one, which is guaranteed to be present
		// if the cursor provides anything back
		int r = (singleCursor.getCount() > 0) ? singleCursor.getInt(0) : -1;
		
		singleCursor.close();
		
		return r;
	
	}
	
	
	
}

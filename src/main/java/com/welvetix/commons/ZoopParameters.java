package com.welvetix.commons;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;

/**
 * Base class for parameters stored in the local "ZoopParameters" table.
 * Parameters are either global (no setId) or belong to the current parameter
 * set.
 */
public abstract class ZoopParameters {

	/**
	 * This is shared by all instances. While it is null, reads and writes go to global rows (setId
	 * null) even when global is false.
	 */
	protected static String currentSetId = null;

	// call to the local parameter back end
	public abstract SQLiteDatabase getParameterSQLiteDatabase();

	private SQLiteDatabase database;

	/**
	 * Returns integer parameter, throws an exception if it doesn't exist. Use
	 * for case where the parameter is always defined.
	 * 
	 * @param id
	 *            ID of parameter
	 * @return parameter value
	 * 
	 */
	public int getIntParameter(int id) {
		String p = queryParameter(Integer.toString(id), false);

		// The exception comes from parsing. A missing parameter arrives here as null, and parseInt
		// throws NumberFormatException for null just as for non-numeric text.
		return Integer.parseInt(p);
	}

	/**
	 * Returns integer parameter, returns the default value if it doesn't
	 * exist.
	 * 
	 * @param id
	 *            ID of parameter
	 * @return parameter value
	 * 
	 */
	public int getIntParameter(int id, int defaultvalue) {
		String p = queryParameter(Integer.toString(id), false);

		// The default covers only a missing row; a stored value that is not an integer still
		// throws.
		return (p != null) ? Integer.parseInt(p)
				: defaultvalue;
	}

	/**
	 * Returns integer parameter, throws an exception if it doesn't exist. Use
	 * for case where the parameter is always defined.
	 * 
	 * @param id
	 *            ID of parameter
	 * @return parameter value
	 * 
	 */
	public int getIntParameter(String id) {
		String p = queryParameter(id, false);
		return Integer.parseInt(p);
	}

	/**
	 * Returns integer parameter, returns the default value if it doesn't
	 * exist.
	 * 
	 * @param id
	 *            ID of parameter
	 * @return parameter value
	 * 
	 */
	public int getIntParameter(String id, int defaultvalue) {
		String p = queryParameter(id, false);
		return (p != null) ? Integer.parseInt(p)
				: defaultvalue;
	}

	/**
	 * Returns boolean parameter, returns the default value if it doesn't exist.
	 * 
	 * @param id
	 *            ID of parameter
	 * @param defaultval
	 *            default value
	 * @return true or false
	 * 
	 */
	public boolean getBooleanParameter(int id, boolean defaultval) {
		return (getBooleanParameter(Integer.toString(id), defaultval));
	}

	/**
	 * Returns boolean parameter, throws exception if it doesn't exist.
	 * 
	 * @param id
	 *            ID of parameter
	 * @return true or false
	 * 
	 */
	public boolean getBooleanParameter(int id) {
		return (getBooleanParameter(Integer.toString(id)));
	}

	/**
	 * Returns boolean parameter, returns the default value if it doesn't exist.
	 * 
	 * @param id
	 *            ID of parameter
	 * @param defaultval
	 *            default value
	 * @return true or false
	 * 
	 */
	public boolean getBooleanParameter(String id, boolean defaultval) {
		String p = queryParameter(id, false);

		// Any nonzero integer reads as true. Text such as "true" throws NumberFormatException.
		return (p != null) ? (Integer.parseInt(p) == 0 ? false : true)
				: defaultval;
	}

	/**
	 * Returns Long parameter, returns null if it doesn't exist or can't be
	 * parsed.
	 * 
	 * @param id
	 *            ID of parameter
	 * @return parameter value or null
	 * 
	 */
	public Long getLongParameter(String id) {
		try {
			// parseLong(null) throws NumberFormatException, so missing and unparsable values both
			// end in the catch and give null.
			long lp = Long.parseLong(queryParameter(id, false));
			return Long.valueOf(lp);
		} catch (Exception lpe) {
			return null;
		}

	}

	/**
	 * Same as above but takes an integer instead
	 */
	public Long getLongParameter(int id) {
		return getLongParameter(Integer.toString(id));
	}

	/**
	 * Same as above but takes a long default that is returned if the parameter
	 * is not set
	 */
	public long getLongParameter(String id, long defaultval) {
		String p = queryParameter(id, false);
		// Unlike the single-argument form, a stored value that does not parse throws here instead
		// of giving the default.
		return (p != null) ? Long.valueOf(Long.parseLong(p)) : defaultval;
	}

	/**
	 * Returns boolean parameter, throws exception if it doesn't exist.
	 * 
	 * @param id
	 *            ID of parameter
	 * @return true or false
	 * 
	 */
	public boolean getBooleanParameter(String id) {
		String p = queryParameter(id, false);
		return (Integer.parseInt(p) == 0 ? false : true);
	}

	/**
	 * Returns BigDecimal parameter. Throws exception if does not exist.
	 */
	public BigDecimal getBigDecimalParameter(String id) {
		String p = queryParameter(id, false);
		// new BigDecimal(null) throws NullPointerException, which is how a missing parameter
		// surfaces.
		return new BigDecimal(p);
	}

	/**
	 * Returns a String parameter, or null if it doesn't exist.
	 */
	public String getStringParameter(String id) {
		return queryParameter(id, false);
	}

	/**
	 * Returns a String parameter, or null if it doesn't exist.
	 */
	public String getStringParameter(int id) {
		return queryParameter(Integer.toString(id), false);
	}

	public String getStringParameter(int id, String defaultValue) {
		return getStringParameter(Integer.toString(id), defaultValue);
	}
	
	/**
	 * Returns a String parameter, returns the default value if it doesn't exist
	 */
	public String getStringParameter(String ID, String defaultValue) {
		String myString = queryParameter(ID, false);

		return (myString != null)?myString:defaultValue;
	}
	
	/**
	 * Returns a Global (unset) String parameter, or null if it doesn't exist.
	 */
	public String getGlobalStringParameter(String id) {
		// This reads the global row even when a set is current, so a set value with the same name
		// is ignored.
		return queryParameter(id, true);
	}

	/**
	 * Returns a Global (unset) String parameter, or null if it doesn't exist.
	 */
	public String getGlobalStringParameter(int id) {
		return queryParameter(Integer.toString(id), true);
	}

	public String getGlobalStringParameter(int id, String defaultValue) {
		return getGlobalStringParameter(Integer.toString(id), defaultValue);
	}

	/**
	 * Returns a Global (unset) String parameter, returns the default value if it doesn't exist
	 */
	public String getGlobalStringParameter(String id, String defaultVal) {
		String myString = queryParameter(id, true);
		return (myString != null)?myString:defaultVal;
	}	
	
	
	/**
	 * Returns BigDecimal parameter. Throws exception if does not exist.
	 */
	public BigDecimal getBigDecimalParameter(int id) {
		String p = queryParameter(Integer.toString(id), false);
		return new BigDecimal(p);
	}

	public BigDecimal getBigDecimalParameter(String id, BigDecimal defaultVal) {
		String p = queryParameter(id, false);
		return (p != null) ? new BigDecimal(p) : defaultVal;
	}

	/**
	 * Returns the names of all parameters whose name contains the given text,
	 * either from the current set or from the global parameters.
	 */
	public String[] getParameterNamesByString(String partName, boolean global) {
		try {
			String parameterArray[];
			database = getParameterSQLiteDatabase();
			ZoopSQLiteDatabase vDB = new ZoopSQLiteDatabase(database);
			String[] columns = { "name" };

			// Retrieve all names containing the given text
			String whereclause = "name like " + quote("%" + partName + "%");

			// Unlike queryParameter, a set-scoped search leaves out global rows, so names defined
			// only globally are not listed.
			if (ZoopParameters.currentSetId != null && false == global) {
				// only parameters of the current set
				whereclause = whereclause.concat(" and setId = "
						+ quote(ZoopParameters.currentSetId));
			} else {
				// only get things with null setIds (base parameters are NOT
				// included)
				whereclause = whereclause.concat(" and setId is null");
			}

			// Within either branch every row has the same setId, so the result is in effect
			// ordered by name.
			Cursor parameters = vDB.getDB().query("ZoopParameters", columns,
					whereclause, null, null, null, "setId desc, name");

			// Return as an array of the string
			parameterArray = new String[parameters.getCount()];

			int i = 0;
			parameters.moveToFirst();
			// An empty result gives an empty array; null is returned only when the query fails.
			while (i < parameters.getCount()) {
				parameterArray[i] = parameters.getString(0);
				parameters.moveToNext();
				i++;
			}
			parameters.close();
			return parameterArray;
		} catch (Exception cpe) {
			ZLog.exception(677127, cpe);
			return null;
		}
	}

	/**
	 * Returns the value of a parameter from the local parameter database, or
	 * null if it doesn't exist or the query fails.
	 * 
	 * @param parameterName
	 *            Requested parameter
	 * @param global
	 *            true to only look at global parameters
	 */
	private String queryParameter(String parameterName, boolean global) {

		try {
			database = getParameterSQLiteDatabase();
			ZoopSQLiteDatabase vDB = new ZoopSQLiteDatabase(database);

			String[] columns = { "value", "setId" }; // we need the setId in
														// order to figure out
														// which set we got the
														// value from

			// Retrieve the item matching the parameterName, but sort them so
			// that we look for the local setId (and then base if that fails)
			String whereclause = "name=" + quote(parameterName);
			String orderby = null;

			if (ZoopParameters.currentSetId != null && false == global) {
				// default to including the base parameters
				whereclause = whereclause.concat(" and (setId is null or setId = "
						+ quote(ZoopParameters.currentSetId) + ")");
				// NULL sorts before any text in SQLite, so descending order puts the current set's
				// row ahead of the global one and the single-row query returns it. Example: a
				// global row with value 1 and a set row with value 2 for the same name give 2;
				// with only the global row present, the result is 1.
				orderby = "setId desc";
			} else {
				// only get things with null setIds (base parameters are NOT included)
				if (true == global || ZoopParameters.currentSetId == null) {
					whereclause = whereclause.concat(" and setId is null ");
				}
			}

			// Only the first column, value, is returned; setId is fetched but not read. With a
			// null orderby, the first of several matching global rows is not defined.
			String retval = vDB.getStringFromSingleRowSingleColumnQuery(
					"ZoopParameters", columns, whereclause, orderby);

			return retval;
		} catch (Exception e) {
			ZLog.exception(677464, e);
			return null;
		}
	}

	/**
	 * Update or create boolean parameter, use the readable parameter name
	 * 
	 * @param ID
	 *            ID of parameter
	 * @param value
	 *            Value of parameter
	 */
	public void putBooleanParameter(int ID, boolean value) {
		putBooleanParameter(Integer.toString(ID), value);
	}

	/**
	 * Update or create boolean parameter, use the readable parameter name
	 * 
	 * @param ID
	 *            ID of parameter
	 * @param value
	 *            Value of parameter
	 */
	public void putBooleanParameter(String ID, boolean value) {
		// Booleans are stored as "1" or "0", which getBooleanParameter reads back through its zero
		// test.
		if (true == value) {
			updateOrInsertParameterWithTimestamp(ID, "1", "CURRENT_TIMESTAMP",
					false, false);
		} else {
			updateOrInsertParameterWithTimestamp(ID, "0", "CURRENT_TIMESTAMP",
					false, false);
		}

	}

	/**
	 * Update or create long parameter, use readable parameter name
	 * 
	 * @param id
	 *            Parameter name
	 * @param value
	 *            Parameter value
	 */
	public void putLongParameter(int id, long value) {
		putLongParameter(Integer.toString(id), value);
	}

	public void putLongParameter(String id, long value) {
		// The value is stored as decimal text. getIntParameter can read it back only while it fits
		// in an int; for example, 3000000000 throws.
		updateOrInsertParameterWithTimestamp(id, String.valueOf(value),
				"CURRENT_TIMESTAMP", false, false);
	}

	/**
	 * Update or create a string parameter, use the readable parameter name
	 * 
	 * @param ID
	 *            ID of parameter
	 * @param value
	 *            Value of parameter
	 */
	public void putStringParameter(String ID, String value) {
		updateOrInsertParameterWithTimestamp(ID, value, "CURRENT_TIMESTAMP",
				false, false);
	}

	/**
	 * Update or create a global string parameter, use the readable parameter name
	 * 
	 * @param ID
	 *            ID of parameter
	 * @param value
	 *            Value of parameter
	 */
	public void putGlobalStringParameter(String ID, String value) {
		updateOrInsertParameterWithTimestamp(ID, value, "CURRENT_TIMESTAMP",
				true, false);
	}

	/**
	 * Update or create a string parameter, use the readable parameter name
	 * 
	 * @param ID
	 *            ID of parameter
	 * @param value
	 *            Value of parameter
	 */
	public void putParameter(String ID, String value) {
		updateOrInsertParameterWithTimestamp(ID, value, "CURRENT_TIMESTAMP",
				false, false);
	}

	/**
	 * Used internally to insert a new parameter row into the database.
	 * 
	 * @param name
	 *            Name of parameter
	 * @param value
	 *            Value of parameter
	 * @param global
	 *            true to insert without a setId
	 */
	private void insertParameter(String name, String value, boolean global) {
		ZoopSQLiteDatabase vDB = new ZoopSQLiteDatabase(
				getParameterSQLiteDatabase());

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		values.put("endUserAccessType", 0);

		// This uses the same scope rule as updateOrInsertParameterWithTimestamp: with no current
		// set, the row is global even when global is false.
		if (true == global || null == ZoopParameters.currentSetId) {
			values.putNull("setId");
		} else {
			values.put("setId", ZoopParameters.currentSetId);
		}
		vDB.getDB().insert("ZoopParameters", null, values);
	}

	public void dumpAPISettings() {
	}

	public void addParameterComment(String id, String value) {
	}

	
	/**
	 * Update parameter if it exists, or create if it doesn't.
	 * 
	 * @param name
	 *            Name of parameter
	 * @param value
	 *            Value of parameter
	 */
	public void updateOrInsertParameterWithTimestamp(String name, String value,
			String timestamp, boolean global, boolean justChangeIfNewer) {
		ZoopSQLiteDatabase vDB = new ZoopSQLiteDatabase(
				getParameterSQLiteDatabase());

		if ("CURRENT_TIMESTAMP".equals(timestamp)) {
			timestamp = DatabaseUtils.stringForQuery(getParameterSQLiteDatabase(),
					"select CURRENT_TIMESTAMP", null);
		}

		// Non-global writes target the current set's row, and with no current set they fall to the
		// global row. The update is tried first, and a new row is inserted only when the update
		// changed nothing.
		if (false == global && null != ZoopParameters.currentSetId) {
			ContentValues values = new ContentValues();
			values.put("value", value);
			values.put("vdate", timestamp);

			String whereClause = "name=" + quote(name) + " and setId="
					+ quote(ZoopParameters.currentSetId);
			String rowClause = whereClause;

			if (justChangeIfNewer == true) {
				whereClause = whereClause.concat(" and " + quote(timestamp)
						+ " > vdate");
			}

			int affected = vDB.getDB().update("ZoopParameters", values,
					whereClause, null);
			if (affected == 0 && (false == justChangeIfNewer || !rowExists(rowClause))) {
				insertParameter(name, value, false);
			}
		} else {
			ContentValues values = new ContentValues();
			values.put("value", value);
			values.put("vdate", timestamp);

			String whereClause = "name=" + quote(name) + " and setId is null";
			String rowClause = whereClause;

			if (justChangeIfNewer == true) {
				whereClause = whereClause.concat(" and " + quote(timestamp)
						+ " > vdate");
			}

			int affected = vDB.getDB().update("ZoopParameters", values,
					whereClause, null);
			if (affected == 0 && (false == justChangeIfNewer || !rowExists(rowClause))) {
				insertParameter(name, value, true);
			}
		}

	}

	/*
	 * Delete a parameter
	 */
	public void deleteGlobalParameter(String name) {
		deleteScopedParameter(name, true);
	}

	public void deleteParameter(String name) {
		deleteScopedParameter(name, false);
	}
	
	private void deleteScopedParameter(String name, boolean global) {
		ZoopSQLiteDatabase vDB = new ZoopSQLiteDatabase(
				getParameterSQLiteDatabase());

		ContentValues values = new ContentValues();

		String whereClause = "name=" + quote(name);

		if (false == global && null != ZoopParameters.currentSetId) {
			// This removes only the current set's row. A global row with the same name stays and
			// becomes the value queryParameter returns.
			whereClause = whereClause.concat(" and setId = "
					+ quote(ZoopParameters.currentSetId));
		} else {
			whereClause = whereClause.concat(" and setId is null");
		}

		vDB.getDB().delete("ZoopParameters", whereClause, null);
	}

	// true if any parameter row matches the given where clause
	private boolean rowExists(String whereClause) {
		return DatabaseUtils.longForQuery(getParameterSQLiteDatabase(),
				"select count(*) from ZoopParameters where " + whereClause, null) > 0;
	}

	// quotes a value as an SQL string literal; null becomes 'null'
	private static String quote(String value) {
		// sqlEscapeString wraps the text in single quotes and doubles any quote inside, so it's
		// becomes 'it''s'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}

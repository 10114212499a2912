/*
 * Records numbered log entries with a severity bit, echoing them to logcat when the severity is in
 * the console mask and inserting them into a SQLite "Log" table when it is in the server mask.
 * Every logging overload ends in storeLog, which also creates the singleton on first use; the
 * constructor reads both masks and schedules uploads according to the "slf" parameter. A queued
 * SendLogTask waits for the terminal's high-priority latch and checks the Wi-Fi rule. Then
 * sendLogImplementation reads the table, formats rows into semicolon-separated batches, posts each
 * batch and deletes the rows it covered. setLoggingDB must be called before any row is stored or
 * read.
 */
package com.welvetix.commons;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welvetix.api.Version;
import com.welvetix.api.ZoopAPI;
import com.welvetix.api.terminal.TerminalPayment;
import com.welvetix.api.terminal.ZoopTerminalException;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;

public class ZLog {

	// Severity levels
	public static final int SEVERITY_LOW = 1;
	/**
	 * Each severity is a distinct power of two, so levels combine into the console and server
	 * masks with bitwise OR and are tested with AND.
	 */
	public static final int SEVERITY_MEDIUM = 2;
	public static final int SEVERITY_HIGH = 4;
	public static final int SEVERITY_CRITICAL = 8;

	// Logging config
	private static int consoleLogTypes;
	/**
	 * Both masks are read once in the constructor. The console default MEDIUM|HIGH (6) keeps LOW
	 * (1) entries out of logcat. The server default -1 has every bit set, so every type is stored,
	 * including the 16 used by deviceStatus.
	 */
	private static int serverLogTypes;

	// Singleton
	private static ZLog instance = null;

	// Internal data, to store logs
	private static SQLiteOpenHelper dbHelper;
	/**
	 * Set through setLoggingUniqueId and embedded in the uploaded file name; if it is never set,
	 * string concatenation inserts "null".
	 */
	private static String uniqueId;

	/**
	 * Opened lazily from dbHelper on the first storeLog or getDB that needs it, then reused.
	 */
	private static SQLiteDatabase database = null;
	/**
	 * Field separator and row terminator of the upload format built in sendLogImplementation; each
	 * row ends with a SEPARATOR followed by "~\n".
	 */
	public static final char SEPARATOR = ';';
	public static final String LOGGING_END_OF_LINE = "~\n";

	/**
	 * Null until the first SendLogTask run finishes; after that, each storeLog call counts down
	 * the current latch.
	 */
	private CountDownLatch sendLatch = null;

	/**
	 * Needs APIParameters to be usable, because both masks and the upload schedule are read from
	 * it here.
	 */
	private ZLog() {
		consoleLogTypes = APIParameters.getInstance().getIntParameter("AS.LogTypesToLogToConsole", SEVERITY_MEDIUM | SEVERITY_HIGH);
		serverLogTypes = APIParameters.getInstance().getIntParameter("AS.LogTypesToLogToServer", -1);
		sendLogInstance();
	}

	/**
	 * Lazily creates the singleton. instance is assigned before the version entry is logged, so
	 * the getInstance call inside storeLog returns this object instead of building a second one.
	 * Whatever call comes first, including storeLog itself, runs the constructor and its upload
	 * scheduling.
	 */
	public static ZLog getInstance() {
		if (null == instance) {
			instance = new ZLog();
			ZLog.t(677211, Version.getVersion());
		}
		return instance;
	}

	public static void initialize() {

	};

	public static void t(int logId, String message) {
		// -999999L marks "no number"; sendLogImplementation writes an empty field in its place.
		storeLog(logId, SEVERITY_LOW, message, -999999L, null);
	}

	public static void t(int logId, long number) {
		storeLog(logId, SEVERITY_LOW, null, number, null);
	}

	public static void t(int logId, String message,
			long argument1) {
		storeLog(logId, SEVERITY_LOW, message, argument1, null);
	}

	public static void t(int logId, String message,
			long argument1, String extra) {
		storeLog(logId, SEVERITY_LOW, message, argument1, extra);
	}

	public static void t(int logId, boolean flag) {
		// The boolean is stored in the number field, 1 for true and 0 for false.
		storeLog(logId, SEVERITY_LOW, null, flag ? 1 : 0, null);
	}

	public static void t(int logId) {
		storeLog(logId, SEVERITY_LOW, null, -999999L, null);
	}

	public static void logCode(int logId) {
		t(logId);
	}

	public static void logMessage(int logId, String message) {
		t(logId, message);
	}

	public static void logNumber(int logId, long number) {
		t(logId, number);
	}

	public static void logMessageNumber(int logId, String message, long number) {
		t(logId, message, number);
	}

	public static void logMessageNumberExtra(int logId, String message, long number, String extra) {
		t(logId, message, number, extra);
	}

	public static void deviceStatus(int logId, String t) {
		// Uses type 16, outside the four named severities; it is stored under the default server
		// mask -1 but not echoed under the default console mask 6.
		storeLog(logId, 16, t, -999999L, null);
	}

	public static void t(String text) {
		try {
			// Entries made only from text use log id 0; a failure here is reported to logcat only.
			storeLog(0, SEVERITY_LOW, text, -999999L, null);
		} catch (Exception e) {
			Log.e("HOLD 2!", "Exception on t e=" + e.toString());
		}
	}

	public static void t(String message, String message2) {
		t(message + ", " + message2);
	}

	public static void t(String message, int number) {
		t(message + ", " + number);
	}


    /*********************************************************************************/
    /** Behavior functions for logging messages                                      **/
    /*********************************************************************************/

	public static void localException(long id, Exception ex) {
	}

	public static void localTrace(long id) {
	}

	public static void localTrace(long id, String message) {
	}

	public static void exception(String message, Throwable exception) {
		try {
		
			String stackTrace = getStackTrace(exception);
			
			// Stored as SEVERITY_MEDIUM with log id 0, with the full printed stack trace in
			// textExtra.
			storeLog(0, SEVERITY_MEDIUM, "Zoop Exception: " + message, -999999L, stackTrace);
			
		} catch (Exception e) {
			Log.w("ZLog", "Could not log exception - " + exception.getMessage());
		}
	}

	public static void exception(int logId, Throwable exception) {

		try {

			String stackTrace = getStackTrace(exception);
			
			storeLog(logId, SEVERITY_MEDIUM, exception.toString(), -999999L, "Stack Trace: \n" + stackTrace);

		} catch (Exception e) {
			Log.w("ZLog", "Could not log exception - " + exception.getMessage());
		}

	}

	public static void exception(int logId, ZoopSessionHTTPJSONResponseException exception) {

		try {
			
			String stackTrace = getStackTrace(exception);
			
			storeLog(logId, SEVERITY_MEDIUM, exception.toString(), -999999L, "\nStack Trace: \n" + stackTrace);

		} catch (Exception e) {
			Log.w("ZLog", "Could not log exception - " + exception.getMessage());
		}

	}

	public static void exception(ZoopTerminalException exception) {

		try {
			
			String stackTrace = getStackTrace(exception);

			// The exception's own unique id becomes the log id, its API error code becomes the
			// text and its PP result becomes the number field.
			storeLog(exception.getUniqueId(), SEVERITY_MEDIUM, Integer.toString(exception.getZoopAPIError()), exception.getPPResultError(), "\nStack Trace: \n" + stackTrace);
			
		} catch (Exception e) {
			Log.w("ZLog", "Could not log exception - " + exception.getMessage());
		}
		
	}

	public static void error(String message, String moreInfo) {
		storeLog(0, SEVERITY_HIGH, message, -999999L, moreInfo);	
	}
	
	public static void error(String logText, Exception ex) {
		// The exception's message becomes textExtra, while logText stays the text.
		String newLogText = ex.getMessage();
		error(logText, newLogText);
	}

	public static void error(String logText, int withCode) {
		// The code is folded into the text, and textExtra is left empty.
		String newLogText = logText + " -- Attached error number: " + withCode;
		error(newLogText, "");
	}

	public static void error(int logId, long number) {
		storeLog(logId, SEVERITY_HIGH, null, number, null);
	}
	
	public static void error(int logId, String message) {
		storeLog(logId, SEVERITY_HIGH, message, -999999L, null);
	}
	
	public static void error(int logId) {
		storeLog(logId, SEVERITY_HIGH, "", -999999L, null);
	}

	public static void error(int logId, String message, long number) {
		storeLog(logId, SEVERITY_HIGH, message, number, null);
	}

	public static void warning(String message) {
		// The warning family stores SEVERITY_CRITICAL, which storeLog prints with Log.w when
		// echoing to the console.
		storeLog(0, SEVERITY_CRITICAL, message, -999999L, null);	
	}
	
	public static void warning(int logId) {
		storeLog(logId, SEVERITY_CRITICAL, null, -999999L, null);
	}
	
	public static void warning(int logId, String message) {
		storeLog(logId, SEVERITY_CRITICAL, message, -999999L, null);
	}
	
	public static void warning(int logId, long number) {
		storeLog(logId, SEVERITY_CRITICAL, null, number, null);
	}
	
	public static void warning(int logId, String message, long number) {
		storeLog(logId, SEVERITY_CRITICAL, message, number, null);
	}
	
	public static void warning(int logId, String message, long number,
			String extra) {
		storeLog(logId, SEVERITY_CRITICAL, message, number, extra);
	}

    public static void warning(int logId, Throwable throwable) {

		try {
			
			// Only the throwable's toString() is stored; textExtra holds the "Stack Trace:" label
			// with no trace after it.
			storeLog(logId, SEVERITY_CRITICAL, throwable.toString(), -999999L, "Stack Trace: \n");

		} catch (Exception e) {
			Log.w("ZLog", logId + "Could not log warning - " + throwable.getMessage());
		}

	}

    public static String getStackTrace(Throwable throwable) {

        Log.d("Zoop SDK", "Cause: " + throwable.getCause());
        Log.d("Zoop SDK", "Details: " + throwable.getMessage());
        StringWriter writer = new StringWriter(); 
        PrintWriter printWriter = new PrintWriter(writer);
        Log.d("Zoop SDK", throwable.getStackTrace().toString());
        // printStackTrace writes the trace and its cause chain into the StringWriter, whose
        // contents are returned.
        throwable.printStackTrace( printWriter );
        return writer.toString();
    }

	/*********************************************************************************/
	/** Helper functions for logging messages                                       **/
	/*********************************************************************************/

	public static void storeLog(int logId, int logType, String text,
			long numberExtra, String textExtra) {
		try {
			
			// Nulls become empty strings, so logcat output and the text columns never hold null.
			if (null == text) {
				text = "";
			}
			if (null == textExtra) {
				textExtra = "";
			}
			
			// The console echo happens only when the type shares a bit with consoleLogTypes. For
			// example, SEVERITY_HIGH (4) & 6 gives 4 and is printed, while SEVERITY_LOW (1) & 6
			// gives 0 and is not.
			if ((consoleLogTypes & logType) > 0) {

				String out;
				if (-999999L == logId) {
					out = "------ ";
					
				} else {
					
					out = logId + " ";
					try {
						out += (String) null + ", " + text + ", " + numberExtra + ", " + textExtra;
						
					} catch (Exception e) {
						out += "/";
					}
					
				}
				
				// MEDIUM and HIGH print as errors and CRITICAL as a warning; anything else, such
				// as LOW or 16, prints as verbose.
				if ((logType & (SEVERITY_MEDIUM | SEVERITY_HIGH)) > 0) {
					Log.e("ZoopSDK", out);
					
				} else if ((logType & SEVERITY_CRITICAL) > 0) {
					Log.w("ZoopSDK", out);
					
				} else {
					Log.v("ZoopSDK", out);
				}
			}

			// Storage uses the same bit test against serverLogTypes. The database is opened here
			// on first need, so a missing dbHelper ends in the inner catch and the entry is only
			// printed as a warning.
			if ((serverLogTypes & logType) > 0) {
				
				try {
					
					if (null == database) {
						database = dbHelper.getWritableDatabase();
					}

					ContentValues content = new ContentValues();
					content.put("logId", logId);
					content.put("text", text);
					content.put("logType", logType);
					content.put("textExtra", textExtra);
					content.put("numberExtra", numberExtra);

					// id and vdate are not supplied here; sendLogImplementation reads both back
					// from the table.
					database.insert("Log", null, content);
					
				} catch (Exception e) {
					Log.w("ZLog", "Exception writing log to file:\nlogId=" + logId + "\ntext=" + text + "\nlogType=" + logType 
				                  + "\ntextExtra=" + textExtra + "\nnumberExtra=" + numberExtra);
				}
			}
			
			// Calling getInstance here constructs the singleton on the first logged entry if
			// nothing else has.
			if (null != getInstance().sendLatch) {
				getInstance().sendLatch.countDown();
			}

		} catch (Exception e) {
			// Any Exception, including one from getInstance, is swallowed after a logcat error, so
			// none reaches the caller.
			Log.e("HOLD!", "Exception=" + e.toString());
		}
	}

	public static void setLoggingDB(SQLiteOpenHelper db) {
		dbHelper = db;
	}

	public static void setLoggingUniqueId(String id) {
		uniqueId = id;
	}

	/**
	 * Throws if setLoggingDB has not supplied a helper before the first call, since dbHelper is
	 * dereferenced without a check.
	 */
	public static SQLiteDatabase getDB() {
		
		if (null == database) {
			database = dbHelper.getWritableDatabase();
		}

		return database;
	}

	
	/*********************************************************************************/
	/** Local log sending activity.                                                 **/
	/*********************************************************************************/
	public void sendLogInstance() {
		
		APIParameters params = APIParameters.getInstance();
		// "slf" picks the schedule: 0 or any unknown value schedules nothing, 1 queues a
		// SendLogTask on every call, and 2 queues one only once the action counter reaches the
		// "sext" threshold.
		int slf = params.getIntParameter("slf", 1);

		switch (slf) {
		
		case 0:
			
			break;

		case 1:
			SendLogTask slt = new SendLogTask();
			// The second argument to addQueuedRunnable comes from the interval parameter and is
			// 300 when unset.
			ZoopQueue.getInstance().addQueuedRunnable(slt, params.getIntParameter(APISettingsConstants.Log_sendAlwaysTimerIntervalInSeconds, 300));
			break;
			
		case 2: { 
			// Each call adds one to the stored counter. With the defaults, the first call reads 1
			// and stores 2; a stored 19 becomes 20, which meets the default threshold of 20 and
			// queues the task.
			int numberOfActionsSinceLastRun = params.getIntParameter("noaslr", 1) + 1;
			params.putLongParameter("noaslr", numberOfActionsSinceLastRun); // Increase the number of times since last run
			if (numberOfActionsSinceLastRun >= params.getIntParameter("sext", 20)) {
				SendLogTask slt2 = new SendLogTask(); 
				ZoopQueue.getInstance().addQueuedRunnable(slt2, params.getIntParameter(APISettingsConstants.Log_sendEachXTransactionsTimerIntervalInSeconds, 300));
			}
		} break;
		
		default:
			break;
		}
		
	}

	/**
	 * Bound to the ZLog instance that created it, so run() can call its upload methods and replace
	 * its sendLatch.
	 */
	public final class SendLogTask implements Runnable {

		private ZLog owner = ZLog.this;
		private int runCount = 0;

		public SendLogTask() {
			super();
		}

		@Override
		public void run() {
			
			runCount++;
			if (runCount > 0) {
				
				// Log location at the same time
				APIParameters params = APIParameters.getInstance();
				params.getIntParameter("slf", 3);
			
				try {
					// A failed location lookup is recorded as entry 677361 and does not stop the
					// upload.
					DeviceMonitor.getInstance().logLocation();
				} catch (Exception e) {
					ZLog.t(677361);
				}
				
				runCount = 0;
			}

			// Only send at times when we do not have a high priority lock.
			try {
				// Blocks until the terminal's high-priority latch opens. A null latch or an
				// interruption here is swallowed, and the null-checked wait below is tried again.
				TerminalPayment.getHighPrioritySectionMutex().await();
			} catch (Exception e) {
			}
			
			// Actually send log
			try {

				if (null != TerminalPayment.getHighPrioritySectionMutex()) { // Don't start if a high priority task is underway
					TerminalPayment.getHighPrioritySectionMutex().await();
				}
				
				// then check for connectivity requirements
				if (true == APIParameters.getInstance().getBooleanParameter(APISettingsConstants.ZoopLog_SendViaWIFIOnly, true)) {
					if (true == Extras.isConnectedViaWifi(ZoopAPI.getApplicationContext())) {
						t(677555);
						owner.sendLogImplementation();
					}
				} else {
					owner.sendLogImplementation();
				}
				
				// Replaced after every run, whether or not anything was sent.
				owner.sendLatch = new CountDownLatch(1);
				
			} catch (Exception e) {
				Log.e("", "Zoop SLT error", e);
			}
			
		}

	}

	/**
	 * Reads every row of Log in one query and uploads the rows in batches, deleting each batch by
	 * id range only after its upload reports success.
	 */
	public void sendLogImplementation() {

		Cursor cursor = null;
		try {
			int lineCount = 0;
			StringBuffer output = new StringBuffer();
			int startId = -1;
			int previousEndId = -1;

			// Column positions used below: 0 vdate, 1 id, 2 logId, 3 text, 4 textExtra, 5
			// numberExtra, 6 logType.
			cursor = getDB().rawQuery("select strftime('%Y-%m-%d %H:%M:%f', vdate) vdate, id, logId, text, textExtra, numberExtra, logType from Log", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				startId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id")));

				while (!cursor.isAfterLast()) {

					// lineCount is tested before a row is appended, so a batch is sent once it
					// holds 251 rows; the current row then starts the next batch and its id
					// becomes startId.
					if (lineCount > 250) {
						boolean sent = sendLinesToServer(startId,
								previousEndId, output);
						// A failed upload leaves the loop before that batch's rows are deleted.
						if (!sent) {
							break;
						}
						try {
							deleteSentLines(startId, previousEndId);
						} catch (Exception deletingE) {
							Log.w("ZLog", "Error deleting log file after sending" + deletingE.toString());
						}
						startId = Integer.parseInt(cursor.getString(1));
						lineCount = 0;
						output.setLength(0);
					}

					// type, time, logId, log, more info, more num 
					if ((!cursor.isNull(6))) {
						output.append(cursor.getString(6));
					} else {
						output.append(-1);
					}

					output.append(SEPARATOR);
					output.append(cursor.getString(0));
					output.append(SEPARATOR);
					output.append(cursor.getString(2));
					output.append(SEPARATOR);
					output.append(cursor.getString(3));
					output.append(SEPARATOR);
					if (!cursor.isNull(4)) {
						output.append(cursor.getString(4));
						output.append(SEPARATOR);
					} else {
						output.append(SEPARATOR);
					}

					long numExtra = cursor.getLong(5);
					// The -999999L marker is dropped, leaving an empty field between separators.
					if (-999999L != numExtra) {
						output.append(numExtra);
					}
					output.append(SEPARATOR);

					output.append(LOGGING_END_OF_LINE);
					// Records the last id appended, which becomes the inclusive upper end of the
					// delete range.
					previousEndId = Integer.parseInt(cursor.getString(1));
					lineCount++;
					cursor.moveToNext();
				}
				// The final, partial batch is sent after the loop ends.
				boolean sent = sendLinesToServer(startId,
						previousEndId, output);
				if (sent) {
					try {
						deleteSentLines(startId, previousEndId);
					} catch (Exception deletingE) {
						Log.w("ZLog", "Error deleting log file after sending" + deletingE.toString());
					}
				}
			}

		} catch (Exception e) {
			// Any failure, including a missing database helper, is recorded as entry 677307, and
			// the cursor is still closed.
			t(677307);
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}

	/**
	 * Deletes rows whose ids lie from startId to endId inclusive. If no rows are deleted, it logs
	 * error 677051 with the where clause and returns false; it also returns false on any
	 * exception. These log calls themselves add rows to Log.
	 */
	public boolean deleteSentLines(int startId, int endId) {

		try {

			String whereClause = "(id >= " + startId + " and id <= " + endId + ")";
			int updateCount = getDB().delete("Log", whereClause, null);

			if (updateCount <= 0) {
				error(677051, whereClause, 0L);
				return false;
			}
		} catch (Exception e) {
			exception(677444, e);
			return false;
		}

		return true;
	}

	public boolean sendLinesToServer(int startId, int endId, StringBuffer output) {

		try {
			// A one-element array is used because the anonymous handler cannot assign a local
			// variable; it starts out false.
			String fileName = "ZoopAPI_AID_" + uniqueId + ".log";
			final boolean[] success = new boolean[1];

			ZoopSession.getInstance().sendLogStringToServer(output.toString(), fileName, new AsyncHttpResponseHandler() {

				private boolean[] successHolder = success;

				@Override
				public boolean getUseSynchronousMode() {
					// Synchronous mode makes the loopj handler run its callbacks on the calling
					// thread instead of posting them to a Looper, so success[0] is expected to be
					// set when sendLogStringToServer returns.
					return true;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] data, Throwable error) {
					try {
						warning(677153,
								"sc=" + statusCode + "_b=" + data + "_"
										+ Extras
												.getLastBestLocationStringFormatted());
					} catch (Exception e) {
						// Do nothing for now
					}
					successHolder[0] = false;
				}

				@Override
				public final void onSuccess(int statusCode, Header[] headers,
						byte[] data) {
					successHolder[0] = true;
				}

			});

			// Reads false if neither callback has run.
			return success[0];

		} catch (Exception e) {
			android.util.Log.e("677271", e.getMessage());
		}

		return false;
	}

}

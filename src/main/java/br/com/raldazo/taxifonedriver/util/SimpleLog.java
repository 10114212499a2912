/*
 * Sends log messages to a system logger and, when one is set, a user logger. info and error write
 * to both, the System variants only to the system logger, and the User variants only to the user
 * logger. The one-argument constructor prints to standard output and error, and createDefault
 * writes through android.util.Log under the tag. Neither sets a user logger.
 */
package br.com.raldazo.taxifonedriver.util;

import android.util.Log;

public class SimpleLog {
	
	private Logger systemLogger;
	private Logger userLogger;
	private String tag;
	
	public SimpleLog(String tag) {
		this.tag = tag;
		this.systemLogger = new Logger() {
			@Override
			public void info(String msg) {
				System.out.println(msg);
			}
			@Override
			public void error(String msg, Throwable t) {
				// Writes the message with the throwable's class and message but no stack trace.
				System.err.println(msg + " - " + t.getClass().getName() + ": " + t.getMessage());
			}
		};
	}
	
	public SimpleLog(String tag, Logger systemLogger, Logger userLogger) {
		this.tag = tag;
		this.systemLogger = systemLogger;
		this.userLogger = userLogger;
	}
	
	public static SimpleLog createDefault(final String tag) {
		Logger systemLogger = new Logger() {
			@Override
			public void info(String msg) {
				Log.i(tag, msg);
			}
			@Override
			public void error(String msg, Throwable t) {
				Log.e(tag, msg, t);
			}
		};
		
		Logger userLogger = null; 
		
		return new SimpleLog(tag, systemLogger, userLogger);
	}
	
	public void info(String msg) {
		getSystemLogger().info(msg);
		if (userLogger != null) {
			getUserLogger().info(msg);
		}
	}

	public void infoSystem(String msg) {
		getSystemLogger().info(msg);
	}
	
	public void infoUser(String msg) {
		if (userLogger != null) {
			getUserLogger().info(msg);
		}
	}
	
	public void error(String msg, Throwable t) {
		getSystemLogger().error(msg, t);
		if (userLogger != null) {
			getUserLogger().error(msg, t);
		}
	}

	public void errorSystem(String msg, Throwable t) {
		getSystemLogger().error(msg, t);
	}
	
	public void errorUser(String msg, Throwable t) {
		if (userLogger != null) {
			getUserLogger().error(msg, t);
		}
	}

	public Logger getSystemLogger() {
		return systemLogger;
	}
	
	public Logger getUserLogger() {
		// Falls back to the system logger, but the User methods check the field first, so with no
		// user logger they write nothing.
		return userLogger == null ? systemLogger : userLogger;
	}
	
	public interface Logger {
		void info(String msg);
		void error(String msg, Throwable t);
	}

}

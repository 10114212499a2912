/*
 * Estimates the server's current time from one known server timestamp. The constructor pairs that
 * timestamp with SystemClock.elapsedRealtime, and getTime adds the time elapsed since then. The
 * static lastTime holds a shared instance for other code to read.
 */
package br.com.raldazo.taxifonedriver.util;

import android.os.SystemClock;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerTime {

	private final static String TAG = ServerTime.class.getSimpleName();

	private static ServerTime lastTime;

	/**
	 * elapsedRealtime counts from boot, including sleep, and ignores changes to the device clock.
	 */
	private final long systemElapsedRealTime;

	private final long serverTime;

	public ServerTime(long serverTime) {
		systemElapsedRealTime = SystemClock.elapsedRealtime();
		this.serverTime = serverTime;
		if (TaxifoneDriverApplication.getInstance().isDebuggable()) {
			logTime("new", serverTime);
		}
	}
	
	private void logTime(String label, long time) {
		Date date = new Date(time);
		Log.d(TAG, String.format("%s: %s", label, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
	}

	public long getTime() {
		// Example: built with server time 1,000,000 ms at elapsed 5,000, this returns 1,003,000 at
		// elapsed 8,000.
		long timeSinceSystemTime = SystemClock.elapsedRealtime() - systemElapsedRealTime;
		long time = serverTime + timeSinceSystemTime;
		if (TaxifoneDriverApplication.getInstance().isDebuggable()) {
			logTime("getTime", time);
		}
		return time;
	}

	public Date getDate() {
		return new Date(getTime());
	}

	public static ServerTime getLastTime() {
		return lastTime;
	}

	public static void setLastTime(ServerTime lastTime) {
		ServerTime.lastTime = lastTime;
	}

}

package com.welvetix.commons;

import android.location.Location;

/**
 * Logs the device location at most once per configured interval.
 */
public class DeviceMonitor {

	public static DeviceMonitor instance = null;

	public static DeviceMonitor getInstance() {
		if (instance == null) {
			instance = new DeviceMonitor();
		}
		return instance;
	}

	private DeviceMonitor() { }

	/**
	 * Zero lets the first call log at once.
	 */
	private long lastLogTime = 0;

	//-----------------------------------------------------------------------------------------------------------------
	public void logLocation() {

		try {

		// Test output replaces the location report when set
		if (Configuration.sTestOutputAllDeviceInfoData != null) {
			ZLog.deviceStatus(677257, Configuration.sTestOutputAllDeviceInfoData);
			return;
		}

		// The flag defaults to true when it is absent.
		if (true == APIParameters.getInstance().getBooleanParameter("ldl", true)) {

			int latLongCheckMinutes = APIParameters.getInstance().getIntParameter("llecm", 1);

			// The interval is in minutes, default 1, which gives 60000 ms.
			if ( System.currentTimeMillis() - lastLogTime > latLongCheckMinutes * 60 * 1000 ) {
				// Set before the lookup, so a missing location also waits a full interval.
				lastLogTime = System.currentTimeMillis();
				Location location = Extras.getLastBestLocation();
				if (location != null) {
					StringBuffer sb = new StringBuffer();
					sb.append(location.getLatitude()).append('/').append(location.getLongitude()).append('/');
					// Accuracy is left empty when unavailable, so the later fields keep their
					// positions.
					if (location.hasAccuracy()) {sb.append(location.getAccuracy());}
					sb.append('/');
					if (location.hasAltitude()) {sb.append(location.getAltitude());}
					sb.append(location.getTime()).append('/');

					ZLog.deviceStatus(677257, sb.toString());

				} else {
					ZLog.t(677487); // no location available
				}
			}
		}
		} catch ( Exception e ) {
		    ZLog.exception(677424, e);
		}

	}

}

package com.welvetix.api;

public class Version {

	/**
	 * Returns the version for the library
	 * 
	 * @return Version information
	 */
	public static String getVersion() {
				// Produces, for example, "Zoop Android SDK 1.9.1_b73_api5".
				return "Zoop Android SDK 1.9.1_b" + getBuildNumber() + "_api5";
	}

	public static String getBuildNumber() {
		return "73";
	}
}

/*
 * Carries whether a location fix is available and, optionally, how many milliseconds have passed
 * without one, with getters only and no setters.
 */
package br.com.raldazo.taxifonedriver.event;

public class LocationAvailabilityEvent {
	
	// Attributes

	private boolean locationAvailable;
	
	/**
	 * Stays 0 when the one-argument constructor is used.
	 */
	private long milisWithoutLocation;
	
	// Public methods

	public LocationAvailabilityEvent(boolean locationAvailable) {
		super();
		this.locationAvailable = locationAvailable;
	}

	public LocationAvailabilityEvent(boolean locationAvailable, long milisWithoutLocation) {
		super();
		this.locationAvailable = locationAvailable;
		this.milisWithoutLocation = milisWithoutLocation;
	}

	public boolean isLocationAvailable() {
		return locationAvailable;
	}

	public long getMilisWithoutLocation() {
		return milisWithoutLocation;
	}

}

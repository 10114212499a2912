package br.com.raldazo.taxifonedriver.exception;

/**
 * Thrown when there is some problem in registering device on the server side.
 * 
 *
 */
public class DeviceRegistryException extends TaxifoneDriverServiceException {

	// Public methods

	public DeviceRegistryException() {
		// Every constructor only forwards to TaxifoneDriverServiceException, so any catch of that
		// type also catches this one.
		super();
	}

	public DeviceRegistryException(String message) {
		super(message);
	}

	public DeviceRegistryException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public DeviceRegistryException(Throwable throwable) {
		super(throwable);
	}

}

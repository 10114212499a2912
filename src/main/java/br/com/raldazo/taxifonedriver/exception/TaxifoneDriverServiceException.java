/*
 * Checked base exception extended by DeviceRegistryException and MessageParserException; each
 * constructor only forwards its message and/or cause to Exception and adds no state.
 */
package br.com.raldazo.taxifonedriver.exception;

public class TaxifoneDriverServiceException extends Exception {

	// Public methods

	public TaxifoneDriverServiceException() {
		super();
	}

	public TaxifoneDriverServiceException(String message) {
		super(message);
	}

	public TaxifoneDriverServiceException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public TaxifoneDriverServiceException(Throwable throwable) {
		super(throwable);
	}

}

/*
 * Checked exception with the four usual Exception constructors, each only forwarding message and
 * cause to the superclass, outside the TaxifoneDriverServiceException hierarchy.
 */
package br.com.raldazo.taxifonedriver.exception;

public class CompanyPropertiesException extends Exception {
	
	// Public methods

	public CompanyPropertiesException() {
		super();
	}

	public CompanyPropertiesException(String message) {
		super(message);
	}

	public CompanyPropertiesException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public CompanyPropertiesException(Throwable throwable) {
		super(throwable);
	}

}

package br.com.raldazo.taxifonedriver.exception;

/**
 * Raised when something goes wrong during message parsing.
 * 
 */
public class MessageParserException extends TaxifoneDriverServiceException {

	// Public methods

	public MessageParserException() {
		super();
	}

	public MessageParserException(String message) {
		super(message);
	}

	/**
	 * Pass the underlying parsing failure here so it is kept as the cause.
	 */
	public MessageParserException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public MessageParserException(Throwable throwable) {
		super(throwable);
	}

}

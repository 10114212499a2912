package com.welvetix.api.terminal;

import com.welvetix.commons.APIParameters;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;

import org.json.JSONObject;

/**
 * ZoopTerminalException
 * Represents a controlled exception that occurs during Terminal use.
 * It carries: 1. message for the merchant employee on the mobile/desktop App
 * 2. message for the merchant employee on the mobile/desktop App containing
 * details about the error 3. message for the merchant employee on the terminal
 * (centered in lines of 16 characters) 4. Message type, according to
 * TerminalMessageType 5. exception Unique Id, to identify internally
 * (troubleshooting) each occurrence of an exception 6. Payment Processor error
 * (if applicable)
 */
public class ZoopTerminalException extends Exception {

	public static final long	serialVersionUID				= 1L;

	private String				appMessage						= null;
	private String				explanationMessage				= null;
	private String				terminalMessage					= null;
	private TerminalMessageType	messageType						= null;
	private int					uniqueId;
	private int					zoopAPIError;
	private int					ppResultError;

	/**
	 * Looks up the text for this API error as one parameter in the form
	 * "terminal#app|explanation". For example, "CARD ERROR#Card refused|Try another card" gives
	 * the terminal part "CARD ERROR", the app part "Card refused" and the explanation "Try another
	 * card". This constructor leaves messageType null.
	 */
	public ZoopTerminalException(final int pnUniqueId, final int pnZoopAPIError) {
		super();
		this.uniqueId = pnUniqueId;
		this.zoopAPIError = pnZoopAPIError;
		String lsTemp = null;
		try {
			lsTemp = APIParameters.getInstance().getStringParameter(878457 + zoopAPIError);
			// The terminal part is centered in lines of 16 characters to fit the terminal display.
			terminalMessage = Extras.formatTerminalMultilineCenteredStrings(16, lsTemp.substring(0, lsTemp.indexOf("#")));

		} catch (Exception e) {
			ZLog.exception(677569, e);
			ZLog.error(677570, "pUniqueId=" + pnUniqueId + ", piZoopAPIError=" + pnZoopAPIError);
		}
		// Each part is parsed in its own try, so a part that fails to parse does not stop the
		// later parts from being set.
		try {
			appMessage = lsTemp.substring(lsTemp.indexOf("#") + 1, lsTemp.indexOf("|"));
		} catch (Exception e) {
			ZLog.exception(677569, e);
		}
		try {
			explanationMessage = lsTemp.substring(lsTemp.indexOf("|") + 1);
		} catch (Exception e) {
			ZLog.exception(677569, e);
		}
	}

	public ZoopTerminalException(final int pnUniqueId, final int pnZoopAPIError, final int pnPPResultError) {
		// The exception message is the unique id as text, and the message type defaults to ERROR.
		super(Integer.toString(pnUniqueId));
		this.uniqueId = pnUniqueId;
		this.zoopAPIError = pnZoopAPIError;
		this.ppResultError = pnPPResultError;
		this.messageType = TerminalMessageType.ERROR;
		processConstructor();
	}

	public ZoopTerminalException(final int pnUniqueId, final int pnZoopAPIError, final int pnPPResultError, final TerminalMessageType pMessageType) {
		super(Integer.toString(pnUniqueId));
		this.uniqueId = pnUniqueId;
		this.zoopAPIError = pnZoopAPIError;
		this.ppResultError = pnPPResultError;
		this.messageType = pMessageType;
		processConstructor();
	}

	/**
	 * No parameter lookup happens here, so the friendly messages stay null until a setter fills
	 * them.
	 */
	public ZoopTerminalException(final int pnUniqueId, final int pnZoopAPIError, final int pnPPResultError, final String psMessage) {
		super(psMessage);
		this.uniqueId = pnUniqueId;
		this.zoopAPIError = pnZoopAPIError;
		this.ppResultError = pnPPResultError;
	}

	public void processConstructor() {
		APIParameters loParameters = APIParameters.getInstance();
		// Lookup order is the payment processor result (ppResultError + 1054), then the API error
		// (zoopAPIError + 878457), then a fixed fallback key.
		String lsTemp = loParameters.getStringParameter(ppResultError + 1054);
		if (lsTemp == null) {
			lsTemp = loParameters.getStringParameter(zoopAPIError + 878457);
			if (lsTemp == null) {
				lsTemp = loParameters.getStringParameter("878224677810");
			}
		}

		// The fields are assigned in order, so a parse failure keeps any parts already set and
		// leaves the rest as they were.
		try {
			terminalMessage = Extras.formatTerminalMultilineCenteredStrings(16, lsTemp.substring(0, lsTemp.indexOf("#")));
			appMessage = lsTemp.substring(lsTemp.indexOf("#") + 1, lsTemp.indexOf("|"));
			explanationMessage = lsTemp.substring(lsTemp.indexOf("|") + 1);
		} catch (Exception e) {
			ZLog.exception(677568, e);
		}
	}

	public boolean hasFriendlyMessages() {
		// The explanation is not required for this to be true.
		return (appMessage != null && terminalMessage != null);
	}
	
	/**
	 * @return the uniqueId
	 */
	public int getUniqueId() {
		return uniqueId;
	}

	/**
	 * @return the zoopAPIError
	 */
	public int getZoopAPIError() {
		return zoopAPIError;
	}

	/**
	 * @return the ppResultError
	 */
	public int getPPResultError() {
		return ppResultError;
	}

	/**
	 * @param psValue
	 *            the message that replaces the pre-defined message
	 */
	public void addExceptionMessageToShowOnTerminal(String psValue) {
		terminalMessage = psValue;
	}

	/**
	 * @param psValue
	 *            the explanation that replaces the pre-defined explanation
	 */
	public void addExceptionExplanationOnApp(String psValue) {
		explanationMessage = psValue;
	}

	/**
	 * 
	 * @return the pre-defined exception message to show to the user on the
	 *         Terminal
	 */
	public String getExceptionMessageToShowOnTerminal() {
		return terminalMessage;
	}

	/**
	 * 
	 * @return the explanation message of the exception
	 */
	public String getExceptionExplanationMessageToShowOnTerminal() {
		return explanationMessage;
	}

	/**
	 * @param psValue
	 *            the message that replaces the pre-defined app message
	 */
	public void addExceptionMessageToShowOnApp(String psValue) {
		appMessage = psValue;
	}

	/**
	 * 
	 * @return the pre-defined exception message that should be shown to the
	 *         user, on the app
	 */
	public String getExceptionMessageToShowOnApp() {
		return appMessage;
	}

	/**
	 * @param pzTerminalMessageType
	 *            the terminal message type of the exception
	 */
	public void addExceptionTerminalMessageType(TerminalMessageType pzTerminalMessageType) {
		messageType = pzTerminalMessageType;

	}

	/**
	 * 
	 * @return the terminal message type on the exception
	 */
	public TerminalMessageType getExceptionTerminalMessageType() {
		return messageType;

	}
	
	/**
	 * 
	 * @return A JSON object containing members to provide messaging for the Terminal and Application
	 */
	public JSONObject getPaymentFailedJSONObject(){
		try{
			JSONObject joError = new JSONObject();
			joError.put("response_code", Integer.toString(this.zoopAPIError));

			JSONObject oJsonError = new JSONObject();
			oJsonError.put("error", joError);

			String lsTemp = APIParameters.getInstance().getStringParameter(zoopAPIError + 878457);
			// A message set on the exception wins, otherwise the raw parameter string is used as
			// it is, still holding its "#" and "|" separators.
			if(lsTemp != null) {
				if (this.getExceptionMessageToShowOnApp() != null)
					joError.put("i18n_checkout_message", this.getExceptionMessageToShowOnApp());
				else
					joError.put("i18n_checkout_message", lsTemp);
				if (this.getExceptionExplanationMessageToShowOnTerminal() != null)
					joError.put("i18n_checkout_message_explanation",this.getExceptionExplanationMessageToShowOnTerminal());
				else
					joError.put("i18n_checkout_message_explanation", APIParameters.getInstance().getStringParameter(zoopAPIError + 878457));

			} else {
				// With no parameter for this API error, both fields take the same generic text.
				joError.put("i18n_checkout_message", APIParameters.getInstance().getStringParameter(8781030));
				joError.put("i18n_checkout_message_explanation", APIParameters.getInstance().getStringParameter(8781030));
			}

			lsTemp = APIParameters.getInstance().getStringParameter(zoopAPIError + 878457);
			// This field always gets the raw parameter, not the centered terminalMessage.
			if(lsTemp != null)
				joError.put("i18n_terminal_display", lsTemp);
			else
				joError.put("i18n_terminal_display", APIParameters.getInstance().getStringParameter(8781031));
			
			return joError;
		} catch (Exception e) {
			ZLog.exception(677492, e);
		}
		// Callers receive null when the JSON could not be built.
		return null;
	}
}

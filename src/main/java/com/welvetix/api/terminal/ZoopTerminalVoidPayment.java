package com.welvetix.api.terminal;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.ZoopAPIErrors;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.APISettingsConstants;
import com.welvetix.commons.Extras;
import com.welvetix.commons.IOConnectionManager;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopCardUtils;
import com.welvetix.commons.ZoopSession;
import com.welvetix.commons.ZoopSessionHTTPJSONResponseException;
import com.welvetix.devices.DeviceConnection;
import com.welvetix.terminal.protocol.TerminalCommander;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

/**
 * ZoopTerminalVoidPayment voids a payment with the Terminal device. The void
 * runs on a background thread and reports through the given
 * VoidTransactionListener, DeviceSelectionListener and
 * ApplicationDisplayListener. From the client app, create an instance of this
 * class and call voidPayment() to start the void process.
 */
public class ZoopTerminalVoidPayment extends ZoopTerminal {

	/******************************************************************
	 * NESTED CLASS FOR ENCAPSULATION
	 * */
	private final class VoidTransactionThread extends Thread {

		private ZoopTerminalVoidPayment	voidTransaction	= null;
		private String expectedFirst4Digits = null;

		/**
		 * The thread name carries its start time. expectedFirst4Digits holds the first four card digits that the
		 * read card must match.
		 */
		public VoidTransactionThread(ZoopTerminalVoidPayment owner, String expectedFirst4Digits) {
			super("Zoop VTT " + Extras.getFormattedDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			this.voidTransaction = owner;
			this.expectedFirst4Digits = expectedFirst4Digits;
		}

		@Override
		public final void run() {
			APIParameters loParameters = APIParameters.getInstance();

			try {
				TerminalListManager.getCurrentSelectedZoopTerminal();

				IOConnectionManager loConManager = IOConnectionManager.getInstance();
				DeviceConnection loTerminalConnection = loConManager.getZoopTerminalIOConnection(ZoopAPI.getApplicationContext(),
						true, deviceSelectionListener2, applicationDisplayListener);

				device = new TerminalCommander(loTerminalConnection);
				// The user may cancel from here until the REST request is about to be sent.
				cancelAllowed = true;
				voidTransactionListener.currentVoidTransactionCanBeAbortedByUser(cancelAllowed);
				applicationDisplayListener.showMessage(loParameters.getStringParameter(APISettingsConstants.TerminalMessageInApplication_connecting_to_zoop_terminal), TerminalMessageType.WAIT);

				prepareBluetoothConnection(7);

				applicationDisplayListener.showMessage(loParameters.getStringParameter(APISettingsConstants.TerminalMessageInApplication_Connected), TerminalMessageType.WAIT);
				StringBuffer lsVoidPaymentOutput = new StringBuffer();
				// Any earlier abort is cleared before the terminal command starts, so a stale flag
				// cannot end this void.
				synchronized (abortRequested) {
					abortRequested = false;
				}
				int lnReturnCode = performTerminalVoid(fetchTerminalTableVersion(), lsVoidPaymentOutput);

				JSONObject joCardInformationResponse = new JSONObject();
				String lsCardTrack2Information = null;
				String lsPan = null;
				// 0 means the terminal read a card and returned its data in lsVoidPaymentOutput.
				if (lnReturnCode == 0) {
					ZoopCardUtils.getCardInformationFromGetCardOutput(lsVoidPaymentOutput, joCardInformationResponse);
					// The first two characters of the output hold the display mode.
					this.voidTransaction.messageDisplayMode = Integer.parseInt(lsVoidPaymentOutput.substring(0, 2));

					String lsRawTrack2 = joCardInformationResponse.getString("raw_track_2");

					int[] panLength = new int[1];
					// decryptPan writes the PAN length into panLength[0], and
					// buildTrack2Data needs it.
					lsPan = this.voidTransaction.decryptPan(joCardInformationResponse.getString("encrypted_pan"), panLength);
					lsCardTrack2Information = buildTrack2Data(lsRawTrack2, lsPan, panLength[0]);

					// The card's first four digits must match those of the payment being voided
					String first4Digits = lsPan.substring(0, 4);
					if (expectedFirst4Digits.compareTo(first4Digits) != 0) {
						int liUniqueId = 677610;
						ZLog.t(liUniqueId, expectedFirst4Digits, 0L, first4Digits);
						ZoopTerminalException voidPaymentError = new ZoopTerminalException(liUniqueId, ZoopAPIErrors.DIFFERENT_CARD_USED_TO_VOID_TRANSACTION);
						// The [LAST4_DIGITS] placeholder is filled with the expected first four
						// digits.
						voidPaymentError.addExceptionExplanationOnApp(voidPaymentError.getExceptionExplanationMessageToShowOnTerminal().replace("[LAST4_DIGITS]",
								expectedFirst4Digits));
						throw voidPaymentError;
					}

				} else if (1005 == lnReturnCode) {
					int liUniqueId = 677449;
					ZoopTerminalException lzoopTerminalException = new ZoopTerminalException(liUniqueId, ZoopAPIErrors.CARD_NOT_INSERTED_TIMEOUT,
							1005);
					throw lzoopTerminalException;
				} else if (true == abortRequested.booleanValue()) {
					int liUniqueId = 677449;
					// The abort reason is passed on as the API error.
					ZoopTerminalException lzoopTerminalException = new ZoopTerminalException(liUniqueId, abortReason,
							-1);
					throw lzoopTerminalException;
				} else {

					int liUniqueId = 677608;
					throw new ZoopTerminalException(liUniqueId, ZoopAPIErrors.UNEXPECTED_ERROR_ON_VOID_TRANSACTION, lnReturnCode);
				}

				// The card removal prompt is shown and the device disconnected before the network
				// call, so the terminal is free while the request runs.
				String lsRemoveCardMessage = loParameters.getStringParameter(878491);
				displayMessage(TerminalMessageType.ACTION_REMOVE_CARD, lsRemoveCardMessage);
				disconnectDevice(
						Extras.formatTerminalMultilineCenteredStrings(16, Extras.getTerminalMessageFromTerminalAndApplicationZoopMessage(lsRemoveCardMessage)));

				String lsURL = Extras.getURL("zoopVoidTransactionEndpoint");
				lsURL = lsURL.replace("TRANSACTION_ID", this.voidTransaction.transactionId);
				lsURL = lsURL.replace("MARKETPLACE_ID", ZoopAPI.getInstance().getMarketplaceId());
				JSONObject joPaymentMethod = new JSONObject();
				JSONObject joData = new JSONObject();

				joPaymentMethod.put("track2", lsCardTrack2Information);
				joPaymentMethod.put("encrypted_card_number", encryptPanWithZek(lsPan, getWorkingKey()));
				joPaymentMethod.put("encryption_type", "TRIPLE_DES");
				joPaymentMethod.put("encrypted_element", "2");
				joData.put("payment_method", joPaymentMethod);

				JSONObject loParams = null;
				try {
					try {
						// Card track data is left out of the log
						JSONObject joLoggedData = new JSONObject(joData.toString());
						joLoggedData.getJSONObject("payment_method").remove("track2");
						ZLog.t("joVoidTransactionData=" + joLoggedData.toString(5));
					} catch (Exception le) {
						// A failed log line does not stop the void
					}
					// Once the synchronous request starts, it can no longer be aborted.
					cancelAllowed = false;
					voidTransactionListener.currentVoidTransactionCanBeAbortedByUser(cancelAllowed);
					loParams = ZoopSession.getInstance().postSynchronousRESTRequest(lsURL, ZoopAPI.getInstance().getPublishableKey(), joData);
				} catch (ZoopSessionHTTPJSONResponseException le) {
					int liUniqueId = 677609;
					ZoopTerminalException lzoopTerminalException = new ZoopTerminalException(liUniqueId, ZoopAPIErrors.UNEXPECTED_ERROR_ON_VOID_TRANSACTION);
					throw lzoopTerminalException;
				}
				voidTransactionListener.voidTransactionSuccessful(loParams);

			} catch (ZoopTerminalException e) {
				ZLog.exception(677316, e);
				this.voidTransaction.handleTerminalError(e);
				this.voidTransaction.voidTransactionListener.voidTransactionFailed(e.getPaymentFailedJSONObject());
			} catch (Exception e) {
				ZLog.exception(677317, e);
				// Any unexpected exception is reported as the generic void error 8781035.
				ZoopTerminalException lzoopTerminalException = new ZoopTerminalException(677608, ZoopAPIErrors.UNEXPECTED_ERROR_ON_VOID_TRANSACTION);
				this.voidTransaction.handleTerminalError(lzoopTerminalException);
				this.voidTransaction.voidTransactionListener.voidTransactionFailed(lzoopTerminalException.getPaymentFailedJSONObject());
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// //////////////////// END OF HELPER NESTED CLASS
	// //////////////////////////////////////////////////

	/** Callback which interacts with the API results and must be implemented */
	protected VoidTransactionListener	voidTransactionListener			= null;
	/**
	 * Callback which chooses a device among all found and must be implemented
	 */
	protected DeviceSelectionListener	deviceSelectionListener2		= null;
	protected String					transactionId					= null;
	/**
	 * This value is set by voidPayment and shown in the insert-card prompt.
	 */
	private String 						first4Digits					= null;

	/**
	 * The command is the acquirer network id parameter, zero fillers, the local time as
	 * YYMMDDhhmmss, lsTableVersion, a two-digit entry count, the application list and a trailing
	 * "0". The return is 0 when a card was read and 1005 when the idle timeout expired. Any other
	 * non-zero result goes through throwIfAborted.
	 */
	final protected int performTerminalVoid(String lsTableVersion, StringBuffer psVoidPaymentOutput) throws ZoopTerminalException, Exception {
		Calendar loDate = Calendar.getInstance();
		APIParameters loParameters = APIParameters.getInstance();

		String[] laAppTypes = new String[2];
		laAppTypes[0] = "1";
		laAppTypes[1] = "2";

		String lsAppListOutputTLV = "";
		for (int x = 0; x < laAppTypes.length; x++) {

			Vector<String> laCodes = getTerminalCodesByKind(getTerminalParameters().getJSONArray("emvApplicationsParameters"), laAppTypes[x]);
			for (int y = 0; y < laCodes.size(); y++) {
				// Each code gets a "04" prefix. The count is length / 4, so codes "01" and "02"
				// give "04010402", length 8, count "02". The count matches the number of entries
				// only for two-character codes.
				lsAppListOutputTLV = lsAppListOutputTLV + "04" + laCodes.get(y);
			}
		}
		String voidPaymentCommand = APIParameters.getInstance().getStringParameter("Global Payments Acquirer Network Id") + "00000000" + "000000"
				+ Integer.toString(loDate.get(Calendar.YEAR)).substring(2, 4)
				+ Extras.rPadZero(loDate.get(Calendar.MONTH) + 1, 0, 2) + Extras.rPadZero(loDate.get(Calendar.DAY_OF_MONTH), 0, 2)
				+ Extras.rPadZero(loDate.get(Calendar.HOUR_OF_DAY), 0, 2) + Extras.rPadZero(loDate.get(Calendar.MINUTE), 0, 2)
				+ Extras.rPadZero(loDate.get(Calendar.SECOND), 0, 2) + lsTableVersion + Extras.leftPadZerosInteger(lsAppListOutputTLV.length() / 4, 2) + lsAppListOutputTLV
				+ "0";
		
		resetTimeouts();
		int lnReturnCode = startCardRead(voidPaymentCommand);
		StringBuffer loTerminalLCDMessage = new StringBuffer();
		// Any non-zero reply to the start command becomes exception 677023.
		if (lnReturnCode != 0)
			throw new ZoopTerminalException(677023, lnReturnCode);

		if (lnReturnCode == 0) {
			int liCycleRound = 0;
			// The prompt's [pan_first4] placeholder shows the expected first four digits.
			showTerminalMessageInApplication(loParameters.getStringParameter(APISettingsConstants.TerminalMessageInApplication_InsertOrSwipeCardToVoidTransaction).replace("[pan_first4]", this.first4Digits), TerminalMessageType.ACTION_INSERT_CARD);
			do {
				// The round counter rises with each poll and is passed to the sleep.
				ZoopCardUtils.sleepPoolingTerminal(liCycleRound++);
				lnReturnCode = readCardReadResult(psVoidPaymentOutput, loTerminalLCDMessage);
				// Code 2 carries a terminal LCD text to mirror in the app. Codes 2, 41 and 1 keep
				// polling, while 13 or any other code ends the loop.
				if (2 == lnReturnCode)
					showTerminalMessageInApplication(loTerminalLCDMessage.toString(), TerminalMessageType.WAIT);
				else if (41 == lnReturnCode) {
					// Read error: ask for the chip card again
					showTerminalMessageInApplication(loParameters.getStringParameter("terminal_message_read_error"), TerminalMessageType.ACTION_INSERT_CHIP_CARD);
					// The read-error text is also sent to the terminal display.
					device.display(loParameters.getStringParameter("terminal_display_read_error"));
				}
				else if (1 == lnReturnCode && abortRequested) {
					// Abort was already requested
					cancelTerminalCommand();
				}
				else if (13 == lnReturnCode) {
					// they asked the SDK to cancel the payment
					requestAbortCharge(ZoopAPIErrors.ABORT_TRANSACTION_REQUESTED_BY_USER_PINPAD);
					cancelTerminalCommand();
				}
				else if (isTimeoutExpired())
					applicationDisplayListener.showMessage(loParameters.getStringParameter(APISettingsConstants.PPProcessing_VoidTransactionTimeoutWarningMessage), TerminalMessageType.WAIT_TIMEOUT_PRETIMEOUT_WARNING);
			} while ((2 == lnReturnCode || 41 == lnReturnCode || 1 == lnReturnCode) && !abortRequested && !isIdleTimeoutExpired());
		}

		if (lnReturnCode != 0) {
			cancelTerminalCommand();

			// An expired idle timeout is reported as 1005, which the caller turns into error
			// 8781028.
			if (isIdleTimeoutExpired())
				lnReturnCode = 1005;
			else
				throwIfAborted();
		}
		return lnReturnCode;
	}

	/**
	 * Start a void payment process for a previously obtained transaction.
	 * 
	 * @param poTransaction
	 *            transaction JSON object holding "id" and
	 *            "payment_method.first4_digits"
	 * @param poSelectionListener
	 *            a listener for device selection on multiple Terminals paired
	 *            to the current device
	 * @param poTransactionListener
	 *            a listener that will receive the void transaction results
	 * @param poApplicationDisplayListener
	 *            a listener that will receive the messages that should be
	 *            shown to the card operator
	 * @return true
	 * @throws Exception
	 */
	public boolean voidPayment(JSONObject poTransaction, DeviceSelectionListener poSelectionListener,
			VoidTransactionListener poTransactionListener, ApplicationDisplayListener poApplicationDisplayListener) throws Exception {
		
		// Both keys must exist. org.json's getString throws JSONException otherwise, and that
		// reaches the caller because it happens before the thread starts.
		transactionId = poTransaction.getString("id");
		first4Digits = poTransaction.getJSONObject("payment_method")
							.getString("first4_digits");
		
		return voidPayment(transactionId, first4Digits, poSelectionListener, poTransactionListener, poApplicationDisplayListener);
	}
	
	
	/**
	 * 
	 * @param poTransactionId
	 *            id of the transaction to void
	 * @param pszFirst4Digits
	 *            first four digits of the card used in the transaction
	 * @param poSelectionListener
	 *            a listener for device selection
	 * @param poTransactionListener
	 *            a listener that will receive the void transaction results
	 * @param poApplicationDisplayListener
	 *            a listener that will receive the messages to show
	 * @return true
	 * @throws Exception
	 */
	public boolean voidPayment(String poTransactionId, String pszFirst4Digits, DeviceSelectionListener poSelectionListener, VoidTransactionListener poTransactionListener, ApplicationDisplayListener poApplicationDisplayListener)
			throws Exception {
			
		// The method returns as soon as the thread starts. Results arrive later on that thread
		// through voidTransactionListener.
		try {
			voidTransactionListener = poTransactionListener;
			applicationDisplayListener = poApplicationDisplayListener;
			deviceSelectionListener2 = poSelectionListener;
			transactionId = poTransactionId;
			first4Digits = pszFirst4Digits;
			ZLog.t(677318, poTransactionId);
			VoidTransactionThread lvccThread = new VoidTransactionThread(this, pszFirst4Digits);
			lvccThread.start();
		} catch (Exception e) {
			// Failures here are not reported to the caller
		}

		return true;
	}

	/**
	 * @param applicationDisplayListener
	 *            the applicationDisplayListener to set
	 */
	@Override
	public void setApplicationDisplayListener(ApplicationDisplayListener applicationDisplayListener) {
		this.applicationDisplayListener = applicationDisplayListener;
	}

	
	@Override
	public void showTerminalMessageInApplication(String message, TerminalMessageType messageType) {
		// Messages are dropped when no listener is set.
		if (applicationDisplayListener != null)
			applicationDisplayListener.showMessage(message, messageType);
	}

	
	@Override
	protected final void onTerminalAborted() {
		// NOP
	}
}

package com.welvetix.api.terminal;

import android.bluetooth.BluetoothAdapter;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.ZoopAPIErrors;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.APISettingsConstants;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopCardUtils;
import com.welvetix.commons.ZoopGatewayAPI;
import com.welvetix.commons.ZoopSession;
import com.welvetix.commons.ZoopSessionHTTPJSONResponseException;
import com.welvetix.pending.TransactionCommitter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The charge engine that TerminalPayment drives. It opens the secure link to the selected terminal
 * (OPN, key exchange), loads the terminal's tables from the gateway (TLI/TLR/TLE), reads the card
 * (GCR), asks the application for the last 4 digits and the CVC of a swiped card, lets a chip card take the PIN and decide (GOC: amount, "1" = may go online, tags; answer
 * decision 1 = declined by the card, 2 = go online; signature flag; PIN flag 0 none / 1 ok /
 * 2 wrong; tags), posts the charge to the gateway, finishes the chip (FNC: "0" + authorization
 * response code; answer 0 approved / 1 declined) and asks for the card back (RMC). A charge can be
 * aborted until the gateway request is sent. Every end closes the link and frees the terminal for
 * the next charge before the listener hears of it; an approval that needs the cardholder's
 * signature is reported once the signature was added or its wait ended.
 */
public class ZoopTerminalPayment extends TerminalPayment {

    private final CountDownLatch signatureAdded = new CountDownLatch(1);

    public ZoopTerminalPayment() throws Exception {
        super();
        // The application's Cancel works from the start of the charge
        cancelAllowed = true;
    }

    @Override
    public void openTerminalConnection() throws Exception {
        throwIfAborted();
        JSONObject terminal = TerminalListManager.getCurrentSelectedZoopTerminal();
        if (null == terminal) {
            throw new ZoopTerminalException(677607, ZoopAPIErrors.NO_ZOOP_TERMINAL_SELECTED_FOR_USE);
        }
        if (null == device) {
            // PaymentThread only printed why the connection could not be made
            if ("Bluetooth".equals(terminal.optString("communication")) && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                throw new ZoopTerminalException(677001, ZoopAPIErrors.BLUETOOTH_NOT_AVAILABLE);
            }
            throw new ZoopTerminalException(677365, ZoopAPIErrors.BLUETOOTH_DEVICE_NOT_IN_RANGE_EXCEPTION);
        }
        prepareBluetoothConnection(1);
        try {
            getWkpanKey();
        } catch (Exception e) {
            // No card data can be read without the session key
            throw new ZoopTerminalException(677199, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_COMMUNICATION_ERROR);
        }
    }

    @Override
    public void closeTerminalConnection() {
        closeTerminalConnection(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalDisplayMessage_idleMessage));
    }

    /**
     * Only the instance that holds the link closes it and frees the terminal for the next charge.
     */
    private void closeTerminalConnection(String terminalMessage) {
        if (null != device) {
            disconnectDevice(Extras.formatTerminalMultilineCenteredStrings(16, terminalMessage));
            device = null;
            releaseOperationLock();
            if (abortRequested) {
                paymentAborted();
            }
        }
    }

    /**
     * Loads the terminal parameters from the gateway and, when they changed or the terminal holds
     * other tables (GTS), loads its tables again.
     */
    @Override
    protected void prepareTerminal(boolean isInitialized) throws Exception {
        // what it returns is wrapped or not depending on the ETag; the stored copy is not
        fetchTerminalParameters();
        JSONObject terminalParameters = getTerminalParameters();
        String terminalId = TerminalListManager.getCurrentSelectedZoopTerminal().getString("id");
        parameters.putStringParameter("terminalId", terminalId);
        String tableVersion = parameters.getStringParameter("TLIDatestamp" + ZoopAPI.getInstance().getSellerId() + terminalId);
        if (terminalDataChanged || !fetchTerminalTableVersion().equals(tableVersion)) {
            int result = device.beginTableLoad(parameters.getStringParameter("Global Payments Acquirer Network Id") + tableVersion);
            JSONArray applications = terminalParameters.getJSONArray("emvApplicationsParameters");
            for (int i = 0; 0 == result && i < applications.length(); i++) {
                JSONObject application = applications.getJSONObject(i);
                result = device.loadTableRecord(application.getString("code") + application.getString("applicationKind"));
            }
            if (0 == result) {
                result = device.endTableLoad();
            }
            if (0 != result) {
                throw new ZoopTerminalException(677016, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_COMMUNICATION_ERROR, result);
            }
            terminalDataChanged = false;
        }
    }

    @Override
    protected void startCharge(BigDecimal chargeAmount, int chargeType) {
        try {
            BigDecimal amount = chargeAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
            String amount12 = Extras.lPadCharToTotalLength(amount.unscaledValue().toString(), '0', 12);
            String applicationType = CHARGE_TYPE_DEBIT == chargeType ? "02" : CHARGE_TYPE_ANY_CHARGE == chargeType ? "99" : "01";

            // Card read: the applications of the charge type, each as acquirer + table record
            String acquirer = parameters.getStringParameter("Global Payments Acquirer Network Id");
            Vector<String> codes = new Vector<String>();
            JSONArray applications = getTerminalParameters().getJSONArray("emvApplicationsParameters");
            for (String kind : "99".equals(applicationType) ? new String[] {"1", "2"} : new String[] {applicationType.substring(1)}) {
                codes.addAll(getTerminalCodesByKind(applications, kind));
            }
            String applicationList = "";
            for (String code : codes) {
                applicationList += acquirer + code;
            }
            resetTimeouts();
            int result = startCardRead(acquirer + applicationType + amount12
                    + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + fetchTerminalTableVersion()
                    + Extras.leftPadZerosInteger(applicationList.length() / 4, 2) + applicationList + "0");
            if (0 != result) {
                throw new ZoopTerminalException(677023, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_COMMUNICATION_ERROR, result);
            }
            showTerminalMessageInApplication(parameters.getStringParameter(APISettingsConstants.TerminalMessageInApplication_InsertOrSwipeCardMessage), TerminalMessageType.ACTION_INSERT_CARD);
            StringBuffer cardOutput = new StringBuffer();
            pollTerminal(false, cardOutput);

            JSONObject card = new JSONObject();
            ZoopCardUtils.getCardInformationFromGetCardOutput(cardOutput, card);
            messageDisplayMode = Integer.parseInt(cardOutput.substring(0, 2));
            boolean chip = 3 == messageDisplayMode;
            int[] panLength = new int[1];
            String pan = decryptPan(card.getString("encrypted_pan"), panLength);
            if (!chip) {
                // A swiped card: the cardholder confirms its last 4 digits and gives its CVC
                awaitExtraCardInformation(cardLast4Latch = new CountDownLatch(1), extraCardInformationListener::cardLast4DigitsRequested);
                if (!pan.substring(pan.length() - 4).equals(cardLast4Digits)) {
                    throw new ZoopTerminalException(677028, ZoopAPIErrors.LAST_4_DIGITS_DONT_MATCH, 0);
                }
                awaitExtraCardInformation(cardCvcLatch = new CountDownLatch(1), extraCardInformationListener::cardCVCRequested);
            }
            JSONObject paymentMethod = new JSONObject();
            paymentMethod.put("track2", buildTrack2Data(card.getString("raw_track_2"), pan, panLength[0]));
            paymentMethod.put("encrypted_card_number", encryptPanWithZek(pan, getWorkingKey()));
            paymentMethod.put("encryption_type", "TRIPLE_DES");
            paymentMethod.put("encrypted_element", "2");
            if (!chip) {
                paymentMethod.put("security_code", cardCvc);
            }
            JSONObject pointOfSale = ZoopGatewayAPI.getInstance().getPaymentPOS();
            String paymentType = chip ? card.getString("selected_application") : applicationType;

            // PIN and chip
            boolean signatureRequired = true;
            if (chip) {
                resetTimeouts();
                result = device.goOnChip(amount12, "1", parameters.getStringParameter(APISettingsConstants.SecondGenerateACTags_StartGoOnChipPutRequiredSecondGenEmvTagsParameters));
                if (0 != result) {
                    throw new ZoopTerminalException(677024, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_COMMUNICATION_ERROR, result);
                }
                StringBuffer chipOutput = new StringBuffer();
                pollTerminal(true, chipOutput);
                if ('1' == chipOutput.charAt(0)) {
                    throw new ZoopTerminalException(677025, '2' == chipOutput.charAt(2) ? ZoopAPIErrors.ERROR_INVALID_PIN : ZoopAPIErrors.TRANSACTION_NOT_APPROVED, 0);
                }
                signatureRequired = '1' == chipOutput.charAt(1);
                paymentMethod.put("emv_data", chipOutput.substring(3));
                pointOfSale.put("entry_mode", "chip");
            }

            // Gateway
            attachMetadataToCharge();
            JSONObject chargeJSON = new JSONObject(chargeParameters.toString());
            chargeJSON.put("amount", amount.toPlainString());
            chargeJSON.put("currency", transactionCurrency);
            chargeJSON.put("description", transactionDescription);
            chargeJSON.put("payment_type", "02".equals(paymentType) ? "debit" : "credit");
            chargeJSON.put("payment_method", paymentMethod);
            chargeJSON.put("point_of_sale", pointOfSale);
            String url = Extras.getURL("zoopChargeEndpoint").replace("MARKETPLACE_ID", ZoopAPI.getInstance().getMarketplaceId());
            cancelAllowed = false;
            throwIfAborted();
            notifyAbortable(false);
            showTerminalMessageInApplication(parameters.getStringParameter(APISettingsConstants.TerminalMessageInApplication_Processing), TerminalMessageType.WAIT);
            try {
                receipt = ZoopSession.getInstance().httpPostSynchronousRESTRequestWithTransactionUniqueId(url, ZoopAPI.getInstance().getPublishableKey(),
                        chargeJSON, parameters.getLongParameter("clientId") + "-" + System.currentTimeMillis());
            } catch (ZoopSessionHTTPJSONResponseException e) {
                JSONObject error = e.getJSONOutputObject().getJSONObject("error");
                if (chip) {
                    finishChip(error.optString("response_code"));
                }
                if (402 != e.getStatusCode()) {
                    throw new ZoopTerminalException(677026, ZoopAPIErrors.CONNECTION_ERROR, e.getStatusCode());
                }
                // Declined: the gateway's texts tell why
                ZoopTerminalException denied = new ZoopTerminalException(677026, ZoopAPIErrors.TRANSACTION_NOT_APPROVED, e.getStatusCode());
                denied.addExceptionMessageToShowOnApp(error.optString("i18n_checkout_message"));
                denied.addExceptionExplanationOnApp(error.optString("i18n_checkout_message_explanation"));
                denied.addExceptionMessageToShowOnTerminal(Extras.formatTerminalMultilineCenteredStrings(16, error.optString("i18n_terminal_display")));
                throw denied;
            }
            if (chip && '0' != finishChip("00")) {
                // The card refused what the gateway approved: the charge is rolled back
                TransactionCommitter.getInstance().enqueue(ZoopAPI.getInstance().getMarketplaceId(), receipt.getString("id"));
                throw new ZoopTerminalException(677027, ZoopAPIErrors.TRANSACTION_NOT_APPROVED, 0);
            }

            displayMessage(TerminalMessageType.ACTION_REMOVE_CARD, parameters.getStringParameter(APISettingsConstants.ZoopMessage_TransactionApproved));
            closeTerminalConnection();
            if (signatureRequired) {
                cardholderSignatureRequested();
                signatureAdded.await(parameters.getLongParameter(APISettingsConstants.PPProcessing_TimeoutInSeconds), TimeUnit.SECONDS);
            }
            paymentSuccessful(receipt);
        } catch (ZoopTerminalException e) {
            endWithError(e);
        } catch (Exception e) {
            ZLog.exception(677574, e);
            endWithError(new ZoopTerminalException(687001, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_INTERFACE_ERROR));
        }
    }

    /**
     * Polls the terminal for the answer to GCR (or to GOC, when session): notifications go to the
     * application, Cancel on the terminal aborts the charge; an abort or the idle timeout ends it.
     */
    private void pollTerminal(boolean session, StringBuffer output) throws ZoopTerminalException {
        StringBuffer notification = new StringBuffer();
        int result;
        int round = 0;
        do {
            ZoopCardUtils.sleepPoolingTerminal(round++);
            result = session ? device.readGoOnChipResult(output, notification) : readCardReadResult(output, notification);
            if (2 == result) {
                showTerminalMessageInApplication(notification.toString(), TerminalMessageType.WAIT);
            } else if (13 == result) {
                requestAbortCharge(ZoopAPIErrors.ABORT_TRANSACTION_REQUESTED_BY_USER_PINPAD);
            } else if (isTimeoutExpired()) {
                showTerminalMessageInApplication(parameters.getStringParameter(APISettingsConstants.PPProcessing_PaymentTransactionTimeoutWarningMessage), TerminalMessageType.WAIT_TIMEOUT_PRETIMEOUT_WARNING);
            }
        } while ((1 == result || 2 == result) && !abortRequested && !isIdleTimeoutExpired());
        throwIfAborted();
        if (0 != result) {
            cancelTerminalCommand();
            throw (1 == result || 2 == result) ? new ZoopTerminalException(677449, ZoopAPIErrors.CARD_NOT_INSERTED_TIMEOUT) : new ZoopTerminalException(677023, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_COMMUNICATION_ERROR, result);
        }
    }

    /**
     * Asks the application for card data the terminal does not read and waits for its answer until
     * the idle timeout; an abort ends the wait.
     */
    private void awaitExtraCardInformation(CountDownLatch answered, Runnable request) throws Exception {
        resetTimeouts();
        request.run();
        while (!answered.await(100, TimeUnit.MILLISECONDS) && !abortRequested && !isIdleTimeoutExpired()) {
        }
        throwIfAborted();
        if (0 != answered.getCount()) {
            throw new ZoopTerminalException(677029, ZoopAPIErrors.MISSING_EXTRA_CARD_INFORMATION, 0);
        }
    }

    @Override
    public void signatureResult(int resultCode) {
        super.signatureResult(resultCode);
        signatureAdded.countDown();
    }

    /**
     * Hands the gateway's answer to the chip card and returns the card's decision ('1' when the
     * terminal did not answer).
     */
    private char finishChip(String authorizationResponseCode) {
        StringBuffer output = new StringBuffer();
        int result = device.finishChip("0" + authorizationResponseCode, parameters.getStringParameter(APISettingsConstants.SecondGenerateACTags_PassStandardMandatoryTagsToFinishChip), output);
        return (0 == result && output.length() > 0) ? output.charAt(0) : '1';
    }

    /**
     * Shows why the charge ended on the application and the terminal, waits for a chip card to be
     * taken out, closes the link and reports the failure.
     */
    private void endWithError(ZoopTerminalException e) {
        ZLog.exception(e);
        int error = e.getZoopAPIError();
        TerminalMessageType type = (ZoopAPIErrors.ABORT_TRANSACTION_REQUESTED_BY_USER_ON_APPLICATION == error || ZoopAPIErrors.ABORT_TRANSACTION_REQUESTED_BY_USER_PINPAD == error) ? TerminalMessageType.CANCELLED
                : ZoopAPIErrors.TRANSACTION_NOT_APPROVED == error ? TerminalMessageType.TRANSACTION_DENIED : TerminalMessageType.ERROR;
        showTerminalMessageInApplication(e.getExceptionMessageToShowOnApp(), type, e.getExceptionExplanationMessageToShowOnTerminal());
        String terminalMessage = e.getExceptionMessageToShowOnTerminal();
        if (null == terminalMessage) {
            terminalMessage = parameters.getStringParameter(APISettingsConstants.TerminalDisplayMessage_idleMessage);
        }
        if (null != device && 3 == messageDisplayMode) {
            displayMessageAndPoll(terminalMessage, e.getExceptionMessageToShowOnApp(), type);
        }
        closeTerminalConnection(terminalMessage);
        paymentFailed(buildErrorJson(e));
    }

    /**
     * Called by throwIfAborted: the terminal drops the command it runs; the listener hears of the
     * abort once the link is closed, or at once without one; the failure that follows says why.
     */
    @Override
    protected void onTerminalAborted() {
        if (null != device) {
            cancelTerminalCommand();
        } else {
            paymentAborted();
        }
    }
}

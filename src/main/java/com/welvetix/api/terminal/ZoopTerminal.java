/*
 * Abstract base for a card terminal session that drives a TerminalCommander device and the
 * seller's REST backend for one selected terminal. Terminal parameters are fetched with a stored
 * ETag and cached in APIParameters under a seller-plus-terminal key (ETag, JSON and a daily
 * sequence stamp), and a terminal the backend does not know is registered from the device's
 * fixed-width info record. Before card work, prepareBluetoothConnection opens the device and, when
 * enabled, runs an RSA exchange whose decrypted reply supplies the wkpanKey later used by
 * decryptPan. A static flag guards one operation at a time, requestAbortCharge sets an abort flag
 * that throwIfAborted turns into an exception, and warning and idle timeouts are measured from
 * resetTimeouts. Errors end in handleTerminalError, which informs the application listener and
 * closes the device, while a background thread can send a delayed closing message unless cancelled
 * through a shared latch.
 */
package com.welvetix.api.terminal;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.ZoopAPIErrors;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.APISettingsConstants;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopCancelManager;
import com.welvetix.commons.ZoopCardUtils;
import com.welvetix.commons.ZoopCrypto;
import com.welvetix.commons.ZoopSession;
import com.welvetix.commons.ZoopSessionHTTPJSONResponseException;
import com.welvetix.terminal.protocol.TerminalCommander;

import java.net.HttpURLConnection;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Zoop base class for terminal interactions
 *
 */
public abstract class ZoopTerminal {

    /**
     * Static, so one flag covers every instance: acquireOperationLock sets it and refuses a second
     * operation until releaseOperationLock clears it.
     */
    private static boolean g_operationLocked = false;
    /**
     * Static latch shared with DelayedMessageThread: the thread creates it before waiting and
     * nulls it afterwards, and cancelDelayedTerminalCommands counts it down to skip the pending
     * message.
     */
    protected static CountDownLatch delayLatch;
    /**
     * Reassigned to the APIParameters instance on each displayMessageAndPoll call.
     */
    APIParameters displayParameters;

    // Attributes used to cache terminal information
    private JSONObject cachedTerminalInfo = null;
    /**
     * Set by requestAbortCharge and checked by throwIfAborted; both methods synchronize on this
     * field's current value.
     */
    protected Boolean abortRequested = false;
    /**
     * Last text sent to the device display; getTerminalDisplayText turns null into an empty
     * string.
     */
    private String terminalDisplayText = null;
    /**
     * Error code carried by the exception from throwIfAborted; it stays -1 until
     * requestAbortCharge records a reason, which it does even when cancelling is not allowed.
     */
    int abortReason = -1;
    /**
     * Set only by convertToSecureConnection; null until an exchange succeeds, and getWkpanKey
     * throws while it is null.
     */
    private String wkpanKey = null;
    /**
     * When false, convertToSecureConnection skips the exchange and decryptPan returns its input
     * unchanged.
     */
    boolean secureKeyExchangeEnabled = true;
    /**
     * Becomes true in prepareBluetoothConnection once the secure step is done or not needed;
     * disconnectDevice clears it, so the next connection repeats the exchange.
     */
    private boolean secureConnected = false;
    /**
     * When true, openTerminal turns any open failure other than result 14 into 15; the delayed
     * message thread sets it to false before its own open.
     */
    protected boolean retryEnabled = false;
    protected ApplicationDisplayListener applicationDisplayListener = null;
    /**
     * Only the value 3 is checked in this class: handleTerminalError then shows the error on the
     * device and polls before reporting it.
     */
    protected int messageDisplayMode = -1;
    protected DeviceSelectionListener deviceSelectionListener = null;
    /**
     * Guard for requestAbortCharge; while false, abort requests are refused and return false.
     */
    protected boolean cancelAllowed = false;
    private DelayedMessageThread delayedMessageThread = null;

    /**
     * Milliseconds of the last resetTimeouts call; both timeout checks measure elapsed time from
     * it.
     */
    private long lastResetTime = 0;
    /**
     * Warning threshold in seconds for isTimeoutExpired; -1 until resetTimeouts loads it.
     */
    private long timeoutSeconds = -1;
    /**
     * Idle threshold in seconds for isIdleTimeoutExpired; with the initial values the idle check
     * reports expiry before any reset, since elapsed time from zero exceeds -1000 ms.
     */
    private long idleTimeoutSeconds = -1;
    /**
     * Makes isTimeoutExpired report the warning once per reset.
     */
    private boolean timeoutNotified;
    /**
     * Set when registration or a changed merchant code may have altered stored terminal data; this
     * class only ever sets it to true.
     */
    protected boolean terminalDataChanged = false;
    /**
     * Limits the connecting message in prepareBluetoothConnection to once every 15 seconds.
     */
    private long lastBluetoothWaitTime = 0;
    /**
     * Device protocol handle used for every terminal command; it must be assigned before any
     * device method here runs.
     */
    TerminalCommander device;

    public ZoopTerminal() {
        MessagesPerspective perspective = MessagesPerspective.OPERATOR_AND_USER;
    }

    protected static void acquireOperationLock() throws ZoopTerminalException {
        // Throws TERMINAL_PAYMENT_ALREADY_IN_USE while another operation holds the flag. Every
        // successful call needs a matching releaseOperationLock, or every later acquire fails.
        if (true == g_operationLocked) {
            throw new ZoopTerminalException(677493, ZoopAPIErrors.TERMINAL_PAYMENT_ALREADY_IN_USE, 0, TerminalMessageType.ERROR);
        }

        g_operationLocked = true;
    }

    /**
     * Release the operation lock.
     */
    protected static void releaseOperationLock() {
        // Clears the flag unconditionally, whichever caller acquired it.
        g_operationLocked = false;
    }

    /**
     * Set the displayed message with the global API parameter if not null
     */
    protected void showTerminalMessageInApplication(String message, TerminalMessageType messageType) {
        // Shows only non-blank text. A null message makes the first trim throw, so control reaches
        // the catch, which shows the configured processing text if a listener is set; a missing
        // listener with a valid message also lands there and then shows nothing.
        try {
            message.trim();
            if (null != message) {
                if (message.trim().length() != 0) {
                    applicationDisplayListener.showMessage(message, messageType);
                }
            } else {
                ZLog.t(677306);
            }
        } catch (Exception e) {
            if (null != applicationDisplayListener) {
                applicationDisplayListener.showMessage(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_Processing), null);
            }
        }
    }

    /**
     * Set the application message display listener.
     */
    public void setApplicationDisplayListener(ApplicationDisplayListener al) {
        this.applicationDisplayListener = al;
    }

    /**
     * Get the terminal parameters to be used in operations.
     */
    protected final JSONObject fetchTerminalParameters() throws Exception {
        // Downloads the selected terminal's parameter object, sending the stored ETag and saving
        // the new one, and falls back to the in-memory cache, then the stored JSON, when no
        // response object comes back. A 404 registers the terminal and restarts; 402 and a
        // refused-seller category become SELLER_STATUS_NOT_ACTIVE, other HTTP errors
        // CONNECTION_ERROR, and anything else UNEXPECTED_ZOOP_ANDROID_SDK_ERROR.
        JSONObject partialJSONResponse = null;
        // Storage key suffix: seller id joined with terminal id, so each seller and terminal pair
        // keeps its own ETag, JSON and date stamp. It is computed outside the try, so a failure
        // here escapes without being mapped to a terminal error.
        String terminalHash = ZoopAPI.getInstance().getSellerId() + TerminalListManager.getCurrentSelectedZoopTerminal().getString("id");
        try {
            APIParameters apiParameters = APIParameters.getInstance();
            // The TERMINAL_ID placeholder in the configured URL is replaced by the terminal id,
            // and the seller id is appended as the customer query parameter.
            String terminalEndpoint = Extras.getURL("zoopInitializationEndpoint").replace("TERMINAL_ID", TerminalListManager.getCurrentSelectedZoopTerminal().getString("id"));
            terminalEndpoint = terminalEndpoint.concat("?customer=");
            terminalEndpoint = terminalEndpoint.concat(ZoopAPI.getInstance().getSellerId());
            String etag = apiParameters.getStringParameter("TLIETag" + terminalHash);
            // Filled by the request with the response's ETag; saved only when a response object
            // comes back.
            StringBuffer newETag = new StringBuffer();
            try {
                partialJSONResponse = ZoopSession.getInstance().getSynchronousRESTRequestWithETag(terminalEndpoint, ZoopAPI.getInstance().getPublishableKey(), etag, newETag);
            } catch (ZoopSessionHTTPJSONResponseException e) {
                // 402 maps to an inactive seller; the thrown ZoopTerminalException passes the
                // outer ZoopTerminalException catch unchanged.
                if (HttpURLConnection.HTTP_PAYMENT_REQUIRED == e.getStatusCode()) {
                    ZLog.exception(677617, e);
                    throw new ZoopTerminalException(677617, ZoopAPIErrors.SELLER_STATUS_NOT_ACTIVE);
                } else if (HttpURLConnection.HTTP_NOT_FOUND != e.getStatusCode()) {
                    ZLog.exception(677563, e);
                    throw e;
                } else {
                    // 404 means the backend does not know this terminal, so it is registered and
                    // the whole fetch restarted with the id registerTerminal stored. If
                    // registration or the retried fetch throws, the response stays null and the
                    // cache fallback below runs.
                    ZLog.exception(677562, e);
                    try {
                        registerTerminal();
                        // the terminal may have got another id: start over with it
                        return (fetchTerminalParameters());
                    } catch (Exception w) {
                        ZLog.exception(677564, w);
                        partialJSONResponse = null;
                    }
                }
            }

            // Fallback order: in-memory cache, then the JSON saved under TLIJSON plus the key,
            // then a restart without the stored ETag.
            if (null == partialJSONResponse) {
                if (null == cachedTerminalInfo) {
                    String storedTerminalInfo = APIParameters.getInstance().getStringParameter("TLIJSON" + terminalHash);
                    if (null == storedTerminalInfo) {
                        // With no stored JSON and no ETag nothing can be recovered, so the call
                        // fails.
                        if (null == etag) {
                            throw new ZoopTerminalException(677619, ZoopAPIErrors.UNEXPECTED_ZOOP_ANDROID_SDK_ERROR);
                        }
                        // A stored ETag without stored JSON: dropping the tag lets the restarted
                        // request ask for the full object instead of reusing it.
                        apiParameters.deleteParameter("TLIETag" + terminalHash);
                        //Start over from scratch
                        return (fetchTerminalParameters());
                    } else {
                        cachedTerminalInfo = new JSONObject(storedTerminalInfo);
                    }
                }
                partialJSONResponse = cachedTerminalInfo;
            } else {
                // Fresh response: the new ETag and the Parameters member are stored, the date
                // stamp sequence is advanced, and the Parameters object becomes both the cache and
                // the return value.
                ZLog.t(677515);
                apiParameters.putStringParameter("TLIETag" + terminalHash, newETag.toString());
                // The returned stamp is discarded; the call only advances the TLIDatestamp record
                // for this key.
                nextDatestamp(terminalHash);
                cachedTerminalInfo = partialJSONResponse.getJSONObject("Parameters");
                String newTerminalInfo = cachedTerminalInfo.toString();
                APIParameters.getInstance().putStringParameter("TLIJSON" + terminalHash, newTerminalInfo);
                partialJSONResponse = cachedTerminalInfo;
                //Check for merchant new data
                try {
                    // The merchant code is tracked in one global parameter, not per terminal, so
                    // switching to a terminal of another merchant also sets terminalDataChanged. A
                    // missing merchantDetails member is logged and ignored.
                    String merchantCode = cachedTerminalInfo.getJSONObject("merchantDetails").getString("merchantCode");
                    String currentMerchantCode = APIParameters.getInstance().getStringParameter("merchantCode");
                    if (null != merchantCode
                            && (null == currentMerchantCode || currentMerchantCode.compareTo(merchantCode) != 0)) {
                        //Change data for current merchant
                        APIParameters.getInstance().putStringParameter("merchantCode", merchantCode);
                        terminalDataChanged = true;
                    }
                } catch (Exception e) {
                    ZLog.exception(677447, e);
                }
            }
        } catch (ZoopSessionHTTPJSONResponseException e) {
            // Only when the error object has both error and category members, and the nested
            // error's category equals seller_authorization_refused, is the seller reported as
            // inactive; every other HTTP failure becomes CONNECTION_ERROR.
            if (null != e.getJSONOutputObject()) {
                JSONObject error = e.getJSONOutputObject().getJSONObject("error");
                if (error.has("error") && error.has("category")) {
                    if (error.getJSONObject("error").getString("category").compareTo("seller_authorization_refused") == 0) {
                        //Invalid SELLER
                        throw new ZoopTerminalException(677041, ZoopAPIErrors.SELLER_STATUS_NOT_ACTIVE, 0);
                    }
                }
            }
            ZLog.exception(677618, e);
            throw new ZoopTerminalException(677618, ZoopAPIErrors.CONNECTION_ERROR, 0);
        } catch (ZoopTerminalException e) {
            throw e;
        } catch (Exception g) {
            ZLog.exception(677619, g);
            throw new ZoopTerminalException(677619, ZoopAPIErrors.UNEXPECTED_ZOOP_ANDROID_SDK_ERROR);
        }
        return partialJSONResponse;
    }

    /**
     * Get the terminal parameters to be used in transaction operations.
     */
    protected final JSONObject getTerminalParameters() throws Exception {
        // Returns the stored parameter JSON without network access, registering the terminal first
        // if the selected entry has no id; only when reading or parsing the stored copy throws
        // does it download through fetchTerminalParameters.
        JSONObject localObject = null;
        if (TerminalListManager.getCurrentSelectedZoopTerminal() == null) {
            throw new ZoopTerminalException(677607, ZoopAPIErrors.NO_ZOOP_TERMINAL_SELECTED_FOR_USE);
        } else if (!TerminalListManager.getCurrentSelectedZoopTerminal().has("id")) {
            registerTerminal();
        }
        String tid = TerminalListManager.getCurrentSelectedZoopTerminal().getString("id");
        String id = ZoopAPI.getInstance().getSellerId() + tid;
        try {
            String storedInfoJSON = APIParameters.getInstance().getStringParameter("TLIJSON" + id);
            localObject = new JSONObject(storedInfoJSON);
        } catch (Exception e) {
            //Something went wrong, try to get the entire thing again
            ZLog.exception(677513, e);
            return (fetchTerminalParameters());
        }
        return localObject;
    }

    /**
     * Reset timeouts to guarantee the operation doesn't get aborted.
     */
    protected final void resetTimeouts() {
        // Restarts both timers from now and rereads both thresholds, so changes to those settings
        // take effect at the next reset.
        lastResetTime = System.currentTimeMillis();
        timeoutNotified = false;
        timeoutSeconds = APIParameters.getInstance().getLongParameter(APISettingsConstants.PPProcessing_TimeoutWarningInSeconds);
        idleTimeoutSeconds = APIParameters.getInstance().getLongParameter(APISettingsConstants.PPProcessing_TimeoutInSeconds);
    }

    /**
     * Return whether idle timeout has been detected or not.
     */
    protected final boolean isIdleTimeoutExpired() {
        // Example: threshold 60 and a reset at time T give true from T plus 60001 ms on, and it
        // keeps returning true until the next reset.
        return (((System.currentTimeMillis() - lastResetTime) > idleTimeoutSeconds * 1000));
    }

    /**
     * Return whether timeout has been detected or not.
     */
    protected final boolean isTimeoutExpired() {
        // Reports the warning once per reset: with threshold 30, the first call after 30000 ms
        // returns true and sets timeoutNotified, and later calls return false until resetTimeouts
        // clears it.
        if (timeoutNotified) {
            return (false);
        }
        if (((System.currentTimeMillis() - lastResetTime) > timeoutSeconds * 1000)) {
            timeoutNotified = true;
            return (true);
        }
        return (false);
    }

    /**
     * Constructs a date stamp in DDMMYYYYSEQ and keeps track of the date. If day
     * is repeated, sequence number goes up.
     *
     * @return ddmmyyyyseq
     */
    protected static String nextDatestamp(String terminalHash) {
        // Stamp layout is day, month and year, then a two-character sequence read back from
        // characters 8 and 9. Example: if the stored stamp's first eight characters equal today's
        // and its sequence is 07, the new stamp ends in 08; a different day, or no stored stamp,
        // restarts at 01. The new stamp is saved before it is returned.
        APIParameters apiParameters = APIParameters.getInstance();
        //Do it only if needed, get a local variable
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        String dateStamp = Extras.rPadZero(calendar.get(Calendar.DAY_OF_MONTH), 0, 2) + Extras.rPadZero(calendar.get(Calendar.MONTH) + 1, 0, 2) + Extras.rPadZero(calendar.get(Calendar.YEAR), 0, 4);
        String lastDateStamp = apiParameters.getStringParameter("TLIDatestamp" + terminalHash);
        if (null == lastDateStamp) {
            dateStamp = dateStamp.concat("01");
        } else {
            // Only the date part is compared; the reused prefix comes from the stored stamp, which
            // equals today's on this branch.
            if (dateStamp.substring(0, 8).compareTo(lastDateStamp.substring(0, 8)) == 0) {
                int sequence = Integer.parseInt(lastDateStamp.substring(8, 10)) + 1;
                dateStamp = lastDateStamp.substring(0, 8) + Extras.rPadZero(sequence, 0, 2);
            } else {
                dateStamp = dateStamp.concat("01");
            }
        }
        apiParameters.putStringParameter("TLIDatestamp" + terminalHash, dateStamp);
        return (dateStamp);
    }

    /**
     * Register a terminal and store its code and id in the currently selected
     * terminal.
     */
    protected final void registerTerminal() throws Exception, ZoopTerminalException {
        // Reads the device's info record, posts it to create the terminal on the backend, and
        // writes the returned code and id into the selected terminal entry, which is then saved.
        // It checks for an abort first and shows a retrieving message on the device.
        int result = 0;

        APIParameters.getInstance();
        APIParameters.getInstance();
        new Vector<String>();

        throwIfAborted();

        //Request device status data
        ZLog.t(677066);

        zoopPP_Display(Extras.formatTerminalMultilineCenteredStrings(16, APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalDisplayMessage_RetrivingTerminalInformation)));

        JSONObject response = new JSONObject();
        StringBuffer terminalData = new StringBuffer();
        // Info record 00 is parsed by fixed columns, so it must hold at least 100 characters or
        // substring throws. If the device call fails, the response carries no device data and
        // creation goes ahead with only the customer added.
        result = device.getInfo("00", terminalData);

        if (0 == result) {
            ZLog.t(677239, terminalData.toString());
            // Column map: 0-19 manufacturer, 20-38 model, 39 contactless flag (true only for C),
            // 40-59 firmware, 60-63 specification, 64-79 application, 80-99 serial number.
            response.put("manufacturer", terminalData.substring(0, 20).trim());
            response.put("terminal_model", terminalData.substring(20, 39).trim());
            response.put("support_contactless", terminalData.substring(39, 40).compareTo("C") == 0);
            response.put("firmware_version", terminalData.substring(40, 60).trim());
            response.put("specification_version", terminalData.substring(60, 64).trim());
            response.put("application_version", terminalData.substring(64, 80).trim()
            );
            // pin_capability is sent as capable in every case, not read from the record.
            response.put("pin_capability", "capable");
            response.put("serial_number", terminalData.substring(80, 100).trim()
            );
        }

        // createTerminal may return an existing or reassigned terminal; either way its code and id
        // replace those in the selected entry.
        JSONObject terminalParameters = createTerminal(ZoopAPI.getInstance().getSellerId(), ZoopAPI.getInstance().getPublishableKey(), response);

        JSONObject currentSelectedTerminal = TerminalListManager.getCurrentSelectedZoopTerminal();
        currentSelectedTerminal.put("code", terminalParameters.getString("code"));
        currentSelectedTerminal.put("id", terminalParameters.getString("id"));
        TerminalListManager.saveZoopTerminal(currentSelectedTerminal);

        if (null == currentSelectedTerminal) {
            ZLog.exception(677063, new Exception("creation or registering error for terminal "));
        }
    }

    /**
     * This sends a POST request to the endpoint specified for creating a
     * terminal.
     *
     * @param customer the seller that owns the terminal
     * @param publicKey the publishable key used for the request
     * @param terminalParameters the terminal data to be registered
     * @return JSON parameters of the terminal
     * @throws Exception
     */
    public JSONObject createTerminal(String customer, String publicKey, JSONObject terminalParameters) throws Exception {
        // Posts the data with the customer added. A 409 means the serial number is already
        // registered: the terminal is looked up by serial and returned as is when its customer
        // matches, otherwise reassigned with a PUT. Other HTTP errors become ZoopTerminalException
        // carrying the status (500 as a communication error, the rest as connection errors), and
        // non-HTTP failures of the POST become UNEXPECTED_ZOOP_TERMINAL_ERROR.
        JSONObject response = null;
        terminalParameters.put("customer", customer);
        ZoopSession session = ZoopSession.getInstance();
        APIParameters.getInstance();
        String terminalEndpoint = Extras.getURL("zoopTerminalCreationEndpoint");
        // Set before the request, so it is true even when creation fails.
        terminalDataChanged = true;
        try {
            response = session.postSynchronousRESTRequest(terminalEndpoint, publicKey, terminalParameters);
        } catch (ZoopSessionHTTPJSONResponseException h) {
            // Exceptions raised inside this handler, from the lookup, the PUT or a missing
            // serial_number, are not caught by the sibling catch below and leave the method as
            // they are.
            if (HttpURLConnection.HTTP_CONFLICT == h.getStatusCode()) {

                //Terminal already exists, look it up by serial number
                response = session.getSynchronousRESTRequest(Extras.getURL(
                        "zoopSearchTerminalEndpoint")
                        .replace("TSN", terminalParameters.getString("serial_number")), publicKey);
                if (response.getString("customer").compareTo(customer) == 0) {
                    //it matches
                    return (response);
                }
                //Reassign the terminal to this customer
                JSONObject reassignObj = new JSONObject();
                reassignObj.put("customer", customer);
                terminalEndpoint = Extras.getURL("zoopTerminalEndpoint");
                // The reassignment targets the found terminal's id, and the PUT response replaces
                // the lookup result as the return value.
                terminalEndpoint = terminalEndpoint.replace("TERMINAL_ID", response.getString("id"));
                try {
                    response = session.putSynchronousRESTRequest(terminalEndpoint, publicKey, reassignObj);
                } catch (ZoopSessionHTTPJSONResponseException hh) {
                    ZLog.exception(677304, hh);
                    throw hh;
                } catch (Exception hh) {
                    ZLog.exception(677305, hh);
                    throw hh;
                }
            } else {
                int statusCode = h.getStatusCode();
                if (HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode) {
                    throw new ZoopTerminalException(677010, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_COMMUNICATION_ERROR, h.getStatusCode());
                } else {
                    throw new ZoopTerminalException(677011, ZoopAPIErrors.CONNECTION_ERROR, h.getStatusCode());
                }
            }
        } catch (Exception g) {
            throw new ZoopTerminalException(677012, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_ERROR, 455);
        }

        return response;
    }

    /**
     * Returns the code of every definition whose applicationKind equals kind, in array order; an
     * empty array gives an empty vector. An element that is not a JSONObject or lacks either
     * member aborts with a ZoopTerminalException carrying the cause's message.
     */
    protected static Vector<String> getTerminalCodesByKind(JSONArray partialDefinitions, String kind) throws ZoopTerminalException {
        Vector<String> codes = null;
        try {
            codes = new Vector<String>();
            for (int i = 0; i < partialDefinitions.length(); i++) {
                JSONObject partialDefinition = (JSONObject) partialDefinitions.get(i);
                if (0 == partialDefinition.getString("applicationKind").compareTo(kind)) {
                    codes.add(partialDefinition.getString("code"));
                }
            }
        } catch (Exception e) {
            throw new ZoopTerminalException(677019, 912948241, 0, e.getMessage());
        }
        return (codes);
    }

    /**
     * Starts the card read on the device and returns its raw result; readCardReadResult collects
     * the outcome afterwards.
     */
    protected final int startCardRead(String probe) {
        int result = device.startGetCard(probe);
        ZLog.t(677108, result);
        ZLog.t(677106, probe);
        return result;
    }

    /**
     * Both buffers are filled by the device; only the result and the trailing data are logged.
     */
    protected final int readCardReadResult(StringBuffer leadData, StringBuffer trailData) {
        int result = device.readGetCardResult(leadData, trailData);

        ZLog.t(677116, result);
        ZLog.t(677117);
        ZLog.t(677118, trailData.toString());
        return result;
    }

    /**
     * Fetch the version of the tables loaded in the device
     *
     * @return the terminal's table version
     * @throws ZoopTerminalException
     */
    protected final String fetchTerminalTableVersion() throws ZoopTerminalException {
        // The table stamp is requested for the code stored under the acquirer network id
        // parameter; any nonzero device result throws with the EXCLAMATION message type.
        StringBuffer data = new StringBuffer();
        String code = APIParameters.getInstance().getStringParameter("Global Payments Acquirer Network Id");
        int result = device.getTableStamp(code, data);
        if (result != 0) {
            ZLog.error(677466, code, result);
            throw new ZoopTerminalException(677020, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_ERROR, 4182398, TerminalMessageType.EXCLAMATION);
        }
        return (data.toString());
    }

    /**
     * Set the text to be currently displayed on the terminal
     */
    protected final void setTerminalDisplayText(String terminalMessage) {
        terminalDisplayText = terminalMessage;
    }

    /**
     * Get the text currently displayed on the terminal
     */
    protected final String getTerminalDisplayText() {
        // Lazily replaces null with an empty string so callers never receive null.
        if (null == terminalDisplayText) {
            terminalDisplayText = "";
        }
        return (terminalDisplayText);
    }

    /**
     * If a cancel/abort operation has been requested, throw an exception.
     *
     */
    protected final void throwIfAborted() throws ZoopTerminalException {
        // Calls onTerminalAborted before throwing, so subclasses can clean up while the flag is
        // still set; the flag is not cleared here.
        synchronized (abortRequested) {
            if (true == abortRequested) {
                onTerminalAborted();
                throw new ZoopTerminalException(677004, abortReason, 0);
            }
        }
    }

    /**
     * Hook run by throwIfAborted just before the abort exception is thrown.
     */
    protected abstract void onTerminalAborted();

    /**
     * Send a final message to the device and disconnect it.
     */
    protected final int disconnectDevice(String finalMessage) {
        // Sends the final message and closes, then disconnects; secureConnected is cleared between
        // those steps so the next connection redoes the key exchange. Returns the device's key
        // result, or 0 after logging any exception.
        try {
            int key = device.sendAndClose(finalMessage);
            ZLog.t(677113, finalMessage, key);
            secureConnected = false;
            device.disconnect();
            return key;
        } catch (Exception e) {
            ZLog.exception(677507, e);
            return 0;
        }
    }

    /**
     * Retrieve the session encryption keys for the coming transaction
     *
     * @return device keys for secure communication
     * @throws Exception
     */
    protected final String getWkpanKey() throws Exception {
        // Throws instead of returning null, so decryptPan fails when no exchange has produced a
        // key.
        if (null == wkpanKey) {
            throw new Exception("Error getting WKPAN Key");
        }
        return wkpanKey;
    }

    public void setUserMessagesPerspective(MessagesPerspective perspective) {
        //Not implemented
    }

    /**
     * Convert Zoop Reader device to secure mode (using WKPAN exchange)
     *
     * @throws Exception if anything wrong happens
     */
    public void convertToSecureConnection() throws Exception {
        //If the terminal allows it, convert to Secure connection. Assume device selected is correct one
        zoopPP_Display(Extras.formatTerminalMultilineCenteredStrings(16, APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalDisplayMessage_Wait)));
        // With the exchange disabled the stored key is kept as is; otherwise it is replaced by the
        // exchange result, which may be null.
        if (true == secureKeyExchangeEnabled) {
            wkpanKey = exchangeWkpanKey();
        }
    }

    /**
     * Exchange the secure session keys for the coming transaction
     *
     * @return device keys for secure communication
     * @throws java.lang.Exception
     */
    private String exchangeWkpanKey() throws Exception {
        // Generates a fresh 1024-bit RSA pair with exponent F4, sends its public modulus to the
        // device, and decrypts the reply with the private key using raw RSA. The plaintext must
        // start with T then 1 and have X at index 127; characters 11 through 42, 32 in all, become
        // the key. A nonzero device result or any other exception gives null, while a malformed
        // reply throws.
        String wkpanKey = null;
        //Create a key pair
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");

            keyPairGenerator.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4));
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            PrivateKey priv = keyPair.getPrivate();

            String keyStr = keyPair.getPublic().toString();
            StringBuffer data = new StringBuffer();
            data.append("2");
            // The modulus text is cut from the public key's toString output between the word
            // modulus and the word public, so this depends on the provider's string format.
            String modulus = keyStr.substring(keyStr.indexOf("modulus") + "modulus".length() + 1, keyStr.indexOf("public") - 1);     //Only the hex part
            data.append(modulus.trim());                              //get just the hex number
            // 010001 is the hex form of 65537, the F4 exponent used for the key pair.
            data.append("010001");                                    //get the full exponent
            //Send an establish key exchange command

            String result = null;
            StringBuffer response = new StringBuffer();
            int keyResult = device.defineWorkingKey(data.toString(), response);
            if (keyResult == 0) {
                // NoPadding decryption of a 1024-bit block yields 128 bytes, which is why index
                // 127 can be checked.
                cipher.init(Cipher.DECRYPT_MODE, priv);
                //Decrypt the data to get the encrypted WKPAN key
                byte[] info = cipher.doFinal(Extras.hexStringToByteArray(response.toString()));
                // Decoded with the platform's default charset.
                result = new String(info);
                if (result.substring(0, 1).compareTo("T") != 0
                        || result.substring(1, 2).compareTo("1") != 0
                        || result.substring(127, 128).compareTo("X") != 0) {
                    //Something went wrong, should be a valid format
                    ZLog.error(677199, String.valueOf(result.length()));
                    throw new ZoopTerminalException(677199, ZoopAPIErrors.UNEXPECTED_ZOOP_ANDROID_SDK_ERROR, 0);
                }
                wkpanKey = result.substring(11, 43);        //WKPAN key

            } else {
                //This is an undefined error
                wkpanKey = null;
            }
        } catch (ZoopTerminalException e) {
            throw e;
        } catch (Exception e) {
            ZLog.exception(677200, e);
        }
        return wkpanKey;
    }

    /**
     * Display a message in the Zoop Reader device
     *
     * @param msgToDisplay
     */
    public void zoopPP_Display(String msgToDisplay) {
        // Null or empty text is ignored; otherwise the text is recorded as the current display
        // text before being sent.
        if (msgToDisplay != null && msgToDisplay.length() > 0) {
            terminalDisplayText = msgToDisplay;
            device.display(msgToDisplay);
        }
    }

    /**
     * Show a message in the Zoop application.
     *
     * @param message
     * @param messageType
     * @param operatorText
     */
    public void showTerminalMessageInApplication(String message, TerminalMessageType messageType, String operatorText) {
        // Requires a listener to have been set; unlike the two-argument overload, nothing is
        // caught here.
        applicationDisplayListener.showMessage(message, messageType, operatorText);
    }

    /**
     * Display a message in the Zoop Reader device to be centered
     *
     * @param msgToDisplay
     */
    public void zoopPP_DisplayCentered(String msgToDisplay) {
        // Centred within a 16-column width.
        zoopPP_Display(Extras.getCenteredString(16, msgToDisplay));
    }

    /**
     * Half of n rounded up for non-negative n: 5 gives 3, 4 gives 2. For negative odd n, n % 2 is
     * -1, so the else branch truncates toward zero and -5 gives -2.
     */
    private static int ceilHalf(int n) {
        int result = 0;
        if (1 == n % 2) {
            //Odd number, it will round up
            int t = n / 2;
            ZLog.t("spaces=" + t);
            result = t + 1;
        } else {
            result = n / 2;
        }
        return (result);
    }

    /**
     * Display a message containing a newline in the Zoop Reader device,
     * centered in two lines
     *
     * @param msgToDisplay
     */
    public void zoopPP_DisplayCenteredLines(String msgToDisplay) {

        // The message must contain a newline; without one, indexOf returns -1 and substring(0, -1)
        // throws. Only the first newline splits, and later ones stay in line2.
        String line1 = msgToDisplay.substring(0, msgToDisplay.indexOf('\n'));
        String line2 = msgToDisplay.substring(msgToDisplay.indexOf('\n') + 1);
        // Example: a 5-character line leaves 11 spare columns, so the left count is 11 / 2 = 5 and
        // the right is ceilHalf(11) = 6, adding up to 11. A line longer than 16 gives a negative
        // count.
        int spl1 = 16 - line1.length();
        line1 = Extras.rPadNChars(Extras.lPadNChars(line1, ' ', spl1 / 2), ' ', ceilHalf(spl1));
        int spl2 = 16 - line2.length();
        line2 = Extras.rPadNChars(Extras.lPadNChars(line2, ' ', spl2 / 2), ' ', ceilHalf(spl2));
        // The two padded lines are sent together with no separator.
        device.display(line1 + line2);
    }

    /**
     * Perform a connection action if needed. This method does the connection
     * setup steps if needed. This is specially useful in bluetooth environments
     * where connection is costly.
     *
     * @return always 0
     * @param retries
     */
    protected final int prepareBluetoothConnection(int retries) throws Exception {
        // Opens the device, reports connected to the app, and on the first connection after a
        // disconnect performs the secure exchange. The open result is not checked, and the method
        // returns 0 whenever it does not throw.
        ZLog.t(677115, retries);

        // Shows the connecting message at most once per 15 seconds, however often this is retried.
        if ((System.currentTimeMillis() - lastBluetoothWaitTime) > 15000) {
            lastBluetoothWaitTime = System.currentTimeMillis();
            showTerminalMessageInApplication(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_connecting_to_zoop_terminal), TerminalMessageType.WAIT_BLUETOOTH_CONNECTING);
        }

        openTerminal();
        showTerminalMessageInApplication(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_connected_to_zoop_terminal), TerminalMessageType.WAIT_BLUETOOTH_CONNECTED);
        if (secureConnected == false) {
            convertToSecureConnection();
            // Marked secure only if the exchange is disabled or a key was obtained; otherwise the
            // next call tries again.
            secureConnected = (false == secureKeyExchangeEnabled) || (null != wkpanKey);
        }
        return (0);
    }

    protected final int retryOpenTerminal() throws Exception {
        // Same as openTerminal.
        return (openTerminal());
    }

    protected final int openTerminal() throws Exception {
        int result;
        try {
            ZLog.t(677333);
            // Cancels any pending delayed display first, so the delayed thread does not open the
            // device on top of this operation, then honours a pending abort.
            cancelDelayedTerminalCommands();
            throwIfAborted();

            result = device.open();

            // Results 0 and 14 are returned as they are; any other failure becomes 15 only when
            // retryEnabled is set. Non-terminal exceptions give 15, while abort exceptions
            // propagate.
            if (result != 0 && 14 != result) {
                if (retryEnabled == true) {
                    result = 15;
                }
            }
        } catch (ZoopTerminalException e) {
            throw e;
        } catch (Exception x) {
            result = 15;
        }
        return result;
    }

    /**
     * Perform a PAN decryption action if needed. This method does the
     * decryption steps for the provided pan element.
     *
     * @return decrypted PAN
     */
    protected final String decryptPan(String secure, int[] panLength) throws Exception {
        // Returns the input unchanged when the secure exchange is disabled; otherwise decrypts
        // with the stored key, passing panLength to Extras.decryptPAN. A missing key or a
        // decryption failure is logged with the encrypted input and rethrown.
        String insecure = secure;
        if (secureKeyExchangeEnabled) {
            try {
                insecure = Extras.decryptPAN(getWkpanKey(), secure, panLength);
            } catch (Exception e) {
                ZLog.t(677212, secure);
                ZLog.exception(677212, e);
                throw e;
            }
        }
        return insecure;
    }

    protected static String buildTrack2Data(String track2Data, String panData, int panLen) throws Exception {
        // Replaces the card number part of the track data with the first six PAN characters padded
        // with '0', to 16 characters when the fixed-size setting is on or to panLen otherwise,
        // then appends the track from the '=' separator onward. The track must contain '=' and the
        // PAN at least six characters, or substring throws.
        int pos = track2Data.indexOf('=');
        String newPanData = null;
        if (APIParameters.getInstance().getBooleanParameter(APISettingsConstants.SendFixedTrack2CardNumberSizeOf16DigitsInsteadOfRealSize)) {
            newPanData = Extras.rPadCharToTotalLength(panData.substring(0, 6), '0', 16);
        } else {
            newPanData = Extras.rPadCharToTotalLength(panData.substring(0, 6), '0', panLen);
        }

        return (newPanData + track2Data.substring(pos));
    }

    protected static String encryptPanWithZek(String pan, String zekData) throws Exception {
        // Requires the ZMK parameter and zekData, both as hex; each missing one raises a
        // ZoopTerminalException, and other failures are logged and rethrown as they are.
        try {
            String zmkHex = APIParameters.getInstance().getStringParameter("ZMK");
            if (null == zmkHex) {
                throw new ZoopTerminalException(677335, ZoopAPIErrors.UKNOWN_ERROR);
            }
            byte[] zmk = Extras.hexStringToByteArray(zmkHex);
            String newCrypto = null;
            if (null != zekData) {
                byte[] encryptedZek = Extras.hexStringToByteArray(zekData);
                newCrypto = ZoopCrypto.encryptPANWithZEK(zmk, encryptedZek, pan);
            } else {
                throw new ZoopTerminalException(677414, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_ERROR);
            }
            return (newCrypto);
        } catch (ZoopTerminalException e) {
            throw e;
        } catch (Exception er) {
            ZLog.exception(677156, er);
            throw er;
        }
    }

    /**
     * Abort current operation using previously specified reason
     */
    public boolean requestAbortCharge(int reason) {
        // Records the reason first, even when cancelling is not allowed and false is returned.
        // When allowed, it signals ZoopCancelManager and sets the flag that the next
        // throwIfAborted turns into an exception carrying this reason.
        boolean result = false;
        synchronized (abortRequested) {
            try {
                ZLog.t(677283, reason);
                abortReason = reason;
                if (true != cancelAllowed) {
                    return false;
                }
                ZoopCancelManager.getInstance().cancelHit();
                abortRequested = true;
                result = true;
            } catch (Exception e) {
                ZLog.exception(677383, e);
            }
        }
        return result;
    }

    /**
     * Look up the working key for the configured GPE code in the terminal
     * encryption parameters.
     *
     * @return the working key, or null if no encryption parameter matches
     * @throws java.lang.Exception if terminal information is compromised
     */
    protected final String getWorkingKey() throws Exception {
        // Returns the working key of the first encryption parameter whose code equals the GPECK
        // setting, or null when none matches. The parameters come through getTerminalParameters,
        // so a download happens only when the stored copy cannot be read.
        String gpecode = APIParameters.getInstance().getStringParameter("GPECK");
        JSONObject keyDefs = getTerminalParameters();
        String workingKey = null;

        JSONArray encryptionParams = keyDefs.getJSONArray("encryptionParameters");
        for (int i = 0; i < encryptionParams.length(); i++) {
            JSONObject encryptionObject = encryptionParams.getJSONObject(i);
            if (0 == encryptionObject.getString("code").compareTo(gpecode)) {
                workingKey = encryptionObject.getString("workingKey");
                break;
            }
        }
        return (workingKey);
    }

    /**
     * display a specific domain message in the device
     */
    protected final int displayMessage(TerminalMessageType msgType, String message) {
        // Splits one combined message into its device and application parts and shows both through
        // displayMessageAndPoll.
        return (displayMessageAndPoll(Extras.getTerminalMessageFromTerminalAndApplicationZoopMessage(message), Extras.getApplicationMessageFromTerminalAndApplicationZoopMessage(message), msgType));
    }

    /**
     * display an exception message in the device
     */
    protected final int displayException(TerminalMessageType defaultMessageType, ZoopTerminalException e) {
        // Exceptions with friendly messages supply their own message type; otherwise the terminal
        // explanation text is shown with the caller's default type.
        if (true == e.hasFriendlyMessages()) {
            return (displayMessageAndPoll(e.getExceptionMessageToShowOnTerminal(), e.getExceptionMessageToShowOnApp(), e.getExceptionTerminalMessageType()));
        } else {
            return (displayMessageAndPoll(e.getExceptionExplanationMessageToShowOnTerminal(), e.getExceptionMessageToShowOnApp(), defaultMessageType));
        }
    }

    /**
     * display a terminal friendly and application friendly corresponding
     * message and poll the device until it answers
     */
    protected final int displayMessageAndPoll(String terminalFriendlyMessage, String applicationFriendlyMessage, TerminalMessageType messageType) {
        // Shows the message on the device through the remove-card command, then reports the
        // remove-card indicator to the app with the friendly message as operator text and polls
        // until the device answers. A nonzero result from the command is logged and returned
        // without polling.
        int result;
        displayParameters = APIParameters.getInstance();
        StringBuffer buf = new StringBuffer();
        String removeCardMessage = displayParameters.getStringParameter(APISettingsConstants.ZoopMessage_RemoveCard);
        terminalFriendlyMessage = Extras.formatTerminalMultilineCenteredStrings(16, terminalFriendlyMessage);
        String indicatorMessage = Extras.getApplicationMessageFromTerminalAndApplicationZoopMessage(removeCardMessage);
        result = device.removeCard(terminalFriendlyMessage);

        if (0 != result) {
            ZLog.error(677081, result);
        } else if (0 == result) {
            result = 0;
            int attempts = 0;
            showTerminalMessageInApplication(indicatorMessage, messageType, applicationFriendlyMessage);

            do {
                //Delay
                ZoopCardUtils.sleepPoolingTerminal(attempts++);
                result = device.readRemoveCardResult(buf);
                // Result 13 cancels the pending device command; since 13 is neither 1 nor 2, the
                // loop then ends and 13 is returned.
                if (2 != result) {
                    if (13 == result) {
                        cancelTerminalCommand();
                    }
                }
            } while (1 == result || 2 == result);
        }
        return result;
    }

    protected final void handleTerminalError(ZoopTerminalException e) {
        // Reports the error to the app and sets terminalDisplayText by error kind, then
        // disconnects sending the exception's terminal message. With messageDisplayMode 3 the
        // message is first shown on the device and polled.
        APIParameters parameters = APIParameters.getInstance();
        int errorId;
        String key = e.getExceptionMessageToShowOnTerminal();
        if (3 == messageDisplayMode) {
            displayMessageAndPoll(key, e.getExceptionMessageToShowOnApp(), e.getExceptionTerminalMessageType());
        }

        errorId = e.getZoopAPIError();
        // The two user-abort codes are shifted by a fixed offset to form the parameter id of their
        // message, which is shown as TRANSACTION_DENIED and also kept as display text.
        if (ZoopAPIErrors.ABORT_TRANSACTION_REQUESTED_BY_USER_ON_APPLICATION == errorId
                || ZoopAPIErrors.ABORT_TRANSACTION_REQUESTED_BY_USER_PINPAD == errorId) {
            //Map of local to API transaction status messages
            errorId += 878457;
            showTerminalMessageInApplication(parameters.getStringParameter(errorId), TerminalMessageType.TRANSACTION_DENIED);
            terminalDisplayText = parameters.getStringParameter(errorId);
        } else if (ZoopAPIErrors.TRANSACTION_NOT_APPROVED == errorId) {
            // A not-approved transaction is shown as CANCELLED with a fixed message parameter.
            showTerminalMessageInApplication(parameters.getStringParameter(9659481), TerminalMessageType.CANCELLED);
            terminalDisplayText = parameters.getStringParameter("terminal_display_charge_aborted");
        } else {
            //Make the message the same as the exception appl. message
            if (null != e.getExceptionMessageToShowOnApp()) {
                // With an explanation text, it is passed to the listener as operator text; in both
                // branches the display text becomes the exception's terminal message.
                if (null != e.getExceptionExplanationMessageToShowOnTerminal()) {
                    showTerminalMessageInApplication(e.getExceptionMessageToShowOnApp(), e.getExceptionTerminalMessageType(), e.getExceptionExplanationMessageToShowOnTerminal());
                    //At the end, display the ERROR
                    terminalDisplayText = key;
                } else {
                    //Show it as is
                    showTerminalMessageInApplication(e.getExceptionMessageToShowOnApp(), e.getExceptionTerminalMessageType());
                    //At the end, display the ERROR
                    terminalDisplayText = key;
                }

            } else {
                // With no app message on the exception, generic error texts from the parameters
                // are used for both the app and the display text.
                showTerminalMessageInApplication(parameters.getStringParameter("terminal_display_transaction_error"), TerminalMessageType.ERROR);
                terminalDisplayText = parameters.getStringParameter("terminal_display_message_terminal_error");
            }
        }
        // Sends the exception's terminal message as the final text, not the terminalDisplayText
        // just set.
        disconnectDevice(key);
    }

    /**
     * cancel the command the device is running
     *
     * @return the result of the cancel
     */
    protected final int cancelTerminalCommand() {
        int result;
        // Asks the device to stop its pending command and returns the device's result after
        // logging it.
        result = device.cancelPendingCommand();
        ZLog.t(677114, result);
        return result;
    }

    /**
     * cancel any delayed device command
     */
    public void cancelDelayedTerminalCommands() {
        // Read into a local first because the delayed thread sets the shared field to null when it
        // finishes. Counting down makes the waiting thread's await return true, so it skips its
        // message; with no pending wait this does nothing.
        CountDownLatch latch = delayLatch;
        if (null != latch) {
            latch.countDown();
        }
    }

    /**
     * delay a display message in the device
     *
     * @param message message to display after delay
     * @param delay delay in seconds
     */
    public void displayTerminalDelayedMessage(String message, int delay) {
        try {
            // Any previous delayed message is cancelled before the new thread starts, so only the
            // newest one stays pending.
            cancelDelayedTerminalCommands();
            delayedMessageThread = new DelayedMessageThread();
            delayedMessageThread.delaySeconds = delay;
            delayedMessageThread.message = message;
            delayedMessageThread.start();
        } catch (Exception e) {
            ZLog.exception(677474, e);
        }
    }

    /**
     * Waits delaySeconds on the shared latch; if not cancelled in time, it reopens the device with
     * retry disabled and sends the message as the final text before disconnecting.
     */
    final class DelayedMessageThread extends Thread {

        private ZoopTerminal owner;
        public int delaySeconds = -1;
        public String message = null;

        DelayedMessageThread() {
            super();
            // Outer instance whose fields and device the thread uses.
            owner = ZoopTerminal.this;
        }

        @Override
        public final void run() {
            try {
                // The latch is created inside the thread, once it starts running.
                delayLatch = new CountDownLatch(1);
                boolean status = delayLatch.await(delaySeconds, TimeUnit.SECONDS);
                // await returned false, so the delay elapsed without a countdown. openTerminal
                // counts this latch down again, which has no effect now that the wait is over.
                if (false == status) {
                    ZLog.t(677332);
                    owner.retryEnabled = false;
                    owner.openTerminal();
                    owner.disconnectDevice(Extras.formatTerminalMultilineCenteredStrings(16, message));
                } else {
                    ZLog.t(677368);
                }
                // Cleared after either outcome so later cancels find nothing to count down.
                delayLatch = null;
            } catch (Exception e) {
                ZLog.exception(677367, e);
            }
        }
    }
}

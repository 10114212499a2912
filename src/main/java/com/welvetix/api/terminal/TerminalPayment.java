package com.welvetix.api.terminal;

import com.welvetix.api.Receipts;
import com.welvetix.api.ZoopAPI;
import com.welvetix.api.ZoopAPIErrors;
import com.welvetix.api.ZoopAPINotProperlyInitializedException;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.APISettingsConstants;
import com.welvetix.commons.Extras;
import com.welvetix.commons.IOConnectionManager;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopCancelManager;
import com.welvetix.commons.ZoopCardUtils;
import com.welvetix.commons.ZoopSession;
import com.welvetix.devices.DeviceConnection;
import com.welvetix.terminal.protocol.TerminalCommander;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TerminalPayment extends ZoopTerminal {

	private boolean abortable;
	private String transactionBuyerId;

	/**
	 * Types of charges.<BR>
	 **/
	public static int CHARGE_TYPE_CREDIT = 0;
	public static int CHARGE_TYPE_DEBIT = 1;
	public static int CHARGE_TYPE_CREDIT_WITH_INSTALLMENTS = 2;
	public static int CHARGE_TYPE_ANY_CHARGE = 99;
	public static String[] defaultChargeTypeLabels;
	public static final int RESULT_OK_SMS_SENT = 0;
	public static final int RESULT_FAILED_SMS_ERROR = 1;
	public static final int RESULT_OK_EMAIL_SENT = 0;
	public static final int RESULT_FAILED_EMAIL_UNEXISTENT = 1;
	public static final int RESULT_FAILED_INVALID_PHONE_NUMBER = 2;
	public static final int RESULT_OK_SIGNATURE_ADDED_OK = 0;
	public static final int RESULT_FAILED_SIGNATURE_NOT_RECOGNIZED = 1;
	public static final String CVC_NOT_AVAILABLE = "-2";
	public static final String CVC_NOT_READABLE = "-1";
	public static enum PaymentState {
		NOT_INITIALIZED,
		PROCESSING_INITIALIZATION,
		INITIALIZATION_COMPLETE,
		CHARGE_ONGOING,
		CHARGE_FINISHED
	}
	
	protected PaymentState state;
	protected TerminalPaymentListener terminalPaymentListener = null;
	protected ExtraCardInformationListener extraCardInformationListener = null;
	private ReceiptDeliveryListener receiptDeliveryListener = null;
	// variáveis usadas na forma alternativa para obter o cvc e os quatro digitos do cartão
	CountDownLatch cardLast4Latch = null;
	CountDownLatch cardCvcLatch = null;
	String cardLast4Digits = null;
	String cardCvc = null;

	private JSONObject transactionMetadata = null;

	protected JSONObject receipt = null;

	protected APIParameters parameters;

	/**
	 * Whether the current charge may be aborted now; set by notifyAbortable.
	 */
	protected boolean abortRequested2;

	private Thread chargeThread = null;
	BigDecimal chargeAmount = null;
	private JSONObject buyerJson = null;
	protected JSONObject chargeParameters = null;
	protected String transactionCurrency = null;

	protected String transactionDescription;

	int chargeType;

	public TerminalPayment() throws Exception {
		state = PaymentState.NOT_INITIALIZED;

		try {
			if ((ZoopAPI.getInstance().getSellerId() == null)) {
				throw new ZoopAPINotProperlyInitializedException("seller_id");
			}
			if ((ZoopAPI.getInstance().getPublishableKey() == null)) {
				throw new ZoopAPINotProperlyInitializedException("publishable_key");
			}
			if ((ZoopAPI.getInstance().getMarketplaceId() == null)) {
				throw new ZoopAPINotProperlyInitializedException("marketplace_id");
			}
			
			APIParameters.getInstance();
			defaultChargeTypeLabels = new String[] { "", "Crédito", "Debito", "Crédito Parcelado", "Todos cartões" };

		} catch (Exception e) {
			// Exceptions here are logged and rethrown, so no instance exists when seller id,
			// publishable key or marketplace id is missing.
			ZLog.exception(677454, e);
			throw e;
		}

	}

	final void initializeTerminal() throws Exception, ZoopTerminalException {

		try {
			synchronized (state) {
				state = PaymentState.PROCESSING_INITIALIZATION;
			}
			String savedSellerIdOnDB = null;
			try {
				// getting last registered seller id on db to check if terminal already has registered seller id
				String currentTerminalId = TerminalListManager.getCurrentSelectedZoopTerminal().getString("id");
				savedSellerIdOnDB = parameters.getGlobalStringParameter("TRT" + currentTerminalId);
			} catch (Exception e) {
			}
			// A missing or unreadable saved value becomes empty, so compareTo below always gets a
			// non-null argument.
			if (savedSellerIdOnDB == null) {
				savedSellerIdOnDB = "";
			}
			boolean registrationNeeded = false;

			// true while the terminal has both id and code
			registrationNeeded = (TerminalListManager.getCurrentSelectedZoopTerminal().has("id") && TerminalListManager.getCurrentSelectedZoopTerminal().has("code"));

			// reprocess wk panc key if id or code is missing or if current seller id is not equal to saved one
			registrationNeeded = registrationNeeded == false?
					true:
					ZoopAPI.getInstance().getSellerId().compareTo(savedSellerIdOnDB) != 0;

			// Registration runs when the terminal lacks id or code, or when the current seller id
			// differs from the one saved for this terminal.
			if (registrationNeeded) {
				showTerminalMessageInApplication(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_registering_zoop_terminal), TerminalMessageType.WAIT_INITIALIZING);
				registerTerminal();
				// The seller id is saved only after registerTerminal returns. A failed
				// registration throws before this line, so the next attempt registers again.
				parameters.putGlobalStringParameter("TRT" + TerminalListManager.getCurrentSelectedZoopTerminal().getString("id"), ZoopAPI.getInstance().getSellerId());
				showTerminalMessageInApplication(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_zoop_terminal_registered), TerminalMessageType.WAIT_INITIALIZING);
			}
			prepareTerminal(false);
			synchronized (state) {
				state = PaymentState.INITIALIZATION_COMPLETE;
			}
		} catch (Exception e) {
			ZLog.exception(677262, e);
			// Resetting to NOT_INITIALIZED before rethrowing lets a later PaymentThread rerun the
			// whole terminal initialization.
			state = PaymentState.NOT_INITIALIZED;
			throw e;
		}
	}

	final class PaymentThread extends Thread {
		private TerminalPayment owner;
		private CountDownLatch startLatch;
		
		public PaymentThread() {
			super("Zoop TTT " + Extras.getFormattedDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			owner = TerminalPayment.this;
			ZLog.t(677312, getName());
			// The thread's own latch is also published through the static
			// highPrioritySectionMutex. A newer PaymentThread replaces the static reference with
			// its own latch.
			startLatch = highPrioritySectionMutex = new CountDownLatch(1);
		}

		@Override
		public final void run() {
			JSONObject errorJson = null;
			try {
				owner.abortRequested2 = true;
				
				// A failure to build the device connection is only printed. The flow still goes on
				// to openTerminalConnection.
				try {
					TerminalListManager.getCurrentSelectedZoopTerminal();
					DeviceConnection connection = IOConnectionManager.getInstance().getZoopTerminalIOConnection(ZoopAPI.getApplicationContext(), true, owner.deviceSelectionListener, owner.applicationDisplayListener);
					owner.device = new TerminalCommander(connection);
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
				
				owner.openTerminalConnection();
				
				throwIfAborted();
				
				// A new charge proceeds only when no other initialization or charge is in
				// progress. Otherwise the application is shown the ZTIIP message and this thread
				// ends without charging.
				if ((PaymentState.PROCESSING_INITIALIZATION != state) && (PaymentState.CHARGE_ONGOING != state)) {
					throwIfAborted();
					ZLog.t(677254, getName());
					// The charge is marked not abortable while parameters and initialization are
					// prepared.
					setAbortable(false);
					parameters = APIParameters.getInstance();
					ZoopCardUtils.sleepInterval = parameters.getIntParameter("Terminal Pooling Sleep Interval in Milliseconds");
					transactionCurrency = parameters.getStringParameter("Default currency code");
					transactionDescription = null;
					
					throwIfAborted();
					// NOT_INITIALIZED is restored by initializeTerminal on failure, so the next
					// charge retries terminal initialization here.
					if (PaymentState.NOT_INITIALIZED == state) {
						state = PaymentState.PROCESSING_INITIALIZATION;
						initializeTerminal();
					}
					throwIfAborted();
					
					synchronized (chargeFlag) {
						if (true == chargeFlag) {
							state = PaymentState.CHARGE_ONGOING;
							try {
							
							createBuyerForCharge();
							
							throwIfAborted();
							
							if (CHARGE_TYPE_CREDIT_WITH_INSTALLMENTS == chargeType) {
								// When chargeWithInstallments already set an installment_plan, the
								// option labels are not built.
								if (chargeParameters.has("installment_plan") == false) {
									// builds the labels of the installment options
									try {
										String[] installmentsLabels = new String[13];
										int installmentNumber = 2;
										// Slots 1 to 11 get plans of 2 to 12 installments
										// (installmentNumber runs one ahead of i). Slots 0 and 12
										// stay null.
										for( int i = 1; i < 12; i++, installmentNumber++) {
											
											// Each installment value is rounded up to cents, so
											// the installments together never fall short of the
											// total. For example, 100.00 over 3 gives 33.34, and 3
											// × 33.34 = 100.02.
											BigDecimal installmentValue = chargeAmount.divide(new BigDecimal(installmentNumber), 2, BigDecimal.ROUND_CEILING);
											String valueInstallmentString = Extras.formatBigDecimalAsMoneyString(installmentValue);
											installmentsLabels[i] = parameters.getStringParameter("installment_options")
													.replace("[number_of_payments]", Integer.toString(installmentNumber))
													.replace("[payment_value]",   valueInstallmentString)
													.replace("[total]", Extras.formatBigDecimalAsMoneyString(chargeAmount));
										}
									} catch (Exception e) {
										ZLog.exception("Error X13648961", e);
									}
								}
							}
							
							ZoopSession.getInstance().setCaptureTheDeviceDateOffsetToCheckTime();
							
							// Parameters are refreshed just before the limit check, so
							// checkChargeLimitsAndStart reads the minimum and maximum after this
							// update.
							parameters.updateAPIParameters();
							
							throwIfAborted();
							
							checkChargeLimitsAndStart(chargeAmount, chargeType);
							} finally {
								state = PaymentState.CHARGE_FINISHED;
							}
						}
					}
					
					closeTerminalConnection();

					// wait the configured interval (default 5 seconds) after a charge procedure
					sleep(parameters.getIntParameter("ttsaci", 5000));
					// The latch is released early, right after the post-charge pause, only if no
					// newer thread has replaced the shared latch. The finally block counts down
					// again, which does nothing on a latch already at zero.
					if (startLatch == highPrioritySectionMutex) {
						startLatch.countDown();
					}
					{ // update parameter only if wait time expired
						// The parameters are refreshed at most once per minMillisBetweenRefreshes milliseconds,
						// 300000 (5 minutes) by default. Since lastRefreshMillis defaults to 0, the first pass
						// always refreshes. If the last refresh was at T, the next happens only
						// after T + 300000.
						long minMillisBetweenRefreshes = parameters.getLongParameter("mtbrpim", 5 * 60 * 1000);
						long lastRefreshMillis = parameters.getLongParameter("luapt", 0l);
						if ((System.currentTimeMillis() - lastRefreshMillis) > minMillisBetweenRefreshes) {
							parameters.updateAPIParameters();
							parameters.putLongParameter("luapt", System.currentTimeMillis());
						}
					}
					
				} else {
					owner.showTerminalMessageInApplication(parameters.getStringParameter("ZTIIP"), TerminalMessageType.WAIT_INITIALIZING);
					throwIfAborted();
					throw new ZoopTerminalException(687001, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_INTERFACE_ERROR);
				}
			}
			catch (ZoopTerminalException e) {
				
				owner.closeTerminalConnection();
				
				errorJson = buildErrorJson(e);
				
				owner.terminalPaymentListener.paymentFailed(errorJson);
				
				releaseOperationLock();
				
			} catch (Exception e) {
				
				ZLog.exception(677574, e);
				
				owner.closeTerminalConnection();
				
				errorJson = buildErrorJson(new ZoopTerminalException(687001, ZoopAPIErrors.UNEXPECTED_ZOOP_TERMINAL_INTERFACE_ERROR));
				
				owner.terminalPaymentListener.paymentFailed(errorJson);
				
				releaseOperationLock();
			} finally {
				// Counting down in every exit path means anyone waiting on this latch is released
				// even when the charge failed or was skipped.
				startLatch.countDown();
				startLatch = null;
				ZLog.t(677255, getName());
			}
		}
	}

	/**
	 * Checks the charge amount against the configured limits and starts the charge.
	 * A charge amount outside the limits is refused with a ZoopTerminalException.
	 */
	private void checkChargeLimitsAndStart(BigDecimal amount, int type) throws ZoopTerminalException {
		APIParameters apiParameters = APIParameters.getInstance();
		try {
			// The minimum defaults to 1. The comparison is strict, so an amount equal to the
			// minimum passes, while 0.50 against a minimum of 1 is refused.
			BigDecimal bigDecimalValue = apiParameters.getBigDecimalParameter("Minimum charge amount", new BigDecimal(1));
			if ((bigDecimalValue != null) && (amount.compareTo(bigDecimalValue) < 0)) {
				String messageToApplication = apiParameters.getStringParameter(9659464);
				throw new ZoopTerminalException(677002,
						ZoopAPIErrors.CHARGE_LESS_THAN_MINIMUM_VALUE_ALLOWED,
						0,
						messageToApplication.replace("[value]",
								Extras.formatBigDecimalAsMoneyString(bigDecimalValue)));
			}
		}
		catch (ZoopTerminalException e) {
			// Rethrown so the refusal is not swallowed by the general catch below. Any other error
			// while reading a limit is only logged, and that limit is not enforced.
			throw e;
		}
		catch (Exception e) {
			ZLog.exception(677374, e);
		}
		
		throwIfAborted();
		
		try {
			// The maximum is read without a default. A null result skips the upper check, unlike
			// getMaximumChargeValue, which falls back to 10000.
			BigDecimal bigDecimalValue = apiParameters.getBigDecimalParameter("Maximum charge amount");
			if ((bigDecimalValue != null) && (amount.compareTo(bigDecimalValue) > 0)) {
				String messageToApplication = apiParameters.getStringParameter(9659464);
				throw new ZoopTerminalException(677003,
						ZoopAPIErrors.CHARGE_MORE_THAN_MAXIMUM_VALUE_ALLOWED,
						0,
						messageToApplication.replace("[value]",
								Extras.formatBigDecimalAsMoneyString(bigDecimalValue)));
			}
		}
		catch (ZoopTerminalException e) {
			throw e;
		}
		catch (Exception e) {
			ZLog.exception(677375, e);
		}
		
		throwIfAborted();
		
		startCharge(amount, type);
		// chargeFlag is cleared only after startCharge returns. If a limit check throws, it is not
		// cleared here.
		synchronized (chargeFlag) {
			chargeFlag = false;
		}
	}

	protected static JSONObject buildErrorJson(ZoopTerminalException e) {
		try {
			APIParameters parameters = APIParameters.getInstance();
			
			JSONObject error = new JSONObject();
			JSONObject errorWrapper = new JSONObject();
			errorWrapper.put("error", error);
			String i18n_checkout_message_explanation = e.getExceptionExplanationMessageToShowOnTerminal();
			String i18n_checkout_message = e.getExceptionMessageToShowOnApp();
			// The message falls back in order: the exception's own app message, then the parameter
			// at getZoopAPIError() + 878457, then the parameter 9659461.
			if (i18n_checkout_message == null) {
				i18n_checkout_message = parameters.getStringParameter((e.getZoopAPIError() +878457));
				if (i18n_checkout_message == null) {
					ZLog.error(677327, e.getZoopAPIError());
					i18n_checkout_message = parameters.getStringParameter(9659461);
				}
			}

			error.put("status_code", e.getZoopAPIError());
			error.put("status_subcode", e.getPPResultError());
			error.put("type", "Zoop API Client Error");
			error.put("category", "Client Error");
			// "message" and "i18n_checkout_message" always carry the same text.
			error.put("message", i18n_checkout_message);
			error.put("i18n_checkout_message", i18n_checkout_message);
			error.put("i18n_checkout_message_explanation", i18n_checkout_message_explanation);
			error.put("uniqueId", e.getUniqueId());
			ZLog.t(677261, errorWrapper.toString(5));
			return errorWrapper;

		} catch (Exception ex) {
			ZLog.exception(677260, ex);
		}

		// Null is returned only when building the JSON itself failed.
		return null;
	}

	/**
	 * This is static, so it is shared by all TerminalPayment instances and holds the latch of the
	 * most recently created PaymentThread.
	 */
	static CountDownLatch highPrioritySectionMutex;
	
	public static CountDownLatch getHighPrioritySectionMutex() {
		return highPrioritySectionMutex;
	}
	
	public abstract void openTerminalConnection() throws Exception;

	public abstract void closeTerminalConnection();

	protected abstract void prepareTerminal(boolean isInitialized) throws Exception;

	/**
	 * Sets the listener that receives the receipt delivery events.
	 * 
	 * @param receiptDeliveryListener 
	 */
	public void setReceiptDeliveryListener(ReceiptDeliveryListener receiptDeliveryListener) {
		this.receiptDeliveryListener = receiptDeliveryListener;
	}

	/**
	 * Sets the listener that receives the requests for extra card information, such as the
	 * 4 (four) final digits or the CVC.
	 * 
	 * @param extraCardInformationListener indicates a listener class that will process CVC and by the 4 (four) final digits events.
	 * @see ExtraCardInformationListener 
	 */

	public void setExtraCardInformationListener(ExtraCardInformationListener extraCardInformationListener) {
		this.extraCardInformationListener = extraCardInformationListener;
	}

	/**
	 * Sets the listener used to select the terminal device that processes the charge operations.
	 * 
	 * @param deviceSelectionListener
	 */
	public void setDeviceSelectionListener(DeviceSelectionListener deviceSelectionListener) {
		this.deviceSelectionListener = deviceSelectionListener; 
	}

	
	
	/**
	 * Stores in the transaction metadata the seller that receives this payment, together with
	 * the original seller.
	 * @param sellerIdForProxiedCharge sellerIdForProxiedCharge Zoop API Identification
	 */
	public void setSellerForPayment(String sellerIdForProxiedCharge) {
		try {
			JSONObject metadata = getTransactionMetadata();
			metadata.put("original_seller_id", ZoopAPI.getInstance().getSellerId());
			metadata.put("transaction_seller_id", sellerIdForProxiedCharge);
		} catch (Exception e) {
			ZLog.exception(677586, e);
			ZLog.error(677586, sellerIdForProxiedCharge);
		}
	}

	public void createBuyerForCharge() {
		try {
			// A buyer given as JSON is created on each charge and takes precedence over
			// transactionBuyerId. Any failure is logged and the charge continues without a
			// customer.
			if (buyerJson != null) {

				String processedURL = Extras.getURL("zoopBuyerEndpoint");
				processedURL = ZoopSession.getInstance().putMarketplaceIdIntoURL(processedURL, ZoopAPI.getInstance().getMarketplaceId());

				JSONObject httpResponseJson = ZoopSession.getInstance().postSynchronousRESTRequest(processedURL, ZoopAPI.getInstance().getPublishableKey(), buyerJson);

				if (httpResponseJson.has("id")) {
					chargeParameters.put("customer", httpResponseJson.getString("id"));
				}

			} else {
				if (transactionBuyerId != null) {
					chargeParameters.put("customer", transactionBuyerId);
				}
			}
		} catch (Exception e) {
			ZLog.exception(677321, e);
		}
	}
	
	/**
	 * Gets the current minimum value for a charge operation.
	 * @return the current minimum value for a charge operation. 
	 */
	public BigDecimal getMinimumChargeValue() {
		return APIParameters.getInstance().getBigDecimalParameter("Minimum charge amount", new BigDecimal(1));
	}

	/**
	 * Gets the current maximum value for a charge operation.
	 * @return the current maximum value for a charge operation. 
	 */
	public BigDecimal getMaximumChargeValue() {
		return APIParameters.getInstance().getBigDecimalParameter("Maximum charge amount", new BigDecimal(10000));
	}

	/**
	 * <DL>
	 *   <DT>public void charge(BigDecimal amount)</DT>
	 *     <DD>starts a charge operation with a value defined by ‘amount’ accepting any type of payment</DD>
	 * </DL> 
	 * 
	 * This method is a non-blocking method. Because of that, all listeners must be previously attached to the charge object.
	 * @param amount a BigDecimal value that indicates the amount that must be charged to credit card
	 * @throws Exception if the charge parameters are invalid
	 */
	public void charge(BigDecimal amount) throws Exception {
		ZLog.t(677310); 
		charge(amount, CHARGE_TYPE_ANY_CHARGE);
	}

	/**
	 * The installment plan is stored in chargeParameters before charging. Its presence makes
	 * PaymentThread skip building the option labels.
	 */
	public void chargeWithInstallments(BigDecimal amount, int numberOfInstallments) throws Exception {
		ZLog.t(677311, numberOfInstallments);
		try {
			if (chargeParameters == null) {
				chargeParameters = new JSONObject();
			}

			JSONObject installmentPlan_JO = new JSONObject();
			installmentPlan_JO.put("mode", "interest_free");
			installmentPlan_JO.put("number_installments", numberOfInstallments);
			
			chargeParameters.put("installment_plan", installmentPlan_JO);

		} catch (JSONException e) {
			ZLog.exception(677232, e);
		}
		charge(amount, CHARGE_TYPE_CREDIT_WITH_INSTALLMENTS);
	}

	
	/**
	 * <DL>
	 * <DT>public void charge(BigDecimal amount, int chargeType)</DT>
	 * <DD>starts a charge operation with a value defined by ‘amount’ and type of charge defined by 
	 * ‘chargeType’ parameter. This method is prepared to charge using Credit, Debit and Credit with Installments payment options.</DD>
	 * </DL>
	 * 
	 * This method is a non-blocking method. Because of non-blocking feature, all listeners must 
	 * be previously attached to the charge object.
	 * @param amount a BigDecimal value that indicates the amount that must be charged to credit card
	 * @param chargeType an int value that indicates which kind of payment must be used
	 * @throws Exception if the charge parameters are invalid
	 */
	public void charge(BigDecimal amount, int chargeType) throws Exception {
		
		acquireOperationLock();
		
		retryEnabled = true;
		
		this.chargeType = chargeType;
		
		this.chargeAmount = amount;

		ZLog.t(677241, chargeType);

		synchronized (chargeFlag) {
			chargeFlag = true;
		}
		
		APIParameters parameters = APIParameters.getInstance();

		StringBuffer badParametersList = new StringBuffer();
		// Zero and negative amounts are rejected, since 0 >= compareTo means amount <= 0.
		if (0 >= chargeAmount.compareTo(new BigDecimal(0))) {
			badParametersList.append(parameters.getStringParameter("emCIV", "Cobrança com valor inválido."));
		}
		if ((CHARGE_TYPE_CREDIT != chargeType) && (CHARGE_TYPE_DEBIT != chargeType) && (CHARGE_TYPE_CREDIT_WITH_INSTALLMENTS != chargeType) && (CHARGE_TYPE_ANY_CHARGE != chargeType)) {
			badParametersList.append(parameters.getStringParameter("emCIPT", "Tipo de pagamento inválido"));
		}
		// Both validation messages are joined into a single exception, so the caller sees every
		// problem at once.
		if (badParametersList.length() > 0) {
			Exception ex = new Exception(parameters.getStringParameter("emEX", "Erro ao iniciar cobrança: ") + badParametersList.toString());
			ZLog.exception(677230, ex);
			throw ex;
		}

		if (chargeParameters == null) {
			chargeParameters = new JSONObject();
		}

		// Cancel state is reset before the worker thread starts, so it does not inherit an abort
		// from an earlier charge.
		ZoopCancelManager.resetCancelManager();
		
		// The listener is called directly here, so setTerminalPaymentListener must be called
		// before charge.
		terminalPaymentListener.currentChargeCanBeAbortedByUser(true);
		
		// The thread starts in every case. When initialization is not complete, the application is
		// first told to wait.
		synchronized (state) {
			if (PaymentState.INITIALIZATION_COMPLETE != state) {
				showTerminalMessageInApplication(parameters.getStringParameter("ZTIIP"), TerminalMessageType.WAIT_INITIALIZING);
			}
			chargeAmount = amount;
			chargeThread = new PaymentThread();
			chargeThread.start();
		}
	}
	
	/**
	 * Returns a String with the formatted value of the amount transmitted to charge method.
	 * @return a String with the formatted value of the charge amount.
	 */
	public String getChargedAmount() {
		Extras.getInstance();
		return Extras.formatBigDecimalAsMoneyString(chargeAmount);
	}

	/**
	 * Set by charge() and cleared after startCharge returns. PaymentThread charges only while it
	 * is true.
	 */
	Boolean chargeFlag = false;
	
	/**
	 * Changes the flag abortRequested2, protected by synchronized(abortRequested), and notifies the
	 * listener whether the current charge can be aborted by the user.
	 * @param canBeAborted the new value of the abortRequested2 variable.
	 */
	protected final void notifyAbortable(boolean canBeAborted) {
		// Every change of abortability also clears abortRequested, so an earlier abort request
		// does not carry over.
		synchronized (abortRequested) {
			abortRequested2 = canBeAborted;
			abortRequested = false;
			try {
				if (terminalPaymentListener != null) {
					terminalPaymentListener.currentChargeCanBeAbortedByUser(canBeAborted);
				} else {
					ZLog.warning(677499);
				}
			} catch (Exception ex) {
				ZLog.exception(677185, ex);
			}
		}
	}
	
	/**
	 * private variable to allow an check to see if executor thread is in a state of abortable. 
	 * @param abl indicates if a current thread is in a abortable state. 
	 */
	protected final void setAbortable(boolean abl) {
		abortable = abl;
	}
	
	/**
	 * Reads the internal variable for abortable state.
	 * @return a boolean with the current abortable internal variable state.
	 */
	protected final boolean isAbortable() {
		return abortable;
	}
	
	/**
	 * Requests the abort of the current charge operation.
	 * @return the result of the abort request.
	 */
	public boolean requestAbortCharge() {
		return requestAbortCharge(ZoopAPIErrors.ABORT_TRANSACTION_REQUESTED_BY_USER_ON_APPLICATION);
	}
	
	/**
	 * Sets the metadata sent with the charge.
	 * @param transactionMetadata the metadata information as JSONObject
	 */
	public void setTransactionMetadata(JSONObject transactionMetadata) {
		this.transactionMetadata = transactionMetadata;
	}

	/**
	 * Gets the metadata sent with the charge, creating an empty one when not set.
	 * @return Returns the metadata information as JSONObject
	 */
	public JSONObject getTransactionMetadata() {
		if (this.transactionMetadata == null) {
			this.transactionMetadata = new JSONObject();
		}
		return this.transactionMetadata;
	}

	/**
	 * Sets the identification of an existing buyer to be used in the charge operation.
	 */
	public void setTransactionBuyer(String transactionBuyerId) {
		this.transactionBuyerId = transactionBuyerId;
	}

	/**
	 * Sets the buyer data in JSON format; a new buyer is created from it and used in the charge operation.
	 */
	public void setTransactionBuyer(JSONObject buyerJson) {
		this.buyerJson = buyerJson;
		// Clearing the id makes the JSON buyer the only buyer source.
		this.transactionBuyerId = null;
	}

	/**
	 * Sets description of current payment. 
	 */
	public void setTransactionDescription(String transactionDescription) {
		this.transactionDescription = transactionDescription;
	}

	/**
	 * Sets an alternative currency to the current payment. 
	 */
	public void setTransactionCurrency(String transactionCurrency) {
		this.transactionCurrency = transactionCurrency;
	}

	/**
	 * Adds the cardholder signature to the sales receipt of the current transaction. The result is
	 * reported through signatureResult when the request succeeds.
	 * @param signatureAsBase64Image
	 * @throws Exception 
	 */
	public boolean addCardholderSignature(String signatureAsBase64Image) throws Exception {
		// The receipt must already hold sales_receipt and id, because getString throws
		// JSONException when either is missing.
		String processedUrl = null;
		processedUrl = Extras.getURL("zoopAddSignatureToReceiptEndpoint");
		processedUrl = processedUrl.replace("MARKETPLACE_ID", ZoopAPI.getInstance().getMarketplaceId());
		String salesReceiptId = receipt
				.getString("sales_receipt");
		processedUrl = processedUrl.replace("RECEIPT_ID", salesReceiptId);

		JSONObject pJSON = new JSONObject();
		pJSON.put("signature", signatureAsBase64Image);

		String id = receipt.getString("id");
		// The signature is stored locally under the receipt id plus "SD" before the upload, so it
		// is kept even if the request fails.
		APIParameters.getInstance().putStringParameter(id+"SD", signatureAsBase64Image);

		ZoopSession.getInstance().putAsyncRESTRequest(processedUrl, ZoopAPI.getInstance().getPublishableKey(), pJSON,
				new ZoopSession.HTTPJSONReceiver() {

					@Override
					public void requestFailed(int _httpStatus, Throwable error, JSONObject json) {
						ZLog.warning(300031, salesReceiptId, 0L, signatureAsBase64Image);
					}

					@Override
					public void requestOK(int _statusCode, JSONObject response) {
						signatureResult(RESULT_OK_SIGNATURE_ADDED_OK);
					}
				});
		// True means only that the request was queued. A failed upload is just logged as a
		// warning, and success arrives later through signatureResult.
		return true;
	}

	/**
	 * This command sends a SMS receipt for cardholder.

	 * @param customer_phone_number
	 * @throws Exception 
	 */
	public boolean sendSMSReceipt(String customer_phone_number) throws Exception {
		return Receipts.sendSMSReceipt(receipt, customer_phone_number);
	}

	/**
	 * Sends the receipt to the given e-mail address; the result is reported to the receipt delivery listener.
	 *
	 * @param cardholderEmail
	 * @throws Exception 
	 */
	public boolean sendEmailReceipt(String cardholderEmail) throws Exception {
		String processedUrl = null;

		processedUrl = Extras.getURL("zoopSendReceiptViaEmailEndpoint");

		JSONObject pJSON = new JSONObject();
		pJSON.put("subscription_track", "false");
		pJSON.put("bypass_list_management", "true");
		pJSON.put("to", cardholderEmail);

		return Receipts.sendReceipt(1, processedUrl, pJSON, receipt, receiptDeliveryListener);
	}

	/**
	 * This command sends a receipt for cardholder using the Buyer field informed inside the charge object. 
	 */
	public boolean sendReceipt() {
		try {
			Extras.getURL("zoopSendReceiptViaDefaultEndpoint");
			return Receipts.sendReceiptToBuyerDefault(receipt, receiptDeliveryListener);
		} catch (Exception e) {
			ZLog.exception(677313, e);
		}
		return false; 
	}

	public String getReceiptCardholderName() {
		Extras.getInstance();
		return Extras.getReceiptCardholderName(receipt);
	}

	protected final void attachMetadataToCharge() {
		try {
		// Empty metadata is not sent with the charge.
		if ((transactionMetadata != null) && (transactionMetadata.length() > 0)) {
			chargeParameters.put("metadata", transactionMetadata);
		}
		} catch (Exception e) {
			ZLog.exception(677208, e);
		}
	}
	
	// -----------------------------------OBTENCAO DE DADOS CVC E 4 ULTIMOS DIGITOS ----------------------//
	public void addCardLast4Digits(String cardLast4Digits) {
		// A value is accepted only while a latch is waiting. The latch is cleared after one
		// countdown, so repeated calls are ignored until a new latch is set.
		if (this.cardLast4Latch != null) {
			this.cardLast4Digits = cardLast4Digits;
			this.cardLast4Latch.countDown();
			this.cardLast4Latch = null;
		}
	}

	public void addCardCVC(String cardCvc) {
		if (this.cardCvcLatch != null) {
			this.cardCvc = cardCvc;
			this.cardCvcLatch.countDown();
			this.cardCvcLatch = null;
		}
	}
	
	// Returns the label of the selected charge type; "any charge" uses the last label
	public String getSelectedChargeTypeLabel() {
		int chargeTypeIdx = (CHARGE_TYPE_ANY_CHARGE == this.chargeType)?
				4:
				this.chargeType + 1;

				return 	APIParameters.getInstance().getStringParameter("", defaultChargeTypeLabels[chargeTypeIdx]);
	}

	// Returns the label of the given charge type; "any charge" uses the last label
	public static String getChargeTypeLabel(int chargeType) {
		chargeType = (CHARGE_TYPE_ANY_CHARGE == chargeType)?
				4:
					chargeType + 1;
				
				return 	APIParameters.getInstance().getStringParameter("", defaultChargeTypeLabels[chargeType]);
	}

	// -----------------------------------EVENT HANDLING ----------------------//
	/**
	 * In the charge operation, the application sets which listener will process the terminalPaymentListener 
	 * events. The application can use any class or program instance that implements the TerminalPaymentListener 
	 * interface.<BR><BR>
	 * 
	 * @param newTerminalPaymentListener indicates a listener class that will process the other events that controls the charge operation.
	 * @see TerminalPaymentListener 
	 */
	public void setTerminalPaymentListener(TerminalPaymentListener newTerminalPaymentListener) {
		terminalPaymentListener = newTerminalPaymentListener;
	}

	public void paymentFailed(final JSONObject errorDataInJSONObject) {
		ZLog.t(677548); 
		if (terminalPaymentListener != null) {
			// check if application listener is present
			terminalPaymentListener.paymentFailed(errorDataInJSONObject);
		}
	}

	public void paymentSuccessful(final JSONObject receipt) {
		ZLog.t(677549); 
		if (terminalPaymentListener != null) {
			// check if application listener is present
			terminalPaymentListener.paymentSuccessful(receipt);
		}
	}

	public void paymentAborted() {
		ZLog.t(677550); 
		if (terminalPaymentListener != null) {
			// check if application listener is present
			terminalPaymentListener.paymentAborted();
		}
	}

	public void cardholderSignatureRequested() {
		ZLog.t(677551); 
		if (terminalPaymentListener != null) {
			// check if application listener is present
			terminalPaymentListener.cardholderSignatureRequested();
		}
	}

	public void currentChargeCanBeAbortedByUser(boolean canBeAborted) {
		ZLog.t(677552); 
		if (terminalPaymentListener != null) {
			// check if application listener is present
			terminalPaymentListener.currentChargeCanBeAbortedByUser(canBeAborted);
		}
	}

	public void signatureResult(final int resultCode) {
		ZLog.t(677553); 
		if (terminalPaymentListener != null) {
			// check if application listener is present
			terminalPaymentListener.signatureResult(resultCode);
		}
	}

	public String getMaskedCardNumber() {
		return "";
	}

	public void addCardExpirationDate(String cardExpirationDate) {
	}

	public void setNumberOfInstallmentsSelectedOption(int numberOfInstallmentSlectedByUser) {
	}

	protected abstract void startCharge(BigDecimal chargeAmount, int chargeType);
	
}

package com.welvetix.api.terminal;

import org.json.JSONObject;

/**
 * Implemented by the application to follow a charge: its end, whether it may be aborted now, and the
 * cardholder signature it may ask for after an approval, before it reports the payment successful.
 */
public interface TerminalPaymentListener {

    void paymentSuccessful(JSONObject transaction);

    void paymentFailed(JSONObject error);

    void paymentAborted();

    void currentChargeCanBeAbortedByUser(boolean canBeAborted);

    void cardholderSignatureRequested();

    void signatureResult(int result);
}

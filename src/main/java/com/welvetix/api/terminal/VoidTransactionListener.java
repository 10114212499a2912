package com.welvetix.api.terminal;

import org.json.JSONObject;

/**
 * Implemented by the application to follow the void of a card payment.
 */
public interface VoidTransactionListener {

    void voidTransactionSuccessful(JSONObject gatewayResponse);

    void voidTransactionFailed(JSONObject error);

    void currentVoidTransactionCanBeAbortedByUser(boolean canBeAborted);
}

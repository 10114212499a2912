package com.welvetix.api.terminal;

/**
 * Receives the outcome of sending a receipt by e-mail or SMS (0 = sent).
 */
public interface ReceiptDeliveryListener {

    void emailReceiptResult(int result);

    void smsReceiptResult(int result);
}

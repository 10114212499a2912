package com.welvetix.api.terminal;

/**
 * Implemented by the application when a charge needs card data that the terminal did not read.
 */
public interface ExtraCardInformationListener {

    void cardLast4DigitsRequested();

    void cardExpirationDateRequested();

    void cardCVCRequested();
}

package com.welvetix.internal.terminal.messages;

/**
 * Codes of the SDK's terminal messages.
 */
public class TerminalMessageCode {

    /**
     * The user refused the app access to the USB terminal.
     */
    public static final int USB_DENIED_BY_USER = 8781033;
}

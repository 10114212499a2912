package com.welvetix.api.terminal;

/**
 * Kind of a message the SDK shows in the application while it talks to the terminal.
 */
public enum TerminalMessageType {
    WAIT,
    WAIT_INITIALIZING,
    WAIT_BLUETOOTH_CONNECTING,
    WAIT_BLUETOOTH_CONNECTED,
    WAIT_TIMEOUT_PRETIMEOUT_WARNING,
    ACTION_INSERT_CARD,
    ACTION_INSERT_CHIP_CARD,
    ACTION_REMOVE_CARD,
    TRANSACTION_DENIED,
    CANCELLED,
    ERROR,
    EXCLAMATION
}

package com.welvetix.api.terminal;

/**
 * Implemented by the application to show the SDK's progress and error texts; the type may be null.
 */
public interface ApplicationDisplayListener {

    void showMessage(String message, TerminalMessageType type);

    void showMessage(String message, TerminalMessageType type, String comment);
}

package com.welvetix.api.terminal;

import java.math.BigDecimal;

/**
 * The charge engine that TerminalPayment drives.
 */
public class ZoopTerminalPayment extends TerminalPayment {

    public ZoopTerminalPayment() throws Exception {
        super();
    }

    @Override
    public void openTerminalConnection() throws Exception {
        throw new ZoopTerminalException(0, 8781005);
    }

    @Override
    public void closeTerminalConnection() {
    }

    @Override
    protected void prepareTerminal(boolean isInitialized) throws Exception {
    }

    @Override
    protected void startCharge(BigDecimal chargeAmount, int chargeType) {
    }

    @Override
    protected void onTerminalAborted() {
    }
}

package com.welvetix.api.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;

import br.com.raldazo.taxifonedriver.hosts.CardTerminalHost;
import br.com.raldazo.taxifonedriver.hosts.PaymentGatewayHost;

import com.welvetix.api.ZoopAPI;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.ZLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A charge through the SDK as the payment screens drive it, against the card terminal and the
 * payment gateway stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoopTerminalPaymentTest {

    private static final String MARKETPLACE = "mkt_7a1";
    private static final String SELLER = "seller_5c2";
    private static final String KEY = "pk_test_9d4";
    private static final String CARD = "4111111111111111";

    /** One gateway for the run, as the SDK's database outlives each test. */
    private static PaymentGatewayHost gateway;
    private CardTerminalHost terminal;

    /** The application's side of a charge. */
    static final class Listener implements TerminalPaymentListener, ApplicationDisplayListener, DeviceSelectionListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<TerminalMessageType> messages = new CopyOnWriteArrayList<>();
        ZoopTerminalPayment payment;
        Vector<JSONObject> terminals;
        JSONObject transaction;
        JSONObject error;
        boolean aborted;
        volatile boolean signature;
        volatile Integer signatureResult;

        public void paymentSuccessful(JSONObject transaction) {
            this.transaction = transaction;
            done.countDown();
        }

        public void paymentFailed(JSONObject error) {
            this.error = error;
            done.countDown();
        }

        public void paymentAborted() {
            aborted = true;
        }

        public void currentChargeCanBeAbortedByUser(boolean canBeAborted) {
        }

        public void cardholderSignatureRequested() {
            signature = true;
        }

        public void signatureResult(int result) {
            signatureResult = result;
        }

        public void showMessage(String message, TerminalMessageType type) {
            messages.add(type);
        }

        public void showMessage(String message, TerminalMessageType type, String comment) {
            messages.add(type);
        }

        public void bluetoothIsNotEnabledNotification() {
        }

        public void showDeviceListForUserSelection(Vector<JSONObject> deviceList) {
            terminals = deviceList;
        }

        public void updateDeviceListForUserSelecion(JSONObject newTerminal, Vector<JSONObject> deviceList, int index) {
        }

        public void deviceSelectedResult(JSONObject terminal, Vector<JSONObject> deviceList, int index) {
        }

        Listener await() throws InterruptedException {
            assertTrue("the charge ended", done.await(30, TimeUnit.SECONDS));
            return this;
        }

        int errorCode() throws Exception {
            return error.getJSONObject("error").getInt("status_code");
        }
    }

    @Before
    public void setUp() throws Exception {
        if (null == gateway) {
            gateway = PaymentGatewayHost.start(MARKETPLACE, KEY);
            gateway.addSeller(SELLER, true);
            gateway.setting("ttsaci", "0");
            gateway.setting("878194", "1");
        }
        gateway.openAccount(CARD, "MARIA DA SILVA", "123", 10000);
        terminal = CardTerminalHost.install("00:1B:10:60:2A:4C", "PAX D180 2A4C");

        ZoopAPI.setZoopPaymentsReplacementURL(gateway.url());
        ZoopAPI.getInstance().initialize(RuntimeEnvironment.getApplication(), MARKETPLACE, SELLER, KEY);
        ZoopAPI.getInstance().waitInitialization();
        // the paired-device socket, the one Robolectric's Bluetooth shadow serves
        APIParameters.getInstance().putLongParameter("connectToCall", 1);

        // the terminal chosen from the SDK's list of paired terminals
        Listener selection = new Listener();
        TerminalListManager terminalListManager = new TerminalListManager(selection, RuntimeEnvironment.getApplication());
        terminalListManager.startTerminalsDiscovery();
        terminalListManager.requestZoopDeviceSelection(selection.terminals.get(0));
        terminalListManager.finishTerminalDiscovery();
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    private static Listener charge(double amount) throws Exception {
        Listener listener = new Listener();
        listener.payment = new ZoopTerminalPayment();
        listener.payment.setTerminalPaymentListener(listener);
        listener.payment.setApplicationDisplayListener(listener);
        listener.payment.charge(new BigDecimal(amount), ZoopTerminalPayment.CHARGE_TYPE_CREDIT);
        return listener;
    }

    private static CardTerminalHost.Card chipCard() {
        return new CardTerminalHost.Card(CARD, "MARIA DA SILVA", "3012", true, "1234");
    }

    private static CardTerminalHost.Card signatureCard() {
        return new CardTerminalHost.Card(CARD, "MARIA DA SILVA", "3012", true, null);
    }

    @Test
    public void chipCardIsChargedAndTheNextChargeFollowsWithASignature() throws Exception {
        terminal.present(chipCard());
        Listener first = charge(12.3).await();

        assertNull(first.error);
        JSONObject transaction = gateway.transaction(first.transaction.getString("id"));
        assertEquals("succeeded", transaction.getString("status"));
        assertEquals("12.30", transaction.getString("amount"));
        assertEquals(10000 - 1230, gateway.balance(CARD));
        assertFalse("PIN, no signature", first.signature);

        terminal.present(signatureCard());
        Listener second = charge(5.0);
        for (int i = 0; i < 300 && !second.signature; i++) {
            Thread.sleep(20);
        }
        assertTrue("the signature is asked for after the approval", second.signature);
        assertEquals(10000 - 1230 - 500, gateway.balance(CARD));
        assertNull("the approval is reported once the signature is added", second.transaction);
        second.payment.addCardholderSignature("v02iVBORw0KGgo=");
        for (int i = 0; i < 200 && null == second.signatureResult; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Integer.valueOf(TerminalPayment.RESULT_OK_SIGNATURE_ADDED_OK), second.signatureResult);
        second.await();
        assertNull(second.error);
        assertEquals("v02iVBORw0KGgo=", gateway.signature(second.transaction.getString("sales_receipt")));
        assertEquals("the terminal was let go without an error", 0, DatabaseUtils.queryNumEntries(ZLog.getDB(), "Log", "logId = 677507"));
    }

    @Test
    public void declinedCardFails() throws Exception {
        terminal.present(chipCard());
        Listener listener = charge(150.0).await();

        assertNull(listener.transaction);
        assertEquals(8781019, listener.errorCode());
        assertEquals("Saldo insuficiente", listener.error.getJSONObject("error").getString("message"));
        assertEquals(10000, gateway.balance(CARD));
        assertTrue(listener.messages.contains(TerminalMessageType.TRANSACTION_DENIED));
    }

    @Test
    public void approvalTheChipRefusesIsRolledBack() throws Exception {
        terminal.present(chipCard().refusingIssuerApproval());
        Listener listener = charge(30.0).await();

        assertEquals(8781019, listener.errorCode());
        for (int i = 0; i < 200 && 10000 != gateway.balance(CARD); i++) {
            Thread.sleep(50);
        }
        assertEquals("the rollback reached the gateway", 10000, gateway.balance(CARD));
    }

    @Test
    public void sellerNotActiveIsRefused() throws Exception {
        gateway.addSeller(SELLER, false);
        try {
            terminal.present(chipCard());
            assertEquals(8781011, charge(12.3).await().errorCode());
        } finally {
            gateway.addSeller(SELLER, true);
        }
    }

    @Test
    public void abortWhileWaitingForTheCardEndsTheCharge() throws Exception {
        Listener listener = charge(20.0);
        for (int i = 0; i < 300 && !listener.messages.contains(TerminalMessageType.ACTION_INSERT_CARD); i++) {
            Thread.sleep(50);
        }
        assertTrue(listener.payment.requestAbortCharge());
        listener.await();

        assertTrue(listener.aborted);
        assertEquals(8781024, listener.errorCode());
        assertEquals("CANCELADA", terminal.display().trim());
    }
}

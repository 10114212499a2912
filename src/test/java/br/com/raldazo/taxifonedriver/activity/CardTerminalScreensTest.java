package br.com.raldazo.taxifonedriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.FreshProcess;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.hosts.CardTerminalHost;
import br.com.raldazo.taxifonedriver.hosts.PaymentGatewayHost;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.terminal.TerminalListManager;
import com.welvetix.commons.APIParameters;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The card-terminal screens: the driver picks the paired terminal, the charge runs through the SDK
 * against the card terminal and payment gateway stand-ins, and the screen shows how it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTerminalScreensTest {

    // the credentials the test screen gives the SDK; the finish screen has them from the server
    private static final String MARKETPLACE = "ZOOP_MARKETPLACE_ID_PLACEHOLDER";
    private static final String SELLER = "ZOOP_SELLER_ID_PLACEHOLDER";
    private static final String KEY = "ZOOP_PUBLISHABLE_KEY_PLACEHOLDER";
    private static final String CARD = "4111111111111111";

    /** One gateway for the run, as the SDK's database outlives each test. */
    private static PaymentGatewayHost gateway;
    private CardTerminalHost terminal;
    private Application app;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        if (null == gateway) {
            gateway = PaymentGatewayHost.start(MARKETPLACE, KEY);
            gateway.addSeller(SELLER, true);
            gateway.setting("ttsaci", "0");
            gateway.setting("878194", "1");
        }
        gateway.openAccount(CARD, "MARIA DA SILVA", 10000);
        terminal = CardTerminalHost.install("00:1B:10:60:7E:91", "PAX D180 7E91");
        Preferences preferences = Preferences.getInstance(app);
        preferences.putString("recebaakiMarketplaceId", MARKETPLACE);
        preferences.putString("recebaakiSellerId", SELLER);
        preferences.putString("recebaakiPublishableKey", KEY);

        ZoopAPI.setZoopPaymentsReplacementURL(gateway.url());
        ZoopAPI.getInstance().initialize(app, MARKETPLACE, SELLER, KEY);
        ZoopAPI.getInstance().waitInitialization();
        // the paired-device socket, the one Robolectric's Bluetooth shadow serves
        APIParameters.getInstance().putLongParameter("connectToCall", 1);
        // a phone where no terminal was chosen yet
        TerminalListManager.resetSelectedTerminal();
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    /** Opens the screen and picks the paired terminal in the list it offers. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AlertDialog terminals = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(terminals.getListView()).performItemClick(0);
        assertEquals("PAX D180 7E91", text(activity, R.id.textViewTerminalMessage));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog approval() {
        // the list of terminals closes once one is picked
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void job(String qru, double totalPrice) {
        Job job = new Job();
        job.setQru(qru);
        job.setCreatedAt(new Date());
        job.setStatus("Em Andamento");
        job.setSelectedPaymentType(Job.PAYMENT_TYPE_CARD_TYPED);
        job.setPrice(totalPrice);
        job.setTotalPrice(totalPrice);
        job.save();
    }

    @Test
    public void testScreenChargeIsApprovedAndTheSignatureReachesTheGateway() throws Exception {
        terminal.present(new CardTerminalHost.Card(CARD, "MARIA DA SILVA", "3012", true, null));
        JobRecebaakiTerminalTestActivity screen = open(JobRecebaakiTerminalTestActivity.class, JobRecebaakiTerminalTestActivity.intent(5.0, app));
        screen.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> screen.findViewById(R.id.buttonCapturarAssinatura).isEnabled());

        assertEquals("Pagamento Teste APROVADO.", message(approval()));
        assertEquals(10000 - 500, gateway.balance(CARD));

        screen.findViewById(R.id.buttonCapturarAssinatura).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        CaptureSignatureActivity signature = Robolectric.buildActivity(CaptureSignatureActivity.class, capture).setup().get();
        signature.findViewById(R.id.okButton).performClick();
        String data = shadowOf(signature).getResultIntent().getStringExtra(CaptureSignatureActivity.EXTRA_OUT_SIGNATURE);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, shadowOf(signature).getResultIntent());
        String receipt = new JSONObject(capture.getStringExtra("transactionJSON")).getString("sales_receipt");
        waitFor(() -> data.equals(gateway.signature(receipt)));
        waitFor(() -> !screen.findViewById(R.id.buttonCapturarAssinatura).isEnabled());
    }

    @Test
    public void finishScreenStoresTheApprovedTransactionOnTheJobForTheFinishMessage() throws Exception {
        job("4711", 23.4);
        terminal.present(new CardTerminalHost.Card(CARD, "MARIA DA SILVA", "3012", true, "1234"));
        JobRecebaakiTerminalFinishActivity screen = open(JobRecebaakiTerminalFinishActivity.class, JobRecebaakiTerminalFinishActivity.intent("4711", app));
        screen.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> null != approval());
        approval().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Job job = Job.findByQru("4711");
        assertEquals("23.40", gateway.transaction(job.getRecebaakiTransaction()).getString("amount"));
        // a typed card charged on the terminal (enableRecebaaki) tells the server the transaction
        assertEquals(job.getRecebaakiTransaction(),
                MessageBuilder.create().createJobUpdateMessageFinish(job, new ArrayList<>(), null).getBody().getRecebaakiTransaction());
    }

    @Test
    public void declinedCardEndsAsTheSdkSaysAndTheJobKeepsNoTransaction() throws Exception {
        job("4712", 150.0);
        terminal.present(new CardTerminalHost.Card(CARD, "MARIA DA SILVA", "3012", true, "1234"));
        JobRecebaakiTerminalFinishActivity screen = open(JobRecebaakiTerminalFinishActivity.class, JobRecebaakiTerminalFinishActivity.intent("4712", app));
        screen.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> screen.findViewById(R.id.confirmButton).isEnabled());

        assertEquals("Retire o cartão do terminal", text(screen, R.id.textViewTerminalMessage));
        assertEquals("Saldo insuficiente", text(screen, R.id.textViewMessageComment));
        assertNull(Job.findByQru("4712").getRecebaakiTransaction());
        assertEquals(10000, gateway.balance(CARD));
    }

    @Test
    public void abortedChargeEndsAsTheSdkSaysAndTheNextChargeIsApproved() throws Exception {
        JobRecebaakiTerminalTestActivity screen = open(JobRecebaakiTerminalTestActivity.class, JobRecebaakiTerminalTestActivity.intent(5.0, app));
        screen.findViewById(R.id.confirmButton).performClick();
        // the terminal's prompt, as the screen shows it
        waitFor(() -> "INSIRA OU PASSE O CARTAO".equals(text(screen, R.id.textViewTerminalMessage)));
        screen.findViewById(R.id.cancelButton).performClick();
        waitFor(() -> screen.findViewById(R.id.confirmButton).isEnabled());
        assertEquals("Cobrança cancelada", text(screen, R.id.textViewTerminalMessage));
        assertEquals("Cancelada no aplicativo.", text(screen, R.id.textViewMessageComment));

        terminal.present(new CardTerminalHost.Card(CARD, "MARIA DA SILVA", "3012", true, "1234"));
        screen.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> null != approval());
        assertEquals("Pagamento Teste APROVADO.", message(approval()));
    }
}

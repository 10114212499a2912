package br.com.raldazo.taxifonedriver.activity;

import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.CARD;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.card;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.dialog;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.gateway;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.open;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.text;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.FreshProcess;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * The card-terminal screens: the driver picks the paired terminal, the charge runs through the SDK
 * against the card terminal and payment gateway stand-ins, and the screen shows how it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTerminalScreensTest {

    private Application app;
    private CardTerminalRun run;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        run = new CardTerminalRun(app);
    }

    @After
    public void tearDown() {
        run.terminal.stop();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void testScreenChargeIsApprovedAndTheSignatureReachesTheGateway() throws Exception {
        run.terminal.present(card(null));
        JobRecebaakiTerminalTestActivity screen = open(JobRecebaakiTerminalTestActivity.class, JobRecebaakiTerminalTestActivity.intent(5.0, app));
        screen.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> screen.findViewById(R.id.buttonCapturarAssinatura).isEnabled());

        assertEquals("Pagamento Teste APROVADO.", message());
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
    public void declinedCardEndsAsTheSdkSaysAndTheJobKeepsNoTransaction() throws Exception {
        Job job = new Job();
        job.setQru("4712");
        job.setCreatedAt(new Date());
        job.setStatus("Iniciada");
        job.setTotalPrice(150.0);
        job.save();
        run.terminal.present(card("1234"));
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

        run.terminal.present(card("1234"));
        screen.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> null != dialog());
        assertEquals("Pagamento Teste APROVADO.", message());
    }
}

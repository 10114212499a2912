package br.com.raldazo.taxifonedriver.activity;

import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.CARD;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.card;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.dialog;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.gateway;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.open;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.swipedCard;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.text;
import static br.com.raldazo.taxifonedriver.activity.CardTerminalRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.FreshProcess;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;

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

    /** The driver types on the extra card data screen the datum the SDK asks for. */
    private static void answer(Activity screen, String value) throws Exception {
        waitFor(() -> null != shadowOf(screen).peekNextStartedActivityForResult());
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        ExtraCardInfoActivity info = Robolectric.buildActivity(ExtraCardInfoActivity.class, request).setup().get();
        ((EditText) info.findViewById(R.id.infoEditText)).setText(value);
        info.findViewById(R.id.okButton).performClick();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(info).getResultIntent());
    }

    @Test
    public void testScreenChargeIsApprovedAndTheSignatureReachesTheGateway() throws Exception {
        run.terminal.present(swipedCard());
        JobRecebaakiTerminalTestActivity screen = open(JobRecebaakiTerminalTestActivity.class, JobRecebaakiTerminalTestActivity.intent(5.0, app));
        screen.findViewById(R.id.confirmButton).performClick();
        answer(screen, "1111");
        answer(screen, "123");
        waitFor(() -> screen.findViewById(R.id.buttonCapturarAssinatura).isEnabled());

        assertNull("the approval waits for the signature", dialog());
        assertEquals(10000 - 500, gateway.balance(CARD));

        screen.findViewById(R.id.buttonCapturarAssinatura).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        CaptureSignatureActivity signature = Robolectric.buildActivity(CaptureSignatureActivity.class, capture).setup().get();
        signature.findViewById(R.id.okButton).performClick();
        String data = shadowOf(signature).getResultIntent().getStringExtra(CaptureSignatureActivity.EXTRA_OUT_SIGNATURE);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, shadowOf(signature).getResultIntent());
        waitFor(() -> null != dialog());
        assertEquals("Pagamento Teste APROVADO.", message());
        assertEquals(data, gateway.signature(screen.joTransacaoAtual.getString("sales_receipt")));
        assertFalse(screen.findViewById(R.id.buttonCapturarAssinatura).isEnabled());
    }

    @Test
    public void declinedCardEndsAsTheSdkSaysAndTheJobKeepsNoTransaction() throws Exception {
        Job job = new Job();
        job.setQru("4712");
        job.setCreatedAt(new Date());
        job.setStatus("Iniciada");
        job.setTotalPrice(150.0);
        job.save();
        run.terminal.present(swipedCard());
        JobRecebaakiTerminalFinishActivity screen = open(JobRecebaakiTerminalFinishActivity.class, JobRecebaakiTerminalFinishActivity.intent("4712", app));
        screen.findViewById(R.id.confirmButton).performClick();
        answer(screen, "111");
        waitFor(() -> screen.findViewById(R.id.confirmButton).isEnabled());
        assertEquals("Os 4 últimos dígitos não conferem", text(screen, R.id.textViewTerminalMessage));

        run.terminal.present(swipedCard());
        screen.findViewById(R.id.confirmButton).performClick();
        answer(screen, "1111");
        answer(screen, "999");
        waitFor(() -> screen.findViewById(R.id.confirmButton).isEnabled());
        assertEquals("CVC inválido", text(screen, R.id.textViewTerminalMessage));
        assertEquals("Confira o código de segurança do cartão.", text(screen, R.id.textViewMessageComment));

        run.terminal.present(card("1234"));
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

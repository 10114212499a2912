package br.com.raldazo.taxifonedriver.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.entity.MessageJobTracking;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.hosts.DeviceRunner;
import br.com.raldazo.taxifonedriver.hosts.PushDeliveryHost;
import br.com.raldazo.taxifonedriver.message.PaymentMessage;
import br.com.raldazo.taxifonedriver.message.PaymentOptionsMessage;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.messagejob.PaymentMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.PaymentOptionsMessageJob;
import br.com.raldazo.taxifonedriver.receiver.MessageJobReceiver;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The message path between the app and the company server stand-in: upstream through
 * UpstreamMessageService and RemoteService, downstream through the push stand-in,
 * MyFirebaseMessagingService and DownstreamMessageService.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private Application app;
    private Preferences preferences;
    private CompanyServerHost server;
    private PushDeliveryHost push;
    private DeviceRunner device;
    private final List<MessageJob> finishedJobs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = Preferences.getInstance(app);
        server = CompanyServerHost.start("0001", "LIC-0001");
        server.addDriver("joao", "s3nha", "João da Silva");
        server.pointAppAt(app, "101");
        push = new PushDeliveryHost(server, app);
        device = new DeviceRunner(app, push);
        app.registerReceiver(new MessageJobReceiver() {
            @Override
            public void onReceive(MessageJob messageJob) {
                finishedJobs.add(messageJob);
            }
        }, MessageJobReceiver.intentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginReplyFinishesTheLoginJob() throws Exception {
        login("joao", "s3nha");

        MessageJob job = finishedJobs.get(0);
        assertTrue(job.getResult().isSucess());
        assertEquals(MessageJobStatus.SUCCESS, MessageJobTracking.findByMessageId(job.getMessageId()).getStatus());
        assertTrue(TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
        assertEquals("joao", preferences.getAuthenticatedUser().getUserName());
        assertEquals("LIVRE", preferences.getTaxifoneDriverStatus());
        JsonObject header = server.received("LoginMessage").get(0).getAsJsonObject("header");
        assertEquals("101", header.get("remoteId").getAsString());
        assertEquals(job.getMessageId(), header.get("messageId").getAsString());
    }

    @Test
    public void refusedLoginEndsAsResponseFailure() throws Exception {
        login("joao", "errada");

        MessageJob job = finishedJobs.get(0);
        assertTrue(job.getResult().isResponseFail());
        assertEquals("Usuário ou senha inválidos.", job.getResult().getErrorMessage("?"));
        assertFalse(TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
    }

    @Test
    public void failedPostEndsAsRequestFailure() throws Exception {
        server.stop();

        login("joao", "s3nha");

        MessageJob job = finishedJobs.get(0);
        assertTrue(job.getResult().isRequestFail());
        assertEquals(MessageJobStatus.FAIL, MessageJobTracking.findByMessageId(job.getMessageId()).getStatus());
    }

    @Test
    public void autoLoginUpdatesTheCompanyRegistersAndLogsIn() throws Exception {
        User user = new User();
        user.setUserName("joao");
        user.setPassword("s3nha");
        preferences.setLastAuthenticatedUser(user);
        server.properties.put("timeoutHttpTotal", "25");

        app.startService(UpdatePreferencesAndLoginService.intent(false, false, app));
        run(() -> !finishedJobs.isEmpty());

        assertTrue(finishedJobs.get(0).getResult().isSucess());
        assertEquals(25000, preferences.getHttpTotalTimeout());
        assertEquals(1, server.received("RegistryMobileMessage").size());
        assertTrue(TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
    }

    @Test
    public void logoffFromTheBaseLogsOutAndClosesTheApp() throws Exception {
        login("joao", "s3nha");

        server.logoff(push.mobileId());
        run(() -> !server.received("LogoutMessage").isEmpty());

        assertEquals("joao", server.received("LogoutMessage").get(0).getAsJsonObject("body").get("username").getAsString());
        assertEquals(null, preferences.getAuthenticatedUser());
        assertEquals(TaxifoneDriverStatus.OUT_OF_SERVICE, preferences.getTaxifoneDriverStatus());
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith(".CloseAppActivity"));
    }

    @Test
    public void paymentRepliesReachTheirJobs() throws Exception {
        login("joao", "s3nha");
        server.paymentOptions.add("Dinheiro");

        new MessageJobService().postMessageJob(new PaymentOptionsMessageJob(PaymentOptionsMessage.Body.TYPE_CHECKOUT, 120), app);
        run(() -> finishedJobs.size() == 2);
        PaymentOptionsMessage options = (PaymentOptionsMessage) finishedJobs.get(1).getResult().getResponseMessage();
        assertEquals(Arrays.asList("Dinheiro"), options.getBody().options);

        new MessageJobService().postMessageJob(new PaymentMessageJob(options.getBody().transactionId, "Dinheiro", new CreditCardValues()), app);
        run(() -> finishedJobs.size() == 3);
        assertTrue(((PaymentMessage) finishedJobs.get(2).getResult().getResponseMessage()).getBody().success);
    }

    @Test
    public void statusChangeIsEchoedToTheStatusAction() throws Exception {
        login("joao", "s3nha");
        server.gzipThreshold = 0;

        UpstreamMessageService.send(new MessageBuilder(app).createStatusMessage("NO PA"), app);
        run(() -> "NO PA".equals(preferences.getTaxifoneDriverStatus()));

        assertEquals("1", preferences.getDriverPositionInQueue());
    }

    @Test
    public void downstreamMessageIsTakenOnceAndOnlyAfterLogin() throws Exception {
        login("joao", "s3nha");
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_UNDONE);
        JsonObject busy = new JsonObject();
        busy.addProperty("status", "OCUPADO");
        String messageId = server.push(push.mobileId(), "StatusMessage", busy);
        push.awaitAndDeliver(5000);
        run(() -> shadowOf(app).peekNextStartedService() == null);
        assertEquals("LIVRE", preferences.getTaxifoneDriverStatus());

        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_SUCCESS);
        server.resend(push.mobileId(), messageId);
        run(() -> "OCUPADO".equals(preferences.getTaxifoneDriverStatus()));

        preferences.setTaxifoneDriverStatus("LIVRE");
        server.resend(push.mobileId(), messageId);
        push.deliver();
        run(() -> shadowOf(app).peekNextStartedService() == null);
        assertEquals("LIVRE", preferences.getTaxifoneDriverStatus());
    }

    private void login(String username, String password) throws Exception {
        new MessageJobService().postMessageJob(new LoginMessageJob(
                new LoginMessageJob.Params(username, password, true, true)), app);
        run(() -> !finishedJobs.isEmpty());
        assertNotNull(MessageJobTracking.findByMessageId(finishedJobs.get(0).getMessageId()));
    }

    private void run(BooleanSupplier done) throws Exception {
        device.runUntil(done);
    }
}

package br.com.raldazo.taxifonedriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.FreshProcess;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.asynctask.FtpImageUploadAsyncTask;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.hosts.DeviceRunner;
import br.com.raldazo.taxifonedriver.hosts.FtpHost;
import br.com.raldazo.taxifonedriver.hosts.PushDeliveryHost;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * A job from the base's offer to its finish, through the screens, the company server stand-in and
 * the push delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class JobFlowTest {

    private Application app;
    private CompanyServerHost server;
    private PushDeliveryHost push;
    private DeviceRunner device;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        server = CompanyServerHost.start("0001", "LIC-0001");
        server.addDriver("joao", "s3nha", "João da Silva");
        server.pointAppAt(app, "101");
        Preferences.getInstance(app).setShowHomeActivityMap(false);
        push = new PushDeliveryHost(server, app);
        device = new DeviceRunner(app, push);
        new MessageJobService().postMessageJob(new LoginMessageJob(new LoginMessageJob.Params("joao", "s3nha", true, true)), app);
        run(() -> TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void acceptedOfferOpensTheJob() throws Exception {
        server.offerJob(push.mobileId(), "NORMAL", "501", "Maria", "Rua A, 10", "Rua B, 20");
        NewJobMapActivity offer = openOffer();
        assertEquals("Corrida 501", text(offer, R.id.titleTextView));

        offer.findViewById(R.id.acceptButton).performClick();
        run(offer::isFinishing);

        assertEquals("Aceita", lastUpdate("501").get("status").getAsString());
        assertEquals("Aceita", Job.findByQru("501").getStatus());
        assertEquals("EM CORRIDA", Preferences.getInstance(app).getTaxifoneDriverStatus());
        JobActivity job = Robolectric.buildActivity(JobActivity.class, nextActivity(JobActivity.class)).setup().get();
        assertEquals("Rua A, 10", text(job, R.id.originTextView));
    }

    @Test
    public void rejectedAndUnansweredOffersAreReported() throws Exception {
        server.offerJob(push.mobileId(), "NORMAL", "502", "Maria", "Rua A, 10", "Rua B, 20");
        NewJobMapActivity rejected = openOffer();
        rejected.findViewById(R.id.rejectButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(rejected::isFinishing);
        assertEquals("Rejeitada", lastUpdate("502").get("status").getAsString());
        assertEquals("Rejeitada", Job.findByQru("502").getStatus());

        server.offerJob(push.mobileId(), "NORMAL", "503", "Maria", "Rua A, 10", "Rua B, 20");
        NewJobMapActivity unanswered = openOffer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Preferences.getInstance(app).getJobTimeoutSecs()));
        run(unanswered::isFinishing);
        assertEquals("Sem Resposta", lastUpdate("503").get("status").getAsString());
        assertTrue(lastUpdate("503").has("audioVolume"));
        assertEquals("Sem Resposta", Job.findByQru("503").getStatus());
    }

    @Test
    public void tripStartsWithThePassengersPasswordOnly() throws Exception {
        JsonObject job = job("504", "DIN");
        job.addProperty("askPwdStart", true);
        JobActivity activity = assign(job, "Aceita");

        activity.findViewById(R.id.startTripButton).performClick();
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.passwordEditText);
        password.setText("1111");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Aceita", Job.findByQru("504").getStatus());

        activity.findViewById(R.id.startTripButton).performClick();
        password = ShadowDialog.getLatestDialog().findViewById(R.id.passwordEditText);
        password.setText("4321");
        run(() -> "Iniciada".equals(Job.findByQru("504").getStatus()));
        assertEquals("Iniciada", lastUpdate("504").get("status").getAsString());
        assertEquals(2, server.received("JobUpdateMessage").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finishButton).getVisibility());
    }

    @Test
    public void finishedJobReachesTheServerAndTheHistory() throws Exception {
        JsonObject job = job("505", "CRP");
        job.addProperty("ccNumber", "XXXX 1111");
        job.addProperty("ccCode", "123");
        job.addProperty("paymentField1", "Pedágio");
        job.addProperty("stoppedTimeCounterPrice", 30.0);
        job.addProperty("discountPercent", "10");
        JobActivity activity = assign(job, "Iniciada");
        activity.findViewById(R.id.stoppedTimeStartButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));

        activity.findViewById(R.id.finishButton).performClick();
        AlertDialog priceDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) priceDialog.findViewById(R.id.priceEditText)).setText("25,50");
        // the toll is typed digit by digit, each one a cent: 0,04, then 0,45, then 4,50
        EditText tollEditText = priceDialog.findViewById(R.id.paymentField1PriceEditText);
        tollEditText.setText("4");
        tollEditText.append("5");
        tollEditText.append("0");
        assertTrue(((TextView) priceDialog.findViewById(R.id.totalPriceTextView)).getText().toString().contains("29,25"));
        priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent secCode = nextActivity(JobSecCodeFinishActivity.class);
        JobSecCodeFinishActivity finish = Robolectric.buildActivity(JobSecCodeFinishActivity.class, secCode).setup().get();
        ((EditText) finish.findViewById(R.id.secCodeEditText)).setText("123");
        finish.findViewById(R.id.confirmButton).performClick();
        shadowOf(activity).receiveResult(secCode, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        run(() -> "Finalizada".equals(Job.findByQru("505").getStatus()));

        JsonObject body = lastUpdate("505");
        assertEquals("Finalizada", body.get("status").getAsString());
        assertEquals(27.5, body.get("price").getAsDouble(), 0);
        assertEquals(29.25, body.get("totalPrice").getAsDouble(), 0);
        assertEquals(4.5, body.get("paymentField1Price").getAsDouble(), 0);
        assertEquals("CRP", body.get("paymentType").getAsString());
        assertFalse(body.has("rating"));

        ListView history = Robolectric.buildActivity(JobHistoryActivity.class).setup().get().findViewById(R.id.jobListView);
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("# 505", ((TextView) row.findViewById(R.id.qruTextView)).getText().toString());
        assertEquals("Finalizada", ((TextView) row.findViewById(R.id.statusTextView)).getText().toString());
    }

    @Test
    public void jobPaidOnTheCardTerminalReachesTheServerWithItsTransaction() throws Exception {
        CardTerminalRun terminal = new CardTerminalRun(app);
        Preferences.getInstance(app).putBoolean("enableRecebaaki", true);
        JsonObject job = job("508", "DIN");
        job.addProperty("ccAtive", "true");
        JobActivity activity = assign(job, "Iniciada");

        activity.findViewById(R.id.finishButton).performClick();
        AlertDialog priceDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) priceDialog.findViewById(R.id.priceEditText)).setText("23,40");
        ((CheckBox) priceDialog.findViewById(R.id.payWithCreditCardCheckBox)).setChecked(true);
        priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent pay = nextActivity(JobRecebaakiTerminalFinishActivity.class);
        JobRecebaakiTerminalFinishActivity finish = CardTerminalRun.open(JobRecebaakiTerminalFinishActivity.class, pay);
        terminal.terminal.present(CardTerminalRun.card("1234"));
        finish.findViewById(R.id.confirmButton).performClick();
        CardTerminalRun.waitFor(() -> null != CardTerminalRun.dialog());
        CardTerminalRun.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(pay, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        run(() -> "Finalizada".equals(Job.findByQru("508").getStatus()));
        terminal.terminal.stop();

        JsonObject body = lastUpdate("508");
        assertEquals("CRD", body.get("paymentType").getAsString());
        String transaction = body.get("recebaakiTransaction").getAsString();
        assertEquals(transaction, Job.findByQru("508").getRecebaakiTransaction());
        assertEquals("23.40", CardTerminalRun.gateway.transaction(transaction).getString("amount"));
    }

    @Test
    public void cancellationFromTheBaseEndsTheRunningJob() throws Exception {
        assign(job("506", "DIN"), "Iniciada");

        server.cancelJob(push.mobileId(), "506");
        run(() -> "Cancelada".equals(Job.findByQru("506").getStatus()));
        run(() -> "LIVRE".equals(Preferences.getInstance(app).getTaxifoneDriverStatus()));
        assertNull(Preferences.getInstance(app).getCurrentJobQru());

        Robolectric.buildActivity(HomeActivity.class, nextActivity(HomeActivity.class)).setup();
        JobActivity job = Robolectric.buildActivity(JobActivity.class, nextActivity(JobActivity.class)).setup().get();
        assertEquals(View.VISIBLE, job.findViewById(R.id.jobCanceledMessageLinearLayout).getVisibility());
        assertEquals("CORRIDA CANCELADA", text(job, R.id.jobCanceledTextView));
        assertEquals(View.GONE, job.findViewById(R.id.finishButton).getVisibility());
        assertEquals(View.VISIBLE, job.findViewById(R.id.closeButton).getVisibility());
    }

    @Test
    public void scannedVoucherIsUploadedByFtp() throws Exception {
        FtpHost ftp = FtpHost.start("uploader@upload-host.example", "FTP_PASSWORD_PLACEHOLDER");
        FtpImageUploadAsyncTask.FTP_HOST = ftp.address();
        JsonObject job = job("507", "VCH");
        job.addProperty("voucher", "V-77");
        job.addProperty("scanVoucher", true);
        JobActivity activity = assign(job, "Finalizada");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        activity.findViewById(R.id.scanVoucherButton).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes the photo into the file behind the FileProvider address it was given.
        Uri photoUri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = new FileOutputStream(new File(app.getFilesDir(), photoUri.getLastPathSegment()))) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        run(() -> uploaded(ftp.file("voucher"), "qru_507.jpg"));
        ftp.stop();
    }

    @Test
    public void assignedJobsAreTakenAsAccepted() throws Exception {
        server.offerJob(push.mobileId(), "SILENCIOSO", job("511", "DIN"));
        run(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Aceita", Job.findByQru("511").getStatus());
        Robolectric.buildActivity(HomeActivity.class, nextActivity(HomeActivity.class)).setup();
        assertNull(shadowOf(app).getNextStartedActivity());

        server.offerJob(push.mobileId(), "DIRETO", job("510", "DIN"));
        run(() -> Job.findByQru("510") != null && lastUpdate("510") != null);
        assertEquals("Aceita", Job.findByQru("510").getStatus());
        assertEquals("Aceita", lastUpdate("510").get("status").getAsString());
        assertNull(lastUpdate("511"));
        Robolectric.buildActivity(HomeActivity.class, nextActivity(HomeActivity.class)).setup();
        assertEquals("510", nextActivity(JobActivity.class).getStringExtra(JobActivity.EXTRA_IN_QRU));
    }

    @Test
    public void forecastIsSentAndMarksTheJob() throws Exception {
        JsonObject job = job("512", "DIN");
        job.addProperty("askForecast", true);
        JobActivity activity = assign(job, "Aceita");

        activity.findViewById(R.id.forecastButton).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        run(() -> "Previsao".equals(Job.findByQru("512").getStatus()));
        assertEquals("Previsao", lastUpdate("512").get("status").getAsString());
        assertEquals(10, lastUpdate("512").get("forecast").getAsInt());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.atOriginButton).getVisibility());
    }

    @Test
    public void arrivalAtThePickupIsReported() throws Exception {
        JobActivity activity = assign(job("513", "DIN"), "Aceita");

        activity.findViewById(R.id.atOriginButton).performClick();
        run(() -> "No Local".equals(Job.findByQru("513").getStatus()));
        assertEquals("No Local", lastUpdate("513").get("status").getAsString());
        assertEquals("1", lastUpdate("513").get("passengerId").getAsString());
    }

    @Test
    public void passengerIsCalledOnceThePhoneMayBeUsed() throws Exception {
        JsonObject job = job("514", "DIN");
        passenger(job, 0).addProperty("mobile", "11987654321");
        JobActivity activity = assign(job, "Aceita");
        Preferences.getInstance(app).putObject("jobMessageToBaseList", new ArrayList<>(Arrays.asList("Trânsito")));

        activity.findViewById(R.id.sendMessageToBaseButton).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.CALL_PHONE));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:11987654321", call.getDataString());
    }

    @Test
    public void navigationOpensTheInstalledAppOrAsksWhich() throws Exception {
        JsonObject job = job("515", "DIN");
        passenger(job, 0).addProperty("latitudeOrigin", "-23.5");
        passenger(job, 0).addProperty("longitudeOrigin", "-46.25");
        JobActivity activity = assign(job, "Aceita");

        install("com.google.android.apps.maps");
        activity.findViewById(R.id.navigateToOriginButton).performClick();
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals("google.navigation:mode=d&q=-23.50000000%2C-46.25000000", maps.getDataString());

        install("com.waze");
        activity.findViewById(R.id.navigateToOriginButton).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) choice.findViewById(R.id.wazeRadioButton)).setChecked(true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://waze.com/ul?ll=-23.50000000,-46.25000000&navigate=yes", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void boardingTimesOfEachPassengerGoOutWithTheFinish() throws Exception {
        JsonObject job = job("516", "DIN");
        JsonObject second = passenger(job, 0).deepCopy();
        second.addProperty("id", "2");
        job.getAsJsonArray("passengers").add(second);
        JobActivity activity = assign(job, "Iniciada");

        activity.findViewById(R.id.embarkButton).performClick();
        activity.findViewById(R.id.disembarkButton).performClick();
        ((TabLayout) activity.findViewById(R.id.passengersTabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.embarkButton).performClick();
        finishAt(activity, "20,00");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(() -> "Finalizada".equals(Job.findByQru("516").getStatus()));

        JsonObject body = lastUpdate("516");
        assertTrue(body.has("embark1") && body.has("disembark1") && body.has("embark2"));
        assertFalse(body.has("disembark2"));
    }

    @Test
    public void finishIsConfirmedWithThePassengersPasswordAndRated() throws Exception {
        JsonObject job = job("517", "DIN");
        job.addProperty("askPwdFinish", true);
        job.addProperty("askDriverRating", true);
        JobActivity activity = assign(job, "Iniciada");
        finishAt(activity, "30,00");

        Intent confirm = nextActivity(JobBeFinishActivity.class);
        JobBeFinishActivity finish = Robolectric.buildActivity(JobBeFinishActivity.class, confirm).setup().get();
        EditText password = finish.findViewById(R.id.passwordEditText);
        ((RatingBar) finish.findViewById(R.id.ratingBar)).setRating(4);
        password.setText("1111");
        finish.findViewById(R.id.confirmButton).performClick();
        assertFalse(finish.isFinishing());

        password.setText("4321");
        finish.findViewById(R.id.confirmButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
        shadowOf(activity).receiveResult(confirm, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        run(() -> "Finalizada".equals(Job.findByQru("517").getStatus()));
        assertEquals(4, lastUpdate("517").get("rating").getAsInt());
    }

    private static boolean uploaded(File dir, String name) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().equals(name) ? file.length() > 0 : uploaded(file, name)) {
                return true;
            }
        }
        return false;
    }

    /** A job with one passenger whose password is 4321. */
    private static JsonObject job(String qru, String paymentType) {
        JsonObject passenger = new JsonObject();
        passenger.addProperty("id", "1");
        passenger.addProperty("name", "Maria");
        passenger.addProperty("password", "4321");
        passenger.addProperty("addressOrigin", "Rua A, 10");
        JsonObject job = new JsonObject();
        job.addProperty("qru", qru);
        job.addProperty("paymentType", paymentType);
        job.add("passengers", new JsonArray());
        job.getAsJsonArray("passengers").add(passenger);
        return job;
    }

    private static JsonObject passenger(JsonObject job, int index) {
        return job.getAsJsonArray("passengers").get(index).getAsJsonObject();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Starts the finish and confirms the price dialog with the fare. */
    private static void finishAt(JobActivity activity, String price) {
        activity.findViewById(R.id.finishButton).performClick();
        AlertDialog priceDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) priceDialog.findViewById(R.id.priceEditText)).setText(price);
        priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Assigns the job (DIRETO), brings it to the status and opens its screen. */
    private JobActivity assign(JsonObject job, String status) throws Exception {
        String qru = job.get("qru").getAsString();
        server.offerJob(push.mobileId(), "DIRETO", job);
        run(() -> Job.findByQru(qru) != null && lastUpdate(qru) != null);
        Job stored = Job.findByQru(qru);
        stored.setStatus(status);
        stored.save();
        nextActivity(HomeActivity.class);
        return Robolectric.buildActivity(JobActivity.class, JobActivity.intent(qru, app)).setup().get();
    }

    /** The offer screen, as the home screen opens it from the JobMessage's intent. */
    private NewJobMapActivity openOffer() throws Exception {
        run(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(HomeActivity.class, nextActivity(HomeActivity.class)).setup();
        return Robolectric.buildActivity(NewJobMapActivity.class, nextActivity(NewJobMapActivity.class)).setup().get();
    }

    private Intent nextActivity(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The body of the last job update the server received for the qru. */
    private JsonObject lastUpdate(String qru) {
        JsonObject last = null;
        for (JsonObject message : server.received("JobUpdateMessage")) {
            if (qru.equals(message.getAsJsonObject("body").get("qru").getAsString())) {
                last = message.getAsJsonObject("body");
            }
        }
        return last;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void run(BooleanSupplier done) throws Exception {
        device.runUntil(done);
    }
}

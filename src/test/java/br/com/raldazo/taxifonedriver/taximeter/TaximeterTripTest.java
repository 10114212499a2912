package br.com.raldazo.taxifonedriver.taximeter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.FreshProcess;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.JobActivity;
import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationService;
import br.com.raldazo.taxifonedriver.androidservice.ServiceRunner;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.androidservice.TaximeterService;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.feature.taximeterdetails.TaximeterDetailsActivity;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.hosts.PushDeliveryHost;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaximeterTripTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceRunner services = new ServiceRunner();
    private CompanyServerHost server;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void version1PricesTheTripWithTheJobsPrices() throws Exception {
        trip("1");
    }

    @Test
    public void version2PricesTheTripWithTheJobsPrices() throws Exception {
        trip("2");
    }

    /** With no slow-speed threshold the v2 meter still charges the distance after the start. */
    @Test
    public void version2WithoutASlowSpeedThresholdPricesTheDistance() throws Exception {
        JobActivity activity = startedTrip("2", 0);
        feed(-23.5500, -46.63, 0, 0);
        feed(-23.5590, -46.63, 10, 60);
        float[] metres = new float[1];
        Location.distanceBetween(-23.5500, -46.63, -23.5590, -46.63, metres);
        assertEquals(String.format(LocaleUtil.getCurrent(), activity.getString(R.string.currency), 5.0 + 3.0 * metres[0] / 1000.0),
                text(activity, R.id.taximeterPriceTextView));
    }

    /**
     * Two v1 jobs in a row: once the base takes the first one's finish, the next one's meter
     * starts from its own fare.
     */
    @Test
    public void version1JobAfterAFinishedOneStartsFromItsOwnFare() throws Exception {
        server = CompanyServerHost.start("7", "key");
        server.pointAppAt(app, "1");
        server.addDriver("joao", "123", "João");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        configureTaximeter(10);
        PushDeliveryHost push = new PushDeliveryHost(server, app);
        new MessageJobService().postMessageJob(new LoginMessageJob(new LoginMessageJob.Params("joao", "123", true, true)), app);
        deliverUntil(push, () -> TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());

        JobActivity first = started("A1", "7.14", push);
        assertEquals(String.format(LocaleUtil.getCurrent(), first.getString(R.string.currency), 7.14), text(first, R.id.taximeterPriceTextView));
        first.findViewById(R.id.finishButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        deliverUntil(push, () -> "Finalizada".equals(Job.findByQru("A1").getStatus()));

        JobActivity next = started("B1", "6.43", push);
        assertEquals(String.format(LocaleUtil.getCurrent(), next.getString(R.string.currency), 6.43), text(next, R.id.taximeterPriceTextView));
    }

    /** A v1 job the base assigns with its start fare, started, on its screen. */
    private JobActivity started(String qru, String costOnStart, PushDeliveryHost push) throws Exception {
        JsonObject passenger = new JsonObject();
        passenger.addProperty("id", "1");
        JsonObject offer = new JsonObject();
        offer.addProperty("qru", qru);
        offer.addProperty("paymentType", "DIN");
        offer.addProperty("flagTaximeterActive", true);
        offer.addProperty("showJobTaximeter", true);
        offer.addProperty("costOnStart", costOnStart);
        offer.add("passengers", new JsonArray());
        offer.getAsJsonArray("passengers").add(passenger);
        server.offerJob(push.mobileId(), "DIRETO", offer);
        deliverUntil(push, () -> Job.findByQru(qru) != null);
        Job job = Job.findByQru(qru);
        job.setStatus("Iniciada");
        job.save();
        services.prepare(TaximeterService.class);
        JobActivity activity = Robolectric.buildActivity(JobActivity.class, JobActivity.intent(qru, app)).setup().get();
        deliverUntil(push, () -> !text(activity, R.id.taximeterPriceTextView).isEmpty());
        return activity;
    }

    private void deliverUntil(PushDeliveryHost push, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            services.run();
            push.deliver();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The driver starts the trip on the job screen. Flag 1 never applies, so the trip is: 5.00 to
     * start, 1 km at 3.00 a km under flag 2, then two stopped minutes at 30.00 an hour; the job
     * screen and then the breakdown screen, open on the way, follow it.
     */
    private void trip(String version) throws Exception {
        JobActivity activity = startedTrip(version, 10);
        feed(-23.5500, -46.63, 0, 0);
        feed(-23.5590, -46.63, 10, 60);
        float[] metres = new float[1];
        Location.distanceBetween(-23.5500, -46.63, -23.5590, -46.63, metres);
        double km = metres[0] / 1000.0;
        assertEquals(String.format(LocaleUtil.getCurrent(), activity.getString(R.string.currency), 5.0 + 3.0 * km),
                text(activity, R.id.taximeterPriceTextView));
        assertEquals(String.format(LocaleUtil.getCurrent(), "%.1f", km), text(activity, R.id.taximeterDistanceTextView));

        TaximeterDetailsActivity details = Robolectric.buildActivity(TaximeterDetailsActivity.class).setup().get();
        services.run();
        ShadowLooper.idleMainLooper();
        feed(-23.5590, -46.63, 0, 120);

        assertEquals(String.format(LocaleUtil.getCurrent(), "R$ %.2f", 5.0 + 3.0 * km + 1.0), text(details, R.id.totalCostTextView));
        assertEquals(String.format("%.2f KM", km), text(details, R.id.totalDistanceFlag2TextView));
        assertEquals(String.format("%.2f KM", 0.0), text(details, R.id.totalDistanceFlag1TextView));
        assertEquals("00:02:00", text(details, R.id.totalStoppedTimeTextView));
    }

    /** A job of the given taximeter version, on its screen, with the trip started. */
    private JobActivity startedTrip(String version, int slowSpeedKm) throws Exception {
        server = CompanyServerHost.start("7", "key");
        server.pointAppAt(app, "1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Preferences preferences = Preferences.getInstance();
        preferences.setServerTime(1_700_000_000_000L);
        configureTaximeter(slowSpeedKm);

        Job job = new Job();
        job.setQru("Q" + version);
        job.setCreatedAt(new Date());
        job.setStatus("No Local");
        job.setTaximeterVersion(version);
        job.setFlagTaximeterActive(true);
        job.setShowJobTaximeter(true);
        job.setShowTaximeterPrice(true);
        job.setCostOnStart(5.0);
        job.setCostPerKmFlag1(2.0);
        job.setCostPerKmFlag2(3.0);
        job.setCostSlowSpeed(30.0);
        job.save();
        JobPassenger passenger = new JobPassenger();
        passenger.setQru(job.getQru());
        passenger.setPassengerId("1");
        passenger.save();
        preferences.setCurrentJobQru(job.getQru());

        TaxifoneLocationService.start(false, app);
        GlobalLocationService.start(app);
        services.prepare(TaximeterService.class);
        services.prepare(br.com.raldazo.taxifonedriver.taximeter.v2.TaximeterService.class);
        JobActivity activity = Robolectric.buildActivity(JobActivity.class, JobActivity.intent(job.getQru(), app)).setup().get();
        services.run();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.startTripButton).performClick();
        for (int i = 0; i < 100 && !"Iniciada".equals(Job.findByQru(job.getQru()).getStatus()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** Flag 1 never applies, and below the given speed (km/h) time is charged instead of distance. */
    private static void configureTaximeter(int slowSpeedKm) {
        TaximeterConfig config = new TaximeterConfig();
        config.setSlowSpeedKm(slowSpeedKm);
        config.setFlag1StartTime(0);
        config.setFlag1EndTime(0);
        config.setFlag1StartTimeSat(0);
        config.setFlag1EndTimeSat(0);
        Preferences.getInstance().setTaximeterConfig(config);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A fix after the given seconds: the GPS hands it to GlobalLocationService and the fused
     * provider (Google Play services on a phone) to TaxifoneLocationService.
     */
    private void feed(double latitude, double longitude, float speed, int afterSeconds) throws Exception {
        ShadowLooper.idleMainLooper(afterSeconds, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        services.get(TaxifoneLocationService.class).onLocationChanged(new Location(location));
        ShadowLooper.idleMainLooper();
        services.run();
    }
}

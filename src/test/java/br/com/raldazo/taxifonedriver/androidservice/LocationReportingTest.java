package br.com.raldazo.taxifonedriver.androidservice;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.event.LocationAvailabilityEvent;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.hosts.PushDeliveryHost;
import br.com.raldazo.taxifonedriver.repository.MessageBufferRepository;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationReportingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceRunner services = new ServiceRunner();
    private CompanyServerHost server;

    @Before
    public void setUp() throws Exception {
        server = CompanyServerHost.start("7", "key");
        server.pointAppAt(app, "1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_SUCCESS);
        Preferences.getInstance().setTaxifoneDriverStatus("LIVRE");
        setOnline(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The home screen starts the location services. A fix from the GPS goes through
     * GlobalLocationService to TaxifoneLocationService, which reports it every 10 s while the
     * driver is free; offline the reports wait in the buffer, which survives a failed post and
     * reaches the server once it answers.
     */
    @Test
    public void positionReachesServerAndOfflineReportsAreBufferedUntilSent() throws Exception {
        Preferences.getInstance().setLocationBufferEnabled(true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        services.run();

        feed(-23.55, 10, 0);
        JsonObject report = server.awaitReceived("LocationMessage", 5000);
        assertEquals("-23.55", report.getAsJsonObject("header").get("locationLatitude").getAsString());
        assertEquals("LIVRE", report.getAsJsonObject("body").get("status").getAsString());

        setOnline(false);
        feed(-23.56, 10, 0);
        assertEquals(1, bufferedReports());

        server.stop();
        setOnline(true);
        feed(-23.57, 10, 0);
        waitUntil(() -> !SendMessageBufferService.isRunning());
        assertEquals(1, bufferedReports());

        server = CompanyServerHost.start("7", "key");
        server.pointAppAt(app, "1");
        feed(-23.58, 10, 0);
        JsonObject buffer = server.awaitReceived("LocationBufferMessage", 5000);
        JsonObject buffered = buffer.getAsJsonObject("body").getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals(-23.56, buffered.getAsJsonObject("fineFusedLocation").get("latitude").getAsDouble(), 1e-9);
        waitUntil(() -> bufferedReports() == 0);
    }

    /**
     * Only a useless fix for three minutes after the last good one: the driver is told.
     */
    @Test
    public void lostLocationIsWarned() throws Exception {
        TaxifoneLocationService.start(false, app);
        GlobalLocationService.start(app);
        services.run();

        feed(-23.55, 10, 180);
        feed(-23.55, 2000, 0);

        ShadowLooper.idleMainLooper();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.messageTextView);
        assertTrue(toast.getText().toString().startsWith("Sem localização há 18"));
        assertFalse(EventBus.getDefault().getStickyEvent(LocationAvailabilityEvent.class).isLocationAvailable());
    }

    /**
     * After the system restarts the location service (no intent), it logs the last driver in again,
     * retrying every 10 s while the server refuses the password, whatever the start commands that
     * come meanwhile.
     */
    @Test
    public void restartedLocationServiceLogsInAgain() throws Exception {
        server.addDriver("joao", "antiga", "João");
        User user = new User();
        user.setUserName("joao");
        user.setPassword("123");
        Preferences.getInstance().setLastAuthenticatedUser(user);
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.UNREGISTERED);
        PushDeliveryHost push = new PushDeliveryHost(server, app);

        TaxifoneLocationService service = Robolectric.buildService(TaxifoneLocationService.class).create().get();
        for (int startId = 1; startId <= 3; startId++) {
            service.onStartCommand(null, 0, startId);
        }
        waitUntil(() -> runAndDeliver(push) && server.received("LoginMessage").size() >= 3);
        server.addDriver("joao", "123", "João");
        waitUntil(() -> runAndDeliver(push) && TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
        assertEquals("joao", server.received("LoginMessage").get(0).getAsJsonObject("body").get("username").getAsString());
    }

    /** Runs the started services, delivers the pushes and lets a second pass. */
    private boolean runAndDeliver(PushDeliveryHost push) {
        try {
            services.run();
            push.deliver();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return true;
    }

    /** A GPS fix taken secondsAgo, then the 10 s until the next report and the services it starts. */
    private void feed(double latitude, float accuracy, int secondsAgo) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-46.63);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - secondsAgo * 1000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        services.run();
    }

    private void setOnline(boolean online) {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static int bufferedReports() {
        return new MessageBufferRepository().findByMessageTypeAndStatusOrderById("LocationBufferMessage", "N", 100).size();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}

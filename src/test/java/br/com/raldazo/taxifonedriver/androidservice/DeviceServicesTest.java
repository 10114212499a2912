package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.service.NetworkTrafficService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceRunner services = new ServiceRunner();
    private CompanyServerHost server;

    @Before
    public void setUp() throws Exception {
        server = CompanyServerHost.start("7", "key");
        server.pointAppAt(app, "1");
        Preferences.getInstance().setTaxifoneDriverStatus("LIVRE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mockLocationsForceTheBusyStatusWithItsReason() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        SecurityChecksService.start(app);
        services.run();
        services.run();

        JsonObject body = server.awaitReceived("StatusMessage", 5000).getAsJsonObject("body");
        assertEquals("OCUPADO", body.get("status").getAsString());
        assertEquals("MOCK_LOCATION_ENABLED", body.get("busyReason").getAsString());
    }

    /**
     * The pendency beep plays at full notification volume, which is put back once it is over; the
     * music volume is left alone.
     */
    @Test
    public void loudBeepGivesTheNotificationVolumeBack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Preferences.getInstance().putString(Preferences.PREF_PENDENCY_BEEP_VOLUME, Integer.toString(SoundService.VOLUME_HIGH));

        SoundService.playPendencies(app);
        services.run();
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * A day's data use goes to the server in the reports sent the day after.
     */
    @Test
    public void dataUseOfADayIsReportedTheNextDay() throws Exception {
        long day = TimeUnit.DAYS.toMillis(1);
        Preferences.getInstance().setServerTime(1_700_000_000_000L);
        NetworkTrafficService networkTrafficService = new NetworkTrafficService(app);
        networkTrafficService.incrementForToday(NetworkTrafficCount.TYPE_MIDDLEWARE_OUT, 100);
        networkTrafficService.incrementForToday(NetworkTrafficCount.TYPE_FIREBASE_IN, 50);

        Preferences.getInstance().setServerTime(1_700_000_000_000L + day);
        networkTrafficService.sendReports();
        services.run();

        JsonObject body = server.awaitReceived("NetworkTrafficMessage", 5000).getAsJsonObject("body");
        assertEquals(new java.text.SimpleDateFormat(NetworkTrafficService.DATE_FORMAT).format(new java.util.Date(1_700_000_000_000L)), body.get("date").getAsString());
        assertEquals(50, body.get("totalIn").getAsLong());
        assertEquals(100, body.get("totalOut").getAsLong());
    }
}

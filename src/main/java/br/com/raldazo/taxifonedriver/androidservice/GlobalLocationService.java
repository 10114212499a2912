/*
 * Runs as a sticky foreground service that holds a partial wake lock and gathers locations from
 * three sources: the platform network provider, the GPS provider and a LocationAssistant fused
 * feed. Network and GPS fixes are emitted directly as events tagged with their source. Fused fixes
 * go through proccessNewLocation into the accuracy-filtering processor, which emits its own events
 * on the shared notifier. A periodic watchdog compares the current time with the time of the last
 * processed location. After more than a minute without one, it stops the service with a restart
 * flag set, so that onDestroy starts it again.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.PeriodicTask;

import com.google.android.gms.location.LocationListener;
import com.klaasnotfound.locationassistant.LocationAssistant;

public class GlobalLocationService extends Service implements
        LocationListener, LocationAssistant.Listener {

    private static final String TAG = GlobalLocationService.class.getSimpleName();

    /** Intervalo, em milissegundos, de atualizações de localização fused.*/
    private static final int LOCATION_FUSED_GET_INTERVAL = 1000 * 6;

    /** Intervalos de atualização de localização, em milissegundos.*/
    private static final int LOCATION_UPDATE_INTERVAL = 1000 * 5;
    private static final int LOCATION_UPDATE_FASTEST_INTERVAL = 1000 * 5;

    /** Tempo máximo, em milissegundos, entre duas atualizações de localização, para ser considerado normal.*/
    private static final int THRESHOLD_LOCATION_TIME = 1000 * 60 * 2;

    /** Acuracidade máxima, em metros, para considerar uma localização válida.*/
    private static final int THRESHOLD_LOCATION_ACCURACY = 300;

    /** Velocidade de referência, em metros por segundo (2 km/h).*/
    private static final float THRESHOLD_LOCATION_SPEED = 0.555556f;

    /**
     * Interval handed to the watchdog PeriodicTask below.
     */
    private static final int LOCATION_UPDATES_VERIFY_INTERVAL = 1000 * 30;

    /** Tempo máximo, em milissegundos, sem atualizações de localização antes de reiniciar o serviço. */
    private static final int LOCATION_UPDATES_MAX_DELTA = 1000 * 60;

    /**
     * Supplies the fused locations that feed both the processor and the watchdog timestamp.
     */
    private LocationAssistant locationAssistant;

    private Location lastLocation;

    private LocationManager locationManager;

    private android.location.LocationListener gpsLocationListener;
    private android.location.LocationListener networkLocationListener;

    /**
     * Latest raw fix per provider, overwritten by each listener callback.
     */
    private Location gpsLocation;
    private Location networkLocation;

    /**
     * Created once in onStartCommand. The notifier is shared by the processor and the provider
     * listeners.
     */
    private GlobalLocationNotifier notifier;
    private GlobalLocationProcessor locationProcessor;

    /**
     * Acquired on start and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Wall-clock time of the last processed location. It stays 0 until the first one arrives, so a
     * watchdog check that runs before any location sees a gap larger than a minute and restarts
     * the service.
     */
    private long lastLocationTime;

    /**
     * Set only by restart(), so that onDestroy can tell a watchdog restart from a normal stop.
     */
    private boolean restarting;

    private boolean showDebugToast = !TaxifoneDriverApplication.getInstance().isDebuggable() ? false : false;
    private int locationCount = 0;

    private PeriodicTask verifyLocationTask =
        new PeriodicTask(
            new Handler(),
            LOCATION_UPDATES_VERIFY_INTERVAL,
            () -> {

                Log.d(TAG, "realizando verificação de atualizações de localização");

                // Only proccessNewLocation updates lastLocationTime. Network fixes therefore never
                // count as activity, and GPS fixes count only in debuggable builds.
                long deltaTime = System.currentTimeMillis() - lastLocationTime;
                if (deltaTime > LOCATION_UPDATES_MAX_DELTA) {

                    Log.d(TAG, String.format("sem receber atualizações de localização há %d milis; reiniciando GlobalLocationService", deltaTime));
                    restart();

                    return false;
                }

                return true;
            }
        );

    /**
     * Used by callers and by onDestroy after a watchdog restart.
     */
    public static void start(Context context) {

        Intent intent = new Intent(context, GlobalLocationService.class);
        context.startService(intent);
    }

    /**
     * Can run several times for one service instance. The wake lock check and the locationManager
     * check make repeated starts skip work that is already done.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        Log.d(TAG, "iniciando " + GlobalLocationService.class.getSimpleName());

        // mantém um WakeLock parcial para que a CPU continue ativa enquanto o serviço executa
        if (wakeLock == null || !wakeLock.isHeld()) {

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, GlobalLocationService.class.getName() + ".Wakelock");
            wakeLock.acquire();
        }

        // locationManager doubles as the one-time initialisation flag because setupAndroidApi
        // assigns it first, so all setup below runs once per instance.
        if (locationManager == null) {

            this.notifier = new GlobalLocationNotifierEventBus();
            // The processor must exist before the location sources start, since their callbacks
            // can use it as soon as updates arrive.
            this.locationProcessor = new GlobalLocationProcessorRoger(this.notifier);

            setupAndroidApi();

            setupLocationAssistant();

            // ativa a verificação se existem atualizações de localização sendo enviadas
            verifyLocationTask.startDelayed();

            NotificationService notificationService = new NotificationService(this);
            // Promotes the service to foreground with the session notification so it keeps running
            // in the background.
            startForeground(NotificationService.NOTIFICATION_ID_SESSION, notificationService.createForegroundServiceNotification());
        }

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Restarts through a stop/start cycle instead of re-running setup in place. stopService
     * triggers onDestroy, which tears down every source and then calls start because the flag is
     * set.
     */
    private void restart() {

        Log.d(TAG, "reiniciando " + GlobalLocationService.class.getSimpleName());

        restarting = true;

        // finaliza o serviço; onDestroy() o inicia novamente
        Intent stopService = new Intent(this,GlobalLocationService.class);
        stopService(stopService);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "finalizando " + GlobalLocationService.class.getSimpleName());

        // Guarded because the lock may not be held any more.
        if (wakeLock != null && wakeLock.isHeld()) {

            wakeLock.release();
        }

        if (locationManager != null && networkLocationListener != null) {

            locationManager.removeUpdates(networkLocationListener);
        }

        if (locationManager != null && gpsLocationListener != null) {

            locationManager.removeUpdates(gpsLocationListener);
        }

        locationAssistant.stop();

        verifyLocationTask.stop();

        // The new instance begins with the flag false, so each watchdog trigger causes a single
        // restart.
        if (restarting) {

            GlobalLocationService.start(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }

    private void setupAndroidApi() {

        this.locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        // Network fixes are emitted with the same location as input and output. They never go
        // through the processor or update the watchdog timestamp.
        this.networkLocationListener = new android.location.LocationListener() {

            @Override
            public void onLocationChanged(Location location) {

                networkLocation = location;

                GlobalLocationUpdateEvent event = new GlobalLocationUpdateEvent(location, location, GlobalLocationUpdateEvent.SOURCE_NETWORK);
                notifier.emit(event);
            }

            @Override
            public void onStatusChanged(final String provider, final int status, final Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };

        this.gpsLocationListener = new android.location.LocationListener() {

            @Override
            public void onLocationChanged(Location location) {

                gpsLocation = location;

                GlobalLocationUpdateEvent event = new GlobalLocationUpdateEvent(location, location, GlobalLocationUpdateEvent.SOURCE_GPS);
                notifier.emit(event);

                // In debuggable builds GPS fixes are also fed to the processor, which both filters
                // them and refreshes the watchdog timestamp.
                if (TaxifoneDriverApplication.getInstance().isDebuggable()) {

                    proccessNewLocation(location);
                }

            }

            @Override
            public void onStatusChanged(final String provider, final int status, final Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };

        // Both providers are polled every 2 s with no minimum distance. A SecurityException from
        // missing permission, or any other failure, is only logged, and the service keeps running.
        // If the first request throws, the GPS request is skipped as well, leaving only the fused
        // source.
        try {

            // deixa rede e gps sendo monitorados
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                2000L,
                0.0f,
                this.networkLocationListener
            );

            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                2000L,
                0.0f,
                this.gpsLocationListener
            );

        // NUNCA permite a RuntimeException propagar para o sistema
        } catch (SecurityException e) {

            Log.d(TAG, "erro inesperado", e);

        } catch (Exception e) {

            Log.d(TAG, "erro inesperado", e);
        }
    }

    private void setupLocationAssistant() {

        // High-accuracy fused updates every 5 s, each delivered to onNewLocationAvailable.
        locationAssistant = new LocationAssistant(this, this, LocationAssistant.Accuracy.HIGH, LOCATION_UPDATE_INTERVAL, false);
        locationAssistant.start();
    }

    @Override
    public void onNewLocationAvailable(Location location) {

        proccessNewLocation(location);
    }

    /**
     * The fused feed is consumed through onNewLocationAvailable instead, so this callback does
     * nothing.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onExplainLocationPermission() { };

    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) { };

    @Override
    public void onNeedLocationPermission() { };

    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) { };

    @Override
    public void onNeedLocationSettingsChange() { };

    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

        // A mock-location detection shows a toast only when showDebugToast is set; otherwise it is
        // ignored.
        if (showDebugToast) {
            AppToast.show(this, "Localização falsa detectada!");
        }
    };

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) { };

    private void processLocationRogerAlgorithm(Location location) {

        this.locationProcessor.proccess(location);
    }

    /**
     * Shared entry for fused fixes and debug GPS fixes. It stamps the watchdog time before
     * processing, so even a location the processor rejects keeps the service from restarting.
     */
    private void proccessNewLocation(Location location) {

        this.lastLocation = location;
        this.lastLocationTime = System.currentTimeMillis();

        this.processLocationRogerAlgorithm(location);
    }

    private void setupLocationHistory() {

    }
}

/*
 * Runs as a sticky foreground Android service that holds a partial wake lock, makes sure the
 * driver is logged in, collects fixes from the Google Play services fused provider and from
 * LocationAssistant, and sends a location message upstream on a repeating Handler timer, or
 * buffers it locally when offline. Login goes through updatePreferencesAndLogin, which registers
 * messageJobReceiver and starts UpdatePreferencesAndLoginService; a successful LoginMessageJob
 * leads to setupGoogleApiClient, then onConnected, then startUpdatingLocation, and a failed one is
 * retried after 10 seconds. Fixes land in static fields through setLastLocation, so they outlive a
 * restart of the service, and EventBus events from a global location source fill the other static
 * fields that sendLocation uses when the global-location preference is on. The send interval is
 * recomputed from the driver status on every tick.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.MessageBuffer;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.event.LocationAvailabilityEvent;
import br.com.raldazo.taxifonedriver.message.LocationBufferMessage;
import br.com.raldazo.taxifonedriver.message.LocationMessage;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.receiver.LocationReceiver;
import br.com.raldazo.taxifonedriver.receiver.MessageJobReceiver;
import br.com.raldazo.taxifonedriver.repository.MessageBufferRepository;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterLogRepository;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.AppUtil;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.klaasnotfound.locationassistant.LocationAssistant;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both location sources, the fused LocationListener and LocationAssistant.Listener, end in
 * setLastLocation, so either one keeps lastLocation fresh.
 */
public class TaxifoneLocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        LocationAssistant.Listener {

    /**
     * Intent extra keys written by the static start and adjustLocationSendingInterval helpers and
     * read in onStartCommand and start(Intent).
     */
    private static final String EXTRA_START = "EXTRA_START";
    private static final String EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED = "EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED";
    private static final String EXTRA_ADJUST_SEND_LOCATION_INTERVAL = "EXTRA_ADJUST_SEND_LOCATION_INTERVAL";
    private static final String TAG = TaxifoneLocationService.class.getSimpleName();
    /**
     * The fused request and LocationAssistant both use these 5000 ms values, so both sources aim
     * for one fix about every 5 seconds.
     */
    private static final int LOCATION_UPDATE_INTERVAL = 5000; // 5000
    private static final int LOCATION_UPDATE_FASTEST_INTERVAL = 5000; // 5000
    /**
     * Together with milisSinceLastGlobalLocation, holds the wall-clock gap between consecutive
     * GlobalLocationUpdateEvents; for events at 1000 and 6000 ms the gap is 5000.
     */
    private static Long lastGlobalLocationTime;
    /**
     * These are static, so they survive restart(), which stops and starts this service in the same
     * process; getLastLocation reads lastLocation from outside.
     */
    private static Location lastLocation;
    private static long lastLocationTime;
    private static boolean gotFirstLocation;
    /**
     * Whole minutes without a fix that have already caused a restart, so each minute value
     * triggers at most one restart until the list is cleared at minute 7.
     */
    private static List<Integer> noLocationHandledMins = new ArrayList<>();
    /**
     * Used both for the offline re-check in updatePreferencesAndLoginRunnable and for
     * loginRetryRunnable after a failed login.
     */
    private static final int UPDATE_PREFERENCES_AND_LOGIN_INTERVAL = 10 * 1000;
    private static Long milisSinceLastGlobalLocation;
    private static Location fineFusedInputLocation;

    private MessageJobReceiver messageJobReceiver;
    /**
     * A partial wake lock keeps the CPU running with the screen off, so the send timer keeps
     * firing.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Created lazily by start or by the interval-adjust branch of onStartCommand; its existence
     * marks that the send loop has been posted.
     */
    private Handler handler;
    private Runnable updatePreferencesAndLoginRunnable;
    // A retry goes through updatePreferencesAndLogin, which registers the receiver of its result.
    private final Runnable loginRetryRunnable = this::updatePreferencesAndLogin;
    // Overlapping attempts share one registration, so each login result reaches the receiver once.
    private boolean loginReceiverRegistered;
    private Runnable sendLocationRunnable;
    // debug toasts are disabled
    private boolean showDebugToast = TaxifoneDriverApplication.getInstance().isDebuggable() && false;

    private GoogleApiClient mGoogleApiClient;
    private LocationAssistant locationAssistant;
    /**
     * Set only after updates are really requested, so calls made without a connected client or
     * permission can be retried later.
     */
    private boolean isUpdatingLocation;
    private boolean isSendingLocation;
    /**
     * Latest output fixes per source from GlobalLocationUpdateEvent, kept for sendLocation's
     * global mode and the location message.
     */
    private static Location fineFusedOutputLocation;
    private static Location networkLocation;
    private static Location gpsLocation;

    /**
     * The runnables and the receiver are built here and only run once the handler exists or the
     * receiver is registered.
     */
    public TaxifoneLocationService() {
        updatePreferencesAndLoginRunnable = new Runnable() {
            @Override
            public void run() {
                // Starts the login service only with a network; otherwise it re-posts itself every
                // 10 s, so after 25 s offline it checks at 0, 10 and 20 s and starts the service
                // at 30 s if a connection appeared.
                if (DeviceUtil.isNetworkConnectedOrConnecting(TaxifoneLocationService.this)) {
                    startService(UpdatePreferencesAndLoginService.intent(false, false, TaxifoneLocationService.this));
                } else {
                    String msg = "não há conexão com internet; tentando login novamente em " + UPDATE_PREFERENCES_AND_LOGIN_INTERVAL + " ms";
                    Log.d(TAG, msg);
                    if (showDebugToast) {
                        AppToast.show(TaxifoneLocationService.this, "Taxifone: " + msg);
                    }
                    handler.postDelayed(updatePreferencesAndLoginRunnable, UPDATE_PREFERENCES_AND_LOGIN_INTERVAL);
                }
            }
        };

        // Sends first, then reschedules with an interval recomputed now, so a status change takes
        // effect after the current wait unless adjustLocationSendingInterval cuts it short.
        sendLocationRunnable = new Runnable() {
            @Override
            public void run() {
                sendLocation();
                handler.postDelayed(sendLocationRunnable, getSendLocationInterval());
            }
        };

        messageJobReceiver = new MessageJobReceiver() {
            @Override
            public void onReceive(MessageJob messageJob) {
                // Only login results count, and only while the receiver is registered for a login
                // attempt.
                if (messageJob instanceof LoginMessageJob && loginReceiverRegistered) {
                    // The receiver removes itself on the first login result; a result already on
                    // its way to it then is dropped. updatePreferencesAndLogin registers it again
                    // before each new attempt.
                    unregisterReceiver(messageJobReceiver);
                    loginReceiverRegistered = false;

                    MessageJobResult messageJobResult = messageJob.getResult();
                    // On success location tracking starts; no retry is scheduled.
                    if (messageJobResult.isSucess()) {
                        if (showDebugToast) {
                            AppToast.show(TaxifoneLocationService.this, "Taxifone: autenticação realizada");
                        }
                        setupGoogleApiClient();
                        return;
                    }
                    // A failed request shows a generic error notification; loginRetryRunnable
                    // re-registers the receiver before trying again 10 s later.
                    if (messageJobResult.isRequestFail()) {
                        new NotificationService(TaxifoneLocationService.this)
                                .showLoginErrorNotification(getString(R.string.message_send_generic_error));

                        if (showDebugToast) {
                            AppToast.show(TaxifoneLocationService.this, "Taxifone: não foi possível realizar autenticação.");
                        }

                        handler.postDelayed(loginRetryRunnable, UPDATE_PREFERENCES_AND_LOGIN_INTERVAL);
                        return;
                    }
                    // A failed response carries the server's LoginResponseMessage, whose error
                    // text is shown in the notification.
                    if (messageJobResult.isResponseFail()) {
                        LoginResponseMessage loginResponseMessage = (LoginResponseMessage) messageJobResult.getResponseMessage();
                        new NotificationService(TaxifoneLocationService.this)
                                .showLoginErrorNotification(loginResponseMessage.getBody().getResponseError());

                        if (showDebugToast) {
                            AppToast.show(TaxifoneLocationService.this, "Taxifone: não foi possível realizar autenticação.");
                        }

                        handler.postDelayed(loginRetryRunnable, UPDATE_PREFERENCES_AND_LOGIN_INTERVAL);
                        return;
                    }
                }
            }
        };
    }

    /**
     * Delivered on the main thread, like the other EventBus handler and the Handler callbacks, so
     * these static fields are written from one thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GlobalLocationUpdateEvent globalLocationUpdateEvent) {
        if (lastGlobalLocationTime != null) {
            milisSinceLastGlobalLocation = new Date().getTime() - lastGlobalLocationTime;
        }
        lastGlobalLocationTime = new Date().getTime();

        // A null source becomes an empty string and matches no branch, so only the timing fields
        // change.
        String source = LangUtil.valueOrElse(globalLocationUpdateEvent.getSource(), "");
        if (source.equals("gps")) {
            gpsLocation = globalLocationUpdateEvent.getOutputLocation();
        } else if (source.equals("network")) {
            networkLocation = globalLocationUpdateEvent.getOutputLocation();
        } else if (source.equals("fused")) {
            fineFusedInputLocation = globalLocationUpdateEvent.getInputLocation();
            fineFusedOutputLocation = globalLocationUpdateEvent.getOutputLocation();
        }

        // Sticky, so a subscriber that registers later still receives the latest availability;
        // this is skipped in debuggable builds.
        if (!TaxifoneDriverApplication.getInstance().isDebuggable()) {
            EventBus.getDefault().postSticky(new LocationAvailabilityEvent(true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GlobalLocationNotAvailableEvent globalLocationNotAvailableEvent) {
        // Acts only after more than two minutes (120000 ms): 150000 ms gives a toast with 150
        // seconds, a beep and a sticky unavailable event, while 90000 ms does nothing.
        int secondsSinceTheLastValidLocation = (int) (globalLocationNotAvailableEvent.getTimeSinceTheLastValidLocation() / 1000);
        if (globalLocationNotAvailableEvent.getTimeSinceTheLastValidLocation() > DateUtils.MINUTE_IN_MILLIS * 2) {
            AppToast.show(this,
                    String.format("Sem localização há %d segundos.", secondsSinceTheLastValidLocation));

            SoundService.play(R.raw.beep4, this);

            EventBus.getDefault().postSticky(new LocationAvailabilityEvent(false, globalLocationNotAvailableEvent.getTimeSinceTheLastValidLocation()));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs for every start request, so EventBus registration is guarded against
        // a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A new wake lock is made only when none is held, so repeated starts don't stack
        // acquisitions.
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TaxifoneLocationService.class.getName() + ".Wakelock");
            wakeLock.acquire();
        }

        // A null intent comes from the system restarting this START_STICKY service after it was
        // killed; start(null) then defaults to logging in if needed.
        if (intent == null) {
            start(null);
        } else {
            if (intent.getBooleanExtra(EXTRA_START, false)) {
                start(intent);
                // This runs after start, so a cached fix that start seeded through
                // startUpdatingLocation on a connected client is cleared as well; lastLocation
                // stays null until the next callback.
                lastLocation = null;
            }
            if (intent.getBooleanExtra(EXTRA_ADJUST_SEND_LOCATION_INTERVAL, false)) {
                // Cancels the pending send and runs one at once, which sends now and reposts with
                // the fresh interval; without removeCallbacks two send loops would run.
                if (handler == null) {
                    handler = new Handler();
                } else {
                    handler.removeCallbacks(sendLocationRunnable);
                }
                sendLocationRunnable.run();
            }
        }
        // Called on every start request with the same notification ID, so the one foreground
        // notification is replaced rather than duplicated.
        startForeground(NotificationService.NOTIFICATION_ID_SESSION, new NotificationService(this).createForegroundServiceNotification());
        return Service.START_STICKY;
    }

    /**
     * Posts the send loop only when the handler is first created, so later start calls never add a
     * second loop; the first send happens one interval later.
     */
    private void start(Intent intent) {
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(sendLocationRunnable, getSendLocationInterval());
        }

        // An authenticated session goes straight to location tracking; otherwise login is tried
        // only when a company is stored and the intent does not turn it off.
        if (TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess()) {
            setupGoogleApiClient();
        } else if (Preferences.getInstance(TaxifoneLocationService.this).getCompany() != null) {
            boolean updatePreferencesAndLoginIfNeeded = intent == null ? true :
                    intent.getBooleanExtra(EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED, true);

            if (updatePreferencesAndLoginIfNeeded) {
                updatePreferencesAndLogin();
            }
        }
    }

    /**
     * Starts from the preference and overrides it by status prefix: "OCUPADO" gives 30000, "NO PA"
     * 15000, "FORA DE SERVICO" 10000 without AUTH_SUCCESS or 30000 with it, and any other status
     * keeps the preference.
     */
    private int getSendLocationInterval() {
        Preferences preferences = Preferences.getInstance(this);
        int sendLocationInterval = preferences.getSendLocationInterval();

        String taxifoneDriverStatus = StringUtil.valueOrElse(preferences.getTaxifoneDriverStatus(), "");
        if (taxifoneDriverStatus.startsWith("FORA DE SERVICO")) {
            if (TaxifoneDriverApplication.getInstance().getSessionStatus() != SessionStatus.AUTH_SUCCESS) {
                sendLocationInterval = 10000;
            } else {
                sendLocationInterval = 30000;
            }
        } else if (taxifoneDriverStatus.startsWith("OCUPADO")) {
            sendLocationInterval = 30000;
        } else if (taxifoneDriverStatus.startsWith("NO PA")) {
            sendLocationInterval = 15000;
        } else if (taxifoneDriverStatus.startsWith("EM CORRIDA")) {
            // ao iniciar tarefa de previsao, o status continua em "EM CORRIDA";
            // enquanto a corrida esta aceita, em previsao ou no local, usa intervalo de 5 seg.
            String jobQru = preferences.getCurrentJobQru();
            // For "EM CORRIDA" with a job whose status is "Aceita", 5000 ms is returned; a missing
            // job or any other job status falls back to the ride-started preference.
            Job job = Job.findByQru(jobQru);
            if (job != null && (job.getStatus().equals("Aceita") || job.getStatus().equals("Previsao") || job.getStatus().equals("No Local"))) {
                sendLocationInterval = 5000; // 5 seg
            } else {
                sendLocationInterval = preferences.getRideStartedSendLocationInterval();
            }
        }
        return sendLocationInterval;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tears down in reverse of setup: the client, all three pending runnables, the receiver,
        // the wake lock and EventBus.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        handler.removeCallbacks(sendLocationRunnable);
        handler.removeCallbacks(updatePreferencesAndLoginRunnable);
        handler.removeCallbacks(loginRetryRunnable);

        // The receiver may not be registered at this point, and the exception that
        // unregisterReceiver then throws is swallowed.
        try {
            unregisterReceiver(messageJobReceiver);
        } catch (Exception e) {
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The flag keeps overlapping attempts to one registration; the runnable then runs at once,
     * with no initial delay.
     */
    public void updatePreferencesAndLogin() {
        if (!loginReceiverRegistered) {
            registerReceiver(messageJobReceiver, MessageJobReceiver.intentFilter());
            loginReceiverRegistered = true;
        }
        updatePreferencesAndLoginRunnable.run();
    }

    /**
     * The client is built once and reused; if it is not connected yet, onConnected starts updates
     * once the connection completes, and a failed connection is only logged.
     */
    public void setupGoogleApiClient() {
        Log.d(TAG, "setupGoogleApiClient");
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (mGoogleApiClient.isConnected()) {
            startUpdatingLocation();
        } else {
            mGoogleApiClient.connect();
        }
    }

    private void startUpdatingLocation() {
        // The guard keeps repeated calls from onConnected and setupGoogleApiClient from
        // registering duplicate requests or a second LocationAssistant.
        if (isUpdatingLocation) {
            return;
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Either fine or coarse permission is enough; without both nothing is requested, and
            // the flag stays false so a later call can try again.
            boolean checkPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (checkPermission) {
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
                locationRequest.setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
                // Seeds the stored fix from the provider's cache while keeping the old timestamp,
                // so the stale-fix timer isn't reset by a cached value; a null cache is ignored by
                // setLastLocation.
                setLastLocation(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient), lastLocationTime);

                // A second, independent source at the same interval; its fixes arrive through
                // onNewLocationAvailable.
                locationAssistant = new LocationAssistant(TaxifoneLocationService.this, this, LocationAssistant.Accuracy.HIGH, LOCATION_UPDATE_FASTEST_INTERVAL, true);
                locationAssistant.start();

                isUpdatingLocation = true;
            }
        }
    }

    private void sendLocation() {
        // Without permission a busy status is sent, but the method keeps going and still sends a
        // location message.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without location permission, reports the driver as busy.
            sendBusyStatusMessage("GPS_DISABLED");
        }

        if (TaxifoneDriverApplication.getInstance().getSessionStatus() == SessionStatus.UNREGISTERED) {
            return;
        }

        Integer secsBetweenLocations = null;
        String log = null;
        Location location;
        // Global mode tries the fused output fix, then the fused input fix, then this service's
        // own fix, and leaves secsBetweenLocations null.
        if (Preferences.getInstance().getUseGlobalLocation()) {
            location = fineFusedOutputLocation;
            log = "main loc: output";
            if (location == null) {
                location = fineFusedInputLocation;
                log = "main loc: input";
            }
            if (location == null) {
                location = lastLocation;
                log = "main loc: own";
            }
        } else {
            location = lastLocation;
            // The cast applies before the division: 185000 ms gives 185 seconds and mins 3; a
            // timestamp of 0 gives 0 seconds.
            secsBetweenLocations = (int) (lastLocationTime != 0 ? new Date().getTime() - lastLocationTime : 0) / 1000;
            int mins = secsBetweenLocations / 60;
            // After the first fix, each new whole minute without a fix restarts the service once;
            // at minute 7 the list is cleared and the timestamp reset, so the cycle begins again
            // from minute 1.
            if (gotFirstLocation && mins != 0 && !noLocationHandledMins.contains(mins)) {
                log = String.format(LocaleUtil.getCurrent(this), "%d mins desde última localização; reiniciando serviço de envio de localização...", mins);
                restart();
                noLocationHandledMins.add(mins);
                if (mins == 7) {
                    noLocationHandledMins.clear();
                    lastLocationTime = new Date().getTime();
                }
            }
        }

        Preferences preferences = Preferences.getInstance();
        String taxifoneDriverStatus = preferences.getTaxifoneDriverStatus();
        // Built before the network check, so the same message is either sent or buffered; location
        // may be null.
        LocationMessage locationMessage = new MessageBuilder(TaxifoneLocationService.this)
                .createLocationMessage(location, fineFusedInputLocation, fineFusedOutputLocation, log, secsBetweenLocations, null);

        if (DeviceUtil.isNetworkConnected(TaxifoneLocationService.this)) {
            // Taximeter logs are flushed only for the exact status "EM CORRIDA", unlike
            // getSendLocationInterval's prefix match.
            if (preferences.getTaximeterSendLogs() && "EM CORRIDA".equals(taxifoneDriverStatus)) {
                String formatLogs = TaximeterLogRepository.formatLogsAndClear();
                UpstreamMessageService.send(new MessageBuilder(TaxifoneLocationService.this)
                        .createTaximeterLogMessage(formatLogs), TaxifoneLocationService.this);
            }
            UpstreamMessageService.send(locationMessage, TaxifoneLocationService.this);

            // Once online, the buffer sender is started if not already running, so messages stored
            // offline can be sent.
            if (preferences.isLocationBufferEnabled() && !SendMessageBufferService.isRunning()) {
                SendMessageBufferService.start(TaxifoneLocationService.this);
            }
        } else if (preferences.isLocationBufferEnabled()) {
            // Offline fixes are buffered except when the status is exactly "OCUPADO" or "FORA DE
            // SERVICO".
            if (!"OCUPADO".equals(taxifoneDriverStatus) && !"FORA DE SERVICO".equals(taxifoneDriverStatus)) {
                locationMessageAddToBuffer(locationMessage);
            }
        }
    }

    /**
     * Copies the body fields into a BufferLocation dated with the stored server time instead of
     * the device clock, serializes it with Gson and saves it as a "LocationBufferMessage" record
     * with status "N".
     */
    private void locationMessageAddToBuffer(LocationMessage locationMessage) {
        LocationMessage.LocationMessageBody body = locationMessage.getBody();

        LocationBufferMessage.BufferLocation bufferLocation = new LocationBufferMessage.BufferLocation();
        bufferLocation.date = Preferences.getInstance().getServerTime();
        bufferLocation.status = body.status;
        bufferLocation.pendencies = body.pendencies;
        bufferLocation.log = body.log;
        bufferLocation.secsBetweenLocations = body.secsBetweenLocations;
        bufferLocation.fineFusedLocation = body.fineFusedLocation;
        bufferLocation.inputLocation = body.inputLocation;

        bufferLocation.taximeterStoppedTime = body.taximeterStoppedTime;
        bufferLocation.taximeterDistanceFlag1 = body.taximeterDistanceFlag1;
        /* taximeter distance */
        bufferLocation.taximeterDistanceFlag2 = body.taximeterDistanceFlag2;
        /* taximeter price */
        bufferLocation.taximeterPrice = body.taximeterPrice;

        MessageBuffer messageBuffer = new MessageBuffer();
        messageBuffer.setMessageType("LocationBufferMessage");
        messageBuffer.setMessageBody(new Gson().toJson(bufferLocation));
        messageBuffer.setStatus("N");
        MessageBufferRepository messageBufferRepository = new MessageBufferRepository();
        messageBufferRepository.save(messageBuffer);
    }

    private void sendBusyStatusMessage(String busyReason) {
        String taxifoneDriverStatus = Preferences.getInstance().getTaxifoneDriverStatus();
        // Skipped when the stored status is already exactly "OCUPADO"; otherwise a status message
        // goes upstream with the reason, and the notification is posted on the UI thread.
        if (!"OCUPADO".equals(taxifoneDriverStatus)) {
            if (showDebugToast) {
                AppToast.show(TaxifoneLocationService.this, "sem permissão a localização; enviando mesangem de status ocupado");
            }
            StatusMessage statusMessage = new MessageBuilder(TaxifoneLocationService.this).createStatusMessage("OCUPADO");
            if (busyReason != null) {
                statusMessage.getBody().setBusyReason(busyReason);
            }
            UpstreamMessageService.send(statusMessage, TaxifoneLocationService.this);

            AppUtil.runOnUiThread(() -> {
                NotificationService notificationService = new NotificationService(TaxifoneLocationService.this);
                notificationService.showNoLocationPermissionNotification();
            });
        }
    }

    /**
     * The static start runs with login disabled, so a restart brings location tracking back
     * without a new login; static fix data survives it.
     */
    private void restart() {
        Intent taxifoneLocationServiceIntent = new Intent(this, TaxifoneLocationService.class);
        stopService(taxifoneLocationServiceIntent);
        start(false, this);
    }

    /**
     * Appends a line only if the log file already exists in external storage, so creating that
     * file is what turns the logging on.
     */
    private void logLocationToFile(Location location) {
        File rootExternalStorage = Environment.getExternalStorageDirectory();
        File logFile = new File(rootExternalStorage, "taxifone_location_log.txt");

        if (!logFile.exists()) {
            return;
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = simpleDateFormat.format(new Date());
            String logMessage = date + "; accuracy: " + location.getAccuracy() + "; bearing: " +
                    location.getBearing() + "; speed: " + location.getSpeed() +
                    "; lat: " + location.getLatitude() + "; lng: " + location.getLongitude();
            Log.d(TAG, "logMessage: " + logMessage);
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
            out.println(logMessage);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }

    /**
     * Fused fixes are timestamped with the current time, which resets the stale-fix minutes, and
     * are broadcast through LocationReceiver.
     */
    @Override
    public void onLocationChanged(Location location) {
        setLastLocation(location, new Date().getTime());
        sendBroadcast(LocationReceiver.intent(location));
    }

    /**
     * Reached after mGoogleApiClient.connect() succeeds; this is where tracking starts for a
     * client that was not yet connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        startUpdatingLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient - connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient - connection failed - error code: " + connectionResult.getErrorCode());
    }

    /**
     * Sets EXTRA_START so onStartCommand runs start(intent); the flag decides whether a missing
     * login is attempted.
     */
    public static void start(boolean updatePreferencesAndLoginIfNeeded, Context context) {
        Intent taxifoneLocationServiceIntent = new Intent(context, TaxifoneLocationService.class);
        taxifoneLocationServiceIntent.putExtra(EXTRA_START, true);
        taxifoneLocationServiceIntent.putExtra(EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED,
                updatePreferencesAndLoginIfNeeded);
        context.startService(taxifoneLocationServiceIntent);
    }

    /**
     * Carries no EXTRA_START, so onStartCommand only resets the send timer and does not call start
     * or log in.
     */
    public static void adjustLocationSendingInterval(Context context) {
        Intent taxifoneLocationServiceIntent = new Intent(context, TaxifoneLocationService.class);
        taxifoneLocationServiceIntent.putExtra(EXTRA_ADJUST_SEND_LOCATION_INTERVAL, true);
        taxifoneLocationServiceIntent.putExtra(EXTRA_UPDATE_PREFERENCES_AND_LOGIN_IF_NEEDED, false);
        context.startService(taxifoneLocationServiceIntent);
    }

    /**
     * Handled like onLocationChanged: stored with the current time and broadcast.
     */
    @Override
    public void onNewLocationAvailable(Location location) {
        setLastLocation(location, new Date().getTime());
        sendBroadcast(LocationReceiver.intent(location));
    }

    @Override
    public void onMockLocationsDetected(View.OnClickListener view, DialogInterface.OnClickListener dialogInterfaceOnClickListener) {
        if (showDebugToast) {
            AppToast.show(TaxifoneLocationService.this, "Localização falsa detectada!");
        }
    }

    /**
     * These LocationAssistant permission, settings and error callbacks do nothing; a missing
     * permission is handled in sendLocation instead.
     */
    @Override
    public void onExplainLocationPermission() {
    }

    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
    }

    @Override
    public void onNeedLocationPermission() {

    }

    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

    }

    @Override
    public void onNeedLocationSettingsChange() {
    }

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {
    }

    /**
     * Null before the first fix and again right after an EXTRA_START request.
     */
    public static Location getLastLocation() {
        return lastLocation;
    }

    private void setLastLocation(Location location, long lastLocationTime) {
        // A null fix is ignored, so the previous fix and its time stay in place; the first
        // non-null fix sets gotFirstLocation, which enables the restart logic in sendLocation.
        if (location == null) {
            return;
        }
        lastLocation = location;
        TaxifoneLocationService.lastLocationTime = lastLocationTime;
        gotFirstLocation = true;

        TaxifoneDriverApplication.setLastLocation(location);
    }
}

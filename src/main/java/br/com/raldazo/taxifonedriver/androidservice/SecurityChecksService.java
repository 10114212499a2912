/*
 * Runs a sticky background loop that, every 10 seconds, checks device settings and network
 * activity for the driver app. onStartCommand registers for EventBus events once and starts the
 * self-rescheduling runnable on the first start only. Each run of doChecks may send an "OCUPADO"
 * status upstream with a busy reason, then decides connected or disconnected. Airplane mode, or no
 * NetworkTrafficEvent for 60 seconds, means disconnected. That state is kept in the application's
 * disconnected flag and announced with a StatusChangeEvent, and onEvent clears it again when
 * traffic resumes.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.event.NetworkTrafficEvent;
import br.com.raldazo.taxifonedriver.event.StatusChangeEvent;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityChecksService extends Service {

    private static final String TAG = SecurityChecksService.class.getSimpleName();
    /**
     * Delay in milliseconds between runs. It is posted after doChecks finishes, so runs are 10 s
     * apart from the end of one to the start of the next.
     */
    private static final int DO_CHECKS_INTERVAL = 10_000;
    /**
     * Public mutable switch read by shouldVerifyDeveloperModeEnabled; when true, the
     * developer-mode check also runs in debuggable builds.
     */
    public static boolean VERIFY_DEVELOPER_MODE_ENABLED_IN_DEBUG_MODE = false;

    /**
     * Time of the last NetworkTrafficEvent; doChecks subtracts it from the current time to measure
     * inactivity.
     */
    private Date lastNetworkTrafficDate;
    private Handler handler;
    private Runnable doChecksRunnable = new Runnable() {
        @Override
        public void run() {
            doChecks();
            // The runnable reposts itself, so the loop continues until onDestroy removes the
            // pending callback.
            handler.postDelayed(doChecksRunnable, DO_CHECKS_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can be delivered many times to the same instance, and EventBus rejects
        // registering a subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The handler is null only on the first start, so repeated start calls never begin a
        // second parallel check loop.
        if (handler == null) {
            handler = new Handler();
            // Starts the 60 s inactivity window at service start and gives doChecks a non-null
            // date to subtract from.
            lastNetworkTrafficDate = new Date();
            doChecksRunnable.run();
        }

        return START_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkTrafficEvent event) {
        lastNetworkTrafficDate = new Date();
        notifyAppConnectedIfNeeded();
    }

    private void doChecks() {
        Log.d(TAG, "executando verificações de segurança...");
        String taxifoneDriverStatus = Preferences.getInstance().getTaxifoneDriverStatus();
        // Busy checks are skipped while the stored status is already "OCUPADO" or "FORA DE
        // SERVICO", so a busy message is not re-sent every 10 s.
        if (!taxifoneDriverStatus.equals("OCUPADO") &&
                !taxifoneDriverStatus.equals("FORA DE SERVICO")) {
            String busyReason = getBusyReason(this);
            if (busyReason != null) {
                sendBusyStatusMessage(busyReason);
            }
        }
        if (DeviceUtil.isAirplaneModeOn(this)) {
            notifyAppDisconnected(taxifoneDriverStatus);
            // Returning here skips the traffic test, so recent traffic cannot mark the app
            // connected while airplane mode is on.
            return;
        }
        // Example: last traffic at 100_000 ms and now 165_000 ms gives 65_000, which is at least
        // 60_000, so the app is marked disconnected and the log shows 65.0 seconds.
        long inactivityTime = new Date().getTime() - lastNetworkTrafficDate.getTime();
        if (inactivityTime >= 60_000) {
            Log.d(TAG, "sem tráfego de rede há " + inactivityTime / 1_000d + " segundos; notificando UI...");
            notifyAppDisconnected(taxifoneDriverStatus);
        } else {
            notifyAppConnectedIfNeeded();
        }
    }

    /**
     * Runs on every check cycle while disconnected, so a StatusChangeEvent is posted every 10 s,
     * not only on the transition.
     */
    private void notifyAppDisconnected(String taxifoneDriverStatus) {
        TaxifoneDriverApplication.getInstance().setDisconnected(true);
        Preferences preferences = Preferences.getInstance(this);
        EventBus.getDefault().post(new StatusChangeEvent(taxifoneDriverStatus,
                preferences.getPrefTaxifoneDriverStatusDescription()));
    }

    /**
     * Acts only on the disconnected-to-connected transition, so it posts at most one
     * StatusChangeEvent per reconnection.
     */
    private void notifyAppConnectedIfNeeded() {
        TaxifoneDriverApplication application = TaxifoneDriverApplication.getInstance();
        if (application.isDisconnected()) {
            application.setDisconnected(false);
            Preferences preferences = Preferences.getInstance(this);
            EventBus.getDefault().post(new StatusChangeEvent(preferences.getTaxifoneDriverStatus(),
                    preferences.getPrefTaxifoneDriverStatusDescription()));
        }
    }

    private void sendBusyStatusMessage(String busyReason) {
        StatusMessage statusMessage = new MessageBuilder(this).createStatusMessage("OCUPADO");
        if (busyReason != null) {
            statusMessage.getBody().setBusyReason(busyReason);
        }
        UpstreamMessageService.send(statusMessage, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && doChecksRunnable != null) {
            handler.removeCallbacks(doChecksRunnable);
        }
        EventBus.getDefault().unregister(this);
    }

    public static void start(Context context) {
        context.startService(new Intent(context, SecurityChecksService.class));
    }

    /**
     * The first failing check wins, in this order: GPS, mock location, developer mode, forbidden
     * apps, auto time. For example, GPS off with mock location on yields "GPS_DISABLED". The
     * forbidden-app check is skipped in debuggable builds, and its reason carries the first
     * installed app after a space. Returns null when every check passes.
     */
    public static String getBusyReason(Context context) {
        String busyReason = null;
        Preferences preferences = Preferences.getInstance();
        if (!DeviceUtil.isGpsEnabled(context)) {
            busyReason = "GPS_DISABLED";
        } else if (DeviceUtil.isMockLocationEnabled(context)) {
            busyReason = "MOCK_LOCATION_ENABLED";
        } else if (shouldVerifyDeveloperModeEnabled() && DeviceUtil.isDevelopmentSettingsEnabled(context)) {
            busyReason = "DEVELOPER_MODE_ENABLED";
        } else if (DeviceUtil.isAppsInstalled(context, preferences.getForbiddenApplications()) &&
                !TaxifoneDriverApplication.getInstance().isDebuggable()) {
            busyReason = "FORBIDDEN_APP " +
                    DeviceUtil.getFirstAppInstalled(context, preferences.getForbiddenApplications());
        } else if (!preferences.getAllowDisableAutoTime() && !DeviceUtil.isAutoTimeEnabled(context)) {
            busyReason = "AUTO_TIME_DISABLED";
        }
        return busyReason;
    }

    /**
     * Only the first space-separated word picks the text, so "FORBIDDEN_APP" followed by an app
     * name maps like "FORBIDDEN_APP". An unknown word gives an empty string, and busyReason must
     * be non-null.
     */
    public static String getBusyReasonDescription(String busyReason, Context context) {
        String busyReasonDescription = "";
        switch (busyReason.split(" ")[0]) {
            case "GPS_DISABLED":
                busyReasonDescription = context.getString(R.string.busy_reason_gps_disabled);
                break;
            case "MOCK_LOCATION_ENABLED":
                busyReasonDescription = context.getString(R.string.busy_reason_mock_locations);
                break;
            case "DEVELOPER_MODE_ENABLED":
                busyReasonDescription = context.getString(R.string.busy_reason_developer_mode_enabled);
                break;
            case "FORBIDDEN_APP":
                busyReasonDescription = context.getString(R.string.busy_reason_forbidden_app);
                break;
            case "AUTO_TIME_DISABLED":
                busyReasonDescription = context.getString(R.string.busy_reason_auto_time_disabled);
                break;
        }
        return busyReasonDescription;
    }

    public static boolean shouldVerifyDeveloperModeEnabled() {
        // True in non-debuggable builds; in debuggable builds it is true only when the static flag
        // is set.
        return !TaxifoneDriverApplication.getInstance().isDebuggable() || VERIFY_DEVELOPER_MODE_ENABLED_IN_DEBUG_MODE;
    }
}

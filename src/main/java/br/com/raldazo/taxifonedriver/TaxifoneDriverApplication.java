package br.com.raldazo.taxifonedriver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.NotificationService;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * The app's process: holds the session state, the last known location and whether an activity
 * is on screen.
 */
public class TaxifoneDriverApplication extends Application {

    private static final String TAG = "TaxifoneDriverApp";

    private static TaxifoneDriverApplication instance;

    private static Location lastLocation;

    private static int startedActivities;

    private SessionStatus sessionStatus = SessionStatus.UNREGISTERED;

    private boolean disconnected;

    private boolean closingApp;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The open helper creates or upgrades TaxifoneDriverDatabase.db; DBFlow then works on
        // the same file.
        new TaxifoneDriverDatabaseOpenHelper(this).getWritableDatabase().close();
        FlowManager.init(this);

        // The background services' notifications need their channels before any of them starts.
        new NotificationService(this).createNotificationChannels();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static TaxifoneDriverApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * No crash-report library is on board: the exception is only logged.
     */
    public static void acraHandleException(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }

    public static boolean isInForeground() {
        return startedActivities > 0;
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static void setLastLocation(Location location) {
        lastLocation = location;
    }

    public boolean isDebuggable() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(SessionStatus sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public boolean isSessionStatusAuthSuccess() {
        return sessionStatus == SessionStatus.AUTH_SUCCESS;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public boolean isClosingApp() {
        return closingApp;
    }

    public void setClosingApp(boolean closingApp) {
        this.closingApp = closingApp;
    }

    public boolean isNightModeEnabled() {
        return !AppThemeService.isAppThemeLight(this);
    }

    public int getAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

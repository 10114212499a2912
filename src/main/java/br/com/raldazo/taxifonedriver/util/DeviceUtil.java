package br.com.raldazo.taxifonedriver.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Reads the device's state and settings, and drives its keyboard and vibrator.
 */
public class DeviceUtil {

    private static final long DEFAULT_VIBRATION_MILLIS = 500;

    public static void hideKeyboard(final Activity activity) {
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Also asks the window to keep the keyboard up, so it shows even when called before the
     * window has focus (e.g. from onCreate).
     */
    public static void showKeyboard(final Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean isNetworkConnected(final Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnectedOrConnecting(final Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    public static void vibrate(final Context context) {
        vibrate(context, DEFAULT_VIBRATION_MILLIS);
    }

    public static void vibrate(final Context context, final long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(millis);
        }
    }

    /**
     * The stream's volume as a percentage of its maximum, e.g. 5 of 7 gives 71.
     */
    public static int getCurrentVolumePercent(final int streamType, final Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(streamType);
        return max == 0 ? 0 : audioManager.getStreamVolume(streamType) * 100 / max;
    }

    public static boolean isGoogleMapsInstalled(final Context context) {
        return isAppInstalled(context, "com.google.android.apps.maps");
    }

    public static boolean isWazeInstalled(final Context context) {
        return isAppInstalled(context, "com.waze");
    }

    /**
     * @param packageNames comma-separated package names; blanks between commas are skipped.
     */
    public static boolean isAppsInstalled(final Context context, final String packageNames) {
        return getFirstAppInstalled(context, packageNames) != null;
    }

    /**
     * The first installed package of the comma-separated list, or null when none is.
     */
    public static String getFirstAppInstalled(final Context context, final String packageNames) {
        if (packageNames == null) {
            return null;
        }
        for (String packageName : packageNames.split(",")) {
            if (!packageName.trim().isEmpty() && isAppInstalled(context, packageName.trim())) {
                return packageName.trim();
            }
        }
        return null;
    }

    public static boolean isAirplaneModeOn(final Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isGpsEnabled(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isMockLocationEnabled(final Context context) {
        return !"0".equals(StringUtil.valueOrElse(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION), "0"));
    }

    public static boolean isDevelopmentSettingsEnabled(final Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /**
     * Unset counts as on, the platform's default.
     */
    public static boolean isAutoTimeEnabled(final Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1) != 0;
    }

    private static boolean isAppInstalled(final Context context, final String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static NetworkInfo activeNetworkInfo(final Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static InputMethodManager inputMethodManager(final Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

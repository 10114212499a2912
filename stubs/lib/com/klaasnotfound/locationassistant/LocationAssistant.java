package com.klaasnotfound.locationassistant;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the LocationAssistant library (no registry serves it): requests fixes from the GPS
 * and network providers of android.location.LocationManager at the given interval and hands them
 * to its Listener. GPS fixes win: a network fix is dropped while GPS fixes keep arriving. Mock
 * fixes are dropped, and reported once, unless they are allowed. Missing permission, providers
 * that are off and a failed request are reported to the Listener instead.
 */
public class LocationAssistant {

    public enum Accuracy {
        HIGH
    }

    public enum ErrorType {
        RETRIEVAL
    }

    public interface Listener {

        void onNeedLocationPermission();

        void onExplainLocationPermission();

        void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNeedLocationSettingsChange();

        void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNewLocationAvailable(Location location);

        void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onError(ErrorType type, String message);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Listener listener;
    private final long updateInterval;
    private final boolean allowMockLocations;
    private final LocationManager locationManager;
    private long lastGpsFixTime;
    private boolean mockReported;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (!anyProviderEnabled()) {
                listener.onNeedLocationSettingsChange();
            }
        }
    };

    /**
     * Only Accuracy.HIGH exists here, so the accuracy always asks for both providers.
     */
    public LocationAssistant(Context context, Listener listener, Accuracy accuracy, long updateInterval, boolean allowMockLocations) {
        this.context = context;
        this.listener = listener;
        this.updateInterval = updateInterval;
        this.allowMockLocations = allowMockLocations;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onNeedLocationPermission();
            return;
        }
        if (!anyProviderEnabled()) {
            listener.onNeedLocationSettingsChange();
        }
        // Providers that are off now are still asked, so their fixes come once they are turned on.
        for (String provider : PROVIDERS) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, updateInterval, 0f, locationListener, Looper.getMainLooper());
                }
            } catch (RuntimeException e) {
                listener.onError(ErrorType.RETRIEVAL, "não foi possível pedir localizações de " + provider + ": " + e.getMessage());
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
    }

    private boolean anyProviderEnabled() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    private void deliver(Location location) {
        if (location.isFromMockProvider() && !allowMockLocations) {
            if (!mockReported) {
                mockReported = true;
                View.OnClickListener fromView = view -> openDeveloperSettings();
                DialogInterface.OnClickListener fromDialog = (dialog, which) -> openDeveloperSettings();
                listener.onMockLocationsDetected(fromView, fromDialog);
            }
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            lastGpsFixTime = now;
        } else if (lastGpsFixTime > 0 && now - lastGpsFixTime < 2 * updateInterval) {
            return;
        }
        listener.onNewLocationAvailable(location);
    }

    private void openDeveloperSettings() {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

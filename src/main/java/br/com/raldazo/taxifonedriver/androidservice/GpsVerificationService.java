/*
 * Keeps the best GPS fix and the best network fix seen while the service runs, using
 * LocationUtil.isBetterLocation to decide whether a new fix replaces the stored one. Listening
 * starts from onStartCommand when either location permission is granted, and onDestroy stops it by
 * unregistering both listeners. Each incoming fix has its time overwritten with the current clock
 * before the comparison, so the comparison works on arrival time rather than on the provider's fix
 * time.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import br.com.raldazo.taxifonedriver.util.LocationUtil;

import java.util.Calendar;

public class GpsVerificationService extends Service {

    private static final String TAG = GpsVerificationService.class.getSimpleName();

    private LocationListener gpsLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            // This mutates the received Location object itself, so the stored best fix carries the
            // arrival time.
            location.setTime(Calendar.getInstance().getTimeInMillis());

            if (LocationUtil.isBetterLocation(location, lastBestGpsLocation)) {
                lastBestGpsLocation = location;
            }
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    };

    private LocationListener networkLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            location.setTime(Calendar.getInstance().getTimeInMillis());

            if (LocationUtil.isBetterLocation(location, lastBestNetworkLocation)) {
                lastBestNetworkLocation = location;
            }
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    };

    private LocationManager locationManager;

    /**
     * Best fix per provider, replaced only when isBetterLocation prefers the new one; null until a
     * fix of that kind is accepted.
     */
    private Location lastBestNetworkLocation;
    private Location lastBestGpsLocation;


    /**
     * Without either permission nothing is registered and the service stays idle. START_NOT_STICKY
     * means the system does not recreate it after killing the process.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Let's make sure we have the permission to receive location update
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            startListening();
        }

        return START_NOT_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onDestroy() {

        if (locationManager != null) {
            locationManager.removeUpdates(gpsLocationListener);
            locationManager.removeUpdates(networkLocationListener);
        }
        super.onDestroy();
    }

    private void startListening(){

        // Fetched lazily so that repeated starts reuse the same manager.
        if(locationManager == null){

            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        }

        // Removes any test provider registered under the GPS name, so that GPS fixes come from the
        // real receiver. When no such provider exists, or the app may not manage test providers,
        // the call throws. The exception is only logged, so registration continues.
        try {

            locationManager.clearTestProviderLocation(LocationManager.GPS_PROVIDER);
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {

            Log.d(TAG,"erro inesperado", e);
        }

        // GPS needs fine permission, so with only coarse permission just the network listener is
        // registered. GPS updates have no time limit but need at least 10 m of movement.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                0,
                this.getGpsDistance(),
                gpsLocationListener
            );
        }

        // Network updates have no time or distance limit. Calling this again with the same
        // listener replaces the earlier request rather than adding a second one.
        locationManager.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER,
            0,
            0f,
            networkLocationListener
        );
    }

    private int getGpsDistance() {

        return 10;
    }

}

package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;
import android.util.Log;

import java.util.Arrays;

/**
 * Fixed-size history of locations with the newest at index 0. When the buffer is full, each add
 * drops the oldest.
 */
public class GlobalLocationCircularHistory {

    private static final String TAG = GlobalLocationCircularHistory.class.getSimpleName();
    private Location[] buffer;
    private int count;

    public GlobalLocationCircularHistory(int size) {

        buffer = new Location[size];
        count = 0;
    }

    public void add(Location location) {

        // Shifting the whole array costs O(size) per add.
        for (int i = buffer.length-1; i > 0; i--) {
            buffer[i] = buffer[i-1];
        }

        buffer[0] = location;
        // count counts every add and is not capped at the buffer size; it only tells whether
        // minLocationsCount has been reached.
        count++;

    }

    public Location get(int pos) {
        // Returns null for slots not yet filled and for pos >= size. A negative pos throws.
        return  pos < buffer.length ? buffer[pos] : null;
    }

    public boolean isConsistentLocation(Location l, int maxSpeedPerMinute, int minPercentage, int minLocationsCount) {

        try {

            // Until minLocationsCount locations have been added, every location is accepted.
            if (count == 0 || count < minLocationsCount) {
                return true;
            }

            int total = 0;
            int valid = 0;

            for (int i = 0; i < buffer.length; i++) {

                Location l2 = buffer[i];
                if (l2 != null) {
                    total++;
                    // Fractional minutes: 90 s gives 1.5. With maxSpeedPerMinute 1000 (metres,
                    // as distanceTo uses) the limit is 1500 m. For the same time the limit is 0;
                    // for an earlier l it is below 0.
                    float timeLapsInMinutes = (l.getTime() - l2.getTime()) / 60000f;
                    float maxAcceptableDistance = timeLapsInMinutes * maxSpeedPerMinute;
                    if (l2.distanceTo(l) <= maxAcceptableDistance) {
                        valid++;
                    }
                }
            }

            // the location is consistent if at least minPercentage percent of past locations have a valid distance to it
            return ((valid * 100) / (total == 0 ? 1 : total)) >= minPercentage;

        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }

        // Any exception makes the location count as inconsistent.
        return false;
    }

    @Override
    public String toString() {
        return Arrays.toString(buffer);
    }
}

package br.com.raldazo.taxifonedriver.util;

import android.location.Location;

/**
 * Location helpers.
 */
public class LocationUtil {

    private static final long TWO_MINUTES = 2 * 60 * 1000;

    /**
     * Whether {@code location} should replace {@code currentBest}: any fix beats none; a fix more
     * than two minutes newer wins and one more than two minutes older loses; otherwise the more
     * accurate wins, an equally accurate newer one wins, and a newer fix less accurate by at most
     * 200 m wins if it comes from the same provider.
     */
    public static boolean isBetterLocation(final Location location, final Location currentBest) {
        if (currentBest == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBest.getTime();
        if (timeDelta > TWO_MINUTES) {
            return true;
        } else if (timeDelta < -TWO_MINUTES) {
            return false;
        }
        boolean isNewer = timeDelta > 0;
        int accuracyDelta = (int) (location.getAccuracy() - currentBest.getAccuracy());
        boolean sameProvider = location.getProvider() == null
                ? currentBest.getProvider() == null : location.getProvider().equals(currentBest.getProvider());
        return accuracyDelta < 0
                || (isNewer && accuracyDelta == 0)
                || (isNewer && accuracyDelta <= 200 && sameProvider);
    }
}

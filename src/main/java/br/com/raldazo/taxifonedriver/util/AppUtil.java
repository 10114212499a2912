package br.com.raldazo.taxifonedriver.util;

import android.os.Handler;
import android.os.Looper;

/**
 * App-wide helpers for code that has no Activity at hand.
 */
public class AppUtil {

    /**
     * Runs at once when called on the main thread; otherwise posts to the main looper.
     */
    public static void runOnUiThread(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}

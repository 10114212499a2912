/*
 * Shows a toast built from a custom layout, and every overload ends up in showCustom, using
 * Toast.LENGTH_LONG unless a short or explicit duration is given. The view is inflated and its
 * text set on the calling thread, while the Toast itself is created and shown on the main thread.
 */
package br.com.raldazo.taxifonedriver.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;

/**
 * Class used to show the custom toast.
 */


public class AppToast {

    /**
     * Show the custom toast.
     * @param context Context
     * @param text the text on the toast
     * @param duration the duration of the toast
     */
    public static void showCustom(Context context, final String text, final int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.toast_custom, null);
        ((TextView) layout.findViewById(R.id.messageTextView)).setText(text);

        // Posting to the main looper lets callers on a background thread show the toast, since a
        // Toast has to be built and shown on a thread with a Looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            final Toast toast = new Toast(context);
            toast.setView(layout);
            toast.setDuration(duration);
            toast.show();
        });
    }

    public static void show(Context context, String text, int duration) {
        showCustom(context, text, duration);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void show(Context context, int resText) {
        show(context, context.getString(resText));
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Takes the message before the context, the reverse order of the other overloads.
     */
    public static void showLong(String msg, Context mContext) {
        show(mContext, msg, Toast.LENGTH_LONG);
    }

}

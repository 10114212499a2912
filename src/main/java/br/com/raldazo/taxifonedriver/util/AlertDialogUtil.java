/*
 * Shows a modal alert titled with the shared attention string and a single OK button, taking the
 * message either as text or as a string resource id.
 */
package br.com.raldazo.taxifonedriver.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;

public class AlertDialogUtil {

    public static void showAlert(Context context, String message) {

        // Back and outside taps can't close it; the OK button, having no listener, only dismisses
        // it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.attention)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showAlert(Context context, int idString) {

        new AlertDialog.Builder(context)
                .setTitle(R.string.attention)
                .setMessage(idString)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }


}

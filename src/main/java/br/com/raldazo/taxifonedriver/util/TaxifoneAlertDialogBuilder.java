/*
 * Extends the AppCompat AlertDialog.Builder and records when a text message is set. A static
 * helper enlarges a dialog's message text when the user's font size preference holds the large
 * value.
 */
package br.com.raldazo.taxifonedriver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;

public class TaxifoneAlertDialogBuilder extends AlertDialog.Builder {

    @SuppressWarnings("unused")
    private static final String TAG = TaxifoneAlertDialogBuilder.class.getSimpleName();

    private boolean isTextContent;

    public TaxifoneAlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        isTextContent = true;
        return super.setMessage(message);
    }

    @Override
    public AlertDialog show() {
        return super.show();
    }

    public static void adjustMessageTextSize(AlertDialog alertDialog) {
        Context context = alertDialog.getContext();

        String defaultFontSize = context.getString(R.string.font_size_default_value);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the key "fontSizePref" from the default shared preferences, falling back to the
        // default value resource when it is unset.
        String currentFontSize = sharedPreferences.getString("fontSizePref", defaultFontSize);
        String fontSizePrefValueLarge = context.getString(R.string.font_size_large_value);

        if (currentFontSize.equals(fontSizePrefValueLarge)) {

            Window window = alertDialog.getWindow();
            // The message view is created when the dialog is shown, so call this after show().
            TextView textView = window.findViewById(android.R.id.message);
            // setTextSize with one argument uses scaled pixels, so this is 21sp.
            textView.setTextSize(21);
        }

    }

}

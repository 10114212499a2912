/*
 * Applies the user's theme and font size to an Activity. setAppTheme reads the theme name from
 * Preferences, sets the light or dark style, then overlays the medium font style. updateFontSize
 * picks a font style from the "fontSizePref" default shared preference. setFontScale uses the same
 * preference to rewrite the configuration's fontScale and scaledDensity. setTheme only affects
 * views inflated afterwards, so these calls belong before the Activity sets its content.
 */
package br.com.raldazo.taxifonedriver.service;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import br.com.raldazo.taxifonedriver.R;

public class AppThemeService {

    /**
     * Multipliers that setFontScale applies on top of the system font scale.
     */
    public static final float FONT_SIZE_MEDIUM_SCALE = 1.0f;
    public static final float FONT_SIZE_LARGE_SCALE = 1.1f;

    /**
     * Values compared against the theme name stored in Preferences.
     */
    public static String APP_THEME_NAME_DARK = "APP_THEME_NAME_DARK";
    public static String APP_THEME_NAME_LIGHT = "APP_THEME_NAME_LIGHT";

    private Activity activity;

    private int lightAppTheme;

    private int darkAppTheme;

    public AppThemeService(Activity activity) {
        this.activity = activity;
        lightAppTheme = R.style.AppTheme;
        darkAppTheme = R.style.AppTheme_Dark;
    }

    public AppThemeService(Activity activity, int lightAppTheme, int darkAppTheme) {
        this.activity = activity;
        this.lightAppTheme = lightAppTheme;
        this.darkAppTheme = darkAppTheme;
    }

    public static boolean isAppThemeLight(Context context) {
        // Any stored name other than the light one reports false.
        return Preferences.getInstance(context).getAppThemeName().equals(APP_THEME_NAME_LIGHT);
    }

    public int getLightAppTheme() {
        return lightAppTheme;
    }

    public int getDarkAppTheme() {
        return darkAppTheme;
    }

    private int getAppThemeResId(String appThemeName) {
        // Any name other than the light one, including unknown values, selects the dark theme.
        if (appThemeName.equals(APP_THEME_NAME_LIGHT)) {
            return getLightAppTheme();
        } else {
            return getDarkAppTheme();
        }
    }

    public AppThemeService setAppTheme() {
        String appThemeName = Preferences.getInstance(activity).getAppThemeName();

        int appTheme = getAppThemeResId(appThemeName);
        activity.setTheme(appTheme);

        // Applied after the app theme so its attributes overlay it. The font style here is always
        // medium, whatever the preference says.
        activity.setTheme(R.style.FontStyle_Medium);
        return this;
    }

    public AppThemeService updateFontSize() {
        String defaultFontSizeName = activity.getString(R.string.font_size_default_value);
        String fontSize = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("fontSizePref", defaultFontSizeName);

        // If the preference matches neither the medium nor the large value, 0 is passed to
        // setTheme.
        int fontSizeTheme = 0;

        if (fontSize.equals(activity.getString(R.string.font_size_medium_value)))
            fontSizeTheme = R.style.FontStyle_Medium;
        else if (fontSize.equals(activity.getString(R.string.font_size_large_value)))
            fontSizeTheme = R.style.FontStyle_Large;

        activity.setTheme(fontSizeTheme);
        return this;
    }

    public void setFontScale() {
        String defaultFontSizeName = activity.getString(R.string.font_size_default_value);
        String fontSizePreference = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("fontSizePref", defaultFontSizeName);

        // Unmatched preferences keep the medium scale of 1.0.
        float scale = FONT_SIZE_MEDIUM_SCALE;

        if (fontSizePreference.equals(activity.getString(R.string.font_size_medium_value)))
            scale = FONT_SIZE_MEDIUM_SCALE;

        else if (fontSizePreference.equals(activity.getString(R.string.font_size_large_value)))
            scale = FONT_SIZE_LARGE_SCALE;

        // Multiplies in the system font scale, which defaults to 1 if unset, so the device setting
        // still counts. E.g. large 1.1 with system 1.15 gives 1.265.
        float systemFontScale = Settings.System.getFloat(activity.getContentResolver(), Settings.System.FONT_SCALE, 1);
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.fontScale = scale * systemFontScale; // Apply user's set font size as scale

        // Update scaledDensity in shared Resources object
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Reloads the metrics from the display first, so density is current before scaledDensity
        // is derived from it.
        wm.getDefaultDisplay().getMetrics(metrics);
        // sp sizes convert to pixels through scaledDensity, so it must track the new fontScale.
        // E.g. density 2.0 with fontScale 1.1 gives 2.2.
        metrics.scaledDensity = configuration.fontScale * metrics.density;

        Context ctx = activity.getBaseContext();
        // Pushes the changed configuration and metrics into the base context's Resources, so text
        // sizes resolved afterwards use the new scale.
        ctx.getResources().updateConfiguration(configuration, metrics);
    }

}

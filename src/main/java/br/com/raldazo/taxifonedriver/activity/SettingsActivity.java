/*
 * Hosts the app's preference screen and reacts to two preference changes while it is open.
 * onCreate fills empty values with defaults and registers this activity as a listener on the
 * default shared preferences. onPostCreate places the preference fragment in the content area, and
 * onDestroy unregisters the listener and releases any sound player. A change to the job sound
 * plays the chosen sound, and a change to the font size reopens settings through HomeActivity.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;

public class SettingsActivity extends MessageAwareActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the single player used for sound previews; playSound replaces it and onDestroy
     * releases it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults are written before the fragment is created, so its preferences do not start
        // empty.
        Preferences.getInstance(this).setEmptyValuesToDefaults(this);

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment replaces whatever is in the window's content view, which is why this
        // activity sets no layout of its own.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new TaxifonePreferenceFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("jobSoundPref")) {
            playSound(Preferences.getInstance(this).getJobSoundResId());
        } else if (key.equals("fontSizePref")) {
            // The activity closes itself and starts the intent built by
            // HomeActivity.showSettingsIntent, so the settings screen opens again after the font
            // change.
            finish();
            startActivity(HomeActivity.showSettingsIntent(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void playSound(int soundId) {
        // Stopping and releasing the previous player first keeps at most one preview playing when
        // the sound is changed quickly.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, soundId);
        mediaPlayer.start();
    }

    public static class TaxifonePreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            PreferenceScreen prefScreen = getPreferenceScreen();

            // The navigation app choice is added only when both Google Maps and Waze are
            // installed; otherwise no preference with that key appears on the screen.
            boolean googleMapsInstalled = DeviceUtil.isGoogleMapsInstalled(prefScreen.getContext());
            boolean wazeInstalled = DeviceUtil.isWazeInstalled(prefScreen.getContext());

            if (googleMapsInstalled && wazeInstalled) {
                ListPreference navListPref = new ListPreference(prefScreen.getContext());
                navListPref.setTitle(R.string.navigation_app_title);
                navListPref.setDialogTitle(R.string.navigation_app_title);
                navListPref.setSummary(R.string.select_navigation_message);
                navListPref.setKey("navigationAppPref");
                navListPref.setDefaultValue(this.getString(R.string.navigation_app_google_maps_value));
                // Entries and entry values are in the same order, so the label at index 0 stores
                // the Google Maps value and the label at index 1 stores the Waze value.
                navListPref.setEntries(new String[]{
                        this.getString(R.string.navigation_app_google_maps_label),
                        this.getString(R.string.navigation_app_waze_label)
                });
                navListPref.setEntryValues(new String[]{
                        this.getString(R.string.navigation_app_google_maps_value),
                        this.getString(R.string.navigation_app_waze_value)
                });
                prefScreen.addPreference(navListPref);
            }

        }

    }
}

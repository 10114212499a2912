/*
 * Fetches the taximeter configuration from the Preferences singleton each time get is called.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;

class PreferencesConfigRepository implements ConfigRepository {

    @Override
    public TaximeterConfig get() {
        return Preferences.getInstance().getTaximeterConfig();
    }

}

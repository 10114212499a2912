/*
 * Implements SystemDate by returning the date held by the Preferences singleton's getServerDate.
 */
package br.com.raldazo.taxifonedriver.util;

import br.com.raldazo.taxifonedriver.service.Preferences;

import java.util.Date;

public class ServerSystemDate implements SystemDate {

    @Override
    public Date getDate() {
        return Preferences.getInstance().getServerDate();
    }
}

/*
 * Supplies a current Date; ServerSystemDate implements it from Preferences.
 */
package br.com.raldazo.taxifonedriver.util;

import java.util.Date;

public interface SystemDate {

    Date getDate();

}

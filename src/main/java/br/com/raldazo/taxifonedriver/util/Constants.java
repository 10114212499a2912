/*
 * Holds fixed configuration strings: the application build key, and the host, user and password
 * used to fetch company properties files, with a parallel set for the client app.
 */
package br.com.raldazo.taxifonedriver.util;

public class Constants {

    // Application
    public static final String APPLICATION_BUILD_KEY = "YOUR_APPLICATION_BUILD_KEY";

    /**
     * Properties Updater
     */
    public static final String COMPANY_PROPERTIES_HOST = "config.example";
    public static final String COMPANY_PROPERTIES_USER = "config_user";
    public static final String COMPANY_PROPERTIES_PASSWORD = "YOUR_COMPANY_PROPERTIES_PASSWORD";
    /**
     * Format pattern with two %s slots for String.format, one for the host part and one inside the
     * company file name.
     */
    public static final String COMPANY_PROPERTIES_FILE_URL = "http://%s/config/company_%s.properties";

    public static final String APP_UPDATE_HOST = "config.example";

    // Taxifone Cliente Properties
    public static final String TAXIFONE_CLIENTE_COMPANY_PROPERTIES_HOST = "config.example";
    public static final String TAXIFONE_CLIENTE_COMPANY_PROPERTIES_USER = "config_user";
    public static final String TAXIFONE_CLIENTE_COMPANY_PROPERTIES_PASSWORD = "YOUR_COMPANY_PROPERTIES_PASSWORD";
    public static final String TAXIFONE_CLIENTE_COMPANY_PROPERTIES_URL  = "http://%s/config/company_%s.properties";
}

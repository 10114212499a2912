/*
 * Wraps one SharedPreferences store behind typed getters and setters, each pairing a fixed key
 * with a default that is returned when the key has never been written. Simple values go through
 * the put and get helpers, and every write is committed synchronously. Objects and lists are
 * stored as JSON strings built by Gson, with a custom serializer and deserializer pair for
 * Location inside them. Remote configuration enters through
 * updateLocalPropertiesWithRemoteProperties, which writes each remote property as a string, so the
 * getters for those keys parse text rather than reading typed entries. A lazily created shared
 * instance is the usual entry point, and the message and notification id counters live in the same
 * store, so they persist between runs.
 */
package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.util.BooleanUtil;
import br.com.raldazo.taxifonedriver.util.IntegerUtil;
import br.com.raldazo.taxifonedriver.util.LocationJsonDeserializer;
import br.com.raldazo.taxifonedriver.util.LocationJsonSerializer;
import br.com.raldazo.taxifonedriver.util.ServerTime;
import br.com.raldazo.taxifonedriver.valueobject.PaAreasCached;
import br.com.raldazo.taxifonedriver.valueobject.TypedPref;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Has a public constructor, so code can build an instance over any SharedPreferences, while
 * getInstance keeps a single process-wide instance over the default store.
 */
public class Preferences {
	private static final String TAG = "Preferences";

	/**
	 * Fallback of 20000 for getRideStartedSendLocationInterval. It is returned as it stands, with
	 * no scaling, unlike getSendLocationInterval, which multiplies its stored value by 1000.
	 */
	private static final int RIDE_STARTED_SEND_LOCATION_INTERVAL_DEFAULT = 20*1000;
	/**
	 * These are the two values getServiceExecutor is meant to hand back; serial is what it returns
	 * when nothing is stored.
	 */
	public static final String SERVICE_EXECUTOR_PARALLEL = "parallel";
	public static final String SERVICE_EXECUTOR_SERIAL = "serial";
	
	/**
	 * Key of the int counter advanced by nextNotificationId; it sits in the same store as every
	 * other preference.
	 */
	private static final String NOTIFICATION_ID = "NOTIFICATION_ID_PREFS_KEY";
	/**
	 * Rewritten on every call to updateLocalPropertiesWithRemoteProperties, and set to an empty
	 * string when the remote properties lack it.
	 */
	public static final String PREF_NEW_APP_PLAY_ID = "newAppPlayId";
	
	public static final String PREF_RECEBAAKI_ENABLED = "enableRecebaaki";
	public static final String PREF_RECEBAAKI_MARKETPLACE_ID = "recebaakiMarketplaceId";
	public static final String PREF_RECEBAAKI_SELLER_ID = "recebaakiSellerId";
	public static final String PREF_RECEBAAKI_PUBLISHABLE_KEY = "recebaakiPublishableKey";
	
	public static final String PREF_TAXIMETER_SEND_LOGS = "taximeterSendLogs";
	
	private static final String PREF_TAXIFONE_DRIVER_STATUS_DESCRIPTION = "taxifoneDriverStatusDescription";
    public static final String PREF_MENU_LINK = "menuLink";
	private static final String PREF_TAXIFONE_DRIVER_STATUS = "taxifoneDriverStatus";
	public static final String PREF_GENERAL_MESSAGE_TO_BASE_LIST = "generalMessageToBaseList";
	public static final String PREF_JOB_MESSAGE_TO_BASE_LIST = "jobMessageToBaseList";
	public static final String PREF_DRIVER_NAME = "driverName";
	public static final String PREF_DRIVER_CODE = "driverCode";
	public static final String PREF_NAVIGATION_APP = "navigationAppPref";
	public static final String PREF_LOCATION_BUFFER_ENABLED = "locationBufferEnabled";
	public static final String PREF_SHOW_PENDENCIES_WHEN_EMPTY = "showPendencies";
	public static final String PREF_SHOW_CHANGE_CAR_ON_JOURNEY_START = "showChangeCarOnJorneyStart";
	public static final String PREF_PROFILE_ITEMS = "profileItems";
	public static final String PREF_PENDENCY_BEEP_VOLUME = "pendencyBeepVolume";
	public static final String PREF_PLAY_PENDENCY_BEEP = "playPendencyBeep";
	private static final String PREF_SHOW_HOME_ACTIVITY_MAP = "showHomeActivityMap";
	public static final String PREF_MAP_KEY = "mapKey";
	public static final String PREF_SHOW_DESTINATION_AFTER_PREV = "showDestinationAfterPrev";
	public static final String PREF_SHOW_PA_TAB = "showPaTab";
	public static final String PREF_CURRENT_JOB_QRU = "currentJobQru";
	public static final String PREF_GENERATE_JOB_TYPE_LIST = "generateJobTypeList";
	public static final String PREF_SERVICE_EXECUTOR = "serviceExecutor";
	public static final String PREF_ROTATE_SERVERS = "rotateServers";
	private static final String PREF_START_JOURNEY_PASSWORD = "startJourneyPassword";
	
	public static final String PREF_FONT_SIZE = "fontSizePref";
	
	// preference key names
	public static final String PREF_JOB_PASSENGER_LABEL = "jobPassengerLabel";
	public static final String PREF_VOUCHER_LABEL = "voucherLabel";
	
	/**
	 * Stored as an int through putInteger; getJobTimeoutSecs returns 30 when the key is absent.
	 */
	public static final String PREF_JOB_TIMEOUT_SECS = "jobTimeout"; // in seconds
	
	public static final String PREF_JOB_SOUND = "jobSoundPref";
	
	public static final boolean IS_TAXIMETER_ACTIVE = true;
	public static final String PREF_TAXIMETER_CONFIG = "taximeterConfig";
	private static final String PREF_TAXIMETER_TOTAL_COST_SNAPSHOT = "taximeterTotalCostSnapshot";
	public static final String PREF_SHOW_SAVE_PASS_ON_JOURNEY_START = "showSavePassOnJorneyStart";
	private static final String PREF_REPORT_LIST = "reportList";
	private static final String PREF_SHOW_NOTES_PA = "showNotePa";
	private static final String PREF_PA_LIST_SORT_COLUMN = "paListSortColumn";
	private static final String PREF_LAST_VERSION = "lastVersionPref";
    public static final String PREF_PA_LIST_UPDATE = "paListUpdate";
	public static final String PREF_AREA_CHANGE_PLAY_SOUND = "areaChangePlaySound";
	private static final String PREF_VERSION_214_IMEI = "version214Imei";
	private static final String PREF_PA_AREAS_CACHED = "paAreasCached";
	
	private static final String PREF_PA_LIST_TUTORIAL_SHOWN = "paListTutorialShown";
	
	private static final String PREF_APP_THEME_NAME = "appTheme";
    public static final String PREF_PA_LIST_SHOW_DRIVER_DETAILS = "paListShowDriverDetails";
    private static final String PREF_DRIVER_POSITION_IN_QUEUE = "driverPositionInQueue";
	private static final String PREF_SYSTEM_ALERT_WINDOW_DENIED_BY_USER = "systemAlertWindowDeniedByUser";
	
	public static final String PREF_MIGRATE_TO_CUSTOM_APP_APP_ID = "migrateToCustomAppAppId";
	public static final String PREF_MIGRATE_TO_CUSTOM_APP_VERSION = "migrateToCustomAppVersion";
	
	
	// Snapshot params
	private static final String PREF_TAXIMETER_JOB_DATA = "taximeterJobData";
	private static final String PREF_TAXIMETER_SNAPSHOT = "taximeterSnapshot";
	private static final String PREF_TAXIMETER_SNAPSHOT_CANCELABLE = "taximeterSnapshotCancelable";
	
	private static final String PREF_IS_EXECUTING_DOWNSTREAM_TEST = "isExecutingDownstreamTest";
	
	/**
	 * Key of the long counter behind getNextMessageId; it reads 0 before the first call, so the
	 * first id handed out is 1.
	 */
	private static final String PREF_LAST_MESSAGE_ID = "lastMessageId";
	
	private static final String PREF_AUTO_SEND_LOCATION = "autoSendLocation";
	
	private static final String PREF_SERVER_TIME = "serverTime";
	

    // list show or hide
	public static final String PREF_SHOW_MENU_CHECKOUT = "showMenuCheckout";
    public static final String PREF_SHOW_MENU_MECHANICS = "showMenuMechanics";
    public static final String PREF_SHOW_MENU_CREDIT_CARD = "showMenuCreditCard";
    public static final String PREF_SHOW_MENU_MY_ACCOUNT = "showMenuMyAccount";

	// credit card
    private static final String PREF_CREDIT_CARDS = "creditCards";
    public static final String PREF_CREDIT_CARD_NETWORKS = "creditCardNetworks";
    public static final String PREF_DISCOUNT_LIST = "discountList";
    public static final String PREF_DISCOUNT_TYPE = "discountType";
    public static final String PREF_DISCOUNT_VALUE = "discountValue";

    public static final String PREF_RIDE_STARTED_SEND_LOCATION_INTERVAL = "rideStartedSendLocationInterval";
    // MIUI
	private static final String PREF_MIUI_DONT_ASK_POPUP_BACKGROUND = "miuiDontAskPopupBackground";
    
    /**
     * This key and PREF_USE_GLOBAL_LOCATION are removed by a remote property update that lacks
     * them, so their getters fall back to their defaults instead of keeping an older remote value.
     */
    private static final String PREF_ALLOW_DISABLE_AUTO_TIME = "allowDisableAutoTimePref";
	/**
	 * Holds the resource list merged with the remote value, as built by
	 * updateLocalPropertiesWithRemoteProperties; getForbiddenApplications appends it after its
	 * fixed list.
	 */
	private static final String PREF_FORBIDDEN_APPLICATIONS = "forbiddenApplicationsPref"; 
	/**
	 * Holds seconds as a string written by the remote update; getSendLocationInterval reads it and
	 * converts it to milliseconds.
	 */
	private static final String PREF_SEND_LOCATION_INTERVAL = "sendLocationIntervalPref";
	private static final String PREF_MAP_DATA_WARNING_SHOWN = "mapDataWarningShown";
	
	private static final String PREF_SHOW_MOBILE_NETWORK_DATA_DISABLED_ALERT = "showMobileNetworkDataDisabledAlert";
	private static final String PREF_LAST_PROPERTIES_CONTENT = "lastPropertiesContent";
	private static final String PREF_LAST_PROPERTIES_UPDATE_TIME = "lastPropertiesUpdateTime";
	
	/**
	 * Holds JSON written with LocationJsonSerializer, so it has to be read back through
	 * LocationJsonDeserializer, as getLastLocation does.
	 */
	private static final String PREF_LAST_LOCATION = "lastLocation";
	
	public static final String PREF_USE_GLOBAL_LOCATION = "useGlobalLocation";
	
	public static final String PREF_CAR_QUEUE_ADMIN = "carQueueAdmin";
    public static final String PREF_CAR_QUEUE_UPDATE_INTERVAL = "carQueueUpdateInterval";
    public static final String PREF_SHOW_CAR_QUEUE = "showCarQueue";
    public static final String PREF_SHOW_MENU_TRACK_CAR = "showMenuTrackCar";

	public static final String PREF_DRIVER_SCORE = "driverScore";
	public static final String PREF_CAR_MODEL = "carModel";
	public static final String PREF_CAR_PLATE = "carPlate";
	public static final String PREF_SHOW_MAP_ON_HOME_SCREEN = "showMapOnHomeScreenPref";
	
	private static final String PREF_COMPANY = "company";
	private static final String PREF_AUTHENTICATED_USER = "authenticatedUser";
	private static final String PREF_LAST_AUTHENTICATED_USER = "lastAuthenticatedUser";
	
	/**
	 * Lazily created by getInstance; the Context passed on the first call is the one it keeps for
	 * its whole life.
	 */
	private static Preferences instance;
	/**
	 * Every read and write goes to this store, and each setter commits at once rather than
	 * batching edits.
	 */
	private SharedPreferences prefs;
	/**
	 * Used by getJobPassengerLabel to look up its default label in string resources.
	 */
	private Context context;

	/**
	 * Takes the store directly, so a caller can work on a SharedPreferences other than the default
	 * one; such an instance is separate from the one getInstance returns.
	 */
	public Preferences(Context context, SharedPreferences prefs) {
		this.context = context;
		this.prefs = prefs;
	}
	
	/**
	 * Creates the shared instance on the first call, over the default SharedPreferences of the
	 * given context. Later calls return that same instance and ignore their argument.
	 */
	public static Preferences getInstance(Context context) {
		if (instance == null) {
			// getDefaultSharedPreferences gives the app-wide default preferences file, the same
			// one that PreferenceManager-based settings screens read and write.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
			instance = new Preferences(context, prefs);
		}
		return instance;
	}
	
	/**
	 * Returns the same shared instance, taking the context from the application class for callers
	 * that have none at hand.
	 */
	public static Preferences getInstance() {
		return getInstance(TaxifoneDriverApplication.getContext());
	}
	
	/**
	 * Plain Gson without adapters. A null object becomes the JSON text null, which reads back as
	 * null and so yields a getter's default.
	 */
	private String serializeObject(Object obj) {
		Gson gson = new Gson();
		return gson.toJson(obj);
	}

	/**
	 * Returns null without calling Gson when the key was absent. Otherwise malformed JSON makes
	 * Gson throw JsonSyntaxException, and nothing here catches it.
	 */
	private <T> T deserializeObject(String jsonString, Class<T> clazz) {
	    if ( jsonString == null ) {
	        return null;
        }
	    
		Gson gson = new Gson();
		return gson.fromJson( jsonString, clazz );
	}
	
	/**
	 * Same as the Class overload but takes a reflective Type; the TypeToken callers use it to keep
	 * a list's element type, for example ArrayList of Integer in getDiscountList.
	 */
	private <T> T deserializeObject(String jsonString, Type clazz) {
	    if ( jsonString == null ) {
            return null;
        }
        
		Gson gson = new Gson();
		
		return gson.fromJson( jsonString, clazz );
	}
	
	/**
	 * commit writes synchronously and its boolean result is dropped. On Android a null value
	 * removes the key, which is how updateLocalPropertiesWithRemoteProperties clears its two
	 * defaulted keys.
	 */
	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
	
	/**
	 * Returns defaultValue only when the key is absent; a stored empty string comes back as it is.
	 */
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
	
	public String getString(String key) {
		return prefs.getString(key, null);
	}
	
	/**
	 * Returns 0 when the key has never been written.
	 */
	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}
	
	public float getFloat(String key) {
		return prefs.getFloat(key, (float) 0.0);
	}
	
	/**
	 * Stored as text through Double.toString, so 2.5 becomes "2.5". A null value is written as a
	 * null string, which removes the key, so getDouble then returns its default.
	 */
	public void putDouble(String key, Double value) {
		String strValue = null;
		if (value != null) {
			strValue = value.toString();
		}
		prefs.edit().putString(key, strValue).commit();
	}
	
	public double getDouble(String key, Double defaultValue) {
		// NumberFormatException
		String strValue = prefs.getString(key, null);
		// An absent key gives the default, and a stored "2.5" parses to 2.5. The Double default is
		// unboxed on return, so it must not be null when the key may be absent.
		return (strValue == null) ? defaultValue : Double.parseDouble(strValue);
	}
	
	/**
	 * Falls back to 0 when the key has never been written.
	 */
	public double getDouble(String key) {
	    return getDouble(key, 0D);
	}
	
	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
	
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}
	
	/**
	 * A null value removes the key rather than storing one, so the matching getter returns its own
	 * default; for example, setCarQueueUpdateInterval(null) makes getCarQueueUpdateInterval return
	 * 10.
	 */
	public void putInteger(String key, Integer value) {
		if (value == null) {
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().putInt(key, value).commit();
		}
	}
	
	/**
	 * putLong and putFloat store native types, unlike putDouble, which goes through a string.
	 */
	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
	
	public void putFloat(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}
	
	/**
	 * Serializes with plain Gson and stores the JSON as a string under the key. The setters for
	 * types holding a Location build their own Gson with LocationJsonSerializer instead.
	 */
	public void putObject(String key, Object obj) {
		String objJsonString = serializeObject(obj);
		putString(key, objJsonString);
	}
	
	/**
	 * Returns the default both when the key is absent and when the stored JSON is the text null,
	 * which is what putObject(key, null) leaves behind.
	 */
	public <T> T getObject(String key, Class<T> clazz, T defaultValue) {
		String objJsonString = prefs.getString(key, null);
		T obj = deserializeObject(objJsonString, clazz);
		if (obj != null) {
			return obj;
		}
		return defaultValue;
	}
	
	/**
	 * Has no default and returns null when the key is absent, so callers such as getCompany and
	 * getAuthenticatedUser must handle null.
	 */
	public <T> T getObject(String key, Class<T> clazz) {
		String objJsonString = prefs.getString(key, null);
		return deserializeObject(objJsonString, clazz);
	}
	
	/**
	 * Type-based variant used with TypeToken for generic lists; it follows the same
	 * null-to-default rule as the Class overload.
	 */
	public <T> T getObject(String key, Type type, T defaultValue) {
		String objJsonString = prefs.getString(key, null);
		T obj = deserializeObject(objJsonString, type);
		if (obj != null) {
			return obj;
		}
		return defaultValue;
	}

	/**
	 * Fills only the two keys that hold no string yet, so existing choices for them are kept. The
	 * job sound default "1" is the value getJobSoundResId maps to ring_1.
	 */
	public void setEmptyValuesToDefaults(Context context) {
		if (prefs.getString(PREF_JOB_SOUND, null) == null) {
			putString(PREF_JOB_SOUND, "1");
		}
		if (prefs.getString(PREF_FONT_SIZE, null) == null) {
			putString(PREF_FONT_SIZE, context.getString(R.string.font_size_default_value));
		}
	}
	
	/**
	 * Returns null until setCompany has stored a company.
	 */
	public Company getCompany() {
		return getObject(PREF_COMPANY, Company.class);
	}
	
	public void setCompany(Company company) {
		putObject(PREF_COMPANY, company);
	}
	
	/**
	 * Returns null until a user has been stored. The last authenticated user lives under a
	 * separate key, so writing one leaves the other untouched.
	 */
	public User getAuthenticatedUser() {
		return getObject(PREF_AUTHENTICATED_USER, User.class);
	}
	
	public void setAuthenticatedUser(User user) {
		putObject(PREF_AUTHENTICATED_USER, user);
	}
	
	public User getLastAuthenticatedUser() {
		return getObject(PREF_LAST_AUTHENTICATED_USER, User.class);
	}
	
	public void setLastAuthenticatedUser(User user) {
		putObject(PREF_LAST_AUTHENTICATED_USER, user);
	}
	
	public boolean isAutoSendLocation() {
		return prefs.getBoolean(PREF_AUTO_SEND_LOCATION, false);
	}
	
	public void setAutoSendLocation( boolean autoSendLocation ) {
		putBoolean(PREF_AUTO_SEND_LOCATION, autoSendLocation);
	}

	/**
	 * Reads, increments and stores the counter inside one synchronized method, so two threads
	 * sharing this instance cannot both receive the same id. With nothing stored the first id is
	 * 1, then 2, 3 and so on.
	 */
	public synchronized long getNextMessageId() {
		long lastId = prefs.getLong(PREF_LAST_MESSAGE_ID, 0);
		long nextId = lastId + 1;
		
		putLong(PREF_LAST_MESSAGE_ID, nextId);
		return nextId;
	}
	
	public boolean isExecutingDownstreamTest() {
		return prefs.getBoolean(PREF_IS_EXECUTING_DOWNSTREAM_TEST, false);
	}
	
	public void setIsExecutingDownstreamTest( boolean valueToAssign ) {
		putBoolean( PREF_IS_EXECUTING_DOWNSTREAM_TEST, valueToAssign );
	}
	
	public void setTaxifoneDriverStatus(String status) {
		putString(PREF_TAXIFONE_DRIVER_STATUS, status);
	}

	/**
	 * Returns the literal default status text when nothing has been set.
	 */
	public String getTaxifoneDriverStatus() {
		return prefs.getString(PREF_TAXIFONE_DRIVER_STATUS, "FORA DE SERVICO");
	}
	
	public void setPrefTaxifoneDriverStatusDescription(String bodyString){
		putString(PREF_TAXIFONE_DRIVER_STATUS_DESCRIPTION, bodyString);
	}
	
	public String getPrefTaxifoneDriverStatusDescription(){
		return prefs.getString(PREF_TAXIFONE_DRIVER_STATUS_DESCRIPTION, "");
	}
	
	public boolean getShowHomeActivityMap() {
		return prefs.getBoolean(PREF_SHOW_HOME_ACTIVITY_MAP, true);
	}
	
	public void setShowHomeActivityMap(boolean value) {
		putBoolean(PREF_SHOW_HOME_ACTIVITY_MAP, value);
	}
	
	/**
	 * Stored as a string and parsed here; the result is -1 when the key was never written. A
	 * non-numeric value makes parseInt throw NumberFormatException.
	 */
	public int getLastVersion() {
		return Integer.parseInt( prefs.getString(Preferences.PREF_LAST_VERSION, "-1"));
	}
	
	/**
	 * Copies each remote entry into a string map first, so keys and values are handled as strings
	 * and defaulted keys can be added before anything is written.
	 */
	public void updateLocalPropertiesWithRemoteProperties( Properties remoteProperties, Context context ) {
		Map< String, String > rawProperties = new HashMap< String, String>();
		for ( Map.Entry<Object,Object> property : remoteProperties.entrySet() ) {
		    String key = property.getKey().toString();
		    String value = property.getValue().toString();
		    
		    rawProperties.put( key, value );
		}
		
		// set default values if some properties are not in the remote properties file
		if (!rawProperties.containsKey(PREF_ALLOW_DISABLE_AUTO_TIME)) {
			// This null value reaches putString, which removes the key; getAllowDisableAutoTime
			// then reads its "false" default.
			rawProperties.put(PREF_ALLOW_DISABLE_AUTO_TIME, null);
		}
		
		// Gets the same treatment. With the key removed, getUseGlobalLocation passes an empty
		// string and the fallback true to BooleanUtil.toBoolean.
		if (!rawProperties.containsKey(PREF_USE_GLOBAL_LOCATION)) {
			rawProperties.put(PREF_USE_GLOBAL_LOCATION, null);
		}
		
		Set< Map.Entry<String, String> > entries = rawProperties.entrySet();
		// Only keys present in the map are written. A key stored by an earlier update and missing
		// from this one keeps its old value; the exceptions are the two keys defaulted above and
		// newAppPlayId.
		for ( Map.Entry<String, String> entry : entries ) {
		    String key = entry.getKey();
		    String value = entry.getValue();
        
		    // do some business logic for certain properties
		    if ( key.equals( Preferences.PREF_FORBIDDEN_APPLICATIONS ) ) {
		    	String forbiddenApplications = context.getString(R.string.forbidden_applications);
		    	
		    	// A comma is added only when both parts are non-empty. Resource "a,b" with remote
		    	// "c" gives "a,b,c"; with remote "" it gives "a,b"; and an empty resource with "c"
		    	// gives "c".
		    	if ( !(forbiddenApplications.isEmpty() || value.isEmpty() ) ) {
		    		forbiddenApplications = forbiddenApplications + ",";
		    	}
		    	
		    	value = forbiddenApplications + value;
		    }
		    
		    // now create or persist the property to local preferences
		    putString( key, value );
		}

        // applies newAppPlayId even if newAppPlayId was not set. it will be empty and, thus, the app
        // will know that there is no new app in Play Store
        putString( PREF_NEW_APP_PLAY_ID, remoteProperties.getProperty( PREF_NEW_APP_PLAY_ID, "" ) );

		TaxifoneDriverApplication.getInstance().isDebuggable();
	}

	/**
	 * Builds one comma-separated string: a fixed list of package names, then a comma and the
	 * stored value when that value is non-empty.
	 */
	public String getForbiddenApplications() {
		StringBuilder forbiddenApplications = new StringBuilder();
		
	    // put a comma because there is no way to know if prefs value contains
		// forbidden applications inside remote properties file
		forbiddenApplications.append( "a1brains.com.fakegps," );
		forbiddenApplications.append( "aircloudteam.fake.gps," );
		forbiddenApplications.append( "ait.com.locationfaker," );
		forbiddenApplications.append( "br.com.eyetech.fakegpslocation," );
		forbiddenApplications.append( "br.com.gps.switcher," );
		forbiddenApplications.append( "br.com.itexpertconsult.changemygps," );
		forbiddenApplications.append( "br.com.tupinikimtecnologia.fakegpslocation," );
		forbiddenApplications.append( "brainshapes.ultra.fastcharger.batterycharger," );
		forbiddenApplications.append( "brickstudios.gpsHack," );
		forbiddenApplications.append( "ch.pala.resources," );
		forbiddenApplications.append( "cl.datacomputer.alejandrob.newgpsjoystick," );
		forbiddenApplications.append( "co.kikanti.FakeGPS," );
		forbiddenApplications.append( "co.kikanti.fly.gps," );
		forbiddenApplications.append( "com.androdiki.flygpsplus," );
		forbiddenApplications.append( "com.appscom.gpsmobilelocationtracker.route.finder," );
		forbiddenApplications.append( "com.appscottage.gpsmobilelocationtracker.route.finder," );
		forbiddenApplications.append( "com.appshandler.gpshandler," );
		forbiddenApplications.append( "com.asiabasehk.cgg.staff.free," );
		forbiddenApplications.append( "com.awlapps.gpswalker," );
		forbiddenApplications.append( "com.azaat.locationtin," );
		forbiddenApplications.append( "com.bigbistudio.flygps," );
		forbiddenApplications.append( "com.bipper.app.bsafe," );
		forbiddenApplications.append( "com.blackkara.mockation," );
		forbiddenApplications.append( "com.blk.fakegps," );
		forbiddenApplications.append( "com.blk.fakegpspro," );
		forbiddenApplications.append( "com.blogspot.newapphorizons.fakegps," );
		forbiddenApplications.append( "com.chortorlab.fakeloc," );
		forbiddenApplications.append( "com.cibilib.gpseto," );
		forbiddenApplications.append( "com.contus.lspoof," );
		forbiddenApplications.append( "com.cxdeberry.geotag," );
		forbiddenApplications.append( "com.CyanogeMetifata.fakegpswithjoy," );
		forbiddenApplications.append( "com.delvedapps.fakegpscontroller," );
		forbiddenApplications.append( "com.diamond.studio.apps.fake.gps.location.changer," );
		forbiddenApplications.append( "com.divi.fakeGPS," );
		forbiddenApplications.append( "com.dreams.studio.apps.fake.gps.loaction.changer," );
		forbiddenApplications.append( "com.dreams.studio.apps.location.changer.fake.gps," );
		forbiddenApplications.append( "com.eezgu.GPSkoordinatbulucu," );
		forbiddenApplications.append( "com.emmanuelcorrales.locationspoofer," );
		forbiddenApplications.append( "com.evezzon.fakegps," );
		forbiddenApplications.append( "com.exien.fakegps," );
		forbiddenApplications.append( "com.exono.momo," );
		forbiddenApplications.append( "com.eyu.anywhere," );
		forbiddenApplications.append( "com.fakegps.joystick," );
		forbiddenApplications.append( "com.fakegps.mock," );
		forbiddenApplications.append( "com.fakegps.withjojstick," );
		forbiddenApplications.append( "com.fakegpslocation.mockgps," );
		forbiddenApplications.append( "com.fly.gps," );
		forbiddenApplications.append( "com.forgottenprojects.mocklocations," );
		forbiddenApplications.append( "com.garryzon.myloc," );
		forbiddenApplications.append( "com.github.youribonnaffe.remotefakegps," );
		forbiddenApplications.append( "com.gogogo.fakegps," );
		forbiddenApplications.append( "com.gomock.location," );
		forbiddenApplications.append( "com.GPS_Faker.dsm_029.pokemonicstate," );
		forbiddenApplications.append( "com.gpscontroller," );
		forbiddenApplications.append( "com.gpsnagme," );
		forbiddenApplications.append( "com.greenalp.RealtimeTracker," );
		forbiddenApplications.append( "com.gsmartstudio.fakegps," );
		forbiddenApplications.append( "com.gstavrinos.fake_gps_movement," );
		forbiddenApplications.append( "com.hongyang.gps," );
		forbiddenApplications.append( "com.iapplize.locationmockup," );
		forbiddenApplications.append( "com.icefenix.pseudogps," );
		forbiddenApplications.append( "com.idans.fakelocation," );
		forbiddenApplications.append( "com.idans.locationfaker," );
		forbiddenApplications.append( "com.ilm.sandwich," );
		forbiddenApplications.append( "com.incorporateapps.fakegps," );
		forbiddenApplications.append( "com.incorporateapps.fakegps.fre," );
		forbiddenApplications.append( "com.incorporateapps.fakegps_route," );
		forbiddenApplications.append( "com.intelligence.flyfakegpspro," );
		forbiddenApplications.append( "com.intelligence.flygps," );
		forbiddenApplications.append( "com.jojonomic.jojoattendance," );
		forbiddenApplications.append( "com.joyend.jumloc," );
		forbiddenApplications.append( "com.kfn.fakegpsfree," );
		forbiddenApplications.append( "com.kfn.flygpspro," );
		forbiddenApplications.append( "com.kristo.fakegpspro," );
		forbiddenApplications.append( "com.latitudelongitude.gpscoordinates," );
		forbiddenApplications.append( "com.lexa.fakegps," );
		forbiddenApplications.append( "com.lexa.fakegpsdonate," );
		forbiddenApplications.append( "com.livego.pokemonvirtuallocation," );
		forbiddenApplications.append( "com.lkr.fakelocation," );
		forbiddenApplications.append( "com.lkr.fakelocationpro," );
		forbiddenApplications.append( "com.location.test," );
		forbiddenApplications.append( "com.locationchanger," );
		forbiddenApplications.append( "com.lovestyle.mapwalker.android," );
		forbiddenApplications.append( "com.map_demo," );
		forbiddenApplications.append( "com.marlon.floating.fake.location," );
		forbiddenApplications.append( "com.mjhdev.fakelocation," );
		forbiddenApplications.append( "com.mjhdev.fakelocationfree," );
		forbiddenApplications.append( "com.moma.fakegps," );
		forbiddenApplications.append( "com.msl.worldtroll," );
		forbiddenApplications.append( "com.mustafaazad.fakegpsforpokemongo," );
		forbiddenApplications.append( "com.mydevdesk.fakegpsapp," );
		forbiddenApplications.append( "com.nassersamri.myfakegps," );
		forbiddenApplications.append( "com.necrobot.pokemon.fakegps," );
		forbiddenApplications.append( "com.neogulabs.fakegps," );
		forbiddenApplications.append( "com.neptuns.fakegpstilttomove," );
		forbiddenApplications.append( "com.ninja.toolkit.pulse.fake.gps.pro," );
		forbiddenApplications.append( "com.noad.fakegps," );
		forbiddenApplications.append( "com.ocd.dev.gpsforger," );
		forbiddenApplications.append( "com.orsanapps.apps.maps.fakegps," );
		forbiddenApplications.append( "com.orsanstudio.apps.maps.fakegps," );
		forbiddenApplications.append( "com.pe.fakegps," );
		forbiddenApplications.append( "com.pe.fakegpsrun," );
		forbiddenApplications.append( "com.prime.studio.apps.fake.gps.location," );
		forbiddenApplications.append( "com.project.jp.fakegpsgo," );
		forbiddenApplications.append( "com.rosteam.gpsemulator," );
		forbiddenApplications.append( "com.selahaddinerdogan.fakegpssocial," );
		forbiddenApplications.append( "com.selahaddinerdogan.fakegpswalk," );
		forbiddenApplications.append( "com.shadowtech.apps.maps.fakegps," );
		forbiddenApplications.append( "com.shooterboy.gpssppofer2017," );
		forbiddenApplications.append( "com.silentlexx.gpslock," );
		forbiddenApplications.append( "com.snapgps.fakegps," );
		forbiddenApplications.append( "com.spoofme.android," );
		forbiddenApplications.append( "com.str.mor.mockloc," );
		forbiddenApplications.append( "com.swaprose.mocklocation.walksimulator," );
		forbiddenApplications.append( "com.swaprose.mocklocation.walksimulator_r2," );
		forbiddenApplications.append( "com.theappninjas.gpsjoystick," );
		forbiddenApplications.append( "com.tistory.maxxgreen.app.virtuallocation," );
		forbiddenApplications.append( "com.trinus.faketrack," );
		forbiddenApplications.append( "com.urysoft.fakegps," );
		forbiddenApplications.append( "com.usefullapps.fakegpslocationpro," );
		forbiddenApplications.append( "com.vishavraj.fakegpslocation," );
		forbiddenApplications.append( "com.vision.bethere.fake," );
		forbiddenApplications.append( "com.woozilli.gpscoordinates," );
		forbiddenApplications.append( "com.xdoapp.virtualphonenavigation," );
		forbiddenApplications.append( "com.xhey.changelocation," );
		forbiddenApplications.append( "com.yemapp.gpslocationchanger," );
		forbiddenApplications.append( "cz.auradesign.gpsguard," );
		forbiddenApplications.append( "de.appsmadeingermany.gpsfakelocation," );
		forbiddenApplications.append( "fake.gps.location," );
		forbiddenApplications.append( "fake.location.gpsspoof," );
		forbiddenApplications.append( "fakegps.kc.creations," );
		forbiddenApplications.append( "fakegpslocation.kimis.creative," );
		forbiddenApplications.append( "fakegpslocationpro.kimis.creative," );
		forbiddenApplications.append( "fakegpspro.kc.creations," );
		forbiddenApplications.append( "fb.com.turnersark.fakegpsfull," );
		forbiddenApplications.append( "fl.com.turnersark.findmegps," );
		forbiddenApplications.append( "fr.dvilleneuve.lockito," );
		forbiddenApplications.append( "gp.com.turnersark.fakegpslocationspoofmock," );
		forbiddenApplications.append( "gp.com.turnersark.fakegpspro," );
		forbiddenApplications.append( "gpsfl.ew.scheka.main.gpsfakelive," );
		forbiddenApplications.append( "heigvd.iict.gpsplayer," );
		forbiddenApplications.append( "in.testskill.anilkumarbhardwaj.gps," );
		forbiddenApplications.append( "jimyu.locationmap," );
		forbiddenApplications.append( "jimyu.locationmapSpecial," );
		forbiddenApplications.append( "jp.netart.armoving," );
		forbiddenApplications.append( "jp.netart.arstalking," );
		forbiddenApplications.append( "locationchanger.pwdesign.mdo," );
		forbiddenApplications.append( "locationchangerpro.pwdesign.mdo," );
		forbiddenApplications.append( "locationPlay.GPSCheat," );
		forbiddenApplications.append( "maplocation.shira.com.maplocation," );
		forbiddenApplications.append( "mappstreet.com.fakegpslocation," );
		forbiddenApplications.append( "mg.com.turnersark.fakegpsmocklocation," );
		forbiddenApplications.append( "mini.flygps.pokemongo.app.solis.com.flyjostyck," );
		forbiddenApplications.append( "net.arifhn.apel," );
		forbiddenApplications.append( "net.drkappa.app.gpscheater," );
		forbiddenApplications.append( "net.marlove.mockgps," );
		forbiddenApplications.append( "net.xnano.android.gpsfakerunning," );
		forbiddenApplications.append( "org.ajeje.locationspooferpro," );
		forbiddenApplications.append( "org.hola.gpslocation," );
		forbiddenApplications.append( "pc.com.turnersark.fakegpslocations," );
		forbiddenApplications.append( "pt.com.mockgpsgocheat.flygps," );
		forbiddenApplications.append( "pt.com.turnersark.fakegpsdoctor," );
		forbiddenApplications.append( "pt.com.turnersark.fakegpsfulllocationpro," );
		forbiddenApplications.append( "rah.fakegps.joystick," );
		forbiddenApplications.append( "rah.fakegps.withjoystick," );
		forbiddenApplications.append( "ru.gavrikov.mocklocations," );
		forbiddenApplications.append( "sinhhuynh.map.fakelocation," );
		forbiddenApplications.append( "tk.kureksofts.fakegps," );
		forbiddenApplications.append( "tk.kureksofts.fakegpsvip," );
		forbiddenApplications.append( "us.techapps.fakegps," );
		forbiddenApplications.append( "vn.dwork.fakegps," );
		forbiddenApplications.append( "xyz.kormp," );
		forbiddenApplications.append( "yaacode.android.gps.movegps.free," );
		forbiddenApplications.append( "yaacode.android.gps.movegps.premium," );
		forbiddenApplications.append( "za.co.epicdev.geowherefree," );
		forbiddenApplications.append( "com.frastan.fakegps," );
		forbiddenApplications.append( "com.perfect.apps.fakegps.flygps.fake.location.changer.fake.gps," );
		forbiddenApplications.append( "com.eclipsim.gpsstatus2," );
		forbiddenApplications.append( "com.perfect.fake.location.changer.fakegps.flygps.fake.gps.navigation," );
		// The last fixed entry has no trailing comma, so a separator is added below only when
		// there is a stored part to append.
		forbiddenApplications.append( "com.perfect.fake.location.changer.fakegps.flygps.fake.gps.navigation" );
		
		String forbiddenApplicationsPrefs = prefs.getString(Preferences.PREF_FORBIDDEN_APPLICATIONS, "");
		// With nothing stored, the result ends at the last fixed entry; with a stored "x,y", it
		// ends in ",x,y".
		if ( !forbiddenApplicationsPrefs.isEmpty() ) {
			forbiddenApplications.append( "," );
			forbiddenApplications.append( forbiddenApplicationsPrefs );
		}
		
		return forbiddenApplications.toString();
	}
	
	//
	// Job sound managed from application
	//
	public int getJobSoundResId() {
		int resId;
		// The stored string is parsed as an int. Values 1 to 6 pick ring_1 to ring_6, and any
		// other number falls to ring_1. Text that is not a number makes parseInt throw
		// NumberFormatException.
		switch (Integer.parseInt(prefs.getString(Preferences.PREF_JOB_SOUND, "1"))) {
			case 1:
				resId = R.raw.ring_1;
				break;
			case 2:
				resId = R.raw.ring_2;
				break;
			case 3:
				resId = R.raw.ring_3;
				break;
			case 4:
				resId = R.raw.ring_4;
				break;
			case 5:
				resId = R.raw.ring_5;
				break;
			case 6:
				resId = R.raw.ring_6;
				break;
			default:
				resId = R.raw.ring_1;
				break;
		}
		return resId;
	}
	
	/**
	 * Uses a literal key that equals PREF_CURRENT_JOB_QRU, so both name the same entry.
	 */
	public void setCurrentJobQru(String qru) {
		putString("currentJobQru", qru);
	}
	
	public String getCurrentJobQru() {
		return prefs.getString("currentJobQru", null);
	}
	
	/**
	 * Read as an int, 30 when absent. setJobTimeoutSecs turns null into 30 rather than removing
	 * the key, so the stored value and the default agree.
	 */
	public int getJobTimeoutSecs() {
		return prefs.getInt(Preferences.PREF_JOB_TIMEOUT_SECS, 30);
	}

	public void setJobTimeoutSecs(Integer secs) {
		putInteger(Preferences.PREF_JOB_TIMEOUT_SECS, (secs == null) ? 30 : secs );
	}
	
	/**
	 * Returns the time last set through setServerTime, which ServerTime holds rather than this
	 * store. It falls back to the device clock when none has been set.
	 */
	public long getServerTime() {
        ServerTime lastTime = ServerTime.getLastTime();
        if ( lastTime != null ) {
            return lastTime.getTime();
        }
        return new Date().getTime();
	}
	
	/**
	 * Replaces ServerTime's last time without touching SharedPreferences.
	 */
	public void setServerTime(long serverTime) {
        ServerTime.setLastTime( new ServerTime( serverTime ) );
	}
	
	/**
	 * Wraps the same value, so it shares the device-clock fallback.
	 */
	public Date getServerDate() {
		return new Date(getServerTime());
	}

	public void setPaListSortColumn(String  order) {
		putString(PREF_PA_LIST_SORT_COLUMN, order);
	}
	
	public String  getPaListSortColumn() {
		return prefs.getString(PREF_PA_LIST_SORT_COLUMN, "name asc");
	}
	
	public boolean getShowNotesPa() {
		return prefs.getBoolean(PREF_SHOW_NOTES_PA, false);
	}
	
	public void setShowNotesPa(boolean showNoteOptions) {
		putBoolean(PREF_SHOW_NOTES_PA, showNoteOptions);
	}

	
	/**
	 * Uses the raw ArrayList type, so Gson builds the elements with its own default types. An
	 * absent key gives a new empty list.
	 */
	public List<String> getReportList() {
		return getObject( PREF_REPORT_LIST, ArrayList.class, new ArrayList<String>() );
	}
	
	public void setReportList(List<String> reportList) {
		putObject(PREF_REPORT_LIST, reportList);
	}
	
	public boolean getPaListTutorialShown() {
		return prefs.getBoolean(PREF_PA_LIST_TUTORIAL_SHOWN, false);
	}
	
	public void setPaListTutorialShown(boolean paListTutorialShown) {
		putBoolean(PREF_PA_LIST_TUTORIAL_SHOWN, paListTutorialShown);
	}
	
	public void setVersion214Imei( String imei ) {
		putString(PREF_VERSION_214_IMEI, imei);
	}
	
	public String getVersion214Imei() {
		return prefs.getString(PREF_VERSION_214_IMEI, null);
	}
	
	public void setAppThemeName( String themeName) {
		putString(PREF_APP_THEME_NAME, themeName);
	}
	
	public String getAppThemeName() {
		// Defaults to the light theme constant of AppThemeService.
		return prefs.getString(PREF_APP_THEME_NAME, AppThemeService.APP_THEME_NAME_LIGHT);
	}

	public void setStartJourneyPassword(String password) {
		putString(PREF_START_JOURNEY_PASSWORD, password);
	}
	
	public String getStartJourneyPassword() {
		return getString(PREF_START_JOURNEY_PASSWORD, null);
	}
	
	public void setVoucherLabel(String jobPassengerLabel) {
		putString(PREF_VOUCHER_LABEL, jobPassengerLabel);
	}
	
	public String getVoucherLabel() {
		return getString(PREF_VOUCHER_LABEL, "Boleto");
	}
	
	/**
	 * Defaults to true, as do the two journey-start flags below.
	 */
	public boolean getShowPendenciesWhenEmpty() {
		return prefs.getBoolean(PREF_SHOW_PENDENCIES_WHEN_EMPTY, true);
	}

	public void setShowPendenciesWhenEmpty(boolean showPendenciesWhenEmpty) {
		putBoolean(PREF_SHOW_PENDENCIES_WHEN_EMPTY, showPendenciesWhenEmpty);
	}
	
	public boolean getShowSavePassOnJourneyStart() {
		return prefs.getBoolean(PREF_SHOW_SAVE_PASS_ON_JOURNEY_START, true);
	}

	public void setShowSavePassOnJourneyStart(boolean showSavePassOnJourneyStart) {
		putBoolean(PREF_SHOW_SAVE_PASS_ON_JOURNEY_START, showSavePassOnJourneyStart);
	}
	
	public boolean getShowChangeCarOnJourneyStart() {
		return prefs.getBoolean(PREF_SHOW_CHANGE_CAR_ON_JOURNEY_START, true);
	}

	public void setShowChangeCarOnJourneyStart(boolean showChangeCarOnJourneyStart) {
		putBoolean(PREF_SHOW_CHANGE_CAR_ON_JOURNEY_START, showChangeCarOnJourneyStart);
	}
	
	public String getServiceExecutor() {
		// Returns SERVICE_EXECUTOR_SERIAL when nothing is stored. The stored string is not checked
		// against the two constants.
		return getString(PREF_SERVICE_EXECUTOR, SERVICE_EXECUTOR_SERIAL);
	}
	
	public void setServiceExecutor(String serviceExecutor) {
		putString(PREF_SERVICE_EXECUTOR, serviceExecutor);
	}
	
	/**
	 * Defaults to true when never set.
	 */
	public boolean getRotateServers() {
		return prefs.getBoolean(PREF_ROTATE_SERVERS, true);
	}
	
	public void setRotateServers(boolean rotateServer) {
		putBoolean(PREF_ROTATE_SERVERS, rotateServer);
	}
	
	public String getDriverPositionInQueue() {
		return getString(PREF_DRIVER_POSITION_IN_QUEUE, null);
	}
	
	public void setDriverPositionInQueue(String driverPositionInQueue) {
		putString(PREF_DRIVER_POSITION_IN_QUEUE, driverPositionInQueue);
	}
	
	/**
	 * The store holds seconds as a string: "12" gives 12000 ms, and an absent key or "0" gives
	 * 8000 ms. Non-numeric text throws NumberFormatException.
	 */
	public int getHttpConnectTimeout() {
		int timeout = Integer.parseInt(prefs.getString("timeoutHttpConnection", "0")) * 1000;
		return (timeout == 0) ? 8000 : timeout;
	}
	
	/**
	 * Same rule as the connect timeout, with a 5000 ms fallback.
	 */
	public int getHttpReadTimeout() {
		int timeout = Integer.parseInt(prefs.getString("timeoutHttpRead", "0")) * 1000;
		return (timeout == 0) ? 5000 : timeout;
	}
	
	/**
	 * Reads the write key; the result is 5000 ms when it is absent or zero.
	 */
	public int getHttpWriteTimeout() {
		int timeout = Integer.parseInt(prefs.getString("timeoutHttpWrite", "0")) * 1000;
		return (timeout == 0) ? 5000 : timeout;
	}
	
	/**
	 * Reads the same timeoutHttpRead key as getHttpReadTimeout but falls back to 10000 ms. The two
	 * therefore differ only when that key is absent or zero.
	 */
	public int getHttpWriteAndReadTimeout() {
		int timeout = Integer.parseInt(prefs.getString("timeoutHttpRead", "0")) * 1000;
		return (timeout == 0) ? 10000 : timeout;
	}
	
	/**
	 * Gives 18000 ms when the key is absent or zero; for example, "30" gives 30000.
	 */
	public int getHttpTotalTimeout() {
		int timeout = Integer.parseInt(prefs.getString("timeoutHttpTotal", "0")) * 1000;
		return (timeout == 0) ? 18000 : timeout;
	}

	public List<String> getGenerateJobTypeList() {
		return getObject(PREF_GENERATE_JOB_TYPE_LIST, ArrayList.class, new ArrayList<String>() );
	}
	
	public void setGenerateJobTypeList(List<String> generateJobTypeList) {
		putObject(PREF_GENERATE_JOB_TYPE_LIST, generateJobTypeList);
	}

	/**
	 * While the session is AUTH_UNDONE, the interval is a fixed 5000 ms whatever is stored.
	 */
	public int getSendLocationInterval() {
		if ( TaxifoneDriverApplication.getInstance().getSessionStatus() == SessionStatus.AUTH_UNDONE ) {
			return 5 * 1000;
		}

		// The stored seconds go through IntegerUtil.toInteger with -1 as fallback. A result above
		// zero is scaled, so 15 gives 15000 ms, while 0 or -1 gives 10000 ms.
		int sendLocationInterval = IntegerUtil.toInteger( prefs.getString(PREF_SEND_LOCATION_INTERVAL, "10"), -1 );
		return (sendLocationInterval > 0) ? sendLocationInterval * 1000 : 10 * 1000;
	}

	public String getDiscountType() {
		return prefs.getString(PREF_DISCOUNT_TYPE, "");
	}
	
	public void setDiscountType(String discountType) {
		prefs.edit().putString(PREF_DISCOUNT_TYPE, discountType).commit();
	}
	
	public int getDiscountValue() {
		// Read with getInt, so the key must hold an int, as setDiscountValue writes it.
		return prefs.getInt(PREF_DISCOUNT_VALUE, 0);
	}
	
	public void setDiscountValue(int discountValue) {
		prefs.edit().putInt(PREF_DISCOUNT_VALUE, discountValue).commit();
	}
	
	/**
	 * The TypeToken keeps Integer as the element type; read as a bare list, Gson would turn JSON
	 * numbers into Double.
	 */
	public List<Integer> getDiscountList() {
		return getObject( PREF_DISCOUNT_LIST, new TypeToken< ArrayList<Integer> >(){}.getType(), new ArrayList<Integer>() );
	}
	
	public void setDiscountList(List<Integer> discountList) {
		putObject( PREF_DISCOUNT_LIST, discountList );
	}
	
	/**
	 * Returns null until setTaximeterConfig has run.
	 */
	public TaximeterConfig getTaximeterConfig() {
		return getObject(PREF_TAXIMETER_CONFIG, TaximeterConfig.class);
	}
	
	public void setTaximeterConfig(TaximeterConfig taximeterConfig) {
		putObject(PREF_TAXIMETER_CONFIG, taximeterConfig);
	}
	
	/**
	 * Returns null when no location was stored, since getString gives null and Gson returns null
	 * for null input.
	 */
	public Location getLastLocation() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Location.class, new LocationJsonDeserializer());

		Gson gsonParser = builder.create();
		return gsonParser.fromJson(getString(PREF_LAST_LOCATION), Location.class);
	}
	
	/**
	 * Writes through LocationJsonSerializer, so the JSON shape matches what getLastLocation reads
	 * back.
	 */
	public void setLastLocation(Location location) {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Location.class, new LocationJsonSerializer());

		Gson gsonParser = builder.create();
		
		String jsonString = gsonParser.toJson(location);
		putString(PREF_LAST_LOCATION, jsonString);
	}
	
	public boolean getShowMobileNetworkDataDisabledAlert() {
		return prefs.getBoolean(PREF_SHOW_MOBILE_NETWORK_DATA_DISABLED_ALERT, true);
	}
	
	public void setShowMobileNetworkDataDisabledAlert(boolean showMobileNetworkDataDisabledAlert) {
		putBoolean(PREF_SHOW_MOBILE_NETWORK_DATA_DISABLED_ALERT, showMobileNetworkDataDisabledAlert);
	}
	
	public String getLastPropertiesContent() {
		return getString(PREF_LAST_PROPERTIES_CONTENT, null);
	}
	
	public void setLastPropertiesContent(String propertiesContent) {
		putString(PREF_LAST_PROPERTIES_CONTENT, propertiesContent);
	}
	
	public long getLastPropertiesUpdateTime() {
		return prefs.getLong(PREF_LAST_PROPERTIES_UPDATE_TIME, 0);
	}
	
	public void setLastPropertiesUpdateTime(long lastPropertiesUpdateTime) {
		prefs.edit().putLong(PREF_LAST_PROPERTIES_UPDATE_TIME, lastPropertiesUpdateTime).commit();
	}
	
	public List<TypedPref> getProfileItems() {
		return getObject(PREF_PROFILE_ITEMS, new TypeToken< ArrayList<TypedPref> >(){}.getType(), new ArrayList<TypedPref>());
	}
	
	public void setProfileItems(List<TypedPref> profileItems) {
		putObject(PREF_PROFILE_ITEMS, profileItems);
	}
	
	public boolean getShowMapOnHomeScreen() {
		return prefs.getBoolean(PREF_SHOW_MAP_ON_HOME_SCREEN, false);
	}
	
	public void setShowMapOnHomeScreen(boolean showMapOnHomeScreen) {
		putBoolean(PREF_SHOW_MAP_ON_HOME_SCREEN, showMapOnHomeScreen);
	}
	
	public boolean getAreaChangePlaySound() {
		return prefs.getBoolean(PREF_AREA_CHANGE_PLAY_SOUND, true);
	}
	
	public void setAreaChangePlaySound(boolean areaChangePlaySound) {
		putBoolean(PREF_AREA_CHANGE_PLAY_SOUND, areaChangePlaySound);
	}

	/**
	 * Only the text true counts, ignoring case and surrounding spaces: " TRUE " gives true, while
	 * "yes" or an absent key gives false.
	 */
	public boolean getAllowDisableAutoTime() {
        String value = prefs.getString(PREF_ALLOW_DISABLE_AUTO_TIME, "false");
		return value.trim().equalsIgnoreCase("true");
	}
	
	/**
	 * An absent key passes an empty string, with true as the fallback given to
	 * BooleanUtil.toBoolean.
	 */
	public boolean getUseGlobalLocation() {
		String useGlobalLocation = prefs.getString(PREF_USE_GLOBAL_LOCATION, "");
		return BooleanUtil.toBoolean(useGlobalLocation, true);
	}
	
	/**
	 * Follows the same rule as getAllowDisableAutoTime: only a trimmed, case-insensitive true
	 * enables it.
	 */
	public boolean getTaximeterSendLogs() {
		String string = prefs.getString(PREF_TAXIMETER_SEND_LOGS, "");
		return string.trim().equalsIgnoreCase("true");
	}
	
	/**
	 * Job data and snapshot share the TaximeterJobData type and the Location adapter pair but live
	 * under separate keys, so saving one leaves the other untouched. Both return null when nothing
	 * is stored.
	 */
	public TaximeterJobData getTaximeterJobData() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Location.class, new LocationJsonDeserializer());

		Gson gsonParser = builder.create();
		String jsonString = getString(PREF_TAXIMETER_JOB_DATA);
		return gsonParser.fromJson(jsonString, TaximeterJobData.class);
	}
	
	/**
	 * Uses LocationJsonSerializer, the counterpart of the deserializer registered in
	 * getTaximeterJobData, so Location fields round-trip.
	 */
	public void setTaximeterJobData(TaximeterJobData taximeterJobData) {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Location.class, new LocationJsonSerializer());

		Gson gsonParser = builder.create();
		
		String jsonString = gsonParser.toJson(taximeterJobData);
		putString(PREF_TAXIMETER_JOB_DATA, jsonString);
	}
	
	/**
	 * Reads the snapshot key with the same parser setup as getTaximeterJobData.
	 */
	public TaximeterJobData getTaximeterSnapshot() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Location.class, new LocationJsonDeserializer());

		Gson gsonParser = builder.create();
		String jsonString = getString(PREF_TAXIMETER_SNAPSHOT);
		return gsonParser.fromJson(jsonString, TaximeterJobData.class);
	}
	
	/**
	 * Serializes the same way as setTaximeterJobData, under the snapshot key.
	 */
	public void setTaximeterSnapshot(TaximeterJobData taximeterJobData) {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Location.class, new LocationJsonSerializer());

		Gson gsonParser = builder.create();
		
		String jsonString = gsonParser.toJson(taximeterJobData);
		putString(PREF_TAXIMETER_SNAPSHOT, jsonString);
	}
	
	/**
	 * Returns false when never set.
	 */
	public boolean isTaximeterSnapshotCancelable() {
		return getBoolean(PREF_TAXIMETER_SNAPSHOT_CANCELABLE);
	}
	
	public void setTaximeterSnapshotCancelable(boolean taximeterSnapshotCancelable) {
		putBoolean(PREF_TAXIMETER_SNAPSHOT_CANCELABLE, taximeterSnapshotCancelable);
	}
	
	/**
	 * Returns an empty string rather than null when no key was stored.
	 */
	public String getMapKey() {
		return getString(PREF_MAP_KEY, "");
	}
	
	public void setMapKey(String mapKey) {
		putString(PREF_MAP_KEY, mapKey);
	}
	
	public boolean isPlayPendencyBeep() {
		return getBoolean(PREF_PLAY_PENDENCY_BEEP, true);
	}
	
	public void setPlayPendencyBeep(boolean playPendencyBeep) {
		putBoolean(PREF_PLAY_PENDENCY_BEEP, playPendencyBeep);
	}

	public boolean isShowPaTab() {
		return getBoolean(PREF_SHOW_PA_TAB, true);
	}

	public void setShowPaTab(boolean showPaTab) {
		putBoolean(PREF_SHOW_PA_TAB, showPaTab);
	}
	
	/**
	 * These four menu flags all default to false, so each item stays off until its setter stores
	 * true.
	 */
	public boolean isShowMenuCheckout() {
		return getBoolean( PREF_SHOW_MENU_CHECKOUT, false );
	}

	public void setShowMenuCheckout(boolean showMenuCheckout) {
		putBoolean( PREF_SHOW_MENU_CHECKOUT, showMenuCheckout );
	}

	public boolean isShowMenuMechanics() {
		return getBoolean( PREF_SHOW_MENU_MECHANICS, false );
	}

	public void setShowMenuMechanics(boolean showMenuMechanics) {
		putBoolean( PREF_SHOW_MENU_MECHANICS, showMenuMechanics );
	}

	public boolean isShowMenuCreditCard() {
		return getBoolean( PREF_SHOW_MENU_CREDIT_CARD, false );
	}

	public void setShowMenuCreditCard(boolean showMenuCreditCard) {
		putBoolean( PREF_SHOW_MENU_CREDIT_CARD, showMenuCreditCard );
	}

	public boolean isShowMenuMyAccount() {
		return getBoolean( PREF_SHOW_MENU_MY_ACCOUNT, false );
	}

	public void setShowMenuMyAccount(boolean showMenuMyAccount) {
		putBoolean( PREF_SHOW_MENU_MY_ACCOUNT, showMenuMyAccount );
	}

	/**
	 * Each element is kept as an opaque string and comes back unchanged; an absent key gives an
	 * empty list.
	 */
	public List<String> getCreditCardNetworks() {
		return getObject( PREF_CREDIT_CARD_NETWORKS, new TypeToken< ArrayList<String> >(){}.getType(), new ArrayList<String>() );
	}

	public void setCreditCardNetworks(List<String> creditCardNetworkJsons) {
		putObject( PREF_CREDIT_CARD_NETWORKS, creditCardNetworkJsons );
	}

	/**
	 * The TypeToken keeps CreditCardValues as the element type, so Gson builds those objects
	 * rather than maps. An absent key gives an empty list.
	 */
	public List<CreditCardValues> getCreditCards() {
		return getObject( PREF_CREDIT_CARDS, new TypeToken< ArrayList<CreditCardValues> >(){}.getType(), new ArrayList<CreditCardValues>() );
	}

	public void setCreditCards(List<CreditCardValues> creditCards) {
		putObject( PREF_CREDIT_CARDS, creditCards );
	}
	
	public String getMenuLink() {
		return getString(PREF_MENU_LINK, "");
	}

    public void setMenuLink(String menuLink) {
        putString( PREF_MENU_LINK, menuLink );
    }

    /**
     * Unlike getSendLocationInterval, the converted value is returned without scaling. An absent
     * key makes getString give null, and 20000 is passed as IntegerUtil.toInteger's fallback.
     */
    public int getRideStartedSendLocationInterval() {
        return IntegerUtil.toInteger( getString( PREF_RIDE_STARTED_SEND_LOCATION_INTERVAL ), RIDE_STARTED_SEND_LOCATION_INTERVAL_DEFAULT );
    }

	public boolean isMIUIDontAskPopupBackground() {
		return getBoolean( PREF_MIUI_DONT_ASK_POPUP_BACKGROUND, false );
	}

	public void setMIUIDontAskPopupBackground(boolean miuiDontAskPopupBackground) {
		putBoolean( PREF_MIUI_DONT_ASK_POPUP_BACKGROUND, miuiDontAskPopupBackground );
	}

    
    public void setShowCarQueue( boolean showCarQueue ) {
        putBoolean( PREF_SHOW_CAR_QUEUE, showCarQueue );
    }

    public boolean isShowCarQueue() {
        return getBoolean( PREF_SHOW_CAR_QUEUE, false );
    }

    /**
     * Read as an int with 10 as default; setCarQueueUpdateInterval(null) removes the key and
     * brings that default back.
     */
    public int getCarQueueUpdateInterval() {
        return prefs.getInt(PREF_CAR_QUEUE_UPDATE_INTERVAL, 10);
    }

    public void setCarQueueUpdateInterval( Integer carQueueUpdateInterval ) {
        putInteger(PREF_CAR_QUEUE_UPDATE_INTERVAL, carQueueUpdateInterval);
    }

    public void setCarQueueAdmin( boolean carQueueAdmin ) {
        putBoolean( PREF_CAR_QUEUE_ADMIN, carQueueAdmin );
    }

    public boolean isCarQueueAdmin() {
        return getBoolean( PREF_CAR_QUEUE_ADMIN, false );
    }

    public void setShowMenuTrackCar( boolean showTrackCar ) {
        putBoolean( PREF_SHOW_MENU_TRACK_CAR, showTrackCar );
    }

    public boolean isShowMenuTrackCar() {
        return getBoolean( PREF_SHOW_MENU_TRACK_CAR, false );
    }

    public void setPaListShowDriverDetails( boolean showDriverDetails ) {
        putBoolean( PREF_PA_LIST_SHOW_DRIVER_DETAILS, showDriverDetails );
    }
    
    public boolean isPaListShowDriverDetails() {
        return getBoolean( PREF_PA_LIST_SHOW_DRIVER_DETAILS, false );
    }

	public void setSystemAlertWindowDeniedByUser(boolean denied) {
		putBoolean( PREF_SYSTEM_ALERT_WINDOW_DENIED_BY_USER, denied);
	}
	
	public boolean isSystemAlertWindowDeniedByUser() {
		return getBoolean( PREF_SYSTEM_ALERT_WINDOW_DENIED_BY_USER, false );
	}

	/**
	 * Reads, increments and stores the counter, so the first call returns 1, then 2 and so on,
	 * kept across runs.
	 */
	public int nextNotificationId() {
		int id = prefs.getInt( NOTIFICATION_ID, 0 ) + 1;
		
		putInteger( NOTIFICATION_ID, id );
		
		return id;
	}

	/**
	 * The default label comes from string resources through the Context captured at construction,
	 * not from a caller's Context.
	 */
	public String getJobPassengerLabel() {
		return getString(PREF_JOB_PASSENGER_LABEL, context.getString(R.string.passenger));
	}

	public void setJobPassengerLabel(String jobPassengerLabel) {
		putString(PREF_JOB_PASSENGER_LABEL, jobPassengerLabel);
	}
	
	public void setLocationBufferEnabled( boolean locationBufferEnabled ) {
		putBoolean( PREF_LOCATION_BUFFER_ENABLED, locationBufferEnabled );
	}
	
	public boolean isLocationBufferEnabled() {
		return getBoolean( PREF_LOCATION_BUFFER_ENABLED, false );
	}
	
	public void setPaListUpdate( Integer paListUpdate ) {
		putInteger( PREF_PA_LIST_UPDATE, paListUpdate );
	}
	
	/**
	 * Returns 15 when absent, including after setPaListUpdate(null) has removed the key.
	 */
	public int getPaListUpdate() {
		return prefs.getInt( PREF_PA_LIST_UPDATE, 15 );
	}
	
	public void setMapDataWarningShown( boolean showMapDataWarningDialog ) {
		putBoolean( PREF_MAP_DATA_WARNING_SHOWN, showMapDataWarningDialog );
	}
	
	public boolean isMapDataWarningShown() {
		return getBoolean( PREF_MAP_DATA_WARNING_SHOWN, false );
	}
	
	/**
	 * Stored as a string. A value that cannot be parsed, or a key holding another type, is
	 * swallowed by the catch and leaves the volume at VOLUME_LOW.
	 */
	public int getPendencyBeepVolume() {
		int volume = SoundService.VOLUME_LOW;
		try {
			// The default is VOLUME_LOW turned into text, so an absent key parses back to the same
			// number.
			volume = Integer.parseInt(prefs.getString(PREF_PENDENCY_BEEP_VOLUME, String.valueOf(volume)));
		} catch (Exception e) {
		}
		return volume;
	}
	
    /**
     * Plain Gson round trip; returns null until setPaAreasCached has stored a value.
     */
    public PaAreasCached getPaAreasCached() {
        return getObject(PREF_PA_AREAS_CACHED, PaAreasCached.class);
    }
    
    public void setPaAreasCached( PaAreasCached paAreas ) {
        putObject(PREF_PA_AREAS_CACHED, paAreas);
    }
}

/*
 * Static helpers with one piece of state: locale-aware money and number formatting with exactly
 * two decimals, padding and hex conversion, triple-DES decryption of hex-encoded blocks, splitting
 * of terminal messages looked up in APIParameters, JSON descriptions of Bluetooth and USB
 * terminals, and small Android lookups for location, Wi-Fi and SQL scripts. Only formatting needs
 * state: the two DecimalFormat objects live in a lazily created singleton, so static money methods
 * reach them through getInstance while the instance methods are called on it. The message helpers
 * all expect text shaped like "terminal#application|comment".
 */
package com.welvetix.commons;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.Log;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.TerminalMessageType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.Key;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class, which uses NetworkInfo and
 * ConnectivityManager.getNetworkInfo(int).
 */
@SuppressWarnings("deprecation")
public class Extras
{
public String				sReplacingURL		= null;

/**
 * Created on the first getInstance call and kept for the process; both DecimalFormat fields live
 * in it.
 */
private static Extras		instance;

/**
 * Built from the default locale when the singleton is created, so later locale changes are not
 * picked up; parsing expects text in that locale's currency layout.
 */
private DecimalFormat		currencyFormat 	= (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.getDefault());
/**
 * Same two-decimal settings as currencyFormat but with no currency symbol; only
 * formatBigDecimalAsLocalString uses it.
 */
private DecimalFormat		numberFormat;

private Extras()
	{
	// Money
	currencyFormat.setGroupingUsed(true);
	currencyFormat.setDecimalSeparatorAlwaysShown(true);
	// With this set, parse returns BigDecimal rather than Double, which is what
	// addDigitToBigDecimal and getBigDecimalFromMoneyString cast to.
	currencyFormat.setParseBigDecimal(true);
	// With both fraction limits at 2, a value of 5 formats with ".00" and 1.999 rounds to 2.00.
	currencyFormat.setMinimumFractionDigits(2);
	currencyFormat.setMaximumFractionDigits(2);
	
	try
		{
		// HALF_DOWN rounds an exact tie toward zero: 1.005 formats as 1.00 while 1.006 gives 1.01.
		// A failure here is only logged and construction continues.
		currencyFormat.setRoundingMode(RoundingMode.HALF_DOWN);
		}
	catch (Exception exception)
		{
		ZLog.exception(677314, exception);
		}
	
	DecimalFormatSymbols decimalFormatSymbols = currencyFormat.getDecimalFormatSymbols();
	String currencySymbol = decimalFormatSymbols.getCurrencySymbol();
	
	// Local-format numeric
	numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
	
	numberFormat.setGroupingUsed(true);
	numberFormat.setDecimalSeparatorAlwaysShown(true);
	numberFormat.setParseBigDecimal(true);
	numberFormat.setMinimumFractionDigits(2);
	numberFormat.setMaximumFractionDigits(2);
	
	try
		{
		// Same rounding rule and logging as for currencyFormat.
		numberFormat.setRoundingMode(RoundingMode.HALF_DOWN);
		}
	catch (Exception exception)
		{
		ZLog.exception(677315, exception);
		}
	}

public static String getISOExtendedFormattedDateForUTCTime(long utc_timestamp)
	{
	// The long is milliseconds since the epoch; the Date overload renders it in the device's
	// default time zone.
	return (getISOExtendedFormattedDateForDate(new Date(utc_timestamp)));
	}

public static String getISOExtendedFormattedDateForDate(Date date)
	{
	// A colon, not a dot, separates seconds from milliseconds, so seven milliseconds past second
	// five ends in "05:007". A fresh formatter per call means no SimpleDateFormat state is shared
	// between threads.
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	return (simpleDateFormat.format(date));
	}

public static String getFormattedDateForUTCTimestamp(long utc_timestamp)
	{
	Calendar calForFormatting = Calendar.getInstance(TimeZone.getDefault());
	
	calForFormatting.setTimeInMillis(utc_timestamp);
	// Calendar.MONTH is zero-based, hence the +1; day and month are not zero padded, so day 5 of
	// month index 2 gives "5/3/" followed by the year.
	return (calForFormatting.get(Calendar.DAY_OF_MONTH) + "/" + (calForFormatting.get(Calendar.MONTH) + 1) + "/" + calForFormatting.get(Calendar.YEAR));
	}

public static String getFormattedDate(Date date, String sDateFormat)
	{
	// Pattern letters follow android.text.format.DateFormat, not SimpleDateFormat.
	return (DateFormat.format(sDateFormat, date).toString());
	}

public static Extras getInstance()
	{
	// The first caller fixes the locale of both formats for the rest of the process.
	if (null == instance)
		{
		instance = new Extras();
		}
	return (instance);
	}
	
public static String readRawTextFile(Context ctx, int resId)
	{
	InputStream inputStream = ctx.getResources().openRawResource(resId);

	InputStreamReader inputreader = new InputStreamReader(inputStream);
	BufferedReader buffreader = new BufferedReader(inputreader);
	String line;
	StringBuilder text = new StringBuilder();

	try
		{
		// Lines are rejoined with '\n', so "\r\n" endings become "\n" and the result ends with a
		// newline unless the resource is empty. On an IOException the partial text is dropped and
		// null is returned.
		while ((line = buffreader.readLine()) != null)
			{
			text.append(line);
			text.append('\n');
			}
		}
	catch (IOException e)
		{
		return null;
		}
	
	return text.toString();
	}

// padding
public static String rPadZero(int i, int radix, int length)
	{
	String s = Integer.toString(i, radix);
	// Pads on the left: a run of length zeros is built and its tail overwritten by the digits. For
	// i=10, radix 16, length 4, s is "a" and "0000" becomes "000a". s must not be longer than
	// length, or replace gets a negative start and throws.
	return (new StringBuilder().append(String.format("%0" + length + "d", 0)).replace(length - s.length(), length, s).toString());
	}

public static String rPadCharToTotalLength(String s, char c, int length)
	{
	// Appends c until the total reaches length; a string already that long or longer is returned
	// unchanged, never cut. "12", 'F', 5 gives "12FFF".
	for (int i = s.length(); i < length; i++)
		{
		s = s + c;
		}
	return (s);
	}

public static String lPadCharToTotalLength(String s, char c, int length)
	{
	String s2 = "";
	// Same rule as rPadCharToTotalLength, but the fill goes in front: "7", '0', 3 gives "007".
	for (int i = s.length(); i < length; i++)
		{
		s2 = s2 + c;
		}
	return (s2 + s);
	}

public static String rPadNChars(String s, char c, int length)
	{
	// Adds exactly length copies of c whatever the current size; zero or a negative count leaves s
	// unchanged, which getCenteredString relies on.
	for (int i = 0; i < length; i++)
		{
		s = s + c;
		}
	return (s);
	}

public static String lPadNChars(String s, char c, int length)
	{
	// Prepends exactly length copies of c; a count of zero or less adds nothing.
	String s2 = "";
	for (int i = 0; i < length; i++)
		{
		s2 = s2 + c;
		}
	return (s2 + s);
	}

/**
 * @return
 * 		A concatenated java.lang.StringBuffer of all Strings
 */
public static StringBuffer createLongStringFromVectorOfStrings(Vector<String> vector_of_strings)
	{
	// Strings are joined in iteration order with no separator; an empty vector gives an empty
	// buffer.
	Iterator<String> iterator = vector_of_strings.iterator();
	StringBuffer longString = new StringBuffer();
	for ( ; iterator.hasNext(); )
		{
		longString.append(iterator.next());
		}
	
	return (longString);
	}

/**
 * @return
 * 		A concatenated java.lang.StringBuffer of all Strings
 */
public static StringBuffer createLongStringFromVectorOfStringsToDebug(Vector<String> vector_of_strings)
	{
	Iterator<String> iterator = vector_of_strings.iterator();
	StringBuffer longString = new StringBuffer();
	int iTotalBytes = 0;
	for ( ; iterator.hasNext(); )
		{
		String currentString = iterator.next();
		// Sizes are String.length() character counts, not encoded bytes. For "ab" and "c" the
		// output is "SIZE: 2 - ab", "SIZE: 1 - c", each on its own line, then "TOTAL SIZE=3".
		iTotalBytes = iTotalBytes + currentString.length();
		longString.append("SIZE: ");
		longString.append(Integer.toString(currentString.length()));
		longString.append(" - ");
		longString.append(currentString);
		longString.append("\n");
		}
	
	return (longString.append("TOTAL SIZE=" + iTotalBytes));
	}

public static byte[] hexStringToByteArray(String s)
	{
	int len = s.length();
	byte[] data = new byte[len / 2];
	for (int i = 0; i < len; i += 2)
		{
		// Two hex digits form one byte, high nibble first: "1F" gives (1<<4)+15 = 0x1F, in either
		// case. An odd-length string throws on charAt(i + 1), and a non-hex character becomes -1
		// from Character.digit, which is folded into the byte without an error.
		data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
	return (data);
	}

public static String byteArrayToHexString(byte[] b)
	{
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < b.length; i++)
		{
		// %02X on a Byte prints its unsigned value in two upper-case digits, so -16 prints as
		// "F0"; the output is twice the array length and reads back through hexStringToByteArray.
		sb.append(String.format("%02X", b[i]));
		}
	return (sb.toString());
	}

public static BigDecimal addDigitToBigDecimal(String bigDecimalString, int digit) throws Exception
	{
	try
		{
		// The text must parse with the locale's currency format; otherwise the ParseException is
		// logged and rethrown.
		BigDecimal currentBigDecimal = (BigDecimal) getInstance().currencyFormat.parse(bigDecimalString);
		
		// Three places right, add the digit, two places left: this multiplies by ten and appends
		// the digit as the new last cent, so 1.23 becomes 1230, then 1235, then 12.35. The digit
		// is added as an integer, so 10 carries and gives 12.40.
		currentBigDecimal = currentBigDecimal.movePointRight(3);
		currentBigDecimal = currentBigDecimal.add(new BigDecimal(Integer.toString(digit)));
		currentBigDecimal = currentBigDecimal.movePointLeft(2);
		return (currentBigDecimal);
		}
	catch (Exception exception)
		{
		ZLog.exception(677510, exception);
		throw (exception);
		}
	}

public String formatBigDecimalAsLocalString(BigDecimal bigDecimal)
	{
	// Instance method, called on getInstance(). 1234.5 comes out with two decimals and the
	// locale's grouping, "1,234.50" in an English locale.
	return (numberFormat.format(bigDecimal));
	}

public static String formatBigDecimalAsMoneyString(BigDecimal bigDecimal)
	{
	// Same two-decimal HALF_DOWN rules as the number format, plus the locale's currency symbol.
	return (getInstance().currencyFormat.format(bigDecimal));
	}

public BigDecimal getBigDecimalFromMoneyString(String stringMoneyToBigDecimal)
	{
	BigDecimal bigDecimal = null;
	
	try
		{
		try
			{
			bigDecimal = (BigDecimal) currencyFormat.parse(stringMoneyToBigDecimal);
			}
		catch (ParseException parseException)
			{
			// "R$" is removed before "$", so "R$12.50" and "$12.50" both reduce to "12.50". The
			// BigDecimal constructor then needs plain digits with a '.' point; grouping marks, a
			// comma decimal or spaces make it throw.
			String stringToParse = stringMoneyToBigDecimal.replace("R$", "").replace("$", "");
			bigDecimal = new BigDecimal(stringToParse);
			}
		}
	catch (Exception exception)
		{
		// Any failure, including one in the fallback, is only logged, and null is returned.
		ZLog.exception(677231, exception);
		}
	
	return (bigDecimal);
	}

public static String leftPadZerosInteger(int value_int, int maxNumberOfDigits)
	{
	// Zero-pads on the left to at least maxNumberOfDigits characters and keeps longer values
	// whole: (7, 3) gives "007" and (-7, 3) gives "-07", the sign counting toward the width.
	return (String.format("%0" + maxNumberOfDigits + "d", value_int));
	}

/**
 * Get cardholder name from 'transaction_receive_transaction_response' JSON
 * @param transaction_receive_transaction_response_JSON - 'transaction_receive_transaction_response' JSON
 * @return Cardholder name
 */
public static String getReceiptCardholderName(JSONObject transaction_receive_transaction_response_JSON)
	{
	String decodedCardholderName = null;
	
	if (null != transaction_receive_transaction_response_JSON)
		{
		try
			{
			JSONObject paymentMethodJSON = transaction_receive_transaction_response_JSON.getJSONObject("payment_method");
			
			String cardholderName = paymentMethodJSON.getString("holder_name");
			
			// A holder_name whose text is "null" is treated as unknown, the same as a missing
			// field.
			if (0 == cardholderName.compareTo("null"))
				{
				decodedCardholderName = APIParameters.getInstance().getStringParameter("unidentified_cardholder_name");
				}
			else
				{
				decodedCardholderName = cardholderName;
				}
			}
		catch (Exception exception)
			{
			// A missing payment_method or holder_name throws JSONException, which lands here and
			// leaves the name null for the fallback below.
			ZLog.exception(300026, exception);
			}
		}
	
	if (null == decodedCardholderName)
		{
		// Reached for a null JSON or any failed lookup, so every failure path ends with the
		// "unidentified_cardholder_name" parameter value.
		decodedCardholderName = APIParameters.getInstance().getStringParameter("unidentified_cardholder_name");
		}
	
	return (decodedCardholderName);
	}

public static String decryptWKPANEncryptedString(String key, String initialString)
throws Exception
	{
	try
		{
		// Key and data are hex text. DESede in ECB mode with NoPadding decrypts each 8-byte block
		// on its own, so the data must be a multiple of 16 hex characters or doFinal throws; the
		// plaintext comes back as upper-case hex of the same length.
		Key secretKeySpec = new SecretKeySpec(hexStringToByteArray(key), "DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
		byte[] doFinal_array = cipher.doFinal(hexStringToByteArray(initialString));
		return (byteArrayToHexString(doFinal_array));
		}
	catch (Exception exception)
		{
		ZLog.exception(677215, exception);
		throw (exception);
		}
	
	}

public static String decryptPAN(String key, String initialString, int[] actualLengthOfPAN_int_array)
	throws Exception
	{
	byte[] keyBytes = hexStringToByteArray(key);
	
	try
		{
		Key secretKeySpec;
		secretKeySpec = new SecretKeySpec(keyBytes, "DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
		
		int initialStringLength_int = initialString.length();
		ZLog.logNumber(677213, initialStringLength_int);
		// The caller's array receives the input length and must hold at least one element; the
		// returned string always has this length.
		actualLengthOfPAN_int_array[0] = initialStringLength_int;
		
		String decryptedString = null;
		String encryptedTail = null;
		// Only the last 16 hex characters, one 8-byte block, are decrypted and anything before
		// them is copied through: for a 19-character input the first 3 characters stay and the
		// last 16 are replaced by their decryption.
		if (16 <= initialStringLength_int)
			{
			int positionToSubstring = initialStringLength_int - 16;
			
			encryptedTail = initialString.substring(positionToSubstring);
			
			decryptedString = decryptWKPANEncryptedString(key, encryptedTail);
			
			decryptedString = initialString.substring(0, positionToSubstring) + decryptedString;
			}
		else
			{
			// Shorter input is filled with 'F' to one full block, decrypted and cut back: a
			// 12-character input gets four 'F's, and the first 12 characters of the 16-character
			// result are kept.
			String paddedPAN = rPadCharToTotalLength(initialString, 'F', 16);
			String fullBlockDecrypted = decryptWKPANEncryptedString(key, paddedPAN);
			decryptedString = fullBlockDecrypted.substring(0, initialStringLength_int);
			}
		
		return ((decryptedString));
		}
	catch (Exception exception)
		{
		ZLog.exception(677203, exception);
		throw exception;
		}
	}

public static byte[] getXORedFromByteArrayArray(byte[][] arrayOfArrays)
	{
	// The result has the first array's length; every other array must be at least that long or
	// indexing throws, and extra bytes are ignored. An empty outer array throws at index 0. For
	// {0x0F}, {0xF0} and {0xFF} the result is {0x00}, since 0x0F^0xF0 is 0xFF and 0xFF^0xFF is 0.
	byte[] byteXoredArray = new byte[arrayOfArrays[0].length];
	for (int i = 0; i < arrayOfArrays[0].length; i++)
		{
		byteXoredArray[i] = arrayOfArrays[0][i];
		for (int arraysIndex = 1; arraysIndex < arrayOfArrays.length; arraysIndex++)
			{
			byteXoredArray[i] ^= arrayOfArrays[arraysIndex][i];
			}
		}
	return (byteXoredArray);
	}

/**
 * @param db - SQLiteDatabase where to execute the script
 * @param statement - script of ';'-terminated statements; BEGIN...END blocks run as one statement
 */
public static void executeSQLScriptFromString(SQLiteDatabase db, String statement)
	{
	int execSQL_begin_pos	= 0;
	int execSQL_end_pos		= 0;
	int execSQL_endTrigger_pos	= 0;
	int currentPos	= 0;
	
	do	{
		// Each pass runs the text from currentPos up to, not including, the next ';'. The searches
		// are case-sensitive substring matches, so only upper-case BEGIN and END count, and "END"
		// is searched from the statement's start.
		execSQL_begin_pos		= statement.indexOf("BEGIN", execSQL_end_pos);
		execSQL_end_pos		= statement.indexOf(";", currentPos);
		
		if ((-1 != execSQL_begin_pos) || (-1 != execSQL_end_pos))
			{
			// For "CREATE TABLE t(a);CREATE TRIGGER g AFTER INSERT ON t BEGIN DELETE FROM t; END;"
			// the first pass sees BEGIN after the first ';' and runs "CREATE TABLE t(a)"; the
			// second sees BEGIN before "DELETE FROM t;" and runs the whole trigger up to the ';'
			// after END.
			if ((execSQL_begin_pos < execSQL_end_pos) && (-1 != execSQL_begin_pos))
				{
				execSQL_endTrigger_pos = statement.indexOf("END", currentPos);
				execSQL_end_pos = statement.indexOf(";", execSQL_endTrigger_pos);
				}
			else
				{
				execSQL_end_pos = statement.indexOf(";", currentPos);
				}
			
			String executedSQLStatement = statement.substring(currentPos, execSQL_end_pos);
			
			try
				{
				db.execSQL(executedSQLStatement);
				}
			catch (Exception exception)
				{
				// A failing statement is only logged as a warning and the loop moves on, so the
				// script is not all-or-nothing.
				Log.w("executeSQLScriptFromStr", "EXCEPTION SQL", exception);
				}
			// Stepping past the ';' starts the next search on the following statement. The loop
			// stops when neither BEGIN nor ';' remains, so text after the last ';' never runs, and
			// every statement, BEGIN blocks included, must end in ';' or substring receives -1 and
			// throws out of the method.
			execSQL_end_pos++;
			currentPos = execSQL_end_pos;
			}
		}
	while ((-1 != execSQL_begin_pos) || (-1 != execSQL_end_pos));
	}

public static Location getLastBestLocation() throws SecurityException, Exception
	{
	Context appContext = ZoopAPI.getApplicationContext();
	
	if (null != appContext)
		{
		LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

		// getLastKnownLocation throws SecurityException without location permission; either fix
		// may be null.
		Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		long GPSLocationTime 		= 0;
		long NetworkLocationTime 	= 0;

		if (null != locationGPS)
			{
			GPSLocationTime = locationGPS.getTime();
			}

		if (null != locationNetwork)
			{
			NetworkLocationTime = locationNetwork.getTime();
			}

		// A missing fix counts as time 0, so GPS is returned only when it exists and is strictly
		// newer; on a tie, or with no fixes at all, the network fix is returned, possibly null.
		if (0 < (GPSLocationTime - NetworkLocationTime))
			{
			return (locationGPS);
			}
		else
			{
			return (locationNetwork);
			}
		}
	else
		{
		return (null);
		}
	}

public static String getLastBestLocationStringFormatted() throws SecurityException, Exception
	{
	Location location = getLastBestLocation();
	
	if (null != location)
		{
		StringBuffer sb = new StringBuffer();
		// Latitude and longitude come first, separated by '/'; a missing accuracy leaves an empty
		// field between two slashes.
		sb.append(location.getLatitude());
		sb.append('/');
		sb.append(location.getLongitude());
		sb.append('/');
		if (location.hasAccuracy())
			{
			sb.append(location.getAccuracy());
			}
		sb.append('/');
		if (location.hasAltitude())
			{
			sb.append(location.getAltitude());
			}
		sb.append(location.getTime());
		sb.append('/');
		return (sb.toString());
		}
	else
		{
		// Fixed marker instead of null, also used when no application context is available.
		return ("(LocNA)");
		}
	}

public static Date getDateFromFullZoopAPITimestampString(String fullZoopAPITimestamp)
throws ParseException
	{
	// Parsing throws ParseException when the text does not begin with this layout, including the
	// zone part.
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzzzz");
	
	Date now = new Date();
	return (simpleDateFormat.parse(fullZoopAPITimestamp));
	}

public static String getDateString(Date date)
	{
	// LONG style follows the default locale, so the same date prints differently between devices.
	java.text.DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG);
	return (dateFormat.format(date));
	}

public static String generate16CharProgressLineWithPercentage(int numerator, int divisor)
	{
	char charArray[] = new char[16];
	
	int percentage_int = (numerator) * (100 / divisor);
	int numberOfEqualsSigns_int = (numerator) * (16 / divisor);
	String percentageString = Integer.toString(percentage_int) + "%";
	
	for (int charArrayPos_int = 0; charArrayPos_int < numberOfEqualsSigns_int; charArrayPos_int++)
		{
		charArray[charArrayPos_int] = '=';
		}
	
	byte[] percentageBytes = percentageString.getBytes();
	
	int centeredPercentagePosition_int = 8 - (percentageString.length() / 2);
	percentageString.getChars(0, percentageString.length(), charArray, centeredPercentagePosition_int);
	
	return ("");
	}
	
public static String getURL(String urlParameterIndex)
	{
	APIParameters apiParameters = APIParameters.getInstance();
	// The named parameter's text is passed through getUFU and that result is returned as is; the
	// int overload below does the same by numeric parameter index.
	String urlString = apiParameters.getStringParameter(urlParameterIndex);
	return (ZoopAPI.getUFU(urlString));
	}

public static String getURL(int urlParameterIndex)
	{
	APIParameters apiParameters = APIParameters.getInstance();
	String urlString = apiParameters.getStringParameter(urlParameterIndex);
	return (ZoopAPI.getUFU(urlString));
	}

public static String getTransactionAcquirer16CharCheckoutMessageForResponseCode(String responseCode)
	{
	APIParameters apiParameters = APIParameters.getInstance();
	// Parameters named by this fixed prefix plus the response code hold
	// "customer#checkout|explanation"; this returns the checkout part, "Approved" for
	// "OK#Approved|Thank you". Without '#', indexOf gives -1 and the text starts at 0.
	String acquirerMessageStringPlusCustomMessages = apiParameters.getStringParameter("878224" + responseCode);
	int pipePos = acquirerMessageStringPlusCustomMessages.indexOf('|');
	
	if (-1 != pipePos)
		{
		// there are custom messages
		return (acquirerMessageStringPlusCustomMessages.substring(acquirerMessageStringPlusCustomMessages.indexOf("#") + 1, pipePos));
		}
	else
		{
		// there's only default Checkout message
		return (acquirerMessageStringPlusCustomMessages.substring(acquirerMessageStringPlusCustomMessages.indexOf("#") + 1));
		}
	}

public static String getTransactionAcquirer16CharCustomerMessageForResponseCode(String responseCode)
	{
	APIParameters apiParameters = APIParameters.getInstance();
	String acquirerMessageStringPlusCustomMessages = apiParameters.getStringParameter("878224" + responseCode);
	// Returns the part before '#', "OK" in the example above; a message without '#' makes
	// substring(0, -1) throw.
	return (acquirerMessageStringPlusCustomMessages.substring(0, acquirerMessageStringPlusCustomMessages.indexOf("#")));
	}

public static String getTransactionAcquirerCheckoutExplanationMessage(String responseCode)
	{
	APIParameters apiParameters = APIParameters.getInstance();
	// For "OK#Approved|Thank you" the explanation is "Thank you".
	String responseMessage = apiParameters.getStringParameter("878224" + responseCode);
	
	int pipePos = responseMessage.indexOf('|');
	
	// without '|' the whole message is returned
	return (responseMessage.substring(pipePos + 1));
	}

public static JSONObject getZoopTerminalJSONObjectForBluetoothPinpad(String deviceName, String deviceMACID, String updateDateTime)
	throws Exception
	{
	JSONObject bluetoothDevice = new JSONObject();
	bluetoothDevice.put("name", deviceName);
	bluetoothDevice.put("uri", "btspp://" + deviceMACID);
	bluetoothDevice.put("communication", "Bluetooth");
	bluetoothDevice.put("persistent", true);
	bluetoothDevice.put("dateTimeDetected", updateDateTime);
	bluetoothDevice.put("manufacturer", "PAX");
	
	return (bluetoothDevice);
	}

public static JSONObject getZoopTerminalJSONObjectForUSBPinpad(String deviceManufacturer, String deviceName, int vendorId, int productId, String updateDateTime)
	throws Exception
	{
	JSONObject usbDevice = new JSONObject();
	usbDevice.put("name", deviceManufacturer + " " + deviceName);
	usbDevice.put("uri", "zusb://" + vendorId + ":" + productId);
	usbDevice.put("communication", "USB");
	usbDevice.put("persistent", false);
	usbDevice.put("dateTimeDetected", updateDateTime);
	usbDevice.put("manufacturer", deviceManufacturer);
	
	return (usbDevice);
	}

public static UsbDevice getZoopUSBTerminals(Context context, UsbManager usbManager, JSONObject usbDeviceJSON)
	{
	UsbDevice usbDeviceObject = null;
	
	try
		{
		String usbURIString = usbDeviceJSON.getString("uri");
		
		int colonPos = usbURIString.indexOf(":", 8);
		
		int vendorId_int, productId_int;
		
		vendorId_int = Integer.parseInt(usbURIString.substring(7, colonPos));
		int slashPos = usbURIString.indexOf('/', colonPos + 1);
		
		productId_int = Integer.parseInt(usbURIString.substring(colonPos + 1, -1 == slashPos ? usbURIString.length() : slashPos));
		
		UsbDevice usbDevice;
		
		for (Iterator<UsbDevice> iterator_usbDevice_HashMap = usbManager.getDeviceList().values().iterator(); iterator_usbDevice_HashMap.hasNext(); )
			{
			usbDevice = iterator_usbDevice_HashMap.next();
			
			// The first attached device with both IDs equal wins; no match, no devices or a
			// malformed URI yields null, the last after logging.
			if ((vendorId_int == usbDevice.getVendorId())
			&&
					(productId_int == usbDevice.getProductId()))
				{
				return (usbDevice);
				}
			}
		}
	catch (Exception exception)
		{
		ZLog.exception(677598, exception);
		}
	
	return (usbDeviceObject);
	}

public static JSONObject getZoopTerminalJSONObjectFromBluetoothDevice(BluetoothDevice bluetoothDevice, String dateTimeDetected)
	throws Exception
	{
	return (getZoopTerminalJSONObjectForBluetoothPinpad(bluetoothDevice.getName(), bluetoothDevice.getAddress(), dateTimeDetected));
	}

public static String getMACAddressFromURI(String uriString)
	{
	String macAddressString = null;
	
	int macAddressPos = uriString.indexOf("//");
	
	if (-1 != macAddressPos)
		{
		macAddressString = uriString.substring(macAddressPos + 2);
		}
	else
		{
		macAddressString = uriString;
		}
	
	return (macAddressString);
	}

public static String getZoopTerminalManufacturerByTerminalName(String terminalName)
	{
	APIParameters apiParameters = APIParameters.getInstance();
	// Each parameter listed for "ZTM:" holds a regular expression matched against the whole
	// terminal name, and the first match returns the text after the ':' in the parameter's name:
	// "ZTM:X1" with value "AB.*" makes "AB12" return "X1". No match returns null.
	String[] terminalManufacturerParameters_str_array = apiParameters.getParameterNamesByString("ZTM:", true);
	for (int indexPos_int = 0; indexPos_int < terminalManufacturerParameters_str_array.length; indexPos_int++)
		{
		if (true == terminalName.matches(apiParameters.getStringParameter(terminalManufacturerParameters_str_array[indexPos_int])))
			{
			return (terminalManufacturerParameters_str_array[indexPos_int].substring(terminalManufacturerParameters_str_array[indexPos_int].indexOf(':') + 1));
			}
		}
	return (null);
	}

public static boolean isConnectedViaWifi(Context context)
	{
	ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	// Only the Wi-Fi network is checked; a connection over any other transport reports false.
	return (networkInfo.isConnected());
	}

public static String getTerminalMessageFromTerminalAndApplicationZoopMessage(String terminalAndApplicationZoopMessage)
	{
	try
		{
		// Text before the first '#'; a message without '#', or a null one, fails here, is logged
		// and yields null.
		return (terminalAndApplicationZoopMessage.substring(0, terminalAndApplicationZoopMessage.indexOf('#')));
		}
	catch (Exception exception)
		{
		ZLog.exception(677577, exception);
		}
	return (null);
	}

/**
 * Text between '#' and '|' (or the end, if there is no '|')
 */
public static String getApplicationMessageFromTerminalAndApplicationZoopMessage(String terminalAndApplicationZoopMessage)
	{
	try
		{
		// A '|' placed before the '#' makes substring's start exceed its end, which is caught and
		// yields null.
		int pipePos = terminalAndApplicationZoopMessage.indexOf('|');

		if (0 <= pipePos)
			{
			return (terminalAndApplicationZoopMessage.substring(terminalAndApplicationZoopMessage.indexOf('#') + 1, pipePos));
			}
		else
			{
			return (terminalAndApplicationZoopMessage.substring(terminalAndApplicationZoopMessage.indexOf('#') + 1));
			}
		}
	catch (Exception exception)
		{
		ZLog.exception(677578, exception);
		}
	return (null);
	}

public static String getApplicationCommentFromTerminalAndApplicationZoopMessage(String terminalAndApplicationZoopMessage)
	{
	String applicationComment = null;

	try
		{
		int pipePos = terminalAndApplicationZoopMessage.indexOf('|');
		
		if (0 <= pipePos)
			{
			String commentCheckString = terminalAndApplicationZoopMessage.substring(pipePos + 1);
			
			// An empty comment after '|' is reported as null, the same as having no '|' at all.
			if (0 != commentCheckString.length())
				{
				applicationComment = commentCheckString;
				}
			}
		}
	catch (Exception exception)
		{
		ZLog.exception(677578, exception);
		}
	return (applicationComment);
	}

public static String formatTerminalMultilineCenteredStrings(int bigDisplayFontPrintableLength_int, String deviceMessage)
	{
	// Only the first '\n' splits; both halves are centered to the same width and joined with no
	// separator, so on a display that wide they fill two rows. Any further newline stays inside
	// the second half.
	int newLinePos = deviceMessage.indexOf('\n');
	
	if (-1 != newLinePos)
		{
		String lineString1 = deviceMessage.substring(0, newLinePos);
		String lineString2 = deviceMessage.substring(newLinePos + 1);
		
		return (getCenteredString(bigDisplayFontPrintableLength_int, lineString1) + getCenteredString(bigDisplayFontPrintableLength_int, lineString2));
		}
	else
		{
		return (getCenteredString(bigDisplayFontPrintableLength_int, deviceMessage));
		}
	}

public static String getCenteredString(int bigDisplayFontPrintableLength_int, String deviceMessage)
	{
	// Center the string!!!
	
	int numberOfExtraSpaces = bigDisplayFontPrintableLength_int - deviceMessage.length();
	String deviceMessageCentered = null;
	// The surplus is width minus length; an odd surplus puts the extra space on the right, so
	// width 16 and "ABC" give 6 spaces before and 7 after. A longer message gives a negative
	// surplus whose remainder is never 1 and whose half is not positive, so it comes back unpadded
	// and uncut.
	if (1 == (numberOfExtraSpaces % 2))
		{
		int numberOfLeftAndRightSpaces_int = (numberOfExtraSpaces - 1) / 2;
		deviceMessageCentered = rPadNChars(lPadNChars(deviceMessage, ' ', numberOfLeftAndRightSpaces_int), ' ', numberOfLeftAndRightSpaces_int + 1);
		}
	else
		{
		int numberOfLeftAndRightSpaces_int = (numberOfExtraSpaces / 2);
		deviceMessageCentered = rPadNChars(lPadNChars(deviceMessage, ' ', numberOfLeftAndRightSpaces_int), ' ', numberOfLeftAndRightSpaces_int);
		}
	
	return (deviceMessageCentered);
	}

public static void showFullTerminalMessageInApplication(ApplicationDisplayListener applicationDisplayListener, String fullTerminalMessage, TerminalMessageType terminalMessageType)
	{
	try
		{
		int pipePos = fullTerminalMessage.indexOf('|');
		// The status is the text between '#' and '|' or the end; the comment is "" when there is
		// no '|', whereas the comment getter above returns null.
		String applicationStatus = fullTerminalMessage.substring(fullTerminalMessage.indexOf('#') + 1, -1 == pipePos ? fullTerminalMessage.length() : pipePos);
		String applicationComment = -1 == pipePos ? "" : fullTerminalMessage.substring(pipePos + 1);
		applicationDisplayListener.showMessage(applicationStatus, terminalMessageType, applicationComment);
		}
	catch (Exception exception)
		{
		// Any failure, including one thrown by the listener, is logged and not passed on.
		ZLog.exception(677569, exception);
		}
	}

public static boolean inStringList(String stringList, char stringListSeparator, int stringResponseCode)
	{
	int matchIndex = -1;
	// Pattern.quote makes the separator literal, so '|' or '.' split as plain characters. Entries
	// are trimmed and parsed, so "05" matches 5 and non-numbers are skipped: with ',' as separator
	// "05, 51,x" contains 51 but not 6.
	String[] listEntries = stringList.split(Pattern.quote(String.valueOf(stringListSeparator)));
	for (int entryPos_int = 0; entryPos_int < listEntries.length; entryPos_int++)
		{
		try
			{
			if (stringResponseCode == Integer.parseInt(listEntries[entryPos_int].trim()))
				{
				matchIndex = entryPos_int;
				break;
				}
			}
		catch (NumberFormatException numberFormatException)
			{
			// not a number; skip this entry
			}
		}

	if (-1 != matchIndex)
		{
		return (true);
		}
	else
		{
		return (false);
		}
	}

public static String encryptPANUsingZEK(String PAN)
	{
	
	return ("");
	}

public static String getAdjustedFixedWidthTextForNewWidth(String originalStringAlreadyCenteredOrOnTheLeft, int errorCodeHexRadix)
	{
	return null;
	}

public static Iterable<MatchResult> allMatches(final Pattern p, final CharSequence input)
	{
	// Each iterator() call builds its own Matcher, so the Iterable can be walked again from the
	// start of input, and toMatchResult snapshots stay valid after later finds. The pattern \d+ on
	// "a1b22" yields "1" then "22".
	return new Iterable<MatchResult>()
		{
		public Iterator<MatchResult> iterator()
			{
			return new Iterator<MatchResult>()
				{
				// Use a matcher internally.
				final Matcher matcher = p.matcher(input);
				// Keep a match around that supports any interleaving of hasNext/next calls.
				MatchResult pending;
				
				public boolean hasNext()
					{
					// Lazily fill pending, and avoid calling find() multiple times if the
					// clients call hasNext() repeatedly before sampling via next().
					if (pending == null && matcher.find())
						{
						pending = matcher.toMatchResult();
						}
					return pending != null;
					}
				
				public MatchResult next()
					{
					// Fill pending if necessary (as when clients call next() without
					// checking hasNext()), throw if not possible.
					if (!hasNext())
						{
						throw new NoSuchElementException();
						}
					// Consume pending so next call to hasNext() does a find().
					MatchResult next = pending;
					pending = null;
					return next;
					}
				
				/** Required to satisfy the interface, but unsupported. */
				public void remove()
					{
					throw new UnsupportedOperationException();
					}
				};
			}
		};
	}
}

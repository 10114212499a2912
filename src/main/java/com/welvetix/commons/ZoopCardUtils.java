/*
 * Parses the fixed-position text returned by a card read and copies card fields into a JSON
 * object. The branch depends on a two-character card type at the start of the buffer: chip cards
 * take nearly every field from fixed offsets, while magstripe cards derive them from track 1 and
 * track 2 text and may rebuild raw track 2 data. Variable-length fields are read through
 * getSharedLibraryStringByLength, which expects a two-digit decimal length followed by the data.
 * The other helpers format and check PANs, decide on PIN entry from the service code and flags,
 * pace terminal polling, and look up card products stored as JSON in APIParameters.
 */
package com.welvetix.commons;

import com.welvetix.api.ZoopAPIErrors;
import com.welvetix.api.terminal.ZoopTerminalException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoopCardUtils {
	/**
	 * sleep between pooling of buttons checks
	 */
	public static int sleepInterval = 500;
		
	
	/**
	 * from the parsed GetCard output, get all the card information that we need
	 * and put it on the supplied JSON object
	 * @throws ZoopTerminalException if the card type is neither "00" nor "03"
	 */
	public static void getCardInformationFromGetCardOutput(StringBuffer Output,
			JSONObject json) throws Exception, ZoopTerminalException {

		// get the raw track data
		int rawTrackLength = -1;
		// The two characters at 87..88 hold the track 2 length; a parse failure is only logged and
		// leaves -1, which the check below also reports, so processing always continues.
		try {
			rawTrackLength = Integer.parseInt(Output.substring(87, 87+2));
		} catch (Exception ex) {
            ZLog.exception(677246,ex);
		}
		if (rawTrackLength <= 13)
             ZLog.error(677247,rawTrackLength );

		// Same length-prefixed layout as the check above, data from 89; an unreadable prefix makes
		// the helper return null, and the magstripe branch later rebuilds this field when it is
		// shorter than 8 characters.
		json.put("raw_track_2", getSharedLibraryStringByLength(Output, 87, 89));
		
		// The first two characters pick the branch: "03" chip, "00" magstripe, anything else
		// throws below.
		String cardType = Output.substring(0, 2);
		json.put("card_type_used", cardType);
		
		// The chip path reads everything from fixed offsets and returns early, so the magstripe
		// PAN and raw track fallbacks never run for chip cards.
		if (cardType.compareTo("03") == 0) {
			// it's a smart card
			// cardholder name is at positions 275..301
			String Holder = Output.substring(275, 275+26).trim();
			// The 26-character name field is trimmed, so a field of only spaces falls back to
			// parsing track 1, whose length sits at 9..10 with data from 11.
			if (Holder.length() > 0) {
				json.put("holder_name", Holder);
			}
			else
			{
				 // holder name is empty, so we need to extract it from track 1
				 try
				 {
					// get string when we know it's length 
					String Track1 = getSharedLibraryStringByLength(Output, 9, 11);  
					// holder name is between the first and second ^'s
					String HolderName = getHolderNameFromTrack1(Track1);
					 // An empty name is still stored, just with a warning.
					 if (HolderName.length() == 0)
						 ZLog.warning(677038);
					json.put("holder_name", HolderName);
				 } catch (Exception e)
				 {					 
                     ZLog.exception(677339,e);
				 }
			}
		
			json.put("selected_application", Output.substring(3, 3+2));
			json.put("selected_emv_application", Output.substring(7, 7+2));
			
			json.put("acquirer_network_id", Output.substring(5, 5+2));
			
			json.put("application_label", Output.substring(256, 256+16).trim());
			
			// Two spaces or "00" mean no sequence number, and the key is then not written at all.
			String pan_sequence_number = Output.substring(254, 254+2);
			if (pan_sequence_number.compareTo("  ") != 0 && pan_sequence_number.compareTo("00") != 0)
				json.put("pan_sequence_number", pan_sequence_number);
            json.put("service_code", Output.substring(272, 272+3));
            json.put("app_expiration_date", Output.substring(301, 301+6));
            json.put("issuer_country_code", Output.substring(336, 336+3));
            // The encrypted PAN uses a length at 233..234 and data from 235; when it cannot be
            // read, only a warning is logged and the key stays unset.
            String SharedLibraryString = getSharedLibraryStringByLength(Output, 233, 235);
            if (SharedLibraryString != null)
            {
                json.put("encrypted_pan", SharedLibraryString);
            }
            else
            {
                 ZLog.warning(677524);
            }
            return;
		}
		else if ((cardType.compareTo("00") != 0)) {
			// The two-character type is passed on as an integer, so for example "05" becomes 5.
			throw new ZoopTerminalException(677021, ZoopAPIErrors.UNSUPPORTED_CARD_TYPE_USED,
					Integer.parseInt(cardType), "");
		}
		else
		{
            ZLog.t(677256);
			// magstripe card (card_type_used == 00)
			// let's try to extract some info from Track1 data
			try {
				// get the default acquirer id from the API parameters
				json.put("acquirer_network_id", APIParameters.getInstance().getStringParameter("defaultAcquirerId"));
				
				// now get track1 data
				String Track1 = getSharedLibraryStringByLength(Output, 9, 11);
				
				// holder name is between the first and second ^'s
				String HolderName = getHolderNameFromTrack1(Track1);
				
				// All steps up to the encrypted PAN share one try, so a track 1 with fewer than
				// two carets stops every later field in this block and is only logged.
				json.put("holder_name", HolderName);
				
				// expiration date is after the second ^ sign +1 until 4 characters
				int FirstSign = Track1.indexOf('^');
				int SecondSign = Track1.indexOf('^', FirstSign+1);
				// Example: for track 1 "B4111111111111111^DOE/JOHN^2512101" the second caret is at
				// index 26, so the expiry is "2512" from 27..30 and the service code "101" from
				// 31..33.
				String ExpirationDate = Track1.substring(SecondSign + 1, SecondSign + 1 + 4);
				
				json.put("app_expiration_date", ExpirationDate);
				
				// 3 service code characters after expiration date
				String ServiceCode = Track1.substring(SecondSign + 1 + 4, SecondSign + 1 + 4 + 3);
				
				json.put("service_code", ServiceCode);
				
				// now get PAN from track2s or track1s if track2s are not available				
				String EncryptedPAN = getSharedLibraryStringByLength(Output,
						233, 235);
				if (EncryptedPAN != null) {
					json.put("encrypted_pan", EncryptedPAN);
				} else
                     ZLog.warning(677526);
				
			} catch (Exception e) {
                ZLog.exception(677028,e);
			}


			// check now if we have encrypted pan
			boolean PANEncrypted = json.has("encrypted_pan");
			// getString throws when the key is absent, which leaves this null; this re-check is
			// needed because the try above may have stopped before writing the key.
			String encrypted_pan = null;		
			try {
				encrypted_pan = json.getString("encrypted_pan");
			} catch (Exception e) {
                ZLog.t(677309);
			}
			
			int encrypted_pan_len = -1;			
			if (encrypted_pan != null)
				encrypted_pan_len = encrypted_pan.length();
			
			// Only a non-empty string counts as present; otherwise the PAN is taken from the track
			// text, track 2 first.
			if (PANEncrypted == true &&	encrypted_pan != null && encrypted_pan_len > 0) {
				// encrypted PAN is already there, ok do nothing
                ZLog.t(677124);
			} else {
				// pan is not from shared library, we have to get them from track 2 and track 1
                ZLog.t(677123);
				
				// try to extract encrypted PAN from track 1 or track2 data
				String PAN = null;										
				// The track 2 PAN is everything before '='; a missing '=' gives indexOf -1,
				// substring throws, and control moves to the track 1 fallback, as it also does
				// when Track2 is null.
				try {
					
					// get string when we know it's length
					String Track2 = getSharedLibraryStringByLength(Output, 87, 89);
                    ZLog.warning(677249);
					// get data to equal sign
					PAN = Track2.substring(0, Track2.indexOf('='));
					if (PAN == null)
						throw new Exception("E5690 can't get PAN from track2");
					
				} catch (Exception e) {
                    ZLog.exception(677522,e);
					// The track 1 PAN skips the format code at index 0 and runs up to the first
					// caret.
					try {
						// get string when we know it's length
						String Track1 = getSharedLibraryStringByLength(Output, 9, 11);
                        ZLog.warning(677250);
						// get data after the format code up to the first ^ sign
						PAN = Track1.substring(1, Track1.indexOf('^'));
						
						if (PAN == null)
							throw new Exception("E5691 can't get PAN from track1");

					} catch (Exception ex) {
                        ZLog.exception(677523,ex);
					}
				}
				
				// In this path, the value stored under encrypted_pan is the PAN text cut from the
				// track, not a value read from the shared library.
				if (PAN != null)
					json.put("encrypted_pan", PAN);
				else 
                     ZLog.warning(677525);
			}

			
			try {
				// raw track data may be empty or have insufficient data
				String rawTrackData = json.getString("raw_track_2");
				
				int rawTrackDataLen = rawTrackData.length();
				
				// Short raw data is rebuilt as PAN, '=', and up to 20 characters after the last
				// caret of track 1, right-padded with '0' to 17; for example, PAN
				// "4111111111111111" with tail "2512101" gives
				// "4111111111111111=25121010000000000".
				if (rawTrackDataLen < 8) {
					// construct raw track 2 data because we don't have it
                    ZLog.warning(677245);
					StringBuffer temp = new StringBuffer();
					// append encrypted pan
					temp.append(json.getString("encrypted_pan"));
					// append separator
					temp.append('=');
					
					// append expiration date and service code and any other numbers from track1 data,
					// at most 20 characters after the last ^ sign
					String track1Data = getSharedLibraryStringByLength(Output, 9, 11);
					
					// With no caret, lastIndexOf gives -1, so start is 0 and the whole track 1
					// text is used.
					int lastCarret = track1Data.lastIndexOf('^');

					int start = lastCarret + 1;
					int length = track1Data.length() - start;
					ZLog.t(677256,length);
					
					// Tails of 20 or more characters are cut to exactly 20.
					if(length<20)
						rawTrackData = track1Data.substring(start);
					else
						rawTrackData = track1Data.substring(start, start+20);
					//pad with zeroes if is shorter than 17
					if(rawTrackData.length() < 17)
					{
	                     ZLog.warning(677248,rawTrackData.length());
						rawTrackData = Extras.rPadCharToTotalLength(rawTrackData, '0',17);
					}
						
					
					temp.append(rawTrackData);
					json.put("raw_track_2", temp.toString());
				}
			} catch (Exception e) {
                ZLog.exception(677030,e);
			}

		}
		
        ZLog.t(677125);

	}

	/**
	 * get holder name from track1 string
	 */
	public static String getHolderNameFromTrack1(String track1) {
		try
		{
            ZLog.warning(677252);
			// With no caret, the second search starts at 0 and also finds nothing, so substring(0,
			// -1) throws; one caret or a null track also end in the catch, and every failure
			// returns "".
			int FirstCaret = track1.indexOf('^');
			// holder name is from FirstCaret+1 to SecondCaret
			int SecondCaret = track1.indexOf('^', FirstCaret + 1);
			return track1.substring(FirstCaret + 1, SecondCaret).trim();
		}
		catch (Exception e) {
            ZLog.exception(677253,e);
			return "";
		}
	}
	
	/** 
	 * get a string from Output starting at strStartAt, whose decimal length is written
	 * between strLengthAt and strStartAt
	 */
	public static String getSharedLibraryStringByLength(StringBuffer Output,
			int strLengthAt, int strStartAt) {
		
		String ActualStringEncryptedLengthHex =  null;
		int ActualStringEncryptedLength = 0;

		try {
			// The length is decimal text between the two offsets; for example, "16" at 233..234
			// returns characters 235..250. A non-numeric or negative length, or any out-of-range
			// index, returns null.
			ActualStringEncryptedLengthHex = Output.substring(strLengthAt, strStartAt);
			ActualStringEncryptedLength = Integer.parseInt(ActualStringEncryptedLengthHex);
			return Output.substring(strStartAt, strStartAt + ActualStringEncryptedLength);
		} catch (Exception e1) {
            ZLog.exception(677251,e1);
			return null;
		}
	}
	
	/** 
	 * get a hex string from Output starting at strStartAt, whose decimal length in bytes is written
	 * between strLengthAt and strStartAt
	 */
	public static String getSharedLibraryHexStringByLength(StringBuffer Output,
			int strLengthAt, int strStartAt) {
		
		String ActualStringEncryptedLengthHex =  null;
		int ActualStringEncryptedLength = 0;

		try {
			ActualStringEncryptedLengthHex = Output.substring(strLengthAt, strStartAt);
			ActualStringEncryptedLength = Integer.parseInt(ActualStringEncryptedLengthHex);
			// length is number of bytes not number of hex characters
			return Output.substring(strStartAt, strStartAt + (ActualStringEncryptedLength<<1));
		} catch (Exception e1) {
            ZLog.exception(677521,e1);
			return null;
		}
	}



	/*
	 * sleep for sleepInterval if the supplied integer is nonzero
	 * 
	 * @params: NeedSleeping, if nonzero we should sleep, otherwise no
	 */
	public static void sleepPoolingTerminal(int NeedSleeping) {
	
		// Any nonzero value, negative included, sleeps; an interruption is logged and not
		// re-raised.
		if (NeedSleeping != 0) {
			try {
				Thread.sleep(sleepInterval);
			} catch (Exception e) {
                ZLog.exception(677126,e);
			}
		}
	}


	/**
	 * a 19 digit PAN loses its first 3 digits, a PAN shorter than 16 digits is right filled with F
	 */
	public static String getBCFormattedPANAccordingToDigitsRule(String PAN) {
		// A 19-digit PAN drops its first 3 digits to leave 16; 16 to 18 digits pass unchanged; a
		// 13-digit PAN gains three trailing F's; a null PAN throws.
		int PAN_Len=PAN.length();
		
		if (19==PAN_Len)
		{
			PAN=PAN.substring(3);
		}
		else if (PAN_Len<16)
		{
             ZLog.t(677426,PAN_Len);
			PAN=Extras.rPadCharToTotalLength(PAN, 'F', 16);
		}
		
		return PAN;
	}
	
	
	
	/**
	 * Charge types 0 and 2 map to label index 1 and type 1 maps to 2; any other type returns -1.
	 */
	public static int getPaymentTypeLabelIndexForChargeType(int chargeType)
	{
	      // pairs of {charge type, label index}
	      final int[][] PAYMENT_CHARGE_TYPE_LABELS =
	      {{0,1},
	       {1,2},
	       {2,1}
	      };
	     
	      for (int i = 0 ; i < PAYMENT_CHARGE_TYPE_LABELS.length; i++)
	      {
	    	  if (chargeType == PAYMENT_CHARGE_TYPE_LABELS[i][0])
	    		  return PAYMENT_CHARGE_TYPE_LABELS[i][1];
	      }
	      
	      return -1;
	}
	
	
	
	
	
	public static String getServiceCode(String Track2data)
	{
		// if = sign is at position x, then expiration will be at x+1, ..., x+4 and the service code follows
		int SignPos = Track2data.indexOf('=');
		// Example: in "4111111111111111=2512101" the '=' is at 16, the expiry fills 17..20 and the
		// service code is "101" at 21..23; without an '=', positions 4..6 are returned instead.
		return Track2data.substring(SignPos + 1 + 4, SignPos + 1 + 4 + 3);
	}

	
	/**
	 * should we get PIN for this operation?
	 */
	public static boolean shouldGetPINForOperation(String serviceCode, int encryptedFlags)
	{
		// a PIN is needed if any flag above the lowest 7 bits is set,
		// or if the third service code digit is 0, 3, 5, 6 or 7
		char thirdDigit = serviceCode.charAt(2);
		// The mask clears bits 0..6, so any higher bit such as 0x80 requires a PIN; a value whose
		// only high bit is the sign bit gives a negative result and does not count. A service code
		// shorter than 3 characters throws at charAt first.
		boolean PinReqEncryptedFlag = (encryptedFlags & ~0x0000007F) > 0;		
		
		ZLog.t(677411, PinReqEncryptedFlag);
		ZLog.t(677412, thirdDigit);
		if (PinReqEncryptedFlag || (('0' == thirdDigit) || ('3' == thirdDigit) || ('5' == thirdDigit) || ('6' == thirdDigit) || ('7' == thirdDigit)))
			return true;
		else
			return false;
	}

	/**
	 * Luhn check digit validation of a card number
	 */
	public static boolean LuhnCheck(String cardNumber)
	{
		// Walks from the rightmost digit and doubles every second one; a doubled value over 9
		// becomes digit % 10 + 1 (7 gives 14, then 5). "79927398713" sums to 70 and passes, a
		// non-digit throws, and an empty string returns true.
		int sum = 0;
		boolean doubleDigit = false;
		for (int i = cardNumber.length() - 1; i >= 0; i--)
		{
			int digit = Integer.parseInt(cardNumber.substring(i, i + 1));
			if (doubleDigit)
			{
				digit <<= 1;
				if (digit > 9)
					digit = digit % 10 + 1;
			}
			sum += digit;
			doubleDigit = !doubleDigit;
		}
		return sum % 10 == 0;
	}

	/**
	 * Instance method, unlike its sibling, that matches only products whose allowKeyed flag is
	 * true.
	 */
	public JSONObject getCardProductForCardnumberAndKeyedEntry(String cardNumber) throws JSONException
	{
		return findCardProduct(APIParameters.getInstance().getParameterNamesByString("ZP#", true), cardNumber, "allowKeyed");
	}

	public static JSONObject getEMPProductForCardNumber(String cardNumber) throws JSONException
	{
		// Same lookup as the keyed one, but filtered on the allowMagstripe flag.
		return findCardProduct(APIParameters.getInstance().getParameterNamesByString("ZP#", true), cardNumber, "allowMagstripe");
	}

	/**
	 * find the first card product allowing the given entry flag whose BIN regex matches the card number
	 */
	private static JSONObject findCardProduct(String[] productParameterNames, String cardNumber, String allowFlag) throws JSONException
	{
		APIParameters parameters = APIParameters.getInstance();
		int productCount = productParameterNames.length;
		// Every product is parsed before any matching, so one malformed product JSON throws even
		// when an earlier product would have matched.
		final class CardProduct {
			public String shortName;
			public JSONObject product;
		}
		CardProduct[] products = new CardProduct[productCount];
		for (int i = 0; i < productParameterNames.length; i++)
		{
			products[i] = new CardProduct();
			String parameterName = productParameterNames[i];
			// short name is whatever follows the first underscore
			products[i].shortName = parameterName.substring(parameterName.indexOf('_') + 1);
			products[i].product = new JSONObject(parameters.getStringParameter(productParameterNames[i]));
		}

		// cut off any F padding
		int paddingStart = cardNumber.indexOf('F');
		if (-1 != paddingStart)
			cardNumber = cardNumber.substring(0, paddingStart);

		for (int i = 0; i < productCount; i++)
		{
			// Products are tried in array order and the first match wins; String.matches requires
			// the whole number to fit the regex, and a product missing the flag or binRegex throws
			// JSONException when reached.
			if (true == products[i].product.getBoolean(allowFlag) && cardNumber.matches(products[i].product.getString("binRegex")))
			{
				boolean validPAN = LuhnCheck(cardNumber);
				// The Luhn result and short name are written into the object parsed during this
				// call, so the stored parameter text is left unchanged.
				products[i].product.put("validPAN", validPAN);
				products[i].product.put("shortName", products[i].shortName);
				return products[i].product;
			}
		}
		// Returned when no product matches or the list of names is empty.
		return null;
	}

}

/*
 * Wraps triple-DES operations from javax.crypto for key and PIN handling: ECB decryption, zero-IV
 * CBC encryption, a check value over XORed key parts, and PIN block decryption. encryptPANWithZEK
 * chains these, first unwrapping a key and then encrypting a masked PAN with it. Hex conversion
 * and padding go through Extras. Every cipher uses NoPadding, so inputs must be whole 8-byte
 * blocks and keys valid DESede lengths.
 */
package com.welvetix.commons;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ZoopCrypto is responsible of all the cryptography function inside Zoop
 *
 */
public class ZoopCrypto {
	
	public static byte[] decrypt3DES(byte[] NexusKey, byte[] KCVKey)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
	  // ECB decryption with NoPadding; data that is not a multiple of 8 bytes makes doFinal throw
	  // IllegalBlockSizeException.
	  SecretKeySpec ks = new SecretKeySpec(NexusKey, "DESede");
	  Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
	  cipher.init(Cipher.DECRYPT_MODE, ks);
	  return cipher.doFinal(KCVKey);
	}
	
	public static byte[] encrypt3DES(byte[] NexusKey, byte[] KCVKey)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
	{
	  SecretKeySpec ks = new SecretKeySpec(NexusKey, "DESede");
	  Cipher cipher = null;
      try {
          ZLog.t(677508);
          // The provider named "BC" is tried first; any failure there falls back to the default
          // provider, and a failure in that fallback propagates to the caller.
          cipher = Cipher.getInstance("DESede/CBC/NoPadding", "BC");
      } catch (Exception e) {
          ZLog.exception(677509,e);    		  
          cipher = Cipher.getInstance("DESede/CBC/NoPadding");
      }

      // An all-zero IV makes the result depend only on key and data, so equal inputs always
      // encrypt to equal output.
      cipher.init(Cipher.ENCRYPT_MODE, ks, new IvParameterSpec(new byte[8]));
	  return cipher.doFinal(KCVKey);
	}

	
	/**
	 * drop the first 6 digits of the PAN and right fill it with F up to 16 characters
	 * @param PAN
	 * @return
	 */
	public static String getMaskedPANForEncryption(String PAN)
	{
		// Drops the first six characters and pads with F to 16; for example, a 16-digit PAN keeps
		// 10 digits plus four F's, which is two DES blocks. A PAN under 6 characters throws.
		return 	Extras.rPadCharToTotalLength(PAN.substring(6), 'F', 16);
		
	}
	
	/**
	 * ZPK encrypted with ZEK key, masked PAN encrypted with ZPK
	 * 
	 * @param ZEKey
	 * @param encryptedZPK
	 * @param PAN
	 * @return
	 * @throws Exception
	 */
	public static String encryptPANWithZEK(byte [] ZEKey, byte [] encryptedZPK, String PAN) throws Exception
	{
//		Decrypt the ZPK with ZEK
		byte [] ZPK = decrypt3DES(ZEKey, encryptedZPK);
		// The masked PAN's default-charset bytes form the plaintext, one byte per ASCII character,
		// so 16 characters give the 16-byte input that NoPadding needs.
		String maskedPan = getMaskedPANForEncryption(PAN);
//		encrypt the masked PAN with ZPK into blockCrPAN
		byte [] blockCrPAN = encrypt3DES(ZPK, maskedPan.getBytes());
//		Return blockCrPAN
		return Extras.byteArrayToHexString(blockCrPAN);
	}
	
	
	/**
	 * generate kcv check value
	 * @param sFull
	 * @return
	 * @throws Exception 
	 */
	public static String generateKCV(byte[][] sFull, byte [] Cavv) throws Exception
	{
		// The key parts are XORed into one key, which then encrypts a single all-zero block; the
		// whole encrypted block is returned as hex.
		byte [] retArray = Extras.getXORedFromByteArrayArray(sFull);

		// encrypt a zero block with the XORed key
		SecretKeySpec ks = new SecretKeySpec(retArray, "DESede");
	    Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
	    IvParameterSpec ips = new IvParameterSpec(new byte[8]);
	    cipher.init(Cipher.ENCRYPT_MODE, ks);
	    byte [] encryptedZeros = cipher.doFinal(Extras.hexStringToByteArray("0000000000000000"));
	    
	    String retVal = Extras.byteArrayToHexString(encryptedZeros);
		
		return retVal;
	}



	/**
	 * @param masterKey
	 */
	public static byte[] getEncryptedWorkingKeyByMasterKey(String masterKey) {
		final byte[] token = Extras.hexStringToByteArray("REPLACE_WITH_MASTER_KEY_HEX");
		final byte[] NexusKey = token;
		final SecretKeySpec ks = new SecretKeySpec(NexusKey, "DESede");
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DESede/CBC/NoPadding", "BC");
		} catch (Exception e) {
			ZLog.exception(677509,e);    		  
			try {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (NoSuchPaddingException e1) {
				e1.printStackTrace();
			}
		}

		// Uses the same zero-IV CBC setup as encrypt3DES.
		final IvParameterSpec ips = new IvParameterSpec(new byte[8]);
	    
	    try {
		cipher.init(Cipher.ENCRYPT_MODE, ks, ips);
	    } catch (InvalidKeyException e) {
		e.printStackTrace();
	    } catch (InvalidAlgorithmParameterException e) {
		e.printStackTrace();
	    }
	    
		final byte [] KCVKey = Extras.hexStringToByteArray("REPLACE_WITH_MASTER_KEY_HEX");

		byte[] blockCrWK = null;
		
		// Checked exceptions from lookup, init and doFinal are printed and not rethrown, so a
		// failed doFinal returns null.
		try {
			blockCrWK = cipher.doFinal(KCVKey);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return blockCrWK;
	}

	/**
	 * @param WKey
	 * @param PINBlock
	 * @param PAN
	 * @return
	 * @throws Exception 
	 */
	public static String decryptPINText(byte[] WKey, String PINBlock, StringBuffer PAN) throws Exception {
	
		try {
	
		  SecretKeySpec ks = new SecretKeySpec(WKey, "DESede");
		  Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		  cipher.init(Cipher.DECRYPT_MODE, ks);
		  
		  // The hex PIN block is decrypted in ECB mode and the raw decrypted block is returned as
		  // hex; any failure is logged and rethrown.
		  return Extras.byteArrayToHexString(cipher.doFinal(Extras.hexStringToByteArray(PINBlock)));
		} 
		catch (Exception e) {
            ZLog.exception(677203,e);
            throw e;
		}
	}


}

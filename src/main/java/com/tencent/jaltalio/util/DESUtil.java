/*
 * Encrypts and decrypts byte data with single DES through the standard javax.crypto API. Each call
 * builds a fresh key from the first eight bytes of the key string and a fresh Cipher, so calls
 * share no state. The byte-IV overloads of encode and decode do the work, and the other overloads
 * only fill in the CBC default or turn a string IV into bytes. Failures come back as null rather
 * than as exceptions.
 */
package com.tencent.jaltalio.util;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtil {
	
	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
	
	/**
	 * Uses whatever transformation is passed and supplies no IV, so only modes that need none can
	 * initialise. Key and text are read as UTF-8, and a key shorter than eight bytes makes
	 * DESKeySpec throw, which returns null.
	 */
	public static byte[] encodeUsingModeECB(String key, String src, String algorithm) {
		byte[] dest = null;
		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secrectKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, secrectKey);
			dest = cipher.doFinal(src.getBytes("UTF8"));
		} catch (Exception e) {
		}
		return dest;
	}
	
	public static byte[] encode(String key, String bytesIV, byte[] data) {
		return encode(key, bytesIV, data, ALGORITHM_DES);
	}

	public static byte[] encode(String key, String bytesIV, byte[] data, String algorithm) {
		// The string IV is converted with the platform default charset; DES needs an eight-byte
		// IV, or init throws and the result is null.
		return encode(key, bytesIV.getBytes(), data, algorithm);
	}

	public static byte[] encode(String key, byte[] bytesIV, byte[] data, String algorithm) {
		byte[] encryptedData = null;
		do {
			// The do/while(false) lets any null argument break straight to the return with null.
			if (key == null || bytesIV == null || data == null)
				break;
			
			String transformation;
			// A null or empty algorithm falls back to DES/CBC/PKCS5Padding.
			transformation = (algorithm == null || algorithm.length() == 0 ? ALGORITHM_DES : algorithm);
			
			try {
				// Unlike encodeUsingModeECB, the key bytes here use the platform default charset.
				DESKeySpec dks = new DESKeySpec(key.getBytes());
				
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				
				Key secrectKey = keyFactory.generateSecret(dks);

				Cipher cipher = Cipher.getInstance(transformation);
				
				AlgorithmParameterSpec paramSpec = new IvParameterSpec(bytesIV);
				
				cipher.init(Cipher.ENCRYPT_MODE, secrectKey, paramSpec);

				// Any Exception or Error thrown during setup or encryption leaves encryptedData
				// null.
				encryptedData = cipher.doFinal(data);
			} catch (Exception e) {
			} catch (Error e) {
			}
		} while (false);
		
		return encryptedData;
	}
	
	public static byte[] decode(String key, String bytesIV, byte[] data) {
		return decode(key, bytesIV, data, ALGORITHM_DES);
	}
	
	public static byte[] decode(String key, String bytesIV, byte[] data, String algorithm) {
		return decode(key, bytesIV.getBytes(), data, algorithm);
	}
	
	public static byte[] decode(String key, byte[] bytesIV, byte[] data, String algorithm) {
		byte[] decryptedData = null;
		do {
			if (key == null || bytesIV == null || data == null)
				break;
			
			String transformation;
			transformation = (algorithm == null || algorithm.length() == 0 ? ALGORITHM_DES : algorithm);
			
			try {
				DESKeySpec dks = new DESKeySpec(key.getBytes());
				
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				
				Key secrectKey = keyFactory.generateSecret(dks);

				Cipher cipher = Cipher.getInstance(transformation);
				
				AlgorithmParameterSpec paramSpec = new IvParameterSpec(bytesIV);
				
				cipher.init(Cipher.DECRYPT_MODE, secrectKey, paramSpec);

				// A wrong key or IV usually fails on padding here and yields null; unlike encode,
				// Errors are not caught and propagate.
				decryptedData = cipher.doFinal(data);
			} catch (Exception e) {
			}
		} while (false);
		
		return decryptedData;
	}	
	
}

/*
 * DES encryption and decryption helpers built on javax.crypto. The short overloads fill in
 * ALGORITHM_DES and turn a String payload into bytes, then delegate to the byte-array forms. Those
 * forms build a DES key from the key string's bytes, run the cipher with the given IV and return
 * the output. Failures come back as null rather than as exceptions. encodeUsingModeECB stands
 * apart: it encodes key and data as UTF-8 and initialises the cipher without an IV.
 */
package com.tencent.jaltalio.Utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

	public class DESUtil {	
		public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";   
		/**
		 * The mode comes entirely from the algorithm argument. Any exception, such as a short key
		 * or an unknown transformation, leaves encryptedData null, so null is the only failure
		 * signal.
		 */
		public static byte[] encodeUsingModeECB(String k, String data, String algorithm) { 
	        byte[] encryptedData = null; 
	        try { 
	            DESKeySpec desKeySpec = new DESKeySpec(k.getBytes("UTF8")); 
	            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES"); 
	            SecretKey key = skf.generateSecret(desKeySpec); 
	 
	            Cipher cipher = Cipher.getInstance(algorithm); 
	            cipher.init(Cipher.ENCRYPT_MODE, key); 
	            encryptedData = cipher.doFinal(data.getBytes("UTF8")); 
	        } 
	        catch(Exception e) {     
	        } 
	  
	        return encryptedData; 
	    }
		

	    /**
	     * DES加密
	     * <p> 
	     * 
	     * @param key 密钥
	     * @param iv 偏移量
	     * @param data 数据
	     * @return 加密后的数据。 如果失败，则返回null
	     */
	    public static byte[] encode(String key, String data, byte[] iv){
	    	return encode(key,data,iv,ALGORITHM_DES);
	    }
		public static byte[] encode(String key, String data,byte[] iv, String transformation){
			// getBytes uses the platform default charset, and data must be non-null because it is
			// converted before the byte-array overload's null check.
			return encode(key,iv,data.getBytes(),transformation);
		}
		public static byte[] encode(String key,  byte[] iv, byte[] data, String transformation){
			if(key == null || iv == null || data == null)
			return null;
			// A null or empty transformation falls back to the CBC/PKCS5 default.
			if(transformation == null || transformation.length() == 0)
				transformation = ALGORITHM_DES;
	    	try{
	    		// DESKeySpec reads only the first 8 key bytes: "12345678abc" acts as "12345678",
	    		// while "abc" throws and the method returns null.
	    		DESKeySpec dks = new DESKeySpec(key.getBytes());
	    		SecretKeyFactory sKeyFac = SecretKeyFactory.getInstance("DES");
	    		SecretKey sK = sKeyFac.generateSecret(dks);
	    		Cipher cip = Cipher.getInstance(transformation);
			    // CBC needs an 8-byte IV; any other length makes init throw, giving null.
			    cip.init(Cipher.ENCRYPT_MODE, sK, new IvParameterSpec(iv));
			    return cip.doFinal(data);
	    	}catch(Exception ex){
	    		return null;
	    	}catch(Error ex){
	    		return null;
            }

	    }
	    
	    /**
	     * DES解密
	     * <p> 
	     * 
	     * @param key 密钥
	     * @param iv 偏移量
	     * @param data 数据
	     * @return 解密后的数据。 如果失败，则返回null
	     */
	    public static byte[] decode(String key, String data, byte[] iv){
	    	return decode(key,data,iv,ALGORITHM_DES);
	    }
		public static byte[] decode(String key, String data,byte[] iv, String transformation){
			// The String ciphertext is turned into bytes with the platform default charset before
			// it is decrypted.
			return decode(key,iv,data.getBytes(),transformation);
		}
		
		/**
	     * DES解密
	     * <p> 
	     * 
	     * @param key 密钥
	     * @param iv 偏移量
	     * @param data 数据
	     * @return 解密后的数据。 如果失败，则返回null
	     */
	    public static byte[] decode(String key,  byte[] iv, byte[] data,String transformation){
	    	if(key == null || iv == null || data == null)
   			    return null;
	    	if(transformation == null || transformation.length() == 0){
	    		transformation = ALGORITHM_DES;
	    	}
	    	try{
	    		DESKeySpec dks = new DESKeySpec(key.getBytes());
	    		SecretKeyFactory sKeyFac = SecretKeyFactory.getInstance("DES");
	    		SecretKey sK = sKeyFac.generateSecret(dks);	 
	    		Cipher cip = Cipher.getInstance(transformation);
			    // A wrong key, wrong IV or altered data normally fails the padding check and
			    // returns null; unlike encode, Errors are not caught here.
			    cip.init(Cipher.DECRYPT_MODE, sK, new IvParameterSpec(iv));
			    return cip.doFinal(data);
	    	}catch(Exception ex){
	    		return null;
	    	}
	    }
      
	}

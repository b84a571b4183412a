/*
 * Encrypts a string to bytes and decrypts bytes back with AES. The key is rebuilt on every call.
 * Both methods print and swallow any exception and return null instead, so callers must check for
 * null.
 */
package com.pingan.carselfservice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 生成一个秘钥：取 KEY 的 MD5 摘要（16 字节）作 AES 秘钥，每次得到同一秘钥
 * 
 */

public class SecretUtil {

	private static final String SECRETTYPE = "AES";
	private static final String KEY = "YOUR_SECRET_KEY";

	/**
	 * AES 128位，16字节
	 * 
	 * @param message
	 * @return
	 */
	public static byte[] secretEncrypt(String message) {
		byte[] bEncrypt = null;
		try {
			SecretKeySpec key = initKey();
			// Both methods pass the bare "AES" transformation, so mode and padding are the
			// provider defaults and must match between the encrypting and decrypting side.
			Cipher cipher = Cipher.getInstance(SECRETTYPE);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The message is encoded as UTF-8. secretDecrypt returns raw bytes, so callers decode
			// them as UTF-8 to get the string back.
			byte[] byteMessage = message.getBytes("utf-8");
			bEncrypt = cipher.doFinal(byteMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bEncrypt;
	}

	/**
	 * 解密
	 * 
	 * @param message
	 * @return
	 */
	public static byte[] secretDecrypt(byte[] message) {
		byte[] bDecrypt = null;
		try {
			SecretKeySpec key = initKey();
			Cipher cipher = Cipher.getInstance(SECRETTYPE);
			cipher.init(Cipher.DECRYPT_MODE, key);
			bDecrypt = cipher.doFinal(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bDecrypt;
	}

	private static SecretKeySpec initKey() throws NoSuchAlgorithmException {
		// KEY.getBytes uses the platform default charset before hashing.
		byte[] enCodeFormat = MessageDigest.getInstance("MD5").digest(KEY.getBytes());
		return new SecretKeySpec(enCodeFormat, SECRETTYPE);
	}

}

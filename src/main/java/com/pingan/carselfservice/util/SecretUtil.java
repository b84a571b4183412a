package com.pingan.carselfservice.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 生成一个秘钥： 通过获取KeyGenerator的实例，初始化这个KeyGenerator的Mode和SecureRandom对象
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
			Cipher cipher = Cipher.getInstance(SECRETTYPE);
			cipher.init(Cipher.ENCRYPT_MODE, key);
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
		KeyGenerator kgen = KeyGenerator.getInstance(SECRETTYPE);
		kgen.init(128, new SecureRandom(KEY.getBytes()));
		SecretKey secretKey = kgen.generateKey();
		byte[] enCodeFormat = secretKey.getEncoded();
		SecretKeySpec key = new SecretKeySpec(enCodeFormat, SECRETTYPE);
		return key;
	}

}

/*
 * Encrypts a string with AES in ECB mode and returns lowercase hex, using the MD5 digest of the
 * key text as the 128-bit key; on any exception it prints the trace and returns null.
 */
package com.utils.security.aes;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	
	/**
	 * AES/ECB/PKCS5Padding 加密, 密钥为key的MD5摘要(128位), 返回小写十六进制
	 * @param key
	 * @param content
	 * @return
	 */
	public static String encrypt(String key, String content){
		try {
			byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
			byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
			// PKCS5 padding rounds up to whole 16-byte blocks, so 5 bytes of content give 16 bytes
			// and a width of 32 digits, with leading zeros kept.
			return String.format("%0"+result.length*2+"x", new BigInteger(1, result));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

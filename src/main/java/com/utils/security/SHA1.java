/*
 * Hashes the UTF-8 bytes of a string with SHA-1, and on any exception prints the trace and returns
 * null.
 */
package com.utils.security;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SHA1 {
	
	/**
	 * SHA-1 摘要, 返回40位小写十六进制
	 * @param str
	 * @return
	 */
	public static String encode(String str){
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8"));
			// Signum 1 keeps the number non-negative, and %040x restores leading zero digits that
			// BigInteger would drop.
			return String.format("%040x", new BigInteger(1, digest));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

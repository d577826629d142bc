/*
 * Hashes a password with MD5 over its GBK bytes and returns the 16-byte digest as a 32-character
 * lowercase hex string.
 */
package com.zalmevik.news.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestPass {
	private MessageDigest messageDigest;
	private String result = "";
	private byte[] digest = null;
	public String getDigestPassWord(String userpass) {
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(userpass.getBytes("GBK"));
			digest = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException();
		} catch (UnsupportedEncodingException ee) {
			ee.printStackTrace();
			throw new RuntimeException();
		}finally{
			// Resetting in finally leaves the digest instance empty even when encoding fails part
			// way.
			messageDigest.reset();
		}
		// The result field outlives each call, so it must be cleared or the previous hash would be
		// prepended.
		result = "";
		// Example: byte 0x0A becomes 0xFFFFFF0A, whose hex "ffffff0a" keeps "0a" after
		// substring(6).
		for (int i = 0; i < digest.length; i++) {
			// two lowercase hex digits per byte
			result += Integer.toHexString(digest[i] & 0xFF | 0xFFFFFF00)
					.substring(6);
		}
		return result;
	}
}

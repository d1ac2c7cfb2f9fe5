/*
 * Hex-encodes the MD5 digest of a string's bytes in a chosen charset.
 */
package com.bridador.helper.core.security;

import java.security.MessageDigest;

public class SecurityUtils {

	/**
	 * 文本按给定编码取 MD5，返回 32 位小写十六进制
	 */
	public static String getMd5(String text, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte such as -1 into 255, printed "ff", and %02x pads
				// 10 to "0a", so 16 bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown charset name ends here as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}

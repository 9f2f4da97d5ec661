/*
 * Holds one source string and hashes it on each getMD5String call; a null source hashes like the
 * empty string.
 */
package com.callanix.talent.common.utils;

import java.security.MessageDigest;

/**
 * The MD5 of a string (UTF-8) as 32 lower-case hex digits.
 */
public class StringToMD5 {

	private String mSource;

	public StringToMD5(String source) {
		mSource = source;
	}

	public String getMD5String() {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((mSource == null ? "" : mSource).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns negative bytes into 0..255, so each byte gives exactly
				// two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

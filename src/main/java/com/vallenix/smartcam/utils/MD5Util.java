package com.vallenix.smartcam.utils;

import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lower-case hex digits (the form sent to the server as a password).
 */
public class MD5Util {

	public static String getMD5Encoding(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}

package com.synerex.util;

import android.util.Base64;

/**
 * Base64 encoding (RFC 4648, no line breaks).
 */
public class Base64Coder {

	/**
	 * NO_WRAP leaves out the line breaks the default flags put in every 76 characters.
	 */
	public static char[] encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}
}

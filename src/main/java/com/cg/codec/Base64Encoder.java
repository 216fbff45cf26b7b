/*
 * Static wrapper that turns bytes into basic Base64 text without line breaks.
 */
package com.cg.codec;

import java.util.Base64;

public final class Base64Encoder {

	private Base64Encoder() {
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}

/*
 * Static wrapper around the JDK basic Base64 decoder, with no instances.
 */
package com.cg.codec;

import java.util.Base64;

public final class Base64Decoder {

	private Base64Decoder() {
	}

	/**
	 * Bad Base64 throws IllegalArgumentException.
	 */
	public static byte[] decode(String encoded) {
		return Base64.getDecoder().decode(encoded);
	}
}

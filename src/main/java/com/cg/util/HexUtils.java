package com.cg.util;

/**
 * Hex text to bytes and back, as the APDUs are written.
 */
public final class HexUtils {

	private HexUtils() {
	}

	/**
	 * "00A4" gives {0x00, 0xA4}; upper or lower case digits.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Upper-case hex, two digits a byte.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}
}

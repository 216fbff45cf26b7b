package com.cg.ccid.reader;

/**
 * Helper class for utils
 *
 */
public final class CcidUtils {

	/**
	 * Convert byte to two hex characters.
	 */
	public static String toHex(byte b) {
		String hexString = "";
		hexString = hexString + "0123456789ABCDEF".charAt(b >> 4 & 0xF);

		hexString = hexString + "0123456789ABCDEF".charAt(b & 0xF);
		return hexString;
	}

	/**
	 * Determine if the input descriptor is CCID device.
	 *
	 * @return true for CCID device
	 */
	public static boolean isCcidDescriptor(byte[] descriptor) {
		boolean ret = false;
		System.out.printf("descriptor, len=%d\n", descriptor.length);
		for (int i = 0; i < descriptor.length; i++) {
			System.out.printf("0x%02X ", descriptor[i]);
		}
		System.out.println();
		for (int i = 0; i < descriptor.length;) {
			byte bLength = descriptor[i];
			byte bDescriptorType = descriptor[(i + 1)];
			if (bDescriptorType == 33) {
				System.out.println("bDescriptorType is Smart Card Device Class");
				ret = true;
			} else {
				System.out.printf("unsupport bDescriptorType=0x%X\n", (int) bDescriptorType);
			}
			i += bLength;
		}
		return ret;
	}
}

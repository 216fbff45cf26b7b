/*
 * parse splits dotted text and decode reads DER content bytes. Both build an ObjectIdentifier
 * through create, which adds a short name when the dotted text is in a fixed table. encode goes
 * the other way, from an arc array to content bytes.
 */
package com.cg.oid;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Converts object identifiers between dotted text, arcs and DER content octets, and names the
 * identifiers it knows.
 */
public final class OidCodec {

	/**
	 * Keyed by dotted text and covering distinguished-name attributes and signature algorithms. It
	 * is filled once in the static block and only read afterwards.
	 */
	private static final HashMap<String, String> NAMES = new HashMap<String, String>();

	static {
		NAMES.put("2.5.4.3", "CN");
		NAMES.put("2.5.4.4", "SURNAME");
		NAMES.put("2.5.4.5", "SERIALNUMBER");
		NAMES.put("2.5.4.6", "C");
		NAMES.put("2.5.4.7", "L");
		NAMES.put("2.5.4.8", "ST");
		NAMES.put("2.5.4.9", "STREET");
		NAMES.put("2.5.4.10", "O");
		NAMES.put("2.5.4.11", "OU");
		NAMES.put("2.5.4.12", "T");
		NAMES.put("2.5.4.42", "GIVENNAME");
		NAMES.put("2.5.4.43", "INITIALS");
		NAMES.put("2.5.4.44", "GENERATION");
		NAMES.put("2.5.4.46", "DNQ");
		NAMES.put("2.5.4.65", "PSEUDONYM");
		NAMES.put("0.9.2342.19200300.100.1.25", "DC");
		NAMES.put("0.9.2342.19200300.100.1.1", "UID");
		NAMES.put("1.2.840.113549.1.9.1", "EMAILADDRESS");
		NAMES.put("1.2.840.113549.1.1.1", "RSA");
		NAMES.put("1.2.840.113549.1.1.4", "MD5withRSA");
		NAMES.put("1.2.840.113549.1.1.5", "SHA1withRSA");
		NAMES.put("1.2.840.113549.1.1.11", "SHA256withRSA");
		NAMES.put("1.2.840.113549.1.1.12", "SHA384withRSA");
		NAMES.put("1.2.840.113549.1.1.13", "SHA512withRSA");
		NAMES.put("1.2.840.10045.4.3.2", "SHA256withECDSA");
	}

	private OidCodec() {
	}

	public static ObjectIdentifier parse(String dotted) {
		String[] parts = dotted.split("\\.");
		int[] arcs = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// A part that is not a decimal number makes Integer.parseInt throw
			// NumberFormatException.
			arcs[i] = Integer.parseInt(parts[i]);
		}
		return create(dotted, arcs, null);
	}

	/**
	 * Reads base-128 subidentifiers; the first one holds the first two arcs as 40 * X + Y.
	 */
	public static ObjectIdentifier decode(byte[] encoded) {
		// Each byte ends at most one subidentifier, and the first one yields an extra arc, so
		// length + 1 slots are always enough.
		int[] values = new int[encoded.length + 1];
		int count = 0;
		int value = 0;
		for (int i = 0; i < encoded.length; i++) {
			// Shifts in 7 bits per byte, and a clear 0x80 bit marks the last byte of a
			// subidentifier. For example, 0x86 0x48 gives 6 * 128 + 72 = 840.
			value = (value << 7) | (encoded[i] & 0x7F);
			if ((encoded[i] & 0x80) == 0) {
				if (count == 0) {
					// The first arc is capped at 2. Bytes 55 04 03 trace as 85 / 40 = 2 and 85 -
					// 80 = 5, then 4 and 3, giving 2.5.4.3. A first value of 120 gives 2.40, not
					// 3.0.
					int first = Math.min(value / 40, 2);
					values[count++] = first;
					value -= first * 40;
				}
				values[count++] = value;
				value = 0;
			}
		}
		int[] arcs = new int[count];
		System.arraycopy(values, 0, arcs, 0, count);
		StringBuilder dotted = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				dotted.append('.');
			}
			dotted.append(arcs[i]);
		}
		return create(dotted.toString(), arcs, encoded);
	}

	public static byte[] encode(int[] arcs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 1; i < arcs.length; i++) {
			// The first two arcs merge into one value, so 2.5 becomes 85. Because the loop starts
			// at 1, an array with fewer than two arcs writes nothing.
			int value = i == 1 ? arcs[0] * 40 + arcs[1] : arcs[i];
			int shift = 28;
			// Finds the highest nonzero 7-bit group, and every group above the last is written
			// with 0x80 set. 127 writes 0x7F, and 128 writes 0x81 0x00.
			while (shift > 0 && (value >>> shift) == 0) {
				shift -= 7;
			}
			for (; shift > 0; shift -= 7) {
				out.write(((value >>> shift) & 0x7F) | 0x80);
			}
			out.write(value & 0x7F);
		}
		return out.toByteArray();
	}

	private static ObjectIdentifier create(String dotted, int[] arcs, byte[] encoded) {
		// The name is null when the dotted text is not in the table, and the same name fills both
		// name arguments.
		String name = NAMES.get(dotted);
		return new ObjectIdentifier(dotted, arcs, encoded, name, name);
	}
}

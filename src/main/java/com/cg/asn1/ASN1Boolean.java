/*
 * Represents an ASN.1 BOOLEAN whose content is one byte: 0 means false and 0xFF means true.
 * fromBytes returns one of two shared instances instead of allocating a new object. Equality and
 * toString use the truth value, and any nonzero content byte reads as true.
 */
package com.cg.asn1;

import java.io.IOException;

public final class ASN1Boolean extends Asn1Object {

	public static final ASN1Tag BOOLEAN_TAG = new ASN1Tag(0,
			false, 1);

	/**
	 * Byte 255 is stored as -1 in Java, which is the value the constructor and fromBytes accept as
	 * true.
	 */
	private static ASN1Boolean TRUE = new ASN1Boolean(new byte[] { (byte) 255 });
	private static ASN1Boolean FALSE = new ASN1Boolean(new byte[1]);

	public ASN1Boolean(ASN1InputStream2 ain) throws Asn1ParseException, IOException {
		super(ain, BOOLEAN_TAG);
	}

	private ASN1Boolean(byte[] content) {
		super(BOOLEAN_TAG, content);
		// Rejects any content that is not exactly one byte equal to 0 or -1, such as {1} or an
		// empty array.
		if (content.length != 1 || content[0] != 0 && content[0] != -1) {
			throw new IllegalArgumentException("boolean content incorrect");
		}
	}

	public static ASN1Boolean fromBytes(byte[] content) {
		if (content.length == 1) {
			if (content[0] == 0) {
				return FALSE;
			} else if (content[0] == -1) {
				return TRUE;
			}
 		} 
		
		throw new IllegalArgumentException("boolean content incorrect");
	}

	private boolean isTrue() {
		return this.content[0] != 0;
	}

	@Override
	public final ASN1Tag getUniversalTag() {
		return BOOLEAN_TAG;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		} else if (!getClass().isInstance(o)) {
			return false;
		} else {
			ASN1Boolean b = (ASN1Boolean) o;
			return this.isTrue() == b.isTrue();
		}
	}

	@Override
	public final String toString() {
		return String.valueOf(this.isTrue());
	}
}

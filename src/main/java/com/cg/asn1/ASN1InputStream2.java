/*
 * Reads BER/DER bytes from an InputStream or a byte array and tracks position as the count of
 * bytes consumed. peekTag reads a tag ahead and then rewinds position. nextTag returns that peeked
 * tag and moves position past it again. While a peek is pending, readByte and readBytes throw
 * IllegalStateException, so nextTag must come first. readObject chains nextTag, readLength and
 * readBytes to build a typed object for supported primitive universal tags.
 */
package com.cg.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ASN1InputStream2 {
	private static final int READ_CHUNK_SIZE = 8192;
	protected InputStream stream;
	private ASN1Tag peekedTag;
	/**
	 * Position just past the peeked tag, which nextTag restores.
	 */
	private int savedPosition;
	/**
	 * Public because ASN1Constructed compares it with an element's end offset while reading
	 * children.
	 */
	public int position;

	public ASN1InputStream2(byte[] content) {
		this.peekedTag = null;
		this.stream = new ByteArrayInputStream(content);
		this.position = 0;
	}

	public ASN1InputStream2() {
	}

	public ASN1InputStream2(InputStream in) {
		this.peekedTag = null;
		this.stream = in;
		this.position = 0;
	}

	public final ASN1Tag nextTag() throws IOException {
		ASN1Tag tag = null;
		if (this.peekedTag != null) {
			tag = this.peekedTag;
			this.peekedTag = null;
			this.position = this.savedPosition;
		} else {
			tag = this.readTag(true);
		}

		return tag;
	}

	public final ASN1Tag peekTag() throws IOException {
		if (this.peekedTag == null) {
			int startPosition = this.position;
			this.peekedTag = this.readTag(false);
			this.savedPosition = this.position;
			this.position = startPosition;
		}
		return this.peekedTag;
	}

	public final byte[] readBytes(int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid LENGTH.");
		}
		// The buffer starts at no more than 8192 bytes and doubles each time it fills, capped at
		// len. A large declared length therefore allocates only as data actually arrives; for len
		// 20000 the sizes go 8192, 16384, 20000.
		byte[] value = new byte[Math.min(len, READ_CHUNK_SIZE)];

		int gathered = 0;
		while (gathered < len) {
			if (this.peekedTag != null) {
				throw new IllegalStateException();
			}

			if (gathered == value.length) {
				value = Arrays.copyOf(value, (int) Math.min((long) len, value.length * 2L));
			}

			int bytesRead = this.stream.read(value, gathered, value.length - gathered);
			this.position += bytesRead;
			if (bytesRead < 0) {
				throw new EOFException();
			}
			gathered += bytesRead;
		}

		return value;
	}

	public final int readByte() throws IOException {
		if (this.peekedTag != null) {
			throw new IllegalStateException();
		} else {
			int b = this.stream.read();
			++this.position;
			return b;
		}
	}

	public final int readLength() throws IOException {
		int length = this.readByte();
		// In short form, a byte below 128 is the length itself. In long form, the low seven bits
		// count the length bytes that follow, at most 4, read big-endian; for example, 0x82 0x01
		// 0x00 gives 256.
		if ((length & 128) != 0) {
			int num = length & 127;
			if (num != 0) {
				if (num > 4) {
					throw new IOException("LENGTH exceeded max size.");
				}

				length = 0;

				for (; num > 0; --num) {
					length = length << 8 | this.readByte() & 255;
				}

				// Four length bytes with the top bit set overflow into a negative int, which is
				// rejected here.
				if (length < 0) {
					throw new IOException("LENGTH exceeded max size.");
				}
			} else {
				// indefinite length
				length = -1;
			}
		}

		return length;
	}

	/**
	 * At end of stream, the position increment is undone. With peek true (the nextTag path) this
	 * throws EOFException; with false (the peekTag path) it returns null.
	 */
	private ASN1Tag readTag(boolean peek) throws IOException {
		int fb = this.readByte();
		if (fb < 0) {
			--this.position;
			if (peek) {
				throw new EOFException();
			} else {
				return null;
			}
		} else {
			int tagValue = fb & 31;
			// When the low five bits are all set, the tag number follows in base-128 bytes, and
			// each byte's top bit says another byte follows. For example, 0x1F 0x81 0x05 gives
			// 1*128+5 = 133.
			if (tagValue == 31) {
				tagValue = 0;

				int n;
				boolean includeNext;
				do {
					n = this.readByte();
					if (n < 0) {
						throw new EOFException();
					}

					tagValue <<= 7;
					tagValue |= n & 127;
					includeNext = (n & 128) != 0;
				} while (includeNext);
			}

			return new ASN1Tag(fb, tagValue);
		}
	}

	/**
	 * Only universal-class primitive tags are accepted. For tag numbers not listed in the switch,
	 * the result is null and the content bytes are left unread.
	 */
	public final Asn1Object readObject() throws Asn1ParseException, IOException {
		ASN1Tag tag = this.nextTag();
		if (tag.tagClass != 0)
			throw new Asn1ParseException(
					"now only support universal asn1 object, ", position);
		
		if (tag.constructed)
			throw new Asn1ParseException(
					"now not support for non-primitive asn1 object, ", position);
		
		int length = this.readLength();
		// Constructed tags were already rejected above, so any indefinite length fails here.
		if(length < 0 && !tag.constructed)
			throw new Asn1ParseException("Primitive asn1 object should not be indefinite-length encoding", position);
		
		Asn1Object result = null;
		switch (tag.getTagNumber()) {
			case 1:result = ASN1Boolean.fromBytes(readBytes(length));break;
			case 2:result = ASN1Integer.fromBytes(readBytes(length));break;
			case 3:result = DERBitString.fromBytes(readBytes(length));break;
			case 4:result = Asn1OctetString.fromBytes(readBytes(length));break;
			// Consumes no content bytes and returns the shared NULL instance.
			case 5:result = ASN1Null.getInstance();break;
			case 6:result = Asn1ObjectIdentifier.fromBytes(readBytes(length));break;
			case 10:result = ASN1Enumerated.fromBytes(readBytes(length));break;
			case 12:result = UTF8String.fromBytes(readBytes(length));break;
			case 19:result = Asn1PrintableString.fromBytes(readBytes(length));break;
			case 20:result = TeletexString.fromBytes(readBytes(length));break;
			case 22:result = IA5String.fromBytes(readBytes(length));break;
			case 23:result = UTCTime.fromBytes(readBytes(length));break;
			case 24:result = GeneralizedTime.fromBytes(readBytes(length));break;
			case 26:result = VisibleString.fromBytes(readBytes(length));break;
			case 30:result = BMPString.fromBytes(readBytes(length));break;
			default:break;
		}
		
		return result;
	}
}

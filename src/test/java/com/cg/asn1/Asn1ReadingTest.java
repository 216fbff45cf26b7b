/*
 * Unit tests of the ASN.1 readers: times with zone offsets turned into Date, null octet-string
 * content, multi-byte tags and long lengths, and which universal types readObject and
 * AttributeTypeAndValue accept.
 */
package com.cg.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.util.Date;

public class Asn1ReadingTest {

	@Test
	public void timesWithOffsetsAreTurnedToGmt() {
		// 2001-02-03 04:05:06 at +08:00 is 2001-02-02 20:05:06 GMT
		assertEquals(new Date(981144306000L), UTCTime.fromBytes("010203040506+0800".getBytes()).getEncoded());
		// The seconds may be left out, and a negative offset is added to the local time: 04:05:06
		// at -01:30 is 05:35:06 GMT.
		assertEquals(new Date(981173100000L), UTCTime.fromBytes("0102030405Z".getBytes()).getEncoded());
		assertEquals(new Date(981178506000L), GeneralizedTime.fromBytes("20010203040506-0130".getBytes()).getEncoded());
		try {
			// A month field of 13 must raise ASN1FormatException.
			UTCTime.fromBytes("011303040506Z".getBytes()).getEncoded();
			fail("month 13 accepted");
		} catch (ASN1FormatException expected) {
		}
	}

	@Test
	public void nullContentIsWrittenAsZeroLength() throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// A null content encodes as tag 0x04 with length 0, and two such values are equal.
		new Asn1OctetString((byte[]) null).encode(new ASN1StreamWriter(out));
		assertArrayEquals(new byte[] { 0x04, 0x00 }, out.toByteArray());
		assertEquals(new Asn1OctetString((byte[]) null), new Asn1OctetString((byte[]) null));
	}

	@Test
	public void readsHighTagNumbersAndLongLengths() throws IOException {
		// 0xBF is context class, constructed, with low bits 31 meaning the number follows in base
		// 128, so 0x81 0x02 = 1 * 128 + 2 = 130. 0x82 then says two length bytes follow, and 0x01
		// 0x00 = 256.
		ASN1InputStream2 in = new ASN1InputStream2(new byte[] { (byte) 0xBF, (byte) 0x81, 0x02, (byte) 0x82, 0x01, 0x00 });
		ASN1Tag tag = in.nextTag();
		assertEquals(128, tag.getTagClass());
		assertTrue(tag.isConstructed());
		assertEquals(130, tag.getTagNumber());
		assertEquals(256, in.readLength());
		// 0x80 alone is the indefinite form and reads as -1. A 0x85 header announcing five length
		// bytes must raise IOException.
		assertEquals(-1, new ASN1InputStream2(new byte[] { (byte) 0x80 }).readLength());
		try {
			new ASN1InputStream2(new byte[] { (byte) 0x85, 1, 1, 1, 1, 1 }).readLength();
			fail("five length octets accepted");
		} catch (IOException expected) {
		}
	}

	@Test
	public void readObjectDecodesStringsAndRefusesConstructedValues() throws IOException {
		// Identifier 0x14 is universal 20, so readObject returns a TeletexString.
		Asn1Object teletex = new ASN1InputStream2(new byte[] { 0x14, 0x02, 'T', 'W' }).readObject();
		assertEquals("TW", ((ASN1StringBase) teletex).getString());
		// a bit string value prints as hex
		assertTrue(new com.cg.pki.x500.AttributeTypeAndValue(new ASN1InputStream2(new byte[] { 0x30, 0x0A, 0x06, 0x03, 0x55, 0x04, 0x2D,
				0x03, 0x03, 0x00, (byte) 0xAB, (byte) 0xCD })).toString().endsWith("=#abcd"));
		// an attribute value must be a string type or a bit string, not an INTEGER
		try {
			// The value 02 01 05 is INTEGER 5, which the attribute value check rejects with
			// Asn1ParseException.
			new com.cg.pki.x500.AttributeTypeAndValue(new ASN1InputStream2(new byte[] { 0x30, 0x08, 0x06, 0x03, 0x55, 0x04, 0x03, 0x02, 0x01, 0x05 }));
			fail("INTEGER value accepted");
		} catch (Asn1ParseException expected) {
		}
		try {
			// 0x30 is a constructed SEQUENCE, which readObject refuses even when its content is
			// empty.
			new ASN1InputStream2(new byte[] { 0x30, 0x00 }).readObject();
			fail("constructed value read");
		} catch (Asn1ParseException expected) {
		}
	}
}

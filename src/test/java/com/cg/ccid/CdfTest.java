/*
 * Checks that the same certificate directory yields different entries for the two card operating
 * systems. It builds three entries that share one certificate but differ in file path, offset and
 * length. It then reads the chosen entry back from public fields of CardCommands.
 */
package com.cg.ccid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cg.standin.CertificateMaker;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Date;

public class CdfTest {

	@Test
	public void starCosTakesTheFirstEntryAndHiCosTheThird() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		byte[] cert = CertificateMaker.certificate(generator.generateKeyPair(), "CN=Card Holder, OU=Certificate Holders, O=Organisation, C=TW",
				"CN=Card Certification Authority, O=Organisation, C=TW", BigInteger.TEN, new Date(0), new Date(1000000000000L));
		ByteArrayOutputStream cdf = new ByteArrayOutputStream();
		cdf.write(CertificateMaker.cdfEntry("first", new byte[] { (byte) 0xC0, 0x00 }, 0, 0x0345, cert));
		cdf.write(CertificateMaker.cdfEntry("second", new byte[] { 0x3F, 0x00, 0x50, 0x30, 0x43, 0x02 }, 0, 0x0400, cert));
		// The third entry has a nonzero offset, 0x0120, so the offset is checked along with the
		// path and length.
		cdf.write(CertificateMaker.cdfEntry("third", new byte[] { 0x3F, 0x00, 0x50, 0x30, 0x43, 0x03 }, 0x0120, 0x0512, cert));
		// Sixteen zero bytes follow the last entry.
		cdf.write(new byte[16]);

		// No reader is passed, since only unwrapSequence and parseCdf run.
		CardCommands commands = new CardCommands(null);
		commands.parseCdf(CardCommands.unwrapSequence(cdf.toByteArray(), "StarCOS"));
		assertArrayEquals(new byte[] { (byte) 0xC0, 0x00 }, commands.identifierBytes);
		assertEquals(0, commands.offset);
		assertEquals(0x0345, commands.intLength);

		// The same object is reused, and the second parse must overwrite identifierBytes, offset
		// and intLength.
		commands.parseCdf(CardCommands.unwrapSequence(cdf.toByteArray(), "HiCOS CHT V3"));
		assertArrayEquals(new byte[] { 0x3F, 0x00, 0x50, 0x30, 0x43, 0x03 }, commands.identifierBytes);
		assertEquals(0x0120, commands.offset);
		assertEquals(0x0512, commands.intLength);
	}
}

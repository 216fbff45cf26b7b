/*
 * Builds one RSA key pair and a self-signed DER certificate once, before any test, and keeps them
 * in static fields that every test reads. The tests then check that CertificateReader's static
 * getters take the fields from the Base64 text, and that X509Certificate splits the distinguished
 * names into parts. They also check that two SubjectPublicKeyInfo values are equal exactly when
 * the key is the same, and that unreadable input gives null or 0 instead of an exception.
 */
package com.cg.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.cg.pki.x509.SubjectPublicKeyInfo;
import com.cg.pki.x509.X509Certificate;
import com.cg.standin.CertificateMaker;

import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

public class CertificateReaderTest {

	static final Date NOT_BEFORE = new Date(1700000000000L);
	static final Date NOT_AFTER = new Date(1900000000000L);
	/**
	 * The top byte is 0x12, below 0x80, so toByteArray adds no sign byte and the serial stays 8
	 * bytes.
	 */
	static final BigInteger SERIAL = new BigInteger("1234567890ABCDEF", 16);
	static KeyPair keys;
	static byte[] der;
	static String encoded;

	@BeforeClass
	public static void makeCertificate() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		der = CertificateMaker.certificate(keys, "CN=Alice Wang, OU=Unit, O=Test Org, C=TW",
				"CN=Test Root CA, O=Test CA, C=TW", SERIAL, NOT_BEFORE, NOT_AFTER);
		encoded = Base64.getEncoder().encodeToString(der);
	}

	@Test
	public void readsTheCertificateFields() throws Exception {
		assertEquals("CN=Alice Wang", CertificateReader.getSubjectName(encoded));
		assertEquals("CN=Test Root CA", CertificateReader.getIssuerName(encoded));
		// Both instants are whole seconds, which the certificate's time fields keep, so the dates
		// come back equal to the millisecond.
		assertEquals(NOT_BEFORE, CertificateReader.getNotBefore(encoded));
		assertEquals(NOT_AFTER, CertificateReader.getNotAfter(encoded));
		// The expected serial is Base64 of the two's-complement bytes from BigInteger.toByteArray.
		assertEquals(Base64.getEncoder().encodeToString(SERIAL.toByteArray()), CertificateReader.getSerialNumber(encoded));
		assertEquals(2048, CertificateReader.getKeySize(encoded));
		assertEquals("SHA256withRSA", CertificateReader.getSignatureAlgorithm(encoded));
		X509Certificate certificate = new X509Certificate(der);
		// getStringAt counts the parts in the order they were written to the maker, with CN as 0,
		// while toString lists them reversed and joins them with commas and no spaces.
		assertEquals("OU=Unit", certificate.getSubject().getStringAt(1));
		assertEquals("C=TW,O=Test Org,OU=Unit,CN=Alice Wang", certificate.getSubject().toString());
		assertEquals("C=TW", certificate.getIssuer().getStringAt(2));
	}

	@Test
	public void publicKeyInfosOfTheSameKeyAreEqual() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		SubjectPublicKeyInfo key = new X509Certificate(der).getTbsCertificate().getSubjectPublicKeyInfo();
		// The subject, issuer and serial all differ, but the key pair is the same, so the key
		// infos must be equal.
		assertEquals(key, new X509Certificate(CertificateMaker.certificate(keys, "CN=Bob", "CN=CA", BigInteger.ONE,
				NOT_BEFORE, NOT_AFTER)).getTbsCertificate().getSubjectPublicKeyInfo());
		assertNotEquals(key, new X509Certificate(CertificateMaker.certificate(generator.generateKeyPair(), "CN=Alice Wang",
				"CN=CA", SERIAL, NOT_BEFORE, NOT_AFTER)).getTbsCertificate().getSubjectPublicKeyInfo());
	}

	@Test
	public void badBase64OrTruncatedCertificateGivesNothing() {
		assertNull(CertificateReader.getSubjectName("not base64 !"));
		// Half of the DER keeps the outer length header, which now claims more bytes than follow.
		String truncated = Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(der, der.length / 2));
		assertNull(CertificateReader.getNotBefore(truncated));
		assertNull(CertificateReader.getSignatureAlgorithm(truncated));
		// getKeySize returns an int, so failure shows as 0 rather than null.
		assertEquals(0, CertificateReader.getKeySize(truncated));
	}
}

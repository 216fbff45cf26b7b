/*
 * Part of the card stand-ins: makes the signing certificate a card holds (with Bouncy Castle's
 * ASN.1 classes) and the PKCS#15 CDF entry that points at it.
 */
package com.cg.standin;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Date;

/**
 * Builds a DER X.509 certificate whose TBS part is signed with SHA256withRSA by the private key of
 * the pair it certifies, whatever issuer name is given; cdfEntry parses such a certificate back
 * and copies its subject, issuer and serial into a DER entry, with the serial's bytes also as the
 * octet string in the second sequence.
 */
public final class CertificateMaker {

	private CertificateMaker() {
	}

	/**
	 * A certificate for the key pair, signed with SHA256withRSA by the same key.
	 */
	public static byte[] certificate(KeyPair keys, String subject, String issuer, BigInteger serial,
			Date notBefore, Date notAfter) throws Exception {
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(
				new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"), DERNull.INSTANCE);
		V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
		generator.setSerialNumber(new ASN1Integer(serial));
		generator.setSignature(algorithm);
		generator.setIssuer(new X500Name(issuer));
		generator.setSubject(new X500Name(subject));
		generator.setStartDate(new Time(notBefore));
		generator.setEndDate(new Time(notAfter));
		generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
		TBSCertificate tbs = generator.generateTBSCertificate();
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(tbs.getEncoded(ASN1Encoding.DER));
		ASN1EncodableVector parts = new ASN1EncodableVector();
		parts.add(tbs);
		parts.add(algorithm);
		parts.add(new DERBitString(signer.sign()));
		return Certificate.getInstance(new DERSequence(parts)).getEncoded(ASN1Encoding.DER);
	}

	/**
	 * One PKCS#15 CertificateType entry: common and class attributes, then [1] the X.509
	 * attributes, whose Path (file, index, [0] length) says where the certificate stands.
	 */
	public static byte[] cdfEntry(String label, byte[] path, int index, int length, byte[] certificate)
			throws Exception {
		Certificate cert = Certificate.getInstance(certificate);
		ASN1EncodableVector pathParts = new ASN1EncodableVector();
		pathParts.add(new DEROctetString(path));
		pathParts.add(new ASN1Integer(index));
		pathParts.add(new DERTaggedObject(false, 0, new ASN1Integer(length)));
		ASN1EncodableVector typeAttributes = new ASN1EncodableVector();
		typeAttributes.add(new DERSequence(pathParts));
		typeAttributes.add(cert.getSubject());
		typeAttributes.add(cert.getIssuer());
		typeAttributes.add(cert.getSerialNumber());
		ASN1EncodableVector entry = new ASN1EncodableVector();
		entry.add(new DERSequence(new DERUTF8String(label)));
		entry.add(new DERSequence(new DEROctetString(cert.getSerialNumber().getValue().toByteArray())));
		entry.add(new DERTaggedObject(true, 1, new DERSequence(typeAttributes)));
		return new DERSequence(entry).getEncoded(ASN1Encoding.DER);
	}
}

/*
 * Decodes a full certificate from its encoded bytes into the signed body, the signature algorithm
 * and the signature bits, in that order, and writes them back the same way. The getters for serial
 * number, issuer, subject and validity dates all delegate to the TbsCertificate, so each of them
 * reads the body parsed in decodeContent.
 */
package com.cg.pki.x509;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1Sequence;
import com.cg.asn1.Asn1Writer;
import com.cg.asn1.DERBitString;
import com.cg.pki.x500.X500Name;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

/**
 * Standard X509v3 certificate.
 *
 * Certificate ::= SEQUENCE {
 *      tbsCertificate          TBSCertificate,
 *      signatureAlgorithm      AlgorithmIdentifier,
 *      signatureValue          BIT STRING  }
 */
public final class X509Certificate extends Asn1Sequence{
    private TbsCertificate tbsCertificate;
    private AlgorithmIdentifier signatureAlgorithm;
    private DERBitString signatureValue;

    private Boolean verified = null;

    public X509Certificate(byte[] bytes) throws Asn1ParseException, IOException {
        super(new ASN1InputStream2(bytes), SEQUENCE_TAG);
    }

    public final TbsCertificate getTbsCertificate() {
        return tbsCertificate;
    }

    @Override
    protected final void decodeContent(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        this.tbsCertificate = new TbsCertificate(in);
        // This signature algorithm is kept apart from the one inside the body, and
        // getSignatureAlgorithm returns this outer one.
        this.signatureAlgorithm = new AlgorithmIdentifier(in);
        this.signatureValue = new DERBitString(in);
    }

    @Override
    public final void writeChildren(Asn1Writer out) throws IOException {
        tbsCertificate.encode(out);
        signatureAlgorithm.encode(out);
        signatureValue.encode(out);
    }

    public final BigInteger getSerialNumber(){
        // Delegates to the body, which decodes the serial number as an ASN1Integer and returns it
        // as a BigInteger.
        return tbsCertificate.getSerialNumber();
    }

    public final AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }


    public final X500Name getIssuer(){
        return tbsCertificate.getIssuer();
    }

    public final Date getNotBefore(){
        return tbsCertificate.getNotBefore();
    }

    public final Date getNotAfter(){
        return tbsCertificate.getNotAfter();
    }

    public final X500Name getSubject(){
        return tbsCertificate.getSubject();
    }
}

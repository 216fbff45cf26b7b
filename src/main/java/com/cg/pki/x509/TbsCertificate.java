/*
 * Decodes the signed body of a certificate field by field. An optional explicit version comes
 * first, then six mandatory fields, then up to three optional trailing elements told apart by
 * their context-specific tags. When extensions are present, the one with a fixed identifier is
 * also wrapped in a KeyUsageExtension. writeChildren emits whatever was decoded in the same order
 * and with the same tagging, and the getters read the issuer, subject, serial number, key info and
 * validity dates.
 */
package com.cg.pki.x509;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.ASN1Integer;
import com.cg.asn1.ASN1Tag;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1Sequence;
import com.cg.asn1.Asn1Writer;
import com.cg.asn1.DERBitString;
import com.cg.ext.KeyUsageExtension;
import com.cg.oid.OidCodec;
import com.cg.pki.x500.X500Name;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

public final class TbsCertificate extends Asn1Sequence {

    // context-specific tags [0]..[3]
    private static final ASN1Tag tagVersion = new ASN1Tag(128, true, 0);
    /**
     * The unique identifiers use primitive tags [1] and [2] written with encodeWithTag. Version
     * and extensions use constructed tags [0] and [3] because they are written with
     * encodeExplicitly.
     */
    private static final ASN1Tag tagIssuerUniqueId = new ASN1Tag(128, false, 1);
    private static final ASN1Tag tagSubjectUniqueId = new ASN1Tag(128, false, 2);
    private static final ASN1Tag tagExtensions = new ASN1Tag(128, true, 3);

    private ASN1Integer version;
    private ASN1Integer serialNumber;    // CertificateSerialNumber
    private AlgorithmIdentifier signature;
    private X500Name issuer;
    private Validity validity;
    private X500Name subject;
    private SubjectPublicKeyInfo subjectPublicKeyInfo;
    private DERBitString issuerUniqueId;
    private DERBitString subjectUniqueId;

    /**
     * Set only when the extensions contain the looked-up identifier; otherwise it stays null.
     */
    private KeyUsageExtension keyUsage;
    private Extensions extensions;

    public TbsCertificate(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        super(in, SEQUENCE_TAG);
    }

    public final BigInteger getSerialNumber(){
        return serialNumber.getEncoded();
    }

    @Override
    protected final void decodeContent(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        // Any context-specific tag here is taken as the explicit version. Without one, the version
        // field stays null and is not written back.
        if (in.peekTag().getTagClass() == 128) {
            version = new ASN1Integer(tagVersion, in);
        }

        serialNumber = new ASN1Integer(in);
        signature = new AlgorithmIdentifier(in);
        issuer = new X500Name(in);
        validity = new Validity(in);
        subject = new X500Name(in);
        subjectPublicKeyInfo = new SubjectPublicKeyInfo(in);
        if (!this.atEnd(in)) {
            // Optional trailing elements are matched by tag key, so an element without the issuer
            // or subject tag is left for the next check.
            if (in.peekTag().getKey() == tagIssuerUniqueId.getKey()) {
                issuerUniqueId = new DERBitString(in, tagIssuerUniqueId);
            }

            if (!this.atEnd(in)) {
                if (in.peekTag().getKey() == tagSubjectUniqueId.getKey()) {
                    subjectUniqueId = new DERBitString(in, tagSubjectUniqueId);

                    // A null peeked tag is treated as the end of input, so parsing stops before
                    // extensions are tried.
                    if (in.peekTag() == null) {
                        return;
                    }
                }

                // Anything still left after the unique identifiers is parsed as extensions under
                // tag [3].
                if (!this.atEnd(in)) {
                    this.extensions = new Extensions(tagExtensions, in);
                    Extension ext = extensions.getExtension(OidCodec.parse("2.5.29.15"));
                    if(ext != null){
                        keyUsage = new KeyUsageExtension(ext);
                    }
                }
            }
        }
    }

    @Override
    public final void writeChildren(Asn1Writer out) throws IOException {
        if (this.version != null) {
            this.version.encodeExplicitly(out, tagVersion);
        }
        serialNumber.encode(out);
        signature.encode(out);
        issuer.encode(out);
        validity.encode(out);
        subject.encode(out);
        subjectPublicKeyInfo.encode(out);
        if (this.issuerUniqueId != null) {
            this.issuerUniqueId.encodeWithTag(out, tagIssuerUniqueId);
        }
        if (this.subjectUniqueId != null) {
            this.subjectUniqueId.encodeWithTag(out, tagSubjectUniqueId);
        }
        if (this.extensions != null) {
            this.extensions.encodeExplicitly(out, tagExtensions);
        }
    }

    public final X500Name getIssuer(){
        return this.issuer;
    }

    public final Date getNotBefore(){
        // Reads Validity's package-private fields directly; each date comes from whichever time
        // type was decoded.
        return validity.notBefore.getEncoded();
    }

    public final Date getNotAfter(){
        return validity.notAfter.getEncoded();
    }

    public final X500Name getSubject(){
        return this.subject;
    }

    public final SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }
}

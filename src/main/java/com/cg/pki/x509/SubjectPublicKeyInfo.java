/*
 * Decodes a public key record as an AlgorithmIdentifier followed by a bit string key, and writes
 * and compares the two in that order.
 */
package com.cg.pki.x509;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1Sequence;
import com.cg.asn1.Asn1Writer;
import com.cg.asn1.DERBitString;

import java.io.IOException;

public final class SubjectPublicKeyInfo extends Asn1Sequence {
    private AlgorithmIdentifier algorithm;
    private DERBitString publicKey;

    public SubjectPublicKeyInfo(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        super(in, SEQUENCE_TAG);
    }

    /**
     * Returns the key as given by the bit string's getEncoded; nothing is parsed out of it here.
     */
    public final byte[] getPublicKey() {
        return publicKey.getEncoded();
    }

    @Override
    protected final void decodeContent(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        algorithm = new AlgorithmIdentifier(in);
        // The key must follow the algorithm directly, with no optional fields between them.
        publicKey = new DERBitString(in);
    }

    @Override
    public final void writeChildren(Asn1Writer out) throws IOException {
        this.algorithm.encode(out);
        this.publicKey.encode(out);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            if (!(other instanceof SubjectPublicKeyInfo)) {
                return false;
            } else {
                SubjectPublicKeyInfo that = (SubjectPublicKeyInfo) other;
                // Records are equal only when both the algorithm, including its parameters, and
                // the key match.
                return this.algorithm.equals(that.algorithm) && this.publicKey.equals(that.publicKey);
            }
        }
    }
}

/*
 * Decodes an algorithm identifier: an object identifier followed by an optional parameters
 * element, kept only if the SEQUENCE has more content. Writing and equality both treat missing
 * parameters as a distinct case.
 */
package com.cg.pki.x509;

import com.cg.asn1.ASN1Constructed;
import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.Asn1Object;
import com.cg.asn1.Asn1ObjectIdentifier;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1Sequence;
import com.cg.asn1.Asn1Writer;
import com.cg.oid.ObjectIdentifier;

import java.io.IOException;

public final class AlgorithmIdentifier extends Asn1Sequence {
    private Asn1ObjectIdentifier algorithm;
    private Asn1Object parameters;

    public AlgorithmIdentifier(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        super(in, SEQUENCE_TAG);
    }

    public final ObjectIdentifier getAlgorithm() {
        return this.algorithm.getEncoded();
    }

    @Override
    protected final void decodeContent(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        algorithm = new Asn1ObjectIdentifier(in);

        // Parameters are read only when content remains in this SEQUENCE. When they are absent the
        // field stays null and writeChildren omits it.
        if (!this.atEnd(in)) {
            parameters = new ASN1Constructed(in);
        }
    }

    @Override
    public final void writeChildren(Asn1Writer out) throws IOException {
        algorithm.encode(out);

        if (parameters != null) {
            parameters.encode(out);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (other == null) return false;
        if (!(other instanceof AlgorithmIdentifier)) return false;

        AlgorithmIdentifier that = (AlgorithmIdentifier) other;
        if (!this.algorithm.equals(that.algorithm)) return false;

        // Both sides null counts as equal. When this side has parameters, the result is decided by
        // comparing them with the other side's value.
        if (this.parameters == null) {
            if (that.parameters != null) return false;
        } else {
            return this.parameters.equals(that.parameters);
        }

        return true;
    }

}

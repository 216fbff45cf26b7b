/*
 * Decodes an encoded signature value as an ASN.1 SEQUENCE of two integers, r then s, and can write
 * them back in the same order. Only r has a getter.
 */
package com.cg.pki.signature;

import com.cg.asn1.ASN1Integer;
import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1Sequence;
import com.cg.asn1.Asn1Writer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

public final class EcdsaSignature extends Asn1Sequence {

    private ASN1Integer r;
    private ASN1Integer s;

    public EcdsaSignature(byte[] signatureValue) throws Asn1ParseException, IOException {
        super(new ASN1InputStream2(new ByteArrayInputStream(signatureValue)), SEQUENCE_TAG);
    }

    public final BigInteger getR() {
        return r.getEncoded();
    }

    @Override
    protected final void decodeContent(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        // Order matters here: the first INTEGER is r and the second is s. writeChildren emits them
        // in the same order, so re-encoding keeps the layout.
        r = new ASN1Integer(in);
        s = new ASN1Integer(in);
    }

    @Override
    public final void writeChildren(Asn1Writer out) throws IOException {
        r.encode(out);
        s.encode(out);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof EcdsaSignature)) return false;

        EcdsaSignature that = (EcdsaSignature) other;
        // Two signatures are equal only when both r and s match.
        if (!this.r.equals(that.r)) return false;
        if (!this.s.equals(that.s)) return false;

        return true;
    }

}

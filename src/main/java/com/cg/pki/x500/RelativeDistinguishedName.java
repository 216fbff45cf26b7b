/*
 * Decodes a SET OF attribute entries, each parsed as an AttributeTypeAndValue, and exposes them by
 * index in the order they were decoded.
 */
package com.cg.pki.x500;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.Asn1Object;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1SetOf;

import java.io.IOException;

public final class RelativeDistinguishedName extends Asn1SetOf {

    public RelativeDistinguishedName(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        super(in, SET_TAG);
    }

    public final AttributeTypeAndValue getAttribute(int index) {
        // The cast holds because decodeElement creates only AttributeTypeAndValue elements. An
        // out-of-range index is passed straight to the element list.
        return (AttributeTypeAndValue) elements.get(index);
    }

    @Override
    protected final Asn1Object decodeElement(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        return new AttributeTypeAndValue(in);
    }

    public final int getSize() {
        return this.elements.size();
    }

}

/*
 * SET OF type whose reading and writing are inherited unchanged from SEQUENCE OF. Only the
 * universal tag differs, constructed 17 instead of 16.
 */
package com.cg.pki.asn1;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.ASN1Tag;
import com.cg.asn1.Asn1ParseException;

import java.io.IOException;

/**
 * SET OF one element type; elements keep their encoded order.
 */
public abstract class Asn1SetOf extends Asn1SequenceOf {
    public static final ASN1Tag SET_TAG = new ASN1Tag(0, true, 17);

    protected Asn1SetOf(ASN1InputStream2 in, ASN1Tag tag) throws Asn1ParseException, IOException {
        super(in, tag);
    }

    @Override
    public ASN1Tag getUniversalTag() {
        return SET_TAG;
    }
}

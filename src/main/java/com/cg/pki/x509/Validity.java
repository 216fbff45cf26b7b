/*
 * Decodes the two validity dates and writes them back in the same order. Each date is read as
 * UTCTime when the next tag is the UTC tag and as GeneralizedTime otherwise.
 */
package com.cg.pki.x509;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.ASN1Time;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1Sequence;
import com.cg.asn1.Asn1Writer;
import com.cg.asn1.GeneralizedTime;
import com.cg.asn1.UTCTime;

import java.io.IOException;

public final class Validity extends Asn1Sequence {
    /**
     * Left package-private; TbsCertificate reads both fields directly.
     */
    ASN1Time notBefore;
    ASN1Time notAfter;

    public Validity(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        super(in, SEQUENCE_TAG);
    }

    @Override
    protected final void decodeContent(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        if(in.peekTag().equals(UTCTime.UTC_TAG)){
            notBefore = new UTCTime(in);
        }else{
            notBefore = new GeneralizedTime(in);
        }

        // Each date is checked on its own, so the two may use different time types.
        if(in.peekTag().equals(UTCTime.UTC_TAG)){
            notAfter = new UTCTime(in);
        }else{
            notAfter = new GeneralizedTime(in);
        }
    }

    @Override
    public final void writeChildren(Asn1Writer out) throws IOException {
        this.notBefore.encode(out);
        this.notAfter.encode(out);
    }

}

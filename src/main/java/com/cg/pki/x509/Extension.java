/*
 * Decodes one certificate extension: an identifier, an optional boolean flag and an octet string
 * value. The flag is re-encoded only when it was present in the input.
 */
package com.cg.pki.x509;

import com.cg.asn1.ASN1Boolean;
import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.Asn1ObjectIdentifier;
import com.cg.asn1.Asn1OctetString;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1Sequence;
import com.cg.asn1.Asn1Writer;
import com.cg.oid.ObjectIdentifier;

import java.io.IOException;

public final class Extension extends Asn1Sequence {

    private Asn1ObjectIdentifier extnId;
    private ASN1Boolean critical;
    private Asn1OctetString extnValue;

    public Extension(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        super(in, SEQUENCE_TAG);
    }

    public final ObjectIdentifier getExtnId() {
        return this.extnId.getEncoded();
    }

    @Override
    protected final void decodeContent(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        extnId = new Asn1ObjectIdentifier(in);

        // The flag is optional, so the next tag is peeked first. Any tag other than the boolean
        // tag leaves critical null and goes straight to the octet string.
        if (in.peekTag().equals(ASN1Boolean.BOOLEAN_TAG)) {
            critical = new ASN1Boolean(in);
        }

        extnValue = new Asn1OctetString(in);
    }

    @Override
    public final void writeChildren(Asn1Writer out) throws IOException {
        extnId.encode(out);
        // Skipping a null flag keeps the written form the same as the decoded one.
        if (critical != null) {
            critical.encode(out);
        }
        extnValue.encode(out);
    }

    /**
     *
     * @return Byte array that represents encoded value of extension.
     */
    public final byte[] getExtnValue() {
        return this.extnValue.getEncoded();
    }
}

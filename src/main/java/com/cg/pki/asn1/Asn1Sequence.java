/*
 * Base for SEQUENCE types. encode first has the subclass write its children into a memory buffer,
 * because the definite length must come before the content. Only then are this object's tag, the
 * buffered length and the bytes written to the real writer.
 */
package com.cg.pki.asn1;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.ASN1Tag;
import com.cg.asn1.Asn1Object;
import com.cg.asn1.Asn1ParseException;
import com.cg.asn1.Asn1Writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * SEQUENCE whose subclasses read their fields in decodeContent and write them in writeChildren.
 */
public abstract class Asn1Sequence extends Asn1Object {
    public static final ASN1Tag SEQUENCE_TAG = new ASN1Tag(0, true, 16);

    protected Asn1Sequence(ASN1InputStream2 in, ASN1Tag tag) throws Asn1ParseException, IOException {
        super(in, tag);
    }

    protected Asn1Sequence(ASN1Tag explicitTag, ASN1InputStream2 in, ASN1Tag tag)
            throws Asn1ParseException, IOException {
        super(explicitTag, in, tag);
    }

    /**
     * True once the stream has passed the end of this sequence's content.
     */
    protected final boolean atEnd(ASN1InputStream2 in) {
        // Compares the stream position with contentEnd, the offset where this value's content
        // stops. SEQUENCE OF loops on it, and subclasses can use it to detect absent trailing
        // fields.
        return in.position >= this.contentEnd;
    }

    public abstract void writeChildren(Asn1Writer out) throws IOException;

    @Override
    public void encode(Asn1Writer out) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Children go to a writer aimed at the buffer, not at out, so nothing reaches out before
        // the length is known.
        writeChildren(out.wrapOutput(buffer));
        byte[] children = buffer.toByteArray();
        // Writes this object's own tag field, not SEQUENCE_TAG, so a value built with another tag
        // keeps it.
        out.writeTag(this.tag);
        out.writeLength(children.length);
        out.writeBytes(children);
    }

    @Override
    public ASN1Tag getUniversalTag() {
        return SEQUENCE_TAG;
    }
}

/*
 * Generic SEQUENCE OF. decodeContent calls the subclass's decodeElement repeatedly until the
 * stream reaches the content end and stores the results in the inherited elements list.
 * writeChildren encodes that list back in the same order.
 */
package com.cg.pki.asn1;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.ASN1Tag;
import com.cg.asn1.Asn1Object;
import com.cg.asn1.Asn1ParseException;
import com.cg.asn1.Asn1Writer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * SEQUENCE OF one element type, read by decodeElement until the content ends.
 */
public abstract class Asn1SequenceOf extends Asn1Sequence {
    /**
     * SEQUENCE and SEQUENCE OF share universal tag 16, constructed.
     */
    public static final ASN1Tag SEQUENCE_OF_TAG = SEQUENCE_TAG;

    protected Asn1SequenceOf(ASN1InputStream2 in, ASN1Tag tag) throws Asn1ParseException, IOException {
        super(in, tag);
    }

    protected Asn1SequenceOf(ASN1Tag explicitTag, ASN1InputStream2 in, ASN1Tag tag)
            throws Asn1ParseException, IOException {
        super(explicitTag, in, tag);
    }

    protected abstract Asn1Object decodeElement(ASN1InputStream2 in) throws Asn1ParseException, IOException;

    @Override
    protected void decodeContent(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        ArrayList list = new ArrayList();
        // Empty content gives an empty list. Each decodeElement call must advance the stream, or
        // this loop never ends.
        while (!atEnd(in)) {
            list.add(decodeElement(in));
        }
        // The list is replaced, not appended to, so size and writeChildren see exactly the decoded
        // elements.
        this.elements = list;
    }

    @Override
    public void writeChildren(Asn1Writer out) throws IOException {
        for (int i = 0; i < this.elements.size(); i++) {
            ((Asn1Object) this.elements.get(i)).encode(out);
        }
    }

    public final int size() {
        return this.elements.size();
    }
}

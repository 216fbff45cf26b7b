/*
 * Decodes a distinguished name as a SEQUENCE OF RelativeDistinguishedName and renders it as a
 * string. format picks one of three formats. formatAll joins the entries with commas, in encoded
 * order for format 0 and in reverse order for formats 1 and 2, and formatRdn joins each entry's
 * attributes with ' + '. Each rendered string is cached per format.
 */
package com.cg.pki.x500;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.Asn1Object;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1SequenceOf;

import java.io.IOException;

public final class X500Name extends Asn1SequenceOf {
    // one cached string per format type
    private String[] cachedStrings = new String[3];

    public X500Name(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        super(in, SEQUENCE_OF_TAG);
    }

    private static String formatRdn(RelativeDistinguishedName rdn, int format) {
        StringBuffer sb = new StringBuffer();

        int atts = rdn.getSize();
        // An empty entry yields an empty string. For attributes a, b and c the result is 'a + b +
        // c'.
        if (atts > 0) {
            AttributeTypeAndValue att = rdn.getAttribute(0);
            sb.append(att.format(format));

            for (int i = 1; i < atts; i++) {
                att = rdn.getAttribute(i);
                sb.append(" + ");
                sb.append(att.format(format));
            }
        }

        return sb.toString();
    }

    private String formatAll(int format){
        if(cachedStrings[format] != null){
            return cachedStrings[format];
        }else{
            StringBuffer sb = new StringBuffer();

            int rdns = this.elements.size();
            int i = 0;

            if (rdns > 0) {
                // Example: entries A, B and C in encoded order give 'A,B,C' in format 0 and
                // 'C,B,A' in formats 1 and 2, with no space after the commas.
                if (format == 0) {
                    RelativeDistinguishedName rdn = (RelativeDistinguishedName) elements.get(i);
                    sb.append(formatRdn(rdn, format));

                    for (i = 1; i < rdns; i++) {
                        rdn = (RelativeDistinguishedName) elements.get(i);
                        sb.append(",");
                        sb.append(formatRdn(rdn, format));
                    }
                } else {
                    i = rdns - 1;
                    RelativeDistinguishedName rdn = (RelativeDistinguishedName) elements.get(i);
                    sb.append(formatRdn(rdn, format));

                    for (i = i - 1; i >= 0; i--) {
                        rdn = (RelativeDistinguishedName) elements.get(i);
                        sb.append(",");
                        sb.append(formatRdn(rdn, format));
                    }
                }
            }

            cachedStrings[format] = sb.toString();

            return cachedStrings[format];
        }
    }

    public final String format(int type) {
        switch (type) {
            case 0:
                return formatAll(0);
            case 1:
                return formatAll(1);
            case 2:
                return formatAll(2);
            default:
                // Unknown format numbers return null rather than throwing, unlike
                // AttributeTypeAndValue.format.
                return null;
        }
    }

    /**
     * The entry at index in encoded order, formatted as format 0 prints it.
     */
    public final String getStringAt(int index) {
        return formatRdn((RelativeDistinguishedName) elements.get(index), 0);
    }

    @Override
    protected final Asn1Object decodeElement(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        return new RelativeDistinguishedName(in);
    }

    @Override
    public final String toString() {
        // toString uses format 2, so it prints the entries in reverse order.
        return format(2);
    }

}

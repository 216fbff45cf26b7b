/*
 * Holds one attribute of a distinguished name, an object identifier paired with a value, and
 * renders it as text in one of three formats. decodeContent reads the identifier, checks the
 * value's tag against a table and mask before reading it, and flags bit-string values. format
 * prints the type as a name or as its identifier form, and prints the value either as an escaped,
 * possibly quoted string or as hex after '#'. A static map of known identifiers, filled once at
 * class load, decides whether a type prints by name.
 */
package com.cg.pki.x500;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.ASN1StringBase;
import com.cg.asn1.ASN1Tag;
import com.cg.asn1.Asn1Object;
import com.cg.asn1.Asn1ObjectIdentifier;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1Sequence;
import com.cg.asn1.Asn1Writer;
import com.cg.asn1.DERBitString;
import com.cg.oid.ObjectIdentifier;
import com.cg.oid.OidCodec;

import java.io.IOException;
import java.util.HashMap;

public final class AttributeTypeAndValue extends Asn1Sequence {
    private Asn1ObjectIdentifier type;
    private Asn1Object value;
    /**
     * True only when the decoded value is a DERBitString; it selects the hex path in format.
     */
    private boolean valueIsOctets;

    /**
     * Keyed by both the dotted form and the name of each known identifier, so either string finds
     * it. format looks up by the dotted form only.
     */
    private static HashMap knownOids;

    static {
        knownOids = new HashMap();

        ObjectIdentifier id_DomainComponent = OidCodec.parse("0.9.2342.19200300.100.1.25");
        ObjectIdentifier id_UserId = OidCodec.parse("0.9.2342.19200300.100.1.1");
        ObjectIdentifier id_E = OidCodec.parse("1.2.840.113549.1.9.1");
        ObjectIdentifier id_CommonName = OidCodec.parse("2.5.4.3");
        ObjectIdentifier id_Surname = OidCodec.parse("2.5.4.4");
        ObjectIdentifier id_SerialNumber = OidCodec.parse("2.5.4.5");
        ObjectIdentifier id_CountryName = OidCodec.parse("2.5.4.6");
        ObjectIdentifier id_LocalityName = OidCodec.parse("2.5.4.7");
        ObjectIdentifier id_StateOrProv = OidCodec.parse("2.5.4.8");
        ObjectIdentifier id_StreetAddress = OidCodec.parse("2.5.4.9");
        ObjectIdentifier id_OrgName = OidCodec.parse("2.5.4.10");
        ObjectIdentifier id_OrgUnit = OidCodec.parse("2.5.4.11");
        ObjectIdentifier id_Title = OidCodec.parse("2.5.4.12");
        ObjectIdentifier id_GivenName = OidCodec.parse("2.5.4.42");
        ObjectIdentifier id_Initials = OidCodec.parse("2.5.4.43");
        ObjectIdentifier id_Gen = OidCodec.parse("2.5.4.44");
        ObjectIdentifier id_Dn = OidCodec.parse("2.5.4.46");
        ObjectIdentifier id_Pseudonym = OidCodec.parse("2.5.4.65");

        addKnownOid(knownOids, id_CountryName);
        addKnownOid(knownOids, id_OrgName);
        addKnownOid(knownOids, id_OrgUnit);
        addKnownOid(knownOids, id_Dn);
        addKnownOid(knownOids, id_StateOrProv);
        addKnownOid(knownOids, id_StreetAddress);
        addKnownOid(knownOids, id_CommonName);
        addKnownOid(knownOids, id_SerialNumber);
        addKnownOid(knownOids, id_LocalityName);
        addKnownOid(knownOids, id_Title);
        addKnownOid(knownOids, id_Surname);
        addKnownOid(knownOids, id_GivenName);
        addKnownOid(knownOids, id_Initials);
        addKnownOid(knownOids, id_Pseudonym);
        addKnownOid(knownOids, id_Gen);
        addKnownOid(knownOids, id_DomainComponent);
        addKnownOid(knownOids, id_E);
        addKnownOid(knownOids, id_UserId);
    }

    private static void addKnownOid(HashMap knownOids, ObjectIdentifier oid) {
        knownOids.put(oid.getDotted(), oid);
        knownOids.put(oid.getName(), oid);
    }

    public AttributeTypeAndValue(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        super(in, SEQUENCE_TAG);
    }

    private static boolean isSpaceOrNewline(char c){
        return c == ' ' || c == '\n';
    }

    public final String format(int format) {
        HashMap oidMap;
        String specialChars;

        switch (format) {
            case 0:
                oidMap = knownOids;
                // Format 0 treats '=', newline and '#' as needing quotes. Formats 1 and 2 share
                // one set that lists the double quote and backslash instead.
                specialChars = ",=\n+<>#;";
                break;
            case 1:
                oidMap = knownOids;
                specialChars = ",+\"\\<>;";
                break;
            case 2:
                oidMap = knownOids;
                specialChars = ",+\"\\<>;";
                break;
            default:
                throw new IllegalArgumentException("invalid format type, " + format);
        }

        ObjectIdentifier typeOid = this.type.getEncoded();

        StringBuffer sb = new StringBuffer();

        // A known type prints by name. An unknown one prints its toString form, prefixed with
        // 'OID.' only in format 0.
        if (oidMap.get(typeOid.getDotted()) != null) {
            sb.append(typeOid.getName());
        } else if(format == 0){
            sb.append("OID.").append(typeOid.toString());
        }else{
            sb.append(typeOid.toString());
        }

        sb.append("=");

        StringBuffer valueBuF = new StringBuffer();
        boolean quote = false;
        if (this.valueIsOctets == false) {
            String valueString;

            if (this.valueIsOctets == false){
                valueString = ((ASN1StringBase)this.value).getString();
            }else{
                valueString = null;
            }

            char c;

            if (valueString.length() > 0) {
                c = valueString.charAt(0);
                char d = valueString.charAt(valueString.length() - 1);

                // A leading or trailing space or newline forces quotes, so a value such as ' ab'
                // is printed inside double quotes.
                if (isSpaceOrNewline(c) || isSpaceOrNewline(d)) {
                    quote = true;
                }
            }

            for (int i = 0; i < valueString.length(); i++) {
                c = valueString.charAt(i);

                // A double quote or backslash is always preceded by a backslash but does not turn
                // on quoting by itself. Other characters are checked only until quoting is on; a
                // special character, or two adjacent spaces or newlines, turns it on.
                if (c == '"' || c == '\\') {
                    valueBuF.append('\\');
                } else if (quote == false) {
                    int idx = specialChars.indexOf(c);
                    if (idx >= 0) {
                        quote = true;
                    } else if (isSpaceOrNewline(c) && i + 1 < valueString.length()
                            && isSpaceOrNewline(valueString.charAt(i + 1))) {
                        quote = true;
                    }
                }
                valueBuF.append(c);
            }
        } else {
            byte[] value;

            if (valueIsOctets==true){
                value = ((DERBitString)this.value).getEncoded();
            }else{
                value = ((ASN1StringBase)this.value).getBytes();
            }

            // Bit-string values print as '#' plus two lowercase hex digits per byte. The mask
            // turns the sign-extended byte into 0..255, and values below 0x10 get a leading zero,
            // so byte 0x0A gives '0a' and byte -1 gives 'ff'.
            valueBuF.append("#");

            for (int i = 0; i < value.length; i++) {
                int b = (0x000000FF & ((int) value[i]));

                if (b < 0x10) valueBuF.append("0");
                valueBuF.append(Integer.toString(b, 16));
            }
        }

        // Quoting wraps the whole escaped value, never the type or the '=' sign.
        if (quote) {
            sb.append("\""+valueBuF.toString()+"\"");
        } else {
            sb.append(valueBuF.toString());
        }

        return sb.toString();
    }

    @Override
    public final void decodeContent(ASN1InputStream2 in) throws Asn1ParseException, IOException {
        this.type = new Asn1ObjectIdentifier(in);

        // The value's tag is only peeked, not consumed, so the check can reject it before
        // readObject reads anything.
        ASN1Tag nextTag = in.peekTag();
        int tagNumber = nextTag.getTagNumber();

        // the value must carry a primitive universal tag that the tag table accepts
        if (nextTag.getTagClass() != 0 || nextTag.isConstructed() || tagNumber >= ASN1Tag.ALLOWED_TAGS.length) {
            throw new Asn1ParseException("Unexpected tag meet", in.position);
        } else if ((ASN1Tag.ALLOWED_TAGS[tagNumber] & 0x80000000182c0804L) == 0L) {
            throw new Asn1ParseException("Unexpected tag meet", in.position);
        }

        this.value = in.readObject();

        if (this.value instanceof DERBitString) {
            this.valueIsOctets = true;
        }
    }

    @Override
    public final void writeChildren(Asn1Writer out) throws IOException {
        this.type.encode(out);
        this.value.encode(out);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;

        if(other == null || !(other instanceof AttributeTypeAndValue)){
            return false;
        }

        AttributeTypeAndValue that = (AttributeTypeAndValue) other;

        if (!this.type.equals(that.type)) return false;

        // Tags are compared before values, so the same text held in two different string types is
        // not equal.
        if(this.value.getTag().equals(that.value.getTag()) == false) return false;

        if(!this.value.equals(that.value)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Zero marks the hash as not yet computed, so a hash that comes out as zero is recomputed
        // on each call.
        if (this.cachedHashCode != 0) {
            return this.cachedHashCode;
        }else{
            int hc = this.type.hashCode();
            if(this.value != null){
                hc += this.value.hashCode();
            }
            this.cachedHashCode = hc;
            return hc;
        }
    }

    @Override
    public final String toString() {
        // toString uses format 0, the only format that prefixes unknown types with 'OID.'.
        return format(0);
    }

}

/*
 * Decodes a SEQUENCE OF Extension under a caller-supplied outer tag and finds an extension by its
 * identifier.
 */
package com.cg.pki.x509;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.ASN1Tag;
import com.cg.asn1.Asn1Object;
import com.cg.asn1.Asn1ParseException;
import com.cg.pki.asn1.Asn1SequenceOf;
import com.cg.oid.ObjectIdentifier;

import java.io.IOException;
import java.util.HashMap;

public final class Extensions extends Asn1SequenceOf {

	private HashMap extensionMap;

	public Extensions(ASN1Tag tag, ASN1InputStream2 in) throws Asn1ParseException, IOException {
		super(tag, in, SEQUENCE_OF_TAG);
	}

	public final Extension getExtension(ObjectIdentifier oid) {
		if (this.extensionMap == null) {
			// Without a map, the elements are scanned in decoded order and the first match wins,
			// so a repeated identifier returns its earliest entry. Null means none matched.
			for (int i = 0; i < this.size(); i++) {
				Extension ext = (Extension) elements.get(i);
				if (oid.equals(ext.getExtnId())) {
					return ext;
				}
			}

			return null;
		} else {
			return (Extension) extensionMap.get(oid);
		}
	}

	@Override
	protected final Asn1Object decodeElement(ASN1InputStream2 in) throws Asn1ParseException, IOException {
		return new Extension(in);
	}

}

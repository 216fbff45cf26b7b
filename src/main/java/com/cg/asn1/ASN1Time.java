/*
 * Base for the time types. Subclasses decode content into a Date, and equality and toString use
 * that Date. Two objects of the same class are therefore equal when they denote the same instant,
 * even if their text differs. Date.toString prints in the JVM's default time zone.
 */
package com.cg.asn1;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

public abstract class ASN1Time extends Asn1Object {
	public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
	
	protected ASN1Time(ASN1Tag tag, byte[] content) {
		super(tag, content);
	}
	
	protected ASN1Time(ASN1InputStream2 in, ASN1Tag tag) throws Asn1ParseException, IOException {
		super(in, tag);
	}

	public abstract Date getEncoded();

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass().isInstance(o)) {
			ASN1Time time = (ASN1Time) o;
			return getEncoded().equals(time.getEncoded());
		}
		return false;
	}
	
	@Override
	public final String toString() {
		return getEncoded().toString();
	}
   
}

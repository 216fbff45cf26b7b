/*
 * Holds an INTEGER as raw content, decoded on first use into a BigInteger that equality and
 * toString use. Instances come from fromBytes, from a stream, or from a stream with a
 * caller-supplied tag.
 */
package com.cg.asn1;

import java.io.IOException;
import java.math.BigInteger;

public final class ASN1Integer extends Asn1Object {
	public static final ASN1Tag INTEGER_TAG = new ASN1Tag(0, false, 2);
	private BigInteger value;

	
	public ASN1Integer(ASN1Tag tag, ASN1InputStream2 in) throws Asn1ParseException, IOException {
		super(tag, in, INTEGER_TAG);
	}
	
	public ASN1Integer(ASN1InputStream2 in) throws Asn1ParseException, IOException {
		super(in, INTEGER_TAG);
	}
	
	private ASN1Integer(byte[] content) {
		super(INTEGER_TAG, content);
	}
	   
	public static ASN1Integer fromBytes(byte[] content) {
	   return new ASN1Integer(content);
	}

   /**
    * Reads the content as big-endian two's complement, so {0x00, 0x80} is 128 while {0x80} is
    * -128. Empty content makes the BigInteger constructor throw NumberFormatException. The value
    * is cached after the first call.
    */
   public final BigInteger getEncoded() {
      if (this.value == null) {
         this.value = new BigInteger(this.getContent());
      }

      return this.value;
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return INTEGER_TAG;
   }

   @Override
   public final boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o == null) {
         return false;
      } else if(this.getClass().isInstance(o)) {
         ASN1Integer i = (ASN1Integer)o;
         return this.getEncoded().equals(i.getEncoded());
      } else {
         return false;
      }
   }

   @Override
   public final String toString() {
      return this.getEncoded().toString();
   }

}

/*
 * Holds an ENUMERATED value as raw content. It is decoded on first use into a BigInteger, which
 * both equality and toString rely on.
 */
package com.cg.asn1;

import java.math.BigInteger;

public final class ASN1Enumerated extends Asn1Object {
   public static final ASN1Tag ENUM_TAG = new ASN1Tag(0, false, 10);
   private BigInteger value;

   private ASN1Enumerated(byte[] content) {
	  super(ENUM_TAG, content);
   }
   
   public static ASN1Enumerated fromBytes(byte[] content) {
	   return new ASN1Enumerated(content);
   }

   /**
    * Reads the content as big-endian two's complement, so {0xFF} gives -1 and {0x01, 0x00} gives
    * 256. The result is cached in value.
    */
   private BigInteger getEncoded() {
      if (this.value == null) {
         this.value = new BigInteger(this.getContent());
      }

      return this.value;
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return ENUM_TAG;
   }

   @Override
   public final boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o == null) {
         return false;
      } else if(this.getClass().isInstance(o)) {
         ASN1Enumerated e = (ASN1Enumerated)o;
         return this.getEncoded().equals(e.getEncoded());
      } else {
         return false;
      }
   }

   @Override
   public final String toString() {
      return this.getEncoded().toString();
   }
}

/*
 * Holds an IA5String whose content is decoded on first use as ASCII and cached. If the charset is
 * unavailable, the error is rethrown as ASN1EncodingException.
 */
package com.cg.asn1;

import java.io.UnsupportedEncodingException;

public final class IA5String extends ASN1StringBase {
   public static final ASN1Tag IA5_TAG= new ASN1Tag(0, false, 22);
   private String value;

   private IA5String(byte[] content) {
	  super(IA5_TAG, content);
   }
   
   public static IA5String fromBytes(byte[] content) {
	   return new IA5String(content);
   }

   @Override
   public final String getString() {
      if (this.value == null) {
         try {
            this.value = new String(this.getContent(), "ASCII");
         } catch (UnsupportedEncodingException e) {
            throw new ASN1EncodingException(e);
         }
      }

      return this.value;
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return IA5_TAG;
   }

}

/*
 * Holds a VisibleString whose content is decoded on first use as ASCII and cached. If the charset
 * is unavailable, the error is rethrown as ASN1EncodingException.
 */
package com.cg.asn1;

import java.io.UnsupportedEncodingException;

public final class VisibleString extends ASN1StringBase {
   public static final ASN1Tag VISIBLE_TAG= new ASN1Tag(0, false, 26);
   private String value;

   private VisibleString(byte[] content) {
	  super(VISIBLE_TAG, content);
   }
   
   public static VisibleString fromBytes(byte[] content) {
	   return new VisibleString(content);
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
      return VISIBLE_TAG;
   }
}

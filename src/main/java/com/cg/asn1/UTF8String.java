/*
 * Holds a UTF8String whose content is decoded on first use as UTF-8 and cached. If the charset is
 * unavailable, the error is rethrown as ASN1EncodingException.
 */
package com.cg.asn1;

import java.io.UnsupportedEncodingException;

public final class UTF8String extends ASN1StringBase {
   public static final ASN1Tag UTF8_TAG = new ASN1Tag(0, false, 12);
   private String value;

   private UTF8String(byte[] content) {
	  super(UTF8_TAG, content);
   }
   
   public static UTF8String fromBytes(byte[] content) {
	   return new UTF8String(content);
   }

   @Override
   public final String getString() {
      if (this.value == null) {
         try {
            this.value = new String(this.getContent(), "UTF8");
         } catch (UnsupportedEncodingException e) {
            throw new ASN1EncodingException(e);
         }
      }

      return this.value;
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return UTF8_TAG;
   }

}

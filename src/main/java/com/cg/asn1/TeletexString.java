/*
 * Universal tag 20 string whose text is the content read as ISO-8859-1, one character per byte,
 * decoded on the first getString call and kept afterwards.
 */
package com.cg.asn1;

import java.io.UnsupportedEncodingException;

public final class TeletexString extends ASN1StringBase {
   public static final ASN1Tag TELETEX_TAG = new ASN1Tag(0, false, 20);
   private String value;

   private TeletexString(byte[] content) {
	  super(TELETEX_TAG, content);
   }
   
   public static TeletexString fromBytes(byte[] content) {
	   return new TeletexString(content);
   }

   @Override
   public final String getString() {
      // The field stays null until the first call, so the content bytes are decoded at most once.
      if (this.value == null) {
         try {
            this.value = new String(this.getContent(), "ISO-8859-1");
         } catch (UnsupportedEncodingException e) {
            throw new ASN1EncodingException(e);
         }
      }

      return this.value;
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return TELETEX_TAG;
   }
}

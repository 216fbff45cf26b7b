/*
 * Holds a BMPString whose content is decoded on first use as big-endian two-byte characters with
 * no byte order mark, and the text is cached; for example, 0x00 0x41 gives "A". If the charset is
 * unavailable, the error is rethrown as ASN1EncodingException.
 */
package com.cg.asn1;

import java.io.UnsupportedEncodingException;

public final class BMPString extends ASN1StringBase {
   public static final ASN1Tag BMP_TAG= new ASN1Tag(0, false, 30);
   private String value;

   private BMPString(byte[] content) {
	  super(BMP_TAG, content);
   }
   
   public static BMPString fromBytes(byte[] content) {
	   return new BMPString(content);
   }

   @Override
   public final String getString() {
      if (this.value == null) {
         try {
            this.value = new String(this.getContent(), "UnicodeBigUnmarked");
         } catch (UnsupportedEncodingException e) {
            throw new ASN1EncodingException(e);
         }
      }

      return this.value;
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return BMP_TAG;
   }
}

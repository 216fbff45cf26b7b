/*
 * Represents NULL, whose content must be empty. readObject returns one shared instance, and encode
 * writes only the tag and a zero length.
 */
package com.cg.asn1;

import java.io.IOException;

public final class ASN1Null extends Asn1Object {
   public static final ASN1Tag NULL_TAG = new ASN1Tag(0, false, 5);
   private static ASN1Null INSTANCE = new ASN1Null(null);

   protected ASN1Null(byte[] content) {
      super(NULL_TAG, content);
      // Null content is accepted as well as an empty array.
      if (content != null && content.length != 0) {
         throw new IllegalArgumentException("content is not null");
      }
   }

   public static ASN1Null getInstance() {
      return INSTANCE;
   }

   @Override
   public final void encode(Asn1Writer out) throws IOException {
      out.writeTag(this.tag);
      out.writeLength(0);
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return NULL_TAG;
   }

   /**
    * Returns null instead of text, so ASN1Constructed.toString concatenation yields the string
    * "null".
    */
   @Override
   public final String toString() {
      return null;
   }

}

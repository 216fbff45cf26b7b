package com.cg.asn1;

/**
 * Base of the character string types: the content bytes and their decoded text.
 */
public abstract class ASN1StringBase extends Asn1Object {

   protected ASN1StringBase(ASN1Tag tag, byte[] content) {
      super(tag, content);
   }

   public abstract String getString();

   public final byte[] getBytes() {
      return this.getContent();
   }

   @Override
   public String toString() {
      return this.getString();
   }
}

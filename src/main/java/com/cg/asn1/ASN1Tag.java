package com.cg.asn1;

/**
 * Identifier octets of an ASN.1 value: class bits (0 universal, 64 application, 128 context,
 * 192 private), the constructed flag and the tag number.
 */
public final class ASN1Tag {

   /**
    * Per universal tag number, the kind of value it holds; AttributeTypeAndValue masks it to accept
    * the string types and BIT STRING as attribute values.
    */
   public static final long[] ALLOWED_TAGS = new long[31];

   static {
      ALLOWED_TAGS[3] = 0x4L;          // BIT STRING
      ALLOWED_TAGS[12] = 0x800L;       // UTF8String
      ALLOWED_TAGS[19] = 0x40000L;     // PrintableString
      ALLOWED_TAGS[20] = 0x80000L;     // TeletexString
      ALLOWED_TAGS[22] = 0x200000L;    // IA5String
      ALLOWED_TAGS[26] = 0x8000000L;   // VisibleString
      ALLOWED_TAGS[30] = 0x10000000L;  // BMPString
   }

   public final int tagClass;
   public final boolean constructed;
   public final int tagNumber;

   public ASN1Tag(int tagClass, boolean constructed, int tagNumber) {
      this.tagClass = tagClass;
      this.constructed = constructed;
      this.tagNumber = tagNumber;
   }

   /**
    * Takes class and constructed flag from the first identifier octet.
    */
   public ASN1Tag(int firstByte, int tagNumber) {
      this(firstByte & 0xC0, (firstByte & 0x20) != 0, tagNumber);
   }

   public final int getTagClass() {
      return this.tagClass;
   }

   public final int getTagNumber() {
      return this.tagNumber;
   }

   public final boolean isConstructed() {
      return this.constructed;
   }

   /**
    * The single identifier octet, for tag numbers below 31.
    */
   public final int getTagByte() {
      return this.tagClass | (this.constructed ? 0x20 : 0) | this.tagNumber;
   }

   public final int getKey() {
      return (this.tagClass << 24) | (this.constructed ? 0x200000 : 0) | this.tagNumber;
   }

   @Override
   public final boolean equals(Object o) {
      return o instanceof ASN1Tag && ((ASN1Tag) o).getKey() == this.getKey();
   }

   @Override
   public final int hashCode() {
      return this.getKey();
   }

   @Override
   public final String toString() {
      return "[" + this.tagClass + (this.constructed ? ",constructed," : ",") + this.tagNumber + "]";
   }
}

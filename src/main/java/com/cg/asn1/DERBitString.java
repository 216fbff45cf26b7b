/*
 * Holds a BIT STRING whose first content byte gives the number of unused bits in the last byte.
 * getEncoded splits that byte off on first use and caches both parts. toString prints the
 * remaining bytes as uppercase hex, followed by ",n" when n bits are unused.
 */
package com.cg.asn1;

import java.io.IOException;

public class DERBitString extends Asn1Object {
   public static final ASN1Tag BIT_TAG = new ASN1Tag(0, false, 3);
   private byte[] data;
   private int padBits;

   public DERBitString(ASN1Tag tag, int length, byte[] content) {
	   super(tag, length, content);
   }

   public DERBitString(ASN1InputStream2 in) throws Asn1ParseException, IOException {
	   super(in, BIT_TAG);
   }

   public DERBitString(ASN1InputStream2 in, ASN1Tag tag) throws Asn1ParseException, IOException {
	   super(in, tag);
   }
   
   private DERBitString(byte[] content) {
	  super(BIT_TAG, content);
   }
   
   public static DERBitString fromBytes(byte[] content) {
	   return new DERBitString(content);
   }

   // first content byte holds the number of unused bits
   public final byte[] getEncoded() {
      if (this.data == null) {
         byte[] bytes = this.getContent();
         // Content must contain at least the unused-bits byte, because an empty array gives a
         // negative length here.
         byte[] data = new byte[bytes.length - 1];
         System.arraycopy(bytes, 1, data, 0, data.length);
         this.padBits = bytes[0] & 255;
         this.data = data;
      }

      return this.data;
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return BIT_TAG;
   }

   @Override
   public final String toString() {
      // Calling getEncoded first also sets padBits before it is read below. For example, content
      // {0x03, 0x0A, 0xF8} prints "0AF8,3", with the leading 0 padding 0x0A to two digits.
      byte[] data = this.getEncoded();
      String value = "";

      for(int i = 0; i < data.length; ++i) {
         int octet = data[i] & 255;
         if (octet < 16) {
            value = value + "0";
         }

         value = value + Integer.toString(octet, 16);
      }

      if (this.padBits != 0) {
         value = value + "," + this.padBits;
      }

      return value.toUpperCase();
   }
}

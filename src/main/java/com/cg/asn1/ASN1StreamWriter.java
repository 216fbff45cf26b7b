/*
 * Writes tags, lengths and raw bytes directly to an OutputStream, and each method returns the
 * number of bytes written. wrapOutput creates a writer of the same kind over another stream;
 * ASN1Constructed uses it to encode children into a buffer.
 */
package com.cg.asn1;

import java.io.IOException;
import java.io.OutputStream;

public final class ASN1StreamWriter implements Asn1Writer {
   private OutputStream out;

   public ASN1StreamWriter(OutputStream stream) {
      this.out = stream;
   }

   @Override
   public final int writeEndOfContents() throws IOException {
      this.out.write(0);
      return 1;
   }

   @Override
   public final int writeLength(int length) throws IOException {
      // The value's bytes fill a 5-byte array from the end, and a count byte with the top bit set
      // is written before them. For example, 300 writes 0x82 0x01 0x2C and returns 3.
      if (length > 127) {
         byte[] varBytes = new byte[5];
         int i = 4;

         for(; length > 0; length >>= 8) {
            varBytes[i] = (byte)length;
            --i;
         }

         int numBytes = 4 - i;
         this.out.write(numBytes | 128);
         this.out.write(varBytes, i + 1, numBytes);
         return numBytes + 1;
      } else if (length < 0) {
         // indefinite length
         this.out.write(128);
         return 1;
      } else {
         this.out.write(length);
         return 1;
      }
   }

   @Override
   public final int writeTag(ASN1Tag tag) throws IOException {
      int tagClass = tag.getTagClass();
      int tagNumber = tag.getTagNumber();
      // Tag numbers from 31 up use the multi-byte form. The first byte has its low five bits set,
      // followed by base-128 groups with the continuation bit on every group except the last. For
      // example, 133 gives 0x81 0x05 after the first byte, returning 3.
      if (tagNumber >= 31) {
         int tagByte = tagClass | 31;
         if (tag.isConstructed()) {
            tagByte |= 32;
         }

         this.out.write(tagByte);
         byte[] tagBytesExtended = new byte[5];
         int i = 4;

         for(; tagNumber > 0; tagNumber >>= 7) {
            tagBytesExtended[i] = (byte)(tagNumber & 127 | 128);
            --i;
         }

         // Clears the continuation bit on the final group, which the loop set on every group.
         tagBytesExtended[4] = (byte)(tagBytesExtended[4] & 127);
         this.out.write(tagBytesExtended, i + 1, 4 - i);
         return 4 - i + 1;
      } else {
         int tag2 = tag.getTagByte();
         this.out.write(tag2);
         return 1;
      }
   }

   @Override
   public final int writeBytes(byte[] buf) throws IOException {
      this.out.write(buf);
      return buf.length;
   }

   @Override
   public final Asn1Writer wrapOutput(OutputStream o) {
      return new ASN1StreamWriter(o);
   }
}

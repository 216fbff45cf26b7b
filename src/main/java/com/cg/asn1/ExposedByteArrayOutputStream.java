package com.cg.asn1;

import java.io.ByteArrayOutputStream;

final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
   protected ExposedByteArrayOutputStream() {
   }

   // returns the internal buffer without copying when it is exactly full
   @Override
   public final byte[] toByteArray() {
      byte[] result;
      if (this.buf.length == this.count) {
         result = this.buf;
      } else {
         result = new byte[this.count];
         System.arraycopy(this.buf, 0, result, 0, this.count);
      }

      return result;
   }
}

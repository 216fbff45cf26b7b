/*
 * Signals malformed content; the time classes pass the offending text as the message.
 */
package com.cg.asn1;

public final class ASN1FormatException extends ASN1Exception {

   public ASN1FormatException(String msg) {
      super(msg);
   }

}

/*
 * Carries another exception as its cause under the ASN1Exception type.
 */
package com.cg.asn1;

public final class ASN1WrappedException extends ASN1Exception {

   public ASN1WrappedException(Exception cause) {
      super(cause);
   }

}

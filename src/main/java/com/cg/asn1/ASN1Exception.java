package com.cg.asn1;

/**
 * Base of the ASN.1 errors; unchecked, since getters that decode lazily throw it undeclared.
 */
public class ASN1Exception extends RuntimeException {

   public ASN1Exception(String msg) {
      super(msg);
   }

   public ASN1Exception(Exception cause) {
      super(cause);
   }

}

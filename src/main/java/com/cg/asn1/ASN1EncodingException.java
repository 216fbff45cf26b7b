/*
 * Wraps the exception raised when a string type's charset is unavailable.
 */
package com.cg.asn1;

public final class ASN1EncodingException extends ASN1Exception {

   ASN1EncodingException(Exception cause) {
      super(cause);
   }
   
}

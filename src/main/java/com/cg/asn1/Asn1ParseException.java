/*
 * Signals malformed ASN.1 input and records the stream position where parsing failed.
 */
package com.cg.asn1;


public final class Asn1ParseException extends ASN1Exception
{
  private int position;
  
  public Asn1ParseException(String message, int position)
  {
    super(message);
    this.position = position;
  }
}

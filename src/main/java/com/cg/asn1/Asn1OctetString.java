/*
 * Wraps an ASN.1 OCTET STRING (universal tag 4) whose content bytes are the value itself, either
 * parsed from a stream or supplied directly.
 */
package com.cg.asn1;

import java.io.IOException;
import java.util.Arrays;

public final class Asn1OctetString extends Asn1Object
{
  public static final ASN1Tag TAG = new ASN1Tag(0, false, 4);
  
  public Asn1OctetString(ASN1InputStream2 in)
    throws Asn1ParseException, IOException
  {
    super(in, TAG);
  }
  
  public Asn1OctetString(byte[] bytes)
  {
    super(TAG, bytes);
  }
  
  public static Asn1OctetString fromBytes(byte[] bytes)
  {
    return new Asn1OctetString(bytes);
  }
  
  public final byte[] getEncoded()
  {
    return getContent();
  }
  
  @Override
  public final ASN1Tag getUniversalTag()
  {
    return TAG;
  }
  
  /**
   * Needs the same runtime class and identical content bytes; the class is final, so any instance
   * that matches is an Asn1OctetString.
   */
  @Override
  public final boolean equals(Object other)
  {
    boolean equal = false;
    if (this == other) {
      equal = true;
    }
    else if ((other != null) && (getClass().isInstance(other)))
    {
      Asn1OctetString that = (Asn1OctetString)other;
      equal = Arrays.equals(getContent(), that.getContent());
    }
    return equal;
  }
}

/*
 * Wraps an ASN.1 PrintableString (universal tag 19), built from raw bytes only through fromBytes.
 */
package com.cg.asn1;

import java.io.UnsupportedEncodingException;

public final class Asn1PrintableString extends ASN1StringBase
{
  public static final ASN1Tag TAG = new ASN1Tag(0, false, 19);
  private String value;
  
  private Asn1PrintableString(byte[] bytes)
  {
    super(TAG, bytes);
  }
  
  public static Asn1PrintableString fromBytes(byte[] bytes)
  {
    return new Asn1PrintableString(bytes);
  }
  
  /**
   * Decodes the content as ASCII on first call and caches the string; an unsupported charset is
   * rethrown unchecked.
   */
  @Override
  public final String getString()
  {
    if (this.value == null) {
      try
      {
        this.value = new String(getContent(), "ASCII");
        return this.value;
      }
      catch (UnsupportedEncodingException e)
      {
        throw new ASN1EncodingException(e);
      }
    }
    return this.value;
  }
  
  @Override
  public final ASN1Tag getUniversalTag()
  {
    return TAG;
  }
}

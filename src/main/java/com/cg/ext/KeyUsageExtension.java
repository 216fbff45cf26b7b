package com.cg.ext;

import com.cg.asn1.ASN1InputStream2;
import com.cg.asn1.Asn1ParseException;
import com.cg.asn1.DERBitString;
import com.cg.oid.ObjectIdentifier;
import com.cg.oid.OidCodec;
import com.cg.pki.x509.Extension;

import java.io.IOException;

public final class KeyUsageExtension
  extends DERBitString
{
  private static final ObjectIdentifier OID = OidCodec.parse("2.5.29.15");
  
  private KeyUsageExtension(ASN1InputStream2 in)
    throws Asn1ParseException, IOException
  {
    super(in, BIT_TAG);
  }
  
  /**
   * The extension's OID is not checked here; any extnValue holding a BIT STRING parses.
   */
  public KeyUsageExtension(Extension extension)
    throws Asn1ParseException, IOException
  {
    this(new ASN1InputStream2(extension.getExtnValue()));
  }
}

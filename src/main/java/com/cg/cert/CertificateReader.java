/*
 * Static helpers that each Base64-decode a certificate string, parse it as an X509Certificate and
 * return one field. Every method parses again, so reading several fields repeats the decoding. Any
 * exception is printed and turned into null, or into 0 for getKeySize.
 */
package com.cg.cert;

import com.cg.codec.Base64Decoder;
import com.cg.codec.Base64Encoder;
import com.cg.pki.signature.EcdsaSignature;
import com.cg.pki.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Date;

public final class CertificateReader
{
  private int version = 0;
  private String subject = null;
  private String issuer = null;
  private ArrayList extensions = null;
  
  public static Date getNotBefore(String encoded)
  {
    try
    {
      Date date = new X509Certificate(Base64Decoder.decode(encoded)).getNotBefore();
      return date;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static Date getNotAfter(String encoded)
  {
    try
    {
      Date date = new X509Certificate(Base64Decoder.decode(encoded)).getNotAfter();
      return date;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Returns the subject string given by getStringAt(0), not the whole name.
   */
  public static String getSubjectName(String encoded)
  {
    try
    {
      String name = new X509Certificate(Base64Decoder.decode(encoded)).getSubject().getStringAt(0);
      return name;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static String getIssuerName(String encoded)
  {
    try
    {
      String name = new X509Certificate(Base64Decoder.decode(encoded)).getIssuer().getStringAt(0);
      return name;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * The serial number's byte array is returned re-encoded in Base64 rather than as a number.
   */
  public static String getSerialNumber(String encoded)
  {
    try
    {
      String result = Base64Encoder.encode(new X509Certificate(Base64Decoder.decode(encoded)).getSerialNumber().toByteArray());
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static String getSignatureAlgorithm(String encoded)
  {
    try
    {
      String name = new X509Certificate(Base64Decoder.decode(encoded)).getSignatureAlgorithm().getAlgorithm().getName();
      return name;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Feeds the subject public key into EcdsaSignature and reports the bit length of its R value;
   * any failure gives 0.
   */
  public static int getKeySize(String encoded)
  {
    try
    {
      X509Certificate certificate = new X509Certificate(Base64Decoder.decode(encoded));
      int bitLength = new EcdsaSignature(certificate.getTbsCertificate().getSubjectPublicKeyInfo().getPublicKey()).getR().bitLength();
      return bitLength;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }
}

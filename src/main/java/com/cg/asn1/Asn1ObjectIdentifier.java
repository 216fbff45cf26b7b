/*
 * Represents an ASN.1 OBJECT IDENTIFIER (universal tag 6) backed by an ObjectIdentifier. Instances
 * built from an ObjectIdentifier are shared through the fromOid cache. Parsed instances keep only
 * raw content and decode it with OidCodec on first use of getEncoded, hashCode or toString.
 */
package com.cg.asn1;

import com.cg.oid.ObjectIdentifier;
import com.cg.oid.OidCodec;

import java.io.IOException;
import java.util.HashMap;

public final class Asn1ObjectIdentifier extends Asn1Object
{
  public static final ASN1Tag TAG = new ASN1Tag(0, false, 6);
  /**
   * Maps each ObjectIdentifier to its shared wrapper; nothing here removes entries.
   */
  private static final HashMap cache = new HashMap();
  private ObjectIdentifier oid;
  
  public Asn1ObjectIdentifier(ASN1InputStream2 in)
    throws Asn1ParseException, IOException
  {
    super(in, TAG);
  }
  
  private Asn1ObjectIdentifier(ObjectIdentifier oid)
  {
    super(TAG, oid.getEncoded());
    this.oid = oid;
  }
  
  /**
   * Class-level synchronization keeps lookup and insert from interleaving, so after the first call
   * an equal ObjectIdentifier yields the same instance.
   */
  public static synchronized Asn1ObjectIdentifier fromOid(ObjectIdentifier oid)
  {
    Asn1ObjectIdentifier cached = (Asn1ObjectIdentifier)cache.get(oid);
    if (cached == null)
    {
      Asn1ObjectIdentifier created = new Asn1ObjectIdentifier(oid);
      synchronized (cache)
      {
        cache.put(oid, created);
        return created;
      }
    }
    return cached;
  }
  
  public static Asn1ObjectIdentifier fromBytes(byte[] bytes)
  {
    return fromOid(OidCodec.decode(bytes));
  }
  
  public final ObjectIdentifier getEncoded()
  {
    if (this.oid == null) {
      this.oid = OidCodec.decode(getContent());
    }
    return this.oid;
  }
  
  @Override
  public final ASN1Tag getUniversalTag()
  {
    return TAG;
  }
  
  /**
   * Compares decoded identifiers by arcs rather than raw bytes, so parsed and cached instances
   * with the same value are equal.
   */
  @Override
  public final boolean equals(Object other)
  {
    boolean equal = false;
    if (other == this) {
      equal = true;
    }
    else if ((other != null) && ((other instanceof Asn1ObjectIdentifier)))
    {
      Asn1ObjectIdentifier that = (Asn1ObjectIdentifier)other;
      equal = getEncoded().equals(that.getEncoded());
    }
    return equal;
  }
  
  @Override
  public final int hashCode()
  {
    if (this.oid == null) {
      this.oid = OidCodec.decode(getContent());
    }
    return this.oid.hashCode();
  }
  
  @Override
  public final String toString()
  {
    return getEncoded().toString();
  }
}

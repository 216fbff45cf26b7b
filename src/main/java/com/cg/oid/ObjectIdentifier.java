/*
 * Value type for an object identifier, holding its arcs along with a dotted form, a name, a
 * description and a lazily cached encoding. equals, compareTo and hashCode look only at the arcs,
 * so the other fields never affect comparisons or hashing.
 */
package com.cg.oid;

import java.io.Serializable;

public final class ObjectIdentifier
  implements Serializable, Comparable
{
  private String dotted;
  private String description;
  private int[] arcs;
  private String name;
  private byte[] encoded;
  
  ObjectIdentifier(String dotted, int[] arcs, byte[] encoded, String name, String description)
  {
    this.dotted = dotted;
    this.arcs = arcs;
    this.encoded = encoded;
    this.name = name;
    this.description = description;
  }
  
  /**
   * Encodes the arcs through OidCodec on first call and keeps the result; the stored array itself
   * is returned, so every caller shares it.
   */
  public final byte[] getEncoded()
  {
    if (this.encoded == null) {
      this.encoded = OidCodec.encode(this.arcs);
    }
    return this.encoded;
  }
  
  public final String getDotted()
  {
    return this.dotted;
  }
  
  public final String getName()
  {
    return this.name;
  }
  
  @Override
  public final int compareTo(Object other)
  {
    ObjectIdentifier that = (ObjectIdentifier)other;
    int common = this.arcs.length;
    if (common > that.arcs.length) {
      common = that.arcs.length;
    }
    int result;
    for (int i = 0; i < common; i++) {
      if (this.arcs[i] != that.arcs[i])
      {
        result = this.arcs[i] > that.arcs[i] ? 1 : -1;
        return result;
      }
    }
    // equal common prefix: the longer identifier sorts after the shorter
    if (this.arcs.length != that.arcs.length) {
      result = this.arcs.length > that.arcs.length ? 1 : -1;
    } else {
      result = 0;
    }
    return result;
  }
  
  public final String getDescription()
  {
    return this.description;
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (!(other instanceof ObjectIdentifier)) {
      return false;
    }
    ObjectIdentifier that = (ObjectIdentifier)other;
    if (this.arcs.length != that.arcs.length) {
      return false;
    }
    for (int i = 0; i < this.arcs.length; i++)
    {
      if (this.arcs[i] != that.arcs[i]) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Sums the arcs, which agrees with equals; different identifiers such as 1.3 and 2.2 share a
   * hash.
   */
  @Override
  public final int hashCode()
  {
    int hash = 0;
    for (int i = 0; i < this.arcs.length; i++) {
      hash += this.arcs[i];
    }
    return hash;
  }
  
  @Override
  public final String toString()
  {
    return this.dotted;
  }
}

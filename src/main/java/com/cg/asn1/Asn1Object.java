/*
 * Holds one ASN.1 tag-length-value element and handles its parsing and encoding. The parsing
 * constructors read a tag and a length from an ASN1InputStream2 and record contentEnd. They reject
 * an indefinite length on a primitive tag, then call decodeContent, which subclasses may override.
 * The three-argument form first reads and checks an outer explicit tag, and afterwards verifies
 * that the wrapper ended where its length said. encode writes tag, length and content to an
 * Asn1Writer, and encodeExplicitly adds an outer tag around that output. equals and hashCode
 * compare content under the universal tag, or the full encoding when content is null.
 */
package com.cg.asn1;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public abstract class Asn1Object
{
  protected ASN1Tag tag;
  protected ASN1Tag explicitTag;
  /**
   * Content length in bytes; a negative value marks indefinite length.
   */
  protected int length;
  /**
   * Length of the outer wrapper read by the three-argument constructor, negative when indefinite;
   * encodeExplicitly tests it to choose the indefinite form.
   */
  protected int explicitLength;
  protected byte[] content;
  protected List elements;
  /**
   * Filled lazily by hashCode; a hash that really is 0 gets recomputed on every call.
   */
  protected int cachedHashCode = 0;
  /** Stream position where the content ends; set before decodeContent runs. */
  protected int contentEnd;
  
  protected Asn1Object()
  {}
  
  protected Asn1Object(ASN1Tag tag)
  {
    this.tag = tag;
  }
  
  /**
   * For example, length 3 with a 3-byte array is accepted, while length 2 with the same array
   * throws IllegalArgumentException.
   */
  protected Asn1Object(ASN1Tag tag, int length, byte[] content)
  {
    this.tag = tag;
    // -1 stands for an indefinite length
    if ((length != -1) && (length != content.length)) {
      throw new IllegalArgumentException("length incorrect");
    }
    this.length = length;
    this.content = content;
  }
  
  /**
   * Takes the length from the content; null content gives length 0 and leaves content null, which
   * encode skips and equals and hashCode handle by re-encoding.
   */
  protected Asn1Object(ASN1Tag tag, byte[] content)
  {
    this.tag = tag;
    this.content = content;
    if (this.content != null) {
      this.length = this.content.length;
    } else {
      this.length = 0;
    }
  }
  
  protected Asn1Object(ASN1InputStream2 in) throws Asn1ParseException, IOException
  {
    this.tag = in.nextTag();
    this.length = in.readLength();
    // contentEnd is set before decodeContent so overriding decoders know where the element stops;
    // e.g. position 10 after the length field and length 5 give 15.
    this.contentEnd = in.position + this.length;
    if ((this.length < 0) && (!this.tag.constructed)) {
      throw new Asn1ParseException("Primitive asn1 object should not be indefinite-length encoding", in.position);
    }
    decodeContent(in);
  }
  
  /**
   * Same as the one-stream constructor, but throws as soon as the tag read differs from
   * expectedTag, before any length is read.
   */
  protected Asn1Object(ASN1InputStream2 in, ASN1Tag expectedTag) throws Asn1ParseException, IOException
  {
    this.tag = in.nextTag();
    if (!this.tag.equals(expectedTag)) {
      throw new Asn1ParseException("Unexpected tag: " + this.tag.toString(), in.position);
    }
    this.length = in.readLength();
    this.contentEnd = in.position + this.length;
    if ((this.length < 0) && (!this.tag.constructed)) {
      throw new Asn1ParseException("Primitive asn1 object should not be indefinite-length encoding", in.position);
    }
    decodeContent(in);
  }
  
  /**
   * Reads an outer explicit tag and length, then the inner element as above; a zero outer length
   * is rejected because the wrapper must hold at least the inner tag.
   */
  protected Asn1Object(ASN1Tag expectedExplicitTag, ASN1InputStream2 in, ASN1Tag expectedTag)
    throws Asn1ParseException, IOException
  {
    this.explicitTag = in.nextTag();
    if (!this.explicitTag.equals(expectedExplicitTag)) {
      throw new Asn1ParseException("Unexpected explicit tag: " + this.explicitTag.toString(), in.position);
    }
    this.explicitLength = in.readLength();
    if (this.explicitLength == 0) {
      throw new Asn1ParseException("Invalid explicit tagged object length", in.position);
    }
    // Fixed right after the outer length so the check below can compare it with where inner
    // decoding stopped; e.g. outer length 7 read up to position 2 gives end 9.
    int end = in.position + this.explicitLength;
    this.tag = in.nextTag();
    if (!this.tag.equals(expectedTag)) {
      throw new Asn1ParseException("Unexpected tag: " + this.tag.toString(), in.position);
    }
    this.length = in.readLength();
    this.contentEnd = in.position + this.length;
    if ((this.length < 0) && (!this.tag.constructed)) {
      throw new Asn1ParseException("Primitive asn1 object should not be indefinite-length encoding", in.position);
    }
    decodeContent(in);
    if (this.explicitLength < 0)
    {
      // indefinite length: the wrapper ends with two zero end-of-contents octets
      if ((in.readByte() != 0) || (in.readByte() != 0)) {
        throw new Asn1ParseException("EOC not found", in.position);
      }
    }
    else
    {
      // A definite wrapper must end exactly at end; leftover or overrun bytes mean the inner
      // length disagrees with the outer one.
      int position = in.position;
      if (position != end)
      {
        if (position < end) {
          throw new Asn1ParseException("Tagged content too short", in.position);
        }
        throw new Asn1ParseException("Tagged content too long", in.position);
      }
    }
  }
  
  /**
   * Serialises through encode into an in-memory buffer; an IOException is wrapped unchecked so
   * equals and hashCode need no throws clause.
   */
  private byte[] getEncoded()
  {
    ExposedByteArrayOutputStream buffer = new ExposedByteArrayOutputStream();
    ASN1StreamWriter writer = new ASN1StreamWriter(buffer);
    try
    {
      encode(writer);
      return buffer.toByteArray();
    }
    catch (IOException e)
    {
      throw new ASN1WrappedException(e);
    }
  }
  
  /**
   * Default decoding reads exactly length raw bytes; an empty element gets a zero-length array
   * rather than null, so equals compares it by content.
   */
  protected void decodeContent(ASN1InputStream2 in)
    throws Asn1ParseException, IOException
  {
    if (this.length == 0) {
      this.content = new byte[0];
    } else {
      this.content = in.readBytes(this.length);
    }
  }
  
  /**
   * Writes the stored length and content verbatim, so the two must already agree.
   */
  public void encode(Asn1Writer writer)
    throws IOException
  {
    writer.writeTag(this.tag);
    writer.writeLength(this.length);
    if (this.content != null) {
      writer.writeBytes(this.content);
    }
  }
  
  /**
   * Like encode but with a caller-given tag, which gives implicit tagging: the universal tag is
   * replaced while length and content stay the same.
   */
  public void encodeWithTag(Asn1Writer writer, ASN1Tag tag)
    throws IOException
  {
    writer.writeTag(tag);
    writer.writeLength(this.length);
    if (this.content != null) {
      writer.writeBytes(this.content);
    }
  }
  
  public abstract ASN1Tag getUniversalTag();
  
  /**
   * The inner encoding goes to a separate buffer first because the outer length field comes before
   * it and its size is only known afterwards.
   */
  public final void encodeExplicitly(Asn1Writer writer, ASN1Tag tag)
    throws IOException
  {
    writer.writeTag(tag);
    ExposedByteArrayOutputStream buffer = new ExposedByteArrayOutputStream();
    Asn1Writer innerWriter = writer.wrapOutput(buffer);
    encode(innerWriter);
    byte[] encoded = buffer.toByteArray();
    if (this.explicitLength < 0)
    {
      // indefinite length: content followed by two end-of-contents octets
      writer.writeLength(this.explicitLength);
      writer.writeBytes(encoded);
      writer.writeEndOfContents();
      writer.writeEndOfContents();
      return;
    }
    writer.writeLength(encoded.length);
    writer.writeBytes(encoded);
  }
  
  public final ASN1Tag getTag()
  {
    return this.tag;
  }
  
  public final int getLength()
  {
    return this.length;
  }
  
  public byte[] getContent()
  {
    return this.content;
  }
  
  /**
   * With both contents null the full encodings are compared; otherwise the universal tags must
   * match and the content bytes be equal, so tags actually carried, such as implicit ones, are
   * ignored. One null and one non-null content gives false.
   */
  @Override
  public boolean equals(Object other)
  {
    boolean equal = false;
    if (other == this) {
      equal = true;
    }
    else if ((other != null) && ((other instanceof Asn1Object)))
    {
      Asn1Object that = (Asn1Object)other;
      if ((this.content == null) && (that.content == null)) {
        equal = Arrays.equals(getEncoded(), that.getEncoded());
      } else if (getUniversalTag().equals(that.getUniversalTag())) {
        equal = Arrays.equals(this.content, that.content);
      }
    }
    return equal;
  }
  
  /**
   * Sums signed bytes onto a seed: the universal tag number when content exists, 0 when hashing
   * the encoding. E.g. an OCTET STRING (tag 4) with bytes 0x01 and 0xFF gives 4 + 1 + (-1) = 4.
   */
  @Override
  public int hashCode()
  {
    // 0 means the hash has not been computed yet
    if (this.cachedHashCode == 0)
    {
      int hash;
      byte[] bytes;
      if (this.content == null)
      {
        bytes = getEncoded();
        hash = 0;
      }
      else
      {
        hash = getUniversalTag().getTagNumber();
        bytes = this.content;
      }
      for (int i = 0; i < bytes.length; i++) {
        hash += bytes[i];
      }
      this.cachedHashCode = hash;
      return hash;
    }
    return this.cachedHashCode;
  }
  
  /**
   * Prints the tag, a semicolon, then each content byte as two upper-case hex digits, with a
   * leading zero below 16; e.g. bytes 0x0A and 0x1F give ";0A1F" after the tag.
   */
  @Override
  public String toString()
  {
    String tagText = this.tag.toString();
    String text = tagText + ";";
    if (this.content != null)
    {
      byte[] bytes = this.content;
      for (int i = 0; i < bytes.length; i++)
      {
        int value = bytes[i] & 0xFF;
        if (value < 16) {
          text = text + "0";
        }
        text = text + Integer.toString(value, 16).toUpperCase();
      }
      return text;
    }
    return text;
  }
}

/*
 * Decodes a BER/DER element of any tag and can write it back out. Primitive elements keep their
 * raw content, and constructed elements keep a list of children read recursively from the same
 * stream. decodeContent handles zero, definite and indefinite (-1) lengths. encode writes the tag,
 * the length and the content; for constructed elements it builds the content by encoding each
 * child into a memory buffer. With an ASN1StreamWriter, those built bytes are cached and reused.
 * toString hands known universal tags to the matching typed class for printing.
 */
package com.cg.asn1;

import com.cg.oid.OidCodec;

import java.io.IOException;
import java.util.ArrayList;

public final class ASN1Constructed extends Asn1Object {
   /**
    * Holds the children's encoded bytes, set only during an encode through an ASN1StreamWriter;
    * once set, every later stream encode reuses it instead of re-encoding the children.
    */
   private byte[] cachedContent;

   public ASN1Constructed(ASN1InputStream2 in) throws Asn1ParseException, IOException {
	  super(in);
   }

   /**
    * Writes the element's inner bytes: each child's full encoding for a decoded constructed
    * element, otherwise the raw content. The cast holds because decodeContent only adds
    * ASN1Constructed children.
    */
   private void writeChildren(Asn1Writer out) throws IOException {
      if (this.tag.constructed) {
         if (elements != null) {
            int size = elements.size();
            for(int i = 0; i < size; ++i) {
            	((ASN1Constructed) elements.get(i)).encode(out);
            }
         } else {
            out.writeBytes(this.getContent());
         }
      } else {
         out.writeBytes(this.getContent());
      }

   }
   
   @Override
	protected void decodeContent(ASN1InputStream2 in)
			throws Asn1ParseException, IOException {
		// A zero length reads nothing. A constructed element gets an empty child list, so
		// writeChildren has no children to write.
		if (length == 0) {
			this.content = new byte[0];
			if (tag.constructed) {
				this.elements = new ArrayList<Asn1Object>();
			}
		} else if (!tag.constructed) {
			content = in.readBytes(length);
		} else {
			ArrayList<Asn1Object> children = new ArrayList<Asn1Object>();
			// Children are read until one with tag number 0 and length 0 appears; that is the
			// end-of-contents marker, which is consumed but not stored.
			if (length < 0) {
				// Indefinite length constructed object
				ASN1Constructed child = new ASN1Constructed(in);
				boolean reachedEOF = child.length == 0 && child.tag.tagNumber == 0;
				while (!reachedEOF) {
					children.add(child);
					child = new ASN1Constructed(in);
					reachedEOF = child.length == 0 && child.tag.tagNumber == 0;
				}
				this.elements = children;
			} else {
				// Definite length constructed object
				int endPosition = in.position + length;
				ASN1Constructed child = new ASN1Constructed(in);
				while(in.position < endPosition){
					children.add(child);
					child = new ASN1Constructed(in);
				}
				children.add(child);
				this.elements = children;
			}
			// Content is cleared so that encode rebuilds the bytes from the children.
			this.content = null;
		}
	}

   @Override
   public final void encode(Asn1Writer out) throws IOException {
      out.writeTag(this.tag);
      byte[] e = this.content;
      // constructed objects written to a stream reuse the cached encoding
      if(this.tag.constructed && (out instanceof ASN1StreamWriter)){
    	  e = this.cachedContent;
      }
      
      // The children are encoded into a buffer first because the definite length must be written
      // before the content itself.
      if (this.tag.constructed && e == null) {
         ExposedByteArrayOutputStream eout = new ExposedByteArrayOutputStream();
         Asn1Writer childOut = out.wrapOutput(eout);
         this.writeChildren(childOut);
         e = eout.toByteArray();
         // cache the encoded children for later stream writes
         if(out instanceof ASN1StreamWriter){
        	 this.cachedContent = e;
         }
      }

      // An element decoded with indefinite length is written with the indefinite length form. Its
      // content is followed by two single zero bytes, which together form the end-of-contents
      // marker.
      if (this.length < 0) {
         out.writeLength(this.length);
         out.writeBytes(e);
         out.writeEndOfContents();
         out.writeEndOfContents();
      } else {
         out.writeLength(e.length);
         out.writeBytes(e);
      }

   }

   /**
    * Writes the stored length rather than a computed one, so an indefinite element gets the
    * indefinite form here, with no end-of-contents bytes after the children.
    */
   @Override
   public final void encodeWithTag(Asn1Writer out, ASN1Tag tag) throws IOException {
      out.writeTag(tag);
      out.writeLength(this.length);
      this.writeChildren(out);
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return this.getTag();
   }
   
   @Override
   public final String toString() {
	   String s = "";
       if (tag.equals(ASN1Boolean.BOOLEAN_TAG)) {
          s = s + ASN1Boolean.fromBytes(this.getContent()).toString();
       } else if (tag.equals(ASN1Integer.INTEGER_TAG)) {
          s = s + ASN1Integer.fromBytes(this.getContent()).toString();
       }  else if (tag.equals(DERBitString.BIT_TAG)) {
          s = s + new DERBitString(this.getTag(), this.getLength(), this.getContent()).toString();
       } else if (tag.equals(Asn1OctetString.TAG)) {
          s = s + new Asn1OctetString(this.getContent()).toString();
       } else if (tag.equals(ASN1Null.NULL_TAG)) {
          s = s + new ASN1Null(this.getContent()).toString();
       } else if (tag.equals(Asn1ObjectIdentifier.TAG)) {
          s = s + Asn1ObjectIdentifier.fromOid(OidCodec.decode(this.getContent())).toString();
       } else if (tag.equals(ASN1Enumerated.ENUM_TAG)) {
          s = s + ASN1Enumerated.fromBytes(this.getContent()).toString();
       } else if (tag.equals(UTF8String.UTF8_TAG)) {
          s = s + UTF8String.fromBytes(this.getContent()).toString();
       } else if (tag.equals(Asn1PrintableString.TAG)) {
          s = s + Asn1PrintableString.fromBytes(this.getContent()).toString();
       } else if (tag.equals(TeletexString.TELETEX_TAG)) {
          s = s + TeletexString.fromBytes(this.getContent()).toString();
       } else if (tag.equals(IA5String.IA5_TAG)) {
          s = s + IA5String.fromBytes(this.getContent()).toString();
       } else if (tag.equals(UTCTime.UTC_TAG)) {
          s = s + UTCTime.fromBytes(this.getContent()).toString();
       } else if (this.tag.equals(GeneralizedTime.GENERALIZED_TAG)) {
          s = s + GeneralizedTime.fromBytes(this.getContent()).toString();
       } else if (tag.equals(VisibleString.VISIBLE_TAG)) {
          s = s + VisibleString.fromBytes(this.getContent()).toString();
       } else if (tag.equals(BMPString.BMP_TAG)) {
          s = s + BMPString.fromBytes(this.getContent()).toString();
       } else {
          s = s + super.toString();
       }

      return s;
   }
}

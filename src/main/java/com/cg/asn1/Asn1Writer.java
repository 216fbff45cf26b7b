/*
 * Emits ASN.1 pieces; wrapOutput gives a writer over another stream, so encodeExplicitly can
 * measure inner encodings before writing them.
 */
package com.cg.asn1;

import java.io.IOException;
import java.io.OutputStream;

public abstract interface Asn1Writer
{
  public abstract int writeEndOfContents()
    throws IOException;
  
  public abstract int writeLength(int length)
    throws IOException;
  
  public abstract int writeTag(ASN1Tag tag)
    throws IOException;
  
  public abstract int writeBytes(byte[] bytes)
    throws IOException;
  
  public abstract Asn1Writer wrapOutput(OutputStream out);
}

/*
 * Encodes and decodes CCID bulk messages that share a 10-byte header (message type, 4-byte
 * little-endian payload length, slot, sequence, three message-specific bytes) followed by the
 * payload. ReaderImpl builds one instance per request and sends the output of toBytes, then uses
 * parseData to extract the payload from the reply.
 */
package com.cg.ccid.reader;

/**
 * bulk transfer data object.
 *
 */
public final class ApduCommand {
	private int dataLength;
	private byte slot;
	private byte sequence;
	private byte[] reserved;
	private byte[] payload;
	private byte messageType;

	public ApduCommand(){
	}

	public ApduCommand(byte messageType, int datalen, byte seq,
			byte[] reserved, byte[] payload) {
		this.messageType = messageType;
		this.dataLength = datalen;
		// The slot is fixed at 0, so every message built here addresses the first slot.
		this.slot = 0;
		this.sequence = seq;
		this.reserved = reserved;
		this.payload = payload;
	}

	public static byte[] parseData(final byte[] buf){
		byte[] ret = null;
		// Reads the little-endian length at bytes 1..4 and returns a copy of that many bytes from
		// offset 10. It returns null when the length is zero, negative or larger than the buffer
		// holds; e.g. bytes 1..4 = {0x02,0,0,0} return buf[10..11].
		int dataLen = (buf[4]<<24 & 0xff000000 |buf[3]<<16 & 0x00ff0000| buf[2]<< 8 & 0x0000ff00|buf[1] & 0x000000ff);
		System.out.println("parseData, dataLen="+dataLen);
		if(dataLen > 0 && buf.length >= 10 && dataLen <= buf.length - 10){
			ret = new byte[dataLen];
			System.arraycopy(buf, 10, ret, 0, dataLen);
		}
		return ret;
	}

	public final byte[] toBytes() {
		byte[] data = null;
		// dataLength sets both the header length field and the payload byte count, e.g. 300 gives
		// header bytes 1..4 = 0x2C,0x01,0x00,0x00; reserved must hold at least three bytes.
		data = new byte[10 + dataLength];
		data[0] = messageType;
		data[1] = (byte)(dataLength & 0xff);
		data[2] = (byte)(dataLength >> 8 & 0xff);
		data[3] = (byte)(dataLength >> 16 & 0xff);
		data[4] = (byte)(dataLength >> 24 & 0xff);
		data[5] = slot;
		data[6] = sequence;
		data[7] = reserved[0];
		data[8] = reserved[1];
		data[9] = reserved[2];
		if (payload != null)
			System.arraycopy(payload, 0, data, 10, dataLength);
		return data;
	}
}

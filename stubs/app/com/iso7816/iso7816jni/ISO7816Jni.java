/*
 * Replacement for the native ISO 7816 library (libiso7816jni), which cannot be had: ATR parsing
 * for the protocol set-up and the ISO 7816-3 T=1 block exchange, sent to the reader through
 * ReaderImpl.transmitXfrBlock as the native library called back into Java.
 */
package com.iso7816.iso7816jni;

import com.cg.ccid.reader.ReaderImpl;

import java.util.Arrays;

public class ISO7816Jni {

	/** Returned by SCTransmit when the card's answer is not a valid T=1 block. */
	public static final int T1_BLOCK_ERROR = 0x6F;

	private static int protocolInfo = 0x00204D11;
	private static int ifsc = 0x20;
	private static int sendSequence;
	private static int receiveSequence;

	public ISO7816Jni() {
	}

	public void close() {
		sendSequence = 0;
		receiveSequence = 0;
	}

	/**
	 * Parses the ATR and picks the protocol: 0 for T=0, 1 for T=1, -1 when the card does not offer
	 * the preferred one. prefer 255 takes the card's first offered protocol.
	 */
	public static int SetupProtocol(byte[] atr, int len, int prefer) {
		int fiDi = 0x11;
		int waitingIntegers = 0x4D;
		int ifs = 0x20;
		int guardTime = 0;
		int offered = 0;
		int first = -1;
		boolean t1Ta = false;
		boolean t1Tb = false;
		int y = atr[1] & 0xFF;
		int pos = 2;
		int i = 1;
		int protocol = 0;
		while (pos < len) {
			if ((y & 0x10) != 0) {
				int ta = atr[pos++] & 0xFF;
				if (i == 1) {
					fiDi = ta;
				} else if (i > 2 && protocol == 1 && !t1Ta) {
					ifs = ta;
					t1Ta = true;
				}
			}
			if ((y & 0x20) != 0) {
				int tb = atr[pos++] & 0xFF;
				if (i > 2 && protocol == 1 && !t1Tb) {
					waitingIntegers = tb;
					t1Tb = true;
				}
			}
			if ((y & 0x40) != 0) {
				int tc = atr[pos++] & 0xFF;
				if (i == 1) {
					guardTime = tc;
				}
			}
			if ((y & 0x80) == 0) {
				break;
			}
			y = atr[pos++] & 0xFF;
			protocol = y & 0x0F;
			if (protocol < 15) {
				offered |= 1 << protocol;
				if (first < 0) {
					first = protocol;
				}
			}
			i++;
		}
		if (first < 0) {
			first = 0;
			offered = 1;
		}
		protocolInfo = fiDi | waitingIntegers << 8 | ifs << 16 | guardTime << 24;
		ifsc = ifs;
		sendSequence = 0;
		receiveSequence = 0;
		int chosen = prefer == 255 ? first : prefer;
		return chosen >= 0 && chosen < 15 && (offered & 1 << chosen) != 0 ? chosen : -1;
	}

	/**
	 * Fi/Di, the T=1 waiting integers, IFSC and the guard time, low byte first.
	 */
	public static int GetProtocolInfo() {
		return protocolInfo;
	}

	/**
	 * Sends one APDU as T=1 I-blocks (chained past the IFSC) and gathers the card's chained answer.
	 */
	public static int SCTransmit(byte[] command, int length, byte[] response, int[] responseLength) {
		int sent = 0;
		byte[] block;
		while (true) {
			int chunk = Math.min(ifsc, length - sent);
			boolean more = sent + chunk < length;
			byte[] iBlock = new byte[chunk + 4];
			iBlock[1] = (byte) (sendSequence << 6 | (more ? 0x20 : 0));
			iBlock[2] = (byte) chunk;
			System.arraycopy(command, sent, iBlock, 3, chunk);
			block = exchange(iBlock);
			if (block == null) {
				return T1_BLOCK_ERROR;
			}
			sendSequence ^= 1;
			sent += chunk;
			if (!more) {
				break;
			}
			// each chained block is acknowledged by an R-block asking for the next one
			if ((block[1] & 0xC0) != 0x80 || (block[1] >> 4 & 1) != sendSequence) {
				return T1_BLOCK_ERROR;
			}
		}
		int received = 0;
		while (true) {
			if ((block[1] & 0x80) != 0 || (block[1] >> 6 & 1) != receiveSequence) {
				return T1_BLOCK_ERROR;
			}
			int n = block[2] & 0xFF;
			System.arraycopy(block, 3, response, received, n);
			received += n;
			receiveSequence ^= 1;
			if ((block[1] & 0x20) == 0) {
				break;
			}
			block = exchange(new byte[] { 0, (byte) (0x80 | receiveSequence << 4), 0, 0 });
			if (block == null) {
				return T1_BLOCK_ERROR;
			}
		}
		responseLength[0] = received;
		return 0;
	}

	/**
	 * Fills in the LRC, sends the block and returns the card's block, answering its waiting time
	 * extension requests; null for a block with a wrong length or LRC.
	 */
	private static byte[] exchange(byte[] block) {
		byte[] buffer = new byte[300];
		while (true) {
			block[block.length - 1] = lrc(block, block.length - 1);
			int n = ReaderImpl.transmitXfrBlock(block, block.length, buffer, buffer.length);
			if (n < 4 || n != (buffer[2] & 0xFF) + 4 || lrc(buffer, n - 1) != buffer[n - 1]) {
				return null;
			}
			if ((buffer[1] & 0xFF) != 0xC3) {
				return Arrays.copyOf(buffer, n);
			}
			block = new byte[] { 0, (byte) 0xE3, 1, buffer[3], 0 };
		}
	}

	private static byte lrc(byte[] data, int length) {
		byte value = 0;
		for (int i = 0; i < length; i++) {
			value ^= data[i];
		}
		return value;
	}
}

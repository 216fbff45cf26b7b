/*
 * Stand-in for a smart card (a device): its ATR, the T=1 block layer (PPS echo, S(IFS), chained
 * I-blocks, R-blocks) or plain T=0 exchange, and the APDUs a subclass answers. This plain card
 * answers every APDU with 6E00 (class not supported); with a null ATR it is a card that stays mute.
 */
package com.cg.standin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class CardStandIn {

	private final byte[] atr;
	private final boolean t1;
	private int ifsd = 32;
	private int expectedSequence;
	private int sendSequence;
	private final ByteArrayOutputStream command = new ByteArrayOutputStream();
	private byte[] response;
	private int responseSent;
	private byte[] lastBlock;
	protected boolean pinVerified;
	private int tries = 3;

	/**
	 * A T=1 card: TD1 and TD2 offer T=1, with TA3 its IFSC and TB3 its waiting integers.
	 */
	public static byte[] t1Atr(int ifsc, String historical) {
		byte[] history = historical.getBytes();
		byte[] atr = new byte[7 + history.length];
		atr[0] = 0x3B;
		atr[1] = (byte) (0x80 | history.length);
		atr[2] = (byte) 0x81;
		atr[3] = 0x31;
		atr[4] = (byte) ifsc;
		atr[5] = 0x45;
		System.arraycopy(history, 0, atr, 6, history.length);
		for (int i = 1; i < atr.length - 1; i++) {
			atr[atr.length - 1] ^= atr[i];
		}
		return atr;
	}

	public CardStandIn(byte[] atr) {
		this.atr = atr;
		this.t1 = atr != null && (atr[1] & 0x80) != 0 && (atr[2] & 0x0F) == 1;
	}

	public final byte[] getAtr() {
		return atr;
	}

	/**
	 * The answer to one command APDU: response data and status word.
	 */
	public byte[] process(byte[] apdu) {
		return status(0x6E00);
	}

	/**
	 * Counts a PIN try: a wrong PIN answers 63Cx with the tries left, none left answers 6983.
	 */
	protected final byte[] pinResult(boolean right) {
		if (tries == 0) {
			return status(0x6983);
		}
		pinVerified = right;
		tries = right ? 3 : tries - 1;
		return status(right ? 0x9000 : 0x63C0 | tries);
	}

	/** The command data, Lc bytes after the header. */
	protected static byte[] data(byte[] apdu) {
		return Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
	}

	protected static byte[] status(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	protected static byte[] withStatus(byte[] data, int sw) {
		byte[] answer = Arrays.copyOf(data, data.length + 2);
		answer[data.length] = (byte) (sw >> 8);
		answer[data.length + 1] = (byte) sw;
		return answer;
	}

	final byte[] powerOn() {
		ifsd = 32;
		expectedSequence = 0;
		sendSequence = 0;
		command.reset();
		response = null;
		return atr;
	}

	/**
	 * One XfrBlock payload in, the card's answer out.
	 */
	final byte[] exchange(byte[] payload) {
		if (!t1) {
			return process(payload);
		}
		if ((payload[0] & 0xFF) == 0xFF) {
			return payload;
		}
		int pcb = payload[1] & 0xFF;
		int length = payload[2] & 0xFF;
		byte check = 0;
		for (byte b : payload) {
			check ^= b;
		}
		if (payload.length != length + 4 || check != 0) {
			return block(0x80 | expectedSequence << 4 | 1, new byte[0]);
		}
		byte[] inf = Arrays.copyOfRange(payload, 3, 3 + length);
		if (pcb == 0xC1) {
			ifsd = inf[0] & 0xFF;
			return block(0xE1, inf);
		}
		if ((pcb & 0x80) == 0) {
			expectedSequence ^= 1;
			command.write(inf, 0, inf.length);
			if ((pcb & 0x20) != 0) {
				return block(0x80 | expectedSequence << 4, new byte[0]);
			}
			response = process(command.toByteArray());
			command.reset();
			responseSent = 0;
			return nextResponseBlock();
		}
		if ((pcb & 0xC0) == 0x80 && response != null && responseSent < response.length
				&& (pcb >> 4 & 1) == sendSequence) {
			return nextResponseBlock();
		}
		return lastBlock;
	}

	private byte[] nextResponseBlock() {
		int n = Math.min(ifsd, response.length - responseSent);
		boolean more = responseSent + n < response.length;
		byte[] inf = Arrays.copyOfRange(response, responseSent, responseSent + n);
		responseSent += n;
		byte[] answer = block(sendSequence << 6 | (more ? 0x20 : 0), inf);
		sendSequence ^= 1;
		return answer;
	}

	private byte[] block(int pcb, byte[] inf) {
		byte[] block = new byte[inf.length + 4];
		block[1] = (byte) pcb;
		block[2] = (byte) inf.length;
		System.arraycopy(inf, 0, block, 3, inf.length);
		for (int i = 0; i < block.length - 1; i++) {
			block[block.length - 1] ^= block[i];
		}
		lastBlock = block;
		return block;
	}
}

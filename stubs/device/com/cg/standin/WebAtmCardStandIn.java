/*
 * Stand-in for a WebATM (chip bank) card, a device: the applet A000000172950001 with file 1001
 * (record 1: bank code, record 3: account) and file 1002 (record 1: the in account), and VERIFY
 * with the PIN's digits padded with F. It has no MF 3F00.
 */
package com.cg.standin;

import java.util.Arrays;
import java.util.HashMap;

public final class WebAtmCardStandIn extends CardStandIn {

	private static final byte[] APPLET = { (byte) 0xA0, 0, 0, 1, 0x72, (byte) 0x95, 0, 1 };

	private final String pin;
	private final HashMap<Integer, byte[][]> files = new HashMap<Integer, byte[][]>();
	private byte[][] current;

	public WebAtmCardStandIn(String bankCode, String account, String inAccount, String pin) {
		super(t1Atr(0xFE, "WEBATM"));
		this.pin = pin;
		files.put(0x1001, new byte[][] { record(bankCode), record("00"), record(account) });
		files.put(0x1002, new byte[][] { record(inAccount) });
	}

	private static byte[] record(String text) {
		byte[] record = new byte[text.length() + 2];
		record[0] = 0x01;
		record[1] = (byte) text.length();
		System.arraycopy(text.getBytes(), 0, record, 2, text.length());
		return record;
	}

	@Override
	public byte[] process(byte[] apdu) {
		if (apdu[0] != 0) {
			return status(0x6E00);
		}
		switch (apdu[1] & 0xFF) {
		case 0xA4:
			if (apdu[2] == 4) {
				return status(Arrays.equals(data(apdu), APPLET) ? 0x9000 : 0x6A82);
			}
			current = files.get((apdu[5] & 0xFF) << 8 | apdu[6] & 0xFF);
			return status(current == null ? 0x6A82 : 0x9000);
		case 0xB2:
			int number = apdu[2] & 0xFF;
			if (current == null || number < 1 || number > current.length) {
				return status(0x6A83);
			}
			return withStatus(current[number - 1], 0x9000);
		case 0x20:
			StringBuilder padded = new StringBuilder(pin);
			while (padded.length() < 16) {
				padded.append('F');
			}
			byte[] expected = new byte[8];
			for (int i = 0; i < 8; i++) {
				expected[i] = (byte) Integer.parseInt(padded.substring(2 * i, 2 * i + 2), 16);
			}
			return pinResult(Arrays.equals(data(apdu), expected));
		default:
			return status(0x6D00);
		}
	}
}

/*
 * Stand-in for a StarCOS MOICA card (a device): ISO commands only (CLA 80 is refused), the
 * PKCS#15 application with its CDF in file 4404 and the signing certificate in file C000, VERIFY
 * with the PIN in ASCII padded with spaces, MSE and PSO compute digital signature (PKCS#1 v1.5).
 */
package com.cg.standin;

import java.util.Arrays;

public final class StarCosCardStandIn extends MoicaCardStandIn {

	private static final byte[] PKCS15 = { (byte) 0xA0, 0, 0, 0, 0x63, 0x50, 0x4B, 0x43, 0x53, 0x2D, 0x31, 0x35 };

	public StarCosCardStandIn(String pin) {
		super(t1Atr(0xFE, "STARCOS"), 2048, "StarCOS Holder", pin);
		try {
			files.put(0x4404, concat(
					CertificateMaker.cdfEntry("Signature", new byte[] { (byte) 0xC0, 0x00 }, 0, certificate.length, certificate),
					CertificateMaker.cdfEntry("Encryption", new byte[] { (byte) 0xC0, 0x01 }, 0, certificate.length, certificate)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		files.put(0xC000, certificate);
	}

	@Override
	public byte[] process(byte[] apdu) {
		if (apdu[0] != 0) {
			return status(0x6E00);
		}
		switch (apdu[1] & 0xFF) {
		case 0xA4:
			if (apdu[2] == 4) {
				current = null;
				return status(Arrays.equals(data(apdu), PKCS15) ? 0x9000 : 0x6A82);
			}
			byte[] answer = select(apdu[5], apdu[6]);
			if (current != null && apdu[3] == 0) {
				answer = withStatus(new byte[] { 0x62, 0x04, (byte) 0x80, 0x02, (byte) (current.length >> 8),
						(byte) current.length }, 0x9000);
			}
			return answer;
		case 0xB0:
			return readBinary(apdu);
		case 0x20:
			byte[] padded = Arrays.copyOf(pin.getBytes(), 8);
			Arrays.fill(padded, pin.length(), 8, (byte) 0x20);
			return pinResult(Arrays.equals(data(apdu), padded));
		case 0x22:
			return status(0x9000);
		case 0x88:
			if (!pinVerified) {
				return status(0x6982);
			}
			byte[] digestInfo = data(apdu);
			byte[] block = new byte[256];
			Arrays.fill(block, 2, block.length - digestInfo.length - 1, (byte) 0xFF);
			block[1] = 1;
			System.arraycopy(digestInfo, 0, block, block.length - digestInfo.length, digestInfo.length);
			return withStatus(rsa(block), 0x9000);
		default:
			return status(0x6D00);
		}
	}
}

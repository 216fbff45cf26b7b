/*
 * Stand-in for a HiCOS CHT V3 (RSA 1024) or CHT V32N (RSA 2048) MOICA card (a device): CLA 80
 * selects, the "CHT V" header in file 0905, the CDF in file 4104 with its length at 095E (V3) or
 * 093E (V32N), the signing certificate in file 4302, the PIN sent DESede-encrypted with a MAC, and
 * 80EA signing of the padded block (V32N: two halves, the second half of the signature by 80C1).
 */
package com.cg.standin;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class HiCosCardStandIn extends MoicaCardStandIn {

	/** The key the app encrypts the PIN block with. */
	private static final byte[] PIN_KEY = "YOUR_DESEDE_KEY_".getBytes();

	private final boolean v32n;
	private byte[] firstHalf;
	private byte[] secondHalf;

	public HiCosCardStandIn(boolean v32n, String pin) {
		super(t1Atr(v32n ? 0xFE : 0x80, "HICOS"), v32n ? 2048 : 1024, v32n ? "V32N Holder" : "V3 Holder", pin);
		this.v32n = v32n;
		byte[] header = Arrays.copyOf("CHT V3.0".getBytes(), 20);
		header[8] = (byte) (v32n ? 0x32 : 0xFF);
		for (int id : new int[] { 0x0900, 0x0800, 0x0810, 0x5030 }) {
			files.put(id, new byte[0]);
		}
		files.put(0x0905, header);
		int offset = v32n ? 0 : 0x100;
		byte[] certificateFile = new byte[offset + certificate.length];
		System.arraycopy(certificate, 0, certificateFile, offset, certificate.length);
		files.put(0x4302, certificateFile);
		byte[] cdf;
		try {
			cdf = concat(
					CertificateMaker.cdfEntry("Encryption", new byte[] { 0x3F, 0x00, 0x50, 0x30, 0x43, 0x01 }, 0, certificate.length, certificate),
					CertificateMaker.cdfEntry("CA", new byte[] { 0x3F, 0x00, 0x50, 0x30, 0x43, 0x03 }, 0, certificate.length, certificate),
					CertificateMaker.cdfEntry("Signature", new byte[] { 0x3F, 0x00, 0x50, 0x30, 0x43, 0x02 }, offset, certificate.length, certificate));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		byte[] cdfFile = new byte[0x960];
		System.arraycopy(cdf, 0, cdfFile, 0, cdf.length);
		int lengthAt = v32n ? 0x093E : 0x095E;
		cdfFile[lengthAt] = (byte) cdf.length;
		cdfFile[lengthAt + 1] = (byte) (cdf.length >> 8);
		files.put(0x4104, cdfFile);
	}

	@Override
	public byte[] process(byte[] apdu) {
		if ((apdu[0] & 0xF0) != 0x80) {
			return status(0x6E00);
		}
		switch (apdu[1] & 0xFF) {
		case 0xA4:
			return select(apdu[5], apdu[6]);
		case 0xB0:
			return readBinary(apdu);
		case 0x20:
			return pinResult(pinBlockIsRight(data(apdu)));
		case 0xEA:
			if (apdu[2] == (byte) 0x82) {
				firstHalf = data(apdu);
				return status(0x9000);
			}
			if (!pinVerified) {
				return status(0x6982);
			}
			byte[] signature = rsa(v32n ? concat(firstHalf, data(apdu)) : data(apdu));
			if (!v32n) {
				return withStatus(signature, 0x9000);
			}
			secondHalf = Arrays.copyOfRange(signature, 128, 256);
			return withStatus(Arrays.copyOf(signature, 128), 0x9000);
		case 0xC1:
			return secondHalf == null ? status(0x6985) : withStatus(secondHalf, 0x9000);
		default:
			return status(0x6D00);
		}
	}

	/**
	 * IV, then the PIN padded with FF to 10 bytes and the last 8 bytes of its encryption as MAC,
	 * all encrypted with the PIN key.
	 */
	private boolean pinBlockIsRight(byte[] data) {
		try {
			SecretKeySpec key = new SecretKeySpec(PIN_KEY, "DESede");
			IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(data, 8));
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] plain = cipher.doFinal(data, 8, data.length - 8);
			byte[] pinBlock = Arrays.copyOf(plain, 10);
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] mac = Arrays.copyOfRange(cipher.doFinal(pinBlock), 8, 16);
			byte[] expected = Arrays.copyOf(pin.getBytes(), 10);
			Arrays.fill(expected, pin.length(), 10, (byte) 0xFF);
			return Arrays.equals(Arrays.copyOfRange(plain, 10, 18), mac) && Arrays.equals(pinBlock, expected);
		} catch (Exception e) {
			return false;
		}
	}
}

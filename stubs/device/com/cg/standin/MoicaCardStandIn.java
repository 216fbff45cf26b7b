/*
 * Stand-in for a citizen digital certificate (MOICA) card, a device: an RSA key pair, a signing
 * certificate made for it, a PIN with a try counter, and elementary files selected by file ID.
 * StarCosCardStandIn and HiCosCardStandIn give the commands of each card type.
 */
package com.cg.standin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public abstract class MoicaCardStandIn extends CardStandIn {

	public final byte[] certificate;
	protected final KeyPair keys;
	protected final String pin;
	public final HashMap<Integer, byte[]> files = new HashMap<Integer, byte[]>();
	protected byte[] current;

	protected MoicaCardStandIn(byte[] atr, int keyBits, String holder, String pin) {
		super(atr);
		this.pin = pin;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(keyBits);
			keys = generator.generateKeyPair();
			certificate = CertificateMaker.certificate(keys,
					"CN=" + holder + ", SERIALNUMBER=A123456789, OU=Citizen, O=Ministry of the Interior, C=TW",
					"CN=MOICA Test Certification Authority, O=Ministry of the Interior, C=TW",
					BigInteger.valueOf(System.nanoTime()), new Date(1600000000000L), new Date(1900000000000L));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		files.put(0x3F00, new byte[0]);
	}

	public final PublicKey publicKey() {
		return keys.getPublic();
	}

	protected final byte[] select(int high, int low) {
		current = files.get((high & 0xFF) << 8 | low & 0xFF);
		return status(current == null ? 0x6A82 : 0x9000);
	}

	protected final byte[] readBinary(byte[] apdu) {
		int offset = (apdu[2] & 0xFF) << 8 | apdu[3] & 0xFF;
		int expected = apdu[4] == 0 ? 256 : apdu[4] & 0xFF;
		if (current == null) {
			return status(0x6986);
		}
		if (offset > current.length) {
			return status(0x6B00);
		}
		return withStatus(Arrays.copyOfRange(current, offset, Math.min(current.length, offset + expected)), 0x9000);
	}

	/**
	 * The raw RSA private key operation on a block as long as the modulus.
	 */
	protected final byte[] rsa(byte[] block) {
		RSAPrivateKey key = (RSAPrivateKey) keys.getPrivate();
		byte[] value = new BigInteger(1, block).modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
		byte[] result = new byte[block.length];
		int n = Math.min(value.length, result.length);
		System.arraycopy(value, value.length - n, result, result.length - n, n);
		return result;
	}

	protected static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}

/*
 * Drives two families of smart card through a reader to detect the card type, verify a PIN, read a
 * certificate directory file and a signing certificate, and sign the SHA-1 hash of a string. Every
 * card exchange goes through the ApduTransmitter's transmit call into a 512-byte buffer, and a
 * reply is judged by its last two bytes, 0x90 0x00 meaning success. detectCardType yields the type
 * string that picks a path. The read*Cdf methods return raw directory bytes that unwrapSequence
 * and parseCdf turn into the identifierBytes, offset and intLength fields, which are then passed
 * to readStarCosSignCert or readHiCosSignCert. Each sign method verifies the PIN itself before
 * asking the card to sign.
 */
package com.cg.ccid;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import com.cg.util.HexUtils;
import com.cg.ccid.reader.CcidUtils;

public final class CardCommands {
	/**
	 * Used for every card exchange; transmit fills the given buffer, and its return value is taken
	 * as the reply length, the last two bytes being the status word.
	 */
	private ApduTransmitter reader;
	/**
	 * Length in bytes of the certificate data, set by parseCdf from a two-byte big-endian field.
	 */
	int intLength;
	/**
	 * File offset at which the certificate starts, set by parseCdf; it keeps its previous value
	 * when the CDF gives an offset field of neither one nor two bytes.
	 */
	short offset;
	/**
	 * Card file identifier bytes copied by parseCdf; the StarCOS reader uses the first two, the
	 * HiCOS reader the first six as three file IDs.
	 */
	byte[] identifierBytes;

	public CardCommands(ApduTransmitter reader) {
		this.reader = reader;
	}

	/**
	 * Pulls the first entry of a nested sequence out of raw CDF bytes. It reads DER sequences back
	 * to back from input and keeps the last one read: the first for "StarCOS" (the string
	 * detectCardType returns), the third for any other type. Inside it, nested sequences are
	 * skipped; the first non-sequence element has its first three bytes dropped, the rest is
	 * parsed as a sequence, and the encoding of that sequence's first element is returned. Returns
	 * null on a read failure in the first phase or when no element qualifies.
	 */
	static byte[] unwrapSequence(byte[] input, String cardType) {
		int seqIndex;
		byte[] ret = null;
		byte[] temp;

		if (cardType.equals("StarCOS"))
			seqIndex = 1;
		else
			seqIndex = 3;

		ASN1Sequence x509CertSeq = null;
		ASN1Sequence cdfSeq = null;
		ASN1Primitive derObjCurrent, derObjNext;
		ASN1InputStream aIn;

		int totalLen = 0;

		/*
		 * DER object
		 * |------------------------------------------------------------------------------------|
		 * | Type ID(TI) | Type Length(TL) | Type Value(TV) | |---------------------------------------------------------------| | TAG
		 * | Length | Value | |---------------------------------------------------------------| | X | Y | Z |
		 */
		// step over the leading sequences; the last one read is used below
		for (int pass = 0; pass < seqIndex; pass++) {
			// <sequence>

			System.out.println("cdf length=" + input.length);
			// Slice off the bytes already consumed so the next readObject starts at the following
			// top-level object; e.g. if the first sequence encodes to 120 bytes, the second pass
			// reads from index 120.
			temp = new byte[input.length - totalLen];
			System.arraycopy(input, totalLen, temp, 0, temp.length);

			aIn = new ASN1InputStream(temp);

			try {
				// A top-level object that is not a sequence fails this cast instead of being
				// skipped.
				x509CertSeq = (ASN1Sequence) aIn.readObject();
				byte[] mylen = x509CertSeq.getEncoded();
				System.out.println("temp length=" + mylen.length);
				totalLen += mylen.length;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					aIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Only the sequence from the last pass is examined.
		Enumeration<?> e = x509CertSeq.getObjects();

		// read TL, TV, ...
		while (e.hasMoreElements()) {
			derObjCurrent = (ASN1Primitive) e.nextElement();

			System.out.println("SEQ=" + derObjCurrent);

			if (derObjCurrent instanceof ASN1Sequence) {
				System.out.println("seqObj is ASN1Sequence");
				continue;
			} else {
				System.out.println("seqObj is not ASN1Sequence");
				try {
					temp = derObjCurrent.getEncoded();
				} catch (IOException e2) {
					e2.printStackTrace();
					temp = null;
				}
			}

			// remove TI & TL
			byte[] temp2 = new byte[temp.length - 3];
			// The first three bytes are taken to be the element's tag and length header, so the
			// remainder must begin with a complete sequence encoding.
			System.arraycopy(temp, 3, temp2, 0, temp2.length);

			// read TG
			aIn = new ASN1InputStream(temp2);
			try {
				cdfSeq = (ASN1Sequence) aIn.readObject();
			} catch (IOException e2) {
				e2.printStackTrace();
				cdfSeq = null;
			} finally {
				try {
					aIn.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}

			Enumeration<?> seq = cdfSeq.getObjects();

			// read Length, Value
			while (seq.hasMoreElements()) {
				derObjNext = (ASN1Primitive) seq.nextElement();

				System.out.println("SEQ2=" + derObjNext);

				try {
					// Returns on the first element of the inner sequence; further elements and
					// later outer entries are never looked at.
					ret = derObjNext.getEncoded();
					return ret;
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		// Reached only when no non-sequence element yields a result, leaving null.
		return ret;
	}

	/**
	 * Triple-DES CBC encryption with PKCS#5 padding under a fixed built-in key and the given
	 * 8-byte IV; the output length is the input rounded up to the next multiple of 8, with a full
	 * extra block when already aligned, so 10 bytes give 16 and 16 give 24. Any exception is
	 * printed and null is returned.
	 */
	private static byte[] desEncrypt(byte[] vector, byte[] toEncrypt) {
		byte[] key = "YOUR_DESEDE_KEY_".getBytes();
		SecretKeySpec desKey;
		Cipher cipher;
		byte[] encryptedData = null;

		try {
			desKey = new SecretKeySpec(key, "DESede");
			cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, desKey, new IvParameterSpec(vector));
			byte[] ciphered = cipher.doFinal(toEncrypt);
			encryptedData = ciphered;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedData;
	}

	/**
	 * Returns the 20-byte SHA-1 digest of the input and prints it in hex; the algorithm name "SHA"
	 * resolves to SHA-1 in the standard Java providers.
	 */
	private static byte[] sha1Digest(byte[] input) throws NoSuchAlgorithmException {
		// Obtain a message digest object.
		MessageDigest sha = MessageDigest.getInstance("SHA");

		// Calculate the digest for the given bytes.
		sha.reset();
		sha.update(input, 0, input.length);
		byte[] hash = sha.digest();
		System.out.printf("Digest length=%d\n", hash.length);
		for (byte b : hash)
			System.out.printf("%02X", b);
		System.out.printf("\n");
		return hash;
	}

	/**
	 * Builds the 32-byte PIN block sent by the HiCOS verify commands: the fixed 8-byte IV, then a
	 * 24-byte ciphertext of the padded PIN followed by an 8-byte MAC. Returns null if the MAC step
	 * fails.
	 */
	private static byte[] encryptHiCosPin(String pin) {
		byte[] pinBytes;
		byte[] currentTime;
		byte[] encryptedData;

		char[] pin_char = pin.toCharArray();

		// fixed IV
		byte[] vector = { 29, -83, 21, -105, -123, -10, 39, 38 };
		// currentTime holds a copy of the fixed IV; it is the IV for both encryptions and also the
		// clear prefix of the result.
		currentTime = new byte[8];
		for (int i = 0; i < 8; i++) {
			currentTime[i] = vector[i];
		}

		// set PIN, padded with 0xFF to 10 bytes
		pinBytes = new byte[10];
		// Each char is cut to its low byte; PINs longer than 10 characters are truncated and
		// shorter ones padded with 0xFF, so "1234" gives four digit bytes and six 0xFF.
		for (int i = 0; i < 10; i++) {
			if (i < pin_char.length) {
				pinBytes[i] = (byte) pin_char[i];
			} else {
				pinBytes[i] = (byte) 0xFF;
			}
		}

		// The 10 padded bytes encrypt to 16; the last ciphertext block, bytes 8 to 15, serves as
		// the MAC.
		byte[] mac = desEncrypt(currentTime, pinBytes);

		if (mac != null) {
			// take the last 8 bytes of the 16-byte mac
			byte[] macTail = new byte[8];
			for (int i = 0; i < 8; i++) {
				macTail[i] = mac[i + 8];
			}
			mac = macTail;

			// combine pinBytes and mac
			byte[] dataAndMac = new byte[pinBytes.length + mac.length];
			System.arraycopy(pinBytes, 0, dataAndMac, 0, pinBytes.length);
			System.arraycopy(mac, 0, dataAndMac, pinBytes.length, mac.length);

			// PIN plus MAC is 18 bytes, which encrypts to 24, so the returned block is 8 + 24 = 32
			// bytes, matching the 0x20 length byte in the HiCOS verify commands.
			encryptedData = desEncrypt(currentTime, dataAndMac);
		} else {
			System.out.println("Cannot get mac");
			return null;
		}

		byte[] ivAndEncryptedData = new byte[currentTime.length + encryptedData.length];
		System.arraycopy(currentTime, 0, ivAndEncryptedData, 0, currentTime.length);
		System.arraycopy(encryptedData, 0, ivAndEncryptedData, currentTime.length, encryptedData.length);
		return ivAndEncryptedData;
	}

	/**
	 * Selects the master file, then the application by its AID, then sends VERIFY with an 8-byte
	 * PIN block. Returns 0 on success and -2 when a step is rejected.
	 */
	final int verifyStarCosPin(String pin) {
		byte[] cmd;
		byte[] resp = new byte[512];

		/* char => byte => CcidUtils.toHex */
		String pinHex = "";
		char[] pin_char = pin.toCharArray();
		// Each char is cut to one byte and written as two hex digits, then spaces (0x20) fill the
		// block to 8 bytes, so "1234" becomes 31323334 followed by 20202020.
		for (int i = 0; i < pin_char.length; i++) {
			byte b = (byte) pin_char[i];
			pinHex += CcidUtils.toHex(b);
		}
		// pad with spaces to 8 bytes
		for (int i = 0; i < 8 - pin_char.length; i++) {
			pinHex += "20";
		}

		System.out.println("getStarCosSignCert");

		cmd = HexUtils.hexToBytes("00A4000C023F00");
		int len = reader.transmit(cmd, resp, resp.length);
		// This check recurs throughout: only a reply of at least two bytes whose final two are not
		// 90 00 counts as failure; a shorter reply lets the flow continue.
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		cmd = HexUtils.hexToBytes("00A4040C0CA000000063504B43532D3135");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		// verifyPin
		cmd = HexUtils.hexToBytes("0020008208" + pinHex);
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		return 0;
	}

	/**
	 * Probes the card: a class-0x80 select of the master file that succeeds marks a HiCOS card;
	 * otherwise a class-0x00 select decides between "StarCOS" and "Unknow", returned at once. For
	 * HiCOS it selects files 0900 and 0905, reads 20 bytes and checks a 5-byte header; byte 8
	 * equal to 0xFF appends " CHT V3", anything else " CHT V32N". A rejected HiCOS file step or a
	 * header mismatch returns null, since cardName is still unset then.
	 */
	public final String detectCardType() {
		byte[] cmd;
		byte[] resp = new byte[512];
		int len;
		String cardName = null;
		String cosName = null;

		// HiCOS @MF(0x3F 0x00)
		cmd = HexUtils.hexToBytes("80A40000023F00");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2) {
			if (resp[len - 2] == (byte) 0x90 && resp[len - 1] == (byte) 0x00) {
				cosName = "HiCOS";
			} else {
				// StarCOS @MF(0x3F 0x00)
				cmd = HexUtils.hexToBytes("00A4000C023F00");
				len = reader.transmit(cmd, resp, resp.length);
				if (resp[len - 2] == (byte) 0x90 && resp[len - 1] == (byte) 0x00) {
					cardName = "StarCOS";
				} else {
					cardName = "Unknow";
				}
				return cardName;
			}
		}

		/* select file 0900 */
		cmd = HexUtils.hexToBytes("80A40000020900");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return cardName;
		}

		// select file
		cmd = HexUtils.hexToBytes("80A40000020905");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return cardName;
		}

		// read binary: 0x14 bytes
		cmd = HexUtils.hexToBytes("80B0000014");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return cardName;
		}

		// File Header: 5 bytes
		if (resp[0] == (byte) 0x43 && resp[1] == (byte) 0x48 && resp[2] == (byte) 0x54 && resp[3] == (byte) 0x20 && resp[4] == (byte) 0x56) {
			// CHT OS V3
			if (resp[8] == (byte) 0xFF) {
				cardName = cosName + " CHT V3";
			} else {
				cardName = cosName + " CHT V32N";
			}
		}

		return cardName;
	}

	/**
	 * Decodes the certificate location from a CDF entry laid out as three leading bytes, then
	 * three length-prefixed fields (identifier, offset, length), each after one byte that is
	 * skipped. Example: with temp[3] = 2 the identifier is temp[4..5], temp[6] is skipped and
	 * temp[7] is the offset length; an offset field 01 2C gives 300 and a length field 04 B0 gives
	 * 1200.
	 */
	final void parseCdf(byte[] temp) {
		int idx = 3;
		byte[] idLength = null;
		byte[] offsetLength = null;
		byte[] lenLength = null;

		// copy identifier
		idLength = new byte[temp[idx]];
		int bak = ++idx;
		for (int i = 0; i < idLength.length; i++) {
			idLength[i] = temp[idx];
			idx++;
		}
		identifierBytes = new byte[idLength.length];
		System.arraycopy(idLength, 0, identifierBytes, 0, idLength.length);

		// copy offset
		idx = bak + idLength.length + 1;
		offsetLength = new byte[temp[idx]];
		bak = ++idx;
		for (int i = 0; i < offsetLength.length; i++) {
			offsetLength[i] = temp[idx];
			idx++;
		}

		// A one-byte offset is stored directly, a two-byte one as big-endian.
		if (offsetLength.length == 1) {
			offset = offsetLength[0];
		} else if (offsetLength.length == 2) {
			offset = (short) ((offsetLength[0] << 8) & 0xFF00 | offsetLength[1] & 0xFF);
		}

		// copy Length
		idx = bak + offsetLength.length + 1;
		lenLength = new byte[temp[idx]];
		bak = ++idx;
		for (int i = 0; i < lenLength.length; i++) {
			lenLength[i] = temp[idx];
			idx++;
		}

		// The length field must have at least two bytes; only the first two are used, high byte
		// first.
		this.intLength = ((int) (lenLength[0] << 8) & 0xFF00 | lenLength[1] & 0xFF);

		/* debug */
		System.out.println("offset=" + offset);
		System.out.println("intLength=" + intLength);
	}

	/**
	 * Verifies the PIN, sets the security environment, then sends the signing command with a fixed
	 * 15-byte prefix followed by the 20-byte SHA-1 of hashData's default-charset bytes. Returns
	 * the reply without its status word, or null on any failure.
	 */
	final byte[] signStarCos(String hashData, String pin) {
		byte[] resp = new byte[512];
		byte[] cmd;

		System.out.println("signStarCos");

		// verifyPin
		int ret = verifyStarCosPin(pin);
		if (ret != 0) {
			System.out.println("pin error in sign");
			return null;
		}

		// set Security Environtment
		cmd = HexUtils.hexToBytes("002241A406840184800102");
		int len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		// get SHA1 hash
		byte[] hash = null;
		try {
			hash = sha1Digest(hashData.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (hash == null) {
			System.out.println("hash failed");
			return null;
		}

		String plainText = "3021300906052B0E03021A05000414" + HexUtils.bytesToHex(hash);
		System.out.println("plainText = " + plainText);
		// The prefix is 15 bytes and the hash 20, so the data length byte is 35 = 0x23.
		cmd = HexUtils.hexToBytes("00881000" + "23" + plainText);
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		// The last two reply bytes are the status word and are dropped.
		byte[] signature = new byte[len - 2];
		System.arraycopy(resp, 0, signature, 0, len - 2);
		return signature;
	}

	/**
	 * Reads intLength bytes of the signing certificate from a StarCOS card: selects the master
	 * file, the application, then the file named by identifierBytes[0..1], and issues READ BINARY
	 * in blocks of up to 200 bytes. The parameters shadow the fields of the same names, so callers
	 * pass the values parseCdf stored.
	 */
	final byte[] readStarCosSignCert(byte[] identifierBytes, short offset, int intLength) {
		byte[] resp = new byte[512];
		byte[] signCert;
		byte[] cmd;

		System.out.println("getStarCosSignCert");

		cmd = HexUtils.hexToBytes("00A4000C023F00");
		int len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("00A4040C0CA000000063504B43532D3135");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("00A4020002" + CcidUtils.toHex(identifierBytes[0]) + CcidUtils.toHex(identifierBytes[1]));
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		signCert = new byte[intLength];
		int blockSize = 200;
		short index = 0;
		// read binary in blocks, starting at the given file offset
		while (index < intLength) {
			if ((index + blockSize) > intLength) {
				blockSize = (byte) (intLength - index);
			}

			System.out.printf("index=%d, offset=%d, blockSize=%d\n", index, offset, blockSize);

			// P1 and P2 carry the absolute file offset, high byte first.
			short fileOffset = (short) (offset + index);

			cmd = new byte[5];
			cmd[0] = (byte) 0x00;
			cmd[1] = (byte) 0xB0;
			cmd[2] = (byte) ((fileOffset >> 8) & 0xFF);
			cmd[3] = (byte) ((fileOffset >> 0) & 0xFF);
			cmd[4] = (byte) blockSize;
			len = reader.transmit(cmd, resp, resp.length);
			if (len >= 2) {
				if (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00) {
					System.out.println("error");
					return null;
				}
				System.arraycopy(resp, 0, signCert, index, len - 2);
				index += len - 2;
			}
		}

		return signCert;
	}

	/**
	 * Builds the encrypted PIN block first, so a crypto failure returns -1 before any card
	 * traffic; then selects MF, 0800 and 0810 and sends the class-0x8C verify with the 32-byte
	 * block. Returns 0 on success and -2 on a rejected select.
	 */
	final int verifyHiCosPin(String pin) {
		byte[] cmd;
		byte[] resp = new byte[512];
		int len;

		byte[] encryptedPin = encryptHiCosPin(pin);
		if (encryptedPin == null) {
			System.out.println("getEncryptHiCosPin failed");
			return -1;
		}

		// MF
		cmd = HexUtils.hexToBytes("80A40000023F00");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		cmd = HexUtils.hexToBytes("80A40000020800");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		cmd = HexUtils.hexToBytes("80A40000020810");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		// verifyPin
		cmd = HexUtils.hexToBytes("8C20000120" + HexUtils.bytesToHex(encryptedPin));

		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 && resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		return 0;
	}

	/**
	 * Selects the master file, the application and file 4404, then reads the whole file in blocks
	 * of up to 200 bytes from offset 0. Returns the raw CDF bytes for unwrapSequence, or null on
	 * any rejected step.
	 */
	final byte[] readStarCosCdf() {
		byte[] resp = new byte[512];
		byte[] desResp;
		byte[] cmd;
		int len;

		System.out.println("getStarCosSignCert");

		cmd = HexUtils.hexToBytes("00A4000C023F00");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("00A4040C0CA000000063504B43532D3135");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("00A40200024404");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		// file size from the select response
		int dataLen = resp[4] << 8 | resp[5] & 0xFF;
		System.out.println("dataLen=" + dataLen);
		desResp = new byte[dataLen];
		int blockSize = 200;
		// This local offset shadows the field and counts the bytes read so far.
		short offset = 0;

		while (offset < dataLen) {
			if ((offset + blockSize) > dataLen) {
				// Only the final block shrinks to the remainder; e.g. a 450-byte file is read as
				// 200, 200 and 50.
				blockSize = (byte) (dataLen - offset);
			}

			System.out.printf("offset=%d, blockSize=%d\n", offset, blockSize);

			cmd = new byte[5];
			cmd[0] = (byte) 0x00;
			cmd[1] = (byte) 0xB0;
			cmd[2] = (byte) ((offset >> 8) & 0xFF);
			cmd[3] = (byte) ((offset >> 0) & 0xFF);
			cmd[4] = (byte) blockSize;
			len = reader.transmit(cmd, resp, resp.length);
			if (len >= 2) {
				if (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00) {
					System.out.println("error");
					return null;
				}
				System.arraycopy(resp, 0, desResp, offset, len - 2);
				offset += len - 2;
			}
		}

		return desResp;
	}

	/**
	 * Selects MF, 5030 and 4104, reads a two-byte length stored at file offset 0x095E, then reads
	 * that many bytes from offset 0 in blocks of up to 200. Returns the raw CDF bytes or null.
	 */
	final byte[] readHiCosCdf() {
		byte[] resp = new byte[512];
		byte[] desResp;
		byte[] cmd;
		int len;

		System.out.println("getHiCosCDF");

		cmd = HexUtils.hexToBytes("80A40000023F00");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("80A40000025030");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("80A40000024104");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("80B0095E02");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		// The stored length is little-endian: reply bytes 34 12 give 0x1234 = 4660.
		int dataLen = (int) (resp[1] << 8) & 0xFF00 | resp[0] & 0xFF;
		System.out.println("dataLen=" + dataLen);
		desResp = new byte[dataLen];
		int blockSize = 200;
		short offset = 0;

		while (offset < dataLen) {
			if ((offset + blockSize) > dataLen) {
				blockSize = (byte) (dataLen - offset);
			}

			System.out.printf("offset=%d, blockSize=%d\n", offset, blockSize);

			// Same block read as the StarCOS path but with class byte 0x80.
			cmd = new byte[] { (byte) 0x80, (byte) 0xB0, (byte) ((offset >> 8) & 0xFF), (byte) ((offset >> 0) & 0xFF), (byte) blockSize };

			len = reader.transmit(cmd, resp, resp.length);
			if (len >= 2) {
				if (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00) {
					System.out.println("error");
					return null;
				}
				System.arraycopy(resp, 0, desResp, offset, len - 2);
				offset += len - 2;
			}
		}

		return desResp;
	}

	/**
	 * Verifies the PIN, hashes hashData's default-charset bytes with SHA-1 and sends one
	 * class-0x80 0xEA command whose data is a fixed block ending in the hash. Returns the reply
	 * without its status word, or null.
	 */
	final byte[] signHiCos(String hashData, String pin) {
		byte[] resp = new byte[512];
		byte[] cmd;

		System.out.println("signHiCos");

		// verifyPin
		int ret = verifyHiCosPin(pin);
		if (ret != 0) {
			System.out.println("pin error in sign");
			return null;
		}

		// get SHA1 hash
		byte[] hash = null;
		try {
			hash = sha1Digest(hashData.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (hash == null) {
			System.out.println("hash failed");
			return null;
		}

		// Only the trailing 20 hash bytes change between calls; the rest of the command is
		// constant.
		cmd = HexUtils
				.hexToBytes("80EA0201800001FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF003021300906052B0E03021A05000414"
						+ HexUtils.bytesToHex(hash));

		int len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		byte[] signature = new byte[len - 2];
		System.arraycopy(resp, 0, signature, 0, len - 2);
		return signature;
	}

	/**
	 * Walks down three levels of file IDs taken in pairs from identifierBytes[0..5], so the
	 * identifier must have at least six bytes, then reads intLength bytes from the given offset in
	 * blocks of up to 200 with class 0x80, as readStarCosSignCert does.
	 */
	final byte[] readHiCosSignCert(byte[] identifierBytes, short offset, int intLength) {
		byte[] resp = new byte[512];
		byte[] signCert;
		byte[] cmd;

		System.out.println("getHiCosSignCert");

		cmd = HexUtils.hexToBytes("80A4000002" + CcidUtils.toHex(identifierBytes[0]) + CcidUtils.toHex(identifierBytes[1]));
		int len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("80A4000002" + CcidUtils.toHex(identifierBytes[2]) + CcidUtils.toHex(identifierBytes[3]));
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("80A4000002" + CcidUtils.toHex(identifierBytes[4]) + CcidUtils.toHex(identifierBytes[5]));
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		signCert = new byte[intLength];
		int blockSize = 200;
		short index = 0;

		// read binary in blocks, starting at the given file offset
		while (index < intLength) {
			if ((index + blockSize) > intLength) {
				blockSize = (byte) (intLength - index);
			}

			System.out.printf("index=%d, offset=%d, blockSize=%d\n", index, offset, blockSize);

			// The block's absolute position is the certificate offset plus the bytes read so far.
			short fileOffset = (short) (offset + index);

			cmd = new byte[] { (byte) 0x80, (byte) 0xB0, (byte) ((fileOffset >> 8) & 0xFF), (byte) ((fileOffset >> 0) & 0xFF), (byte) blockSize };

			len = reader.transmit(cmd, resp, resp.length);
			if (len >= 2) {
				if (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00) {
					System.out.println("error");
					return null;
				}
				System.arraycopy(resp, 0, signCert, index, len - 2);
				index += len - 2;
			}
		}

		return signCert;
	}

	/**
	 * Same flow as verifyHiCosPin except the middle select is 5030 instead of 0800.
	 */
	final int verifyHiCosV32nPin(String pin) {
		byte[] cmd;
		byte[] resp = new byte[512];
		int len;

		byte[] encryptedPin = encryptHiCosPin(pin);
		if (encryptedPin == null) {
			System.out.println("getEncryptHiCosPin failed");
			return -1;
		}

		// MF
		cmd = HexUtils.hexToBytes("80A40000023F00");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		cmd = HexUtils.hexToBytes("80A40000025030");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		cmd = HexUtils.hexToBytes("80A40000020810");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		// verifyPin
		cmd = HexUtils.hexToBytes("8C20000120" + HexUtils.bytesToHex(encryptedPin));

		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 && resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return -2;
		}

		return 0;
	}

	/**
	 * After the PIN check and hash, sends two class-0x80 0xEA commands, the first with P1 0x82 and
	 * fixed data, the second with P1 0x02 carrying the fixed prefix and hash, then a 0xC1 command.
	 * Returns the second command's reply followed by the 0xC1 reply, both without status words,
	 * with nothing marking where one ends.
	 */
	final byte[] signHiCosV32n(String hashData, String pin) {
		byte[] resp = new byte[512];
		byte[] cmd;

		System.out.println("signHiCos");

		// verifyPin
		int ret = verifyHiCosV32nPin(pin);
		if (ret != 0) {
			System.out.println("pin error in sign");
			return null;
		}

		// get SHA1 hash
		byte[] hash = null;
		try {
			hash = sha1Digest(hashData.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (hash == null) {
			System.out.println("hash failed");
			return null;
		}

		cmd = HexUtils
				.hexToBytes("80EA8201800001FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
		int len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils
				.hexToBytes("80EA020180FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF003021300906052B0E03021A05000414"
						+ HexUtils.bytesToHex(hash));

		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}
		// Copied out before the next transmit overwrites resp.
		byte[] sig = new byte[len - 2];
		System.arraycopy(resp, 0, sig, 0, len - 2);

		// read cert
		cmd = HexUtils.hexToBytes("80C1008080");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}
		byte[] readSignCert = new byte[len - 2];
		System.arraycopy(resp, 0, readSignCert, 0, len - 2);

		byte[] signCert = new byte[sig.length + readSignCert.length];
		System.arraycopy(sig, 0, signCert, 0, sig.length);
		System.arraycopy(readSignCert, 0, signCert, sig.length, readSignCert.length);

		return signCert;
	}

	/**
	 * Same as readHiCosCdf except the two-byte length is read from file offset 0x093E.
	 */
	final byte[] readHiCosV32nCdf() {
		byte[] resp = new byte[512];
		byte[] desResp;
		byte[] cmd;
		int len;

		System.out.println("getHiCosV32nCDF");

		cmd = HexUtils.hexToBytes("80A40000023F00");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("80A40000025030");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("80A40000024104");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		cmd = HexUtils.hexToBytes("80B0093E02");
		len = reader.transmit(cmd, resp, resp.length);
		if (len >= 2 && (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00)) {
			System.out.println("error");
			return null;
		}

		// Little-endian, as in readHiCosCdf.
		int dataLen = (int) (resp[1] << 8) & 0xFF00 | resp[0] & 0xFF;
		System.out.println("dataLen=" + dataLen);
		desResp = new byte[dataLen];
		int blockSize = 200;
		short offset = 0;

		while (offset < dataLen) {
			if ((offset + blockSize) > dataLen) {
				blockSize = (byte) (dataLen - offset);
			}

			System.out.printf("offset=%d, blockSize=%d\n", offset, blockSize);

			cmd = new byte[] { (byte) 0x80, (byte) 0xB0, (byte) ((offset >> 8) & 0xFF), (byte) ((offset >> 0) & 0xFF), (byte) blockSize };

			len = reader.transmit(cmd, resp, resp.length);
			if (len >= 2) {
				if (resp[len - 2] != (byte) 0x90 || resp[len - 1] != (byte) 0x00) {
					System.out.println("error");
					return null;
				}
				System.arraycopy(resp, 0, desResp, offset, len - 2);
				offset += len - 2;
			}
		}

		return desResp;
	}

}

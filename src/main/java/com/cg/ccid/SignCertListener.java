/*
 * On click, detects the card type, reads the card's certificate directory, finds the signing
 * certificate, reads it and logs its details. StarCOS directory entries are parsed inline into id,
 * offset and length. Both HiCOS variants let CardCommands.parseCdf fill fields on the helper,
 * which the next call reads. If any step fails, signCert stays null and a "get cert error" dialog
 * appears; a reader exception shows "ReaderException" instead.
 */
package com.cg.ccid;

import android.view.View;

import com.cg.androidccidreader.R;
import com.cg.ccid.reader.CcidException;
import com.cg.cert.CertificateReader;
import com.cg.codec.Base64Encoder;

import java.text.SimpleDateFormat;
import java.util.Date;

final class SignCertListener implements android.view.View.OnClickListener {

	final CardController controller;

	SignCertListener(CardController c) {
		super();
		controller = c;
	}

	@Override
	public final void onClick(View view) {
		

		System.out.println("getSignCertBtnListener");

		String cardStr = null;
		byte[] signCert = null;
		
		try {
			
			cardStr = controller.cardHelper.detectCardType();
			CardCommands cardHelper = controller.cardHelper;
			System.out.println("getSignCert, cardStr=" + cardStr);

			if (cardStr.equals("StarCOS")) {

				byte[] cdf = cardHelper.readStarCosCdf();
				if (cdf != null) {

					String cdfStr = Base64Encoder.encode(cdf);
					System.out.println("cdfB64=" + cdfStr);

					byte[] certInfo = CardCommands.unwrapSequence(cdf, cardStr);
					if (certInfo != null) {

						for (byte b : certInfo) {
							System.out.printf("0x%X\n", b);
						}

						// 憑證資訊依序為 id、offset、length, 各欄前有一標籤位元組與一長度位元組
						byte[] id = new byte[certInfo[3]];
						int pos = 4;
						for (int k = 0; k < id.length; k++, pos++) {
							id[k] = certInfo[pos];
						}

						// Skips the tag: with pos at 6, certInfo[7] gives the offset length, say
						// 1, so offset[0] is certInfo[8] and pos ends at 9.
						pos++;
						byte[] offset = new byte[certInfo[pos]];
						pos++;
						for (int k = 0; k < offset.length; k++, pos++) {
							offset[k] = certInfo[pos];
						}

						// The same step for length: tag at 9, size at certInfo[10], bytes from 11
						// on.
						pos++;
						byte[] length = new byte[certInfo[pos]];
						pos++;
						for (int k = 0; k < length.length; k++, pos++) {
							length[k] = certInfo[pos];
						}

						// The first two length bytes are read as a big-endian unsigned value; for
						// example 0x03 and 0x2A give 0x032A = 810. The masks keep a negative byte
						// from spreading sign bits.
						int intLength = length[0] << 8 & 0xff00 | length[1] & 0xff;

						System.out.println("id[0] =" + id[0]);
						System.out.println("id[1] =" + id[1]);
						System.out.println("offset[0]=" + offset[0]);
						System.out.println("intLength=" + intLength);

						// Only the first offset byte is passed on.
						signCert = cardHelper.readStarCosSignCert(id, offset[0], intLength);
					}
				}

			} else if (cardStr.equals("HiCOS CHT V3")) {

				byte[] cdf = cardHelper.readHiCosCdf();
				if (cdf != null) {

					byte[] certInfo = CardCommands.unwrapSequence(cdf, cardStr);
					if (certInfo != null) {

						for (byte b : certInfo) {
							System.out.printf("0x%X\n", b);
						}

						// identifierBytes, offset and intLength are read from cardHelper right
						// after parseCdf, so keep the two calls in this order.
						cardHelper.parseCdf(certInfo);
						signCert = cardHelper.readHiCosSignCert(cardHelper.identifierBytes,
								cardHelper.offset, cardHelper.intLength);
					}
				}

			} else if (cardStr.equals("HiCOS CHT V32N")) {

				byte[] cdf = cardHelper.readHiCosV32nCdf();
				if (cdf != null) {

					System.out.println("cdf.length=" + cdf.length);

					byte[] certInfo = CardCommands.unwrapSequence(cdf, cardStr);
					if (certInfo != null) {

						for (byte b : certInfo) {
							System.out.printf("0x%X\n", b);
						}

						// Uses the same parseCdf handoff as the V3 branch; only the directory read
						// differs.
						cardHelper.parseCdf(certInfo);
						signCert = cardHelper.readHiCosSignCert(cardHelper.identifierBytes,
								cardHelper.offset, cardHelper.intLength);
					}
				}

			} else {
				System.out.println("Unsupport Card");
			}
			
		} catch (CcidException e) {
			e.printStackTrace();
			controller.dialogHelper.showMessage("ReaderException");
			return;
		}
		
		if (signCert != null) {
			
			String certStr = Base64Encoder.encode(signCert);
			System.out.println(certStr);


			// Each CertificateReader getter receives the same Base64 text.
			String sn = CertificateReader.getSubjectName(certStr);
			String iSn = CertificateReader.getIssuerName(certStr);
			
			Date notBefore = CertificateReader.getNotBefore(certStr);
			// Produces the year through the seconds with no separators, followed by a numeric zone
			// offset such as +0800.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");			
			String notBeforeStr = formatter.format(notBefore);
			
			Date notAfter = CertificateReader.getNotAfter(certStr);
			formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");			
			String notAfterStr = formatter.format(notAfter);
			
			String serialNumber = CertificateReader.getSerialNumber(certStr);
			int keyLength = CertificateReader.getKeySize(certStr);
			
			String algStr = CertificateReader.getSignatureAlgorithm(certStr);
			
			
			// The labels come from string resources and each line ends with a newline, giving one
			// log entry of seven lines.
			String displayCert = "";
			
			String ss = controller.activity.getResources().getString(R.string.subject);
			displayCert += ss + sn + "\n";
			
			String iSs = controller.activity.getResources().getString(R.string.issuer);		
			displayCert += iSs + iSn + "\n";
			
			ss = controller.activity.getResources().getString(R.string.notBeforeString);	
			displayCert += ss + notBeforeStr + "\n";
			
			ss = controller.activity.getResources().getString(R.string.notAfterString);
			displayCert += ss + notAfterStr + "\n";
			
			ss = controller.activity.getResources().getString(R.string.sn);
			displayCert +=  ss + serialNumber + "\n";
			
			ss = controller.activity.getResources().getString(R.string.keyLen);
			displayCert += ss + keyLength + " (bits)" + "\n";
			
			ss = controller.activity.getResources().getString(R.string.algo);
			displayCert += ss + algStr + "\n";
			
			
			controller.appendLog(displayCert);
			
		} else {
			controller.dialogHelper.showMessage("get cert error");
		}
		
	}

}

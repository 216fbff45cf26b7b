/*
 * Robolectric tests of the MOICA screen against simulated cards of three operating system types.
 * They cover detection, reading the signature certificate, PIN checks, signing, a reader time
 * extension and error paths. Each test plugs a simulated card into App and clicks buttons by
 * resource id. It then reads the log text, often only its last line, or the dialog text.
 */
package com.cg.ccid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cg.androidccidreader.R;
import com.cg.standin.CardStandIn;
import com.cg.standin.CertificateMaker;
import com.cg.standin.HiCosCardStandIn;
import com.cg.standin.MoicaCardStandIn;
import com.cg.standin.StarCosCardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MoicaTest {

	/**
	 * The PIN every simulated card accepts. Tests type it or a wrong one.
	 */
	static final String PIN = "123456";
	/**
	 * Card type names as logged after detection, indexed by the type number given to card.
	 */
	static final String[] TYPES = { "StarCOS", "HiCOS CHT V3", "HiCOS CHT V32N" };

	static MoicaCardStandIn card(int type) {
		// Type 0 is StarCOS, while 1 and 2 are HiCOS. The flag is true only for 2, the V32N entry
		// in TYPES.
		return type == 0 ? new StarCosCardStandIn(PIN) : new HiCosCardStandIn(type == 2, PIN);
	}

	static App moicaScreen(CardStandIn card) {
		App app = App.plugIn(true, card);
		// The MOICA button must already be enabled, showing the card was recognised before the
		// screen opens.
		assertTrue(app.enabled(R.id.MOICA_Btn));
		app.click(R.id.MOICA_Btn);
		return app;
	}

	static String lastLine(App app) {
		String[] lines = app.text(R.id.editText1).split("\n");
		// The log is newline-separated, and most results are checked on its final line.
		return lines[lines.length - 1];
	}

	@Test
	public void detectsEachCardType() {
		for (int type = 0; type < 3; type++) {
			App app = moicaScreen(card(type));
			app.click(R.id.detectCardBtn);
			assertEquals("Card Type:" + TYPES[type], lastLine(app));
			app.click(R.id.disconnectBtn);
			assertEquals(app.activity.getString(R.string.card_is_inserted), app.text(R.id.textView1));
			app.close();
		}
	}

	@Test
	public void readsTheSignCertificateOfEachCardType() {
		for (int type = 0; type < 3; type++) {
			MoicaCardStandIn card = card(type);
			App app = moicaScreen(card);
			app.click(R.id.getSignCertBtn);
			String log = app.text(R.id.editText1);
			String certificate = Base64.getEncoder().encodeToString(card.certificate);
			// Expected subject, serial number and end date come from parsing the card's own
			// certificate, so only the log format is fixed here.
			assertTrue(log, log.contains("Subject: " + com.cg.cert.CertificateReader.getSubjectName(certificate)));
			assertTrue(log, log.contains("Issuer: CN=MOICA Test Certification Authority"));
			assertTrue(log, log.contains("Serial number: " + com.cg.cert.CertificateReader.getSerialNumber(certificate)));
			// The type 1 card carries a 1024-bit key, and the others carry 2048.
			assertTrue(log, log.contains("Key length: " + (type == 1 ? 1024 : 2048) + " (bits)"));
			assertTrue(log, log.contains("Signature algorithm: SHA256withRSA"));
			assertTrue(log, log.contains("Not after: " + new java.text.SimpleDateFormat("yyyyMMddHHmmssZ")
					.format(com.cg.cert.CertificateReader.getNotAfter(certificate))));
			app.close();
		}
	}

	@Test
	public void readsACertificateAtAFileOffset() throws Exception {
		MoicaCardStandIn card = card(0);
		// Places the certificate 100 bytes into file 0xC000. The certificate must then be read at
		// that offset rather than from the start.
		byte[] file = new byte[100 + card.certificate.length];
		System.arraycopy(card.certificate, 0, file, 100, card.certificate.length);
		card.files.put(0xC000, file);
		// The entry put at 0x4404 names file C0 00, offset 100 and the certificate's length.
		card.files.put(0x4404, CertificateMaker.cdfEntry("Signature", new byte[] { (byte) 0xC0, 0x00 }, 100,
				card.certificate.length, card.certificate));
		App app = moicaScreen(card);
		app.click(R.id.getSignCertBtn);
		assertTrue(app.text(R.id.editText1), app.text(R.id.editText1).contains("Subject: CN=StarCOS Holder"));
		app.close();
	}

	@Test
	public void verifiesThePin() {
		for (int type = 0; type < 3; type++) {
			App app = moicaScreen(card(type));
			app.click(R.id.verifyPinBtn);
			app.answer("654321");
			assertEquals(app.activity.getString(R.string.PIN_verify_failed), lastLine(app));
			// After a wrong PIN the sign button stays disabled. It is enabled only after a
			// successful check.
			assertFalse(app.enabled(R.id.signBtn));
			app.click(R.id.verifyPinBtn);
			app.answer(PIN);
			assertEquals(app.activity.getString(R.string.PIN_verify_success), lastLine(app));
			assertTrue(app.enabled(R.id.signBtn));
			app.close();
		}
	}

	@Test
	public void signsWithTheCardKey() throws Exception {
		for (int type = 0; type < 3; type++) {
			MoicaCardStandIn card = card(type);
			App app = moicaScreen(card);
			app.click(R.id.verifyPinBtn);
			app.answer(PIN);
			app.click(R.id.signBtn);
			app.answer("transfer 100 to Bob");
			// The last log line is a Base64 signature that must verify as SHA1withRSA over the raw
			// text bytes with the card's public key.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(card.publicKey());
			verifier.update("transfer 100 to Bob".getBytes());
			assertTrue(TYPES[type], verifier.verify(Base64.getDecoder().decode(lastLine(app))));
			app.close();
		}
	}

	@Test
	public void readerAskingForMoreTimeStillGivesTheCardsAnswer() {
		App app = moicaScreen(card(0));
		// The reader asks for more time before answering, and detection must still report the card
		// type.
		app.reader.extendTime();
		app.click(R.id.detectCardBtn);
		assertEquals("Card Type:StarCOS", lastLine(app));
		app.close();
	}

	@Test
	public void signingAfterAWrongPinAsksForTheRightOne() {
		App app = moicaScreen(card(0));
		app.click(R.id.verifyPinBtn);
		app.answer("000000");
		// performClick runs the listener even though the button stays disabled after the failed
		// PIN, so the signing path's own check is reached.
		app.activity.findViewById(R.id.signBtn).performClick();
		app.answer("text");
		assertEquals("sign error, please verify pin first", lastLine(app));
		app.close();
	}

	@Test
	public void missingCertificateFileGivesGetCertError() {
		MoicaCardStandIn card = card(0);
		// Without file 0xC000 the certificate cannot be read, and an error dialog appears instead.
		card.files.remove(0xC000);
		App app = moicaScreen(card);
		app.click(R.id.getSignCertBtn);
		assertEquals("get cert error", app.dialog());
		app.close();
	}

	@Test
	public void hiCosCardWithAnotherHeaderIsNoMoicaCard() {
		MoicaCardStandIn card = card(1);
		// A different header in file 0x0905 makes the HiCOS card unrecognised, so only the
		// other-card menu is enabled.
		card.files.put(0x0905, "OTHER COS 1.0 ......".getBytes());
		App app = App.plugIn(true, card);
		assertFalse(app.enabled(R.id.MOICA_Btn));
		assertTrue(app.enabled(R.id.OTHER_CARD_Btn));
		app.close();
	}
}

/*
 * Robolectric tests of the other-card screen: showing the ATR and the CPLC data in a dialog, the
 * error for a card without CPLC, and going back to the menu.
 */
package com.cg.ccid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cg.androidccidreader.R;
import com.cg.standin.CardStandIn;
import com.cg.standin.OtherCardStandIn;
import com.cg.standin.WebAtmCardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherCardTest {

	/**
	 * CPLC bytes the simulated card returns. The expected dialog text is their upper-case hex.
	 */
	static final byte[] CPLC = { (byte) 0x9F, 0x7F, 0x03, 0x47, (byte) 0x90, 0x51 };

	static App otherCardScreen(CardStandIn card) {
		App app = App.plugIn(true, card);
		app.click(R.id.OTHER_CARD_Btn);
		return app;
	}

	@Test
	public void showsTheAtrTheReaderGave() {
		OtherCardStandIn card = new OtherCardStandIn(CPLC);
		App app = otherCardScreen(card);
		app.click(R.id.getATRBtn);
		// The expected text is built with HexUtils from the card's own ATR, so the dialog must
		// show it as upper-case hex.
		assertEquals(com.cg.util.HexUtils.bytesToHex(card.getAtr()), app.dialog());
		app.close();
	}

	@Test
	public void showsTheCplcAfterTheLengthRetry() {
		App app = otherCardScreen(new OtherCardStandIn(CPLC));
		app.click(R.id.getCPLCBtn);
		// The dialog must hold all six CPLC bytes.
		assertEquals("9F7F03479051", app.dialog());
		app.close();
	}

	@Test
	public void cardWithoutCplcGivesTheError() {
		// A WebATM card serves as one with no CPLC, which must give the localized error text.
		App app = otherCardScreen(new WebAtmCardStandIn("812", "0012345678901234", "In", "123456"));
		app.click(R.id.getCPLCBtn);
		assertEquals(app.activity.getString(R.string.OtherCard_GetCPLC_Error), app.dialog());
		app.close();
	}

	@Test
	public void backReturnsToTheMenuWithTheCardInserted() {
		App app = otherCardScreen(new OtherCardStandIn(CPLC));
		app.click(R.id.disconnectBtn);
		assertEquals(app.activity.getString(R.string.card_is_inserted), app.text(R.id.textView1));
		assertTrue(app.enabled(R.id.OTHER_CARD_Btn));
		// Only the other-card button is enabled, matching the kind of simulated card.
		assertFalse(app.enabled(R.id.MOICA_Btn));
		assertFalse(app.enabled(R.id.WebATM_Btn));
		app.close();
	}
}

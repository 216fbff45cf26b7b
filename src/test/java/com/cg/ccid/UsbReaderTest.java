/*
 * Robolectric tests of reader and card events. They cover menu state without a card, a reader
 * lacking the CCID descriptor and a reader without an interrupt endpoint. They also cover card
 * insertion, removal and a mute card, and unplugging then replugging the reader.
 */
package com.cg.ccid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cg.androidccidreader.R;
import com.cg.standin.CardStandIn;
import com.cg.standin.CcidReaderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbReaderTest {

	@Test
	public void readerPluggedInShowsMenuWithoutCard() {
		// true gives a reader with a CCID descriptor, and null leaves it empty, so no card button
		// may be enabled.
		App app = App.plugIn(true, null);
		assertEquals(app.activity.getString(R.string.insert_card), app.text(R.id.textView1));
		assertFalse(app.enabled(R.id.WebATM_Btn));
		assertFalse(app.enabled(R.id.MOICA_Btn));
		assertFalse(app.enabled(R.id.OTHER_CARD_Btn));
		app.close();
	}

	@Test
	public void readerWithoutCcidDescriptorIsRefused() {
		// With false the reader is refused with the unsupported-reader dialog.
		App app = App.plugIn(false, null);
		assertEquals(app.activity.getString(R.string.unsupportReaderMsg), app.dialog());
		app.close();
	}

	@Test
	public void readerWithoutInterruptEndpointOpensWithItsCard() {
		// The second false gives a reader with no interrupt endpoint. The card is inserted before
		// App opens it, so it must still be found at start.
		CcidReaderStandIn reader = CcidReaderStandIn.plugIn(true, false);
		reader.insert(new CardStandIn(CardStandIn.t1Atr(0xFE, "PLAIN")));
		App app = new App(reader);
		app.waitFor(() -> app.text(R.id.textView1).equals(app.activity.getString(R.string.card_is_inserted)));
		assertTrue(app.enabled(R.id.OTHER_CARD_Btn));
		app.close();
	}

	@Test
	public void cardInsertedRemovedAndMute() {
		App app = App.plugIn(true, new CardStandIn(CardStandIn.t1Atr(0xFE, "PLAIN")));
		assertTrue(app.enabled(R.id.OTHER_CARD_Btn));
		assertFalse(app.enabled(R.id.MOICA_Btn));
		assertFalse(app.enabled(R.id.WebATM_Btn));
		app.reader.remove();
		app.waitFor(() -> app.text(R.id.textView1).equals(app.activity.getString(R.string.insert_card)));
		assertFalse(app.enabled(R.id.OTHER_CARD_Btn));
		// A card built with a null ATR must end in the card-init failure dialog.
		app.reader.insert(new CardStandIn(null));
		app.waitFor(() -> app.dialog() != null);
		assertEquals(app.activity.getString(R.string.INIT_CARD_FAILED), app.dialog());
		app.close();
	}

	@Test
	public void unplugReturnsToLoginAndReplugShowsMenu() throws Exception {
		App app = App.plugIn(true, null);
		app.reader.unplug();
		// Unplugging brings back the login screen's connect view and closes the reader.
		app.waitFor(() -> app.activity.findViewById(R.id.connectReaderGif) != null);
		assertFalse(app.activity.reader.isOpen());
		Thread detection = StartTest.findThread(StartupThread.class);
		assertTrue(detection.isAlive());
		// A newly plugged reader must be noticed by the still-running detection thread and reopen
		// the menu.
		CcidReaderStandIn.plugIn(true);
		app.waitFor(() -> app.activity.findViewById(R.id.MOICA_Btn) != null);
		assertTrue(app.activity.reader.isOpen());
		app.close();
	}
}

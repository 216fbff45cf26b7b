/*
 * Robolectric tests of the WebATM screen with one simulated card. They cover PIN check results and
 * a transfer confirmed by removing and reinserting the card. They also cover a transfer kept on
 * the form after a wrong or empty PIN, and one that fails when the card is not changed.
 */
package com.cg.ccid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.cg.androidccidreader.R;
import com.cg.standin.WebAtmCardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebAtmTest {

	static App webAtmScreen() {
		// Bank code 812 and the account number are shown joined as the out account, and the third
		// value is shown as the in account.
		App app = App.plugIn(true, new WebAtmCardStandIn("812", "0012345678901234", "Transfer to 0987654321", "123456"));
		assertTrue(app.enabled(R.id.WebATM_Btn));
		assertFalse(app.enabled(R.id.MOICA_Btn));
		app.click(R.id.WebATM_Btn);
		return app;
	}

	@Test
	public void verifiesThePin() {
		App app = webAtmScreen();
		app.click(R.id.verifyPinBtn);
		app.answer("123456");
		assertEquals(app.activity.getString(R.string.PIN_verify_success), app.dialog());
		app.click(R.id.verifyPinBtn);
		app.answer("12345");
		// Five digits give the invalid-input message, while six wrong digits give the failure
		// message.
		assertEquals(app.activity.getString(R.string.input_pin_not_valid), app.dialog());
		app.click(R.id.verifyPinBtn);
		app.answer("654321");
		assertEquals(app.activity.getString(R.string.PIN_verify_failed), app.dialog());
		app.click(R.id.disconnectBtn);
		assertEquals(app.activity.getString(R.string.card_is_inserted), app.text(R.id.textView1));
		app.close();
	}

	static void transfer(App app, String pin) {
		app.click(R.id.transferDemoBtn);
		assertEquals("8120012345678901234", app.text(R.id.OutAccountTV));
		assertEquals("Transfer to 0987654321", app.text(R.id.InAccountTV));
		((EditText) app.activity.findViewById(R.id.editText1)).setText(pin);
		// button1 submits the PIN typed into the transfer form.
		app.click(R.id.button1);
	}

	@Test
	public void transferConfirmedByRemovingAndInsertingTheCard() {
		App app = webAtmScreen();
		transfer(app, "123456");
		// After a correct PIN, a button2 view and a progress dialog show that the app waits for
		// the card to be taken out and put back.
		assertNotNull(app.activity.findViewById(R.id.button2));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		app.reader.remove();
		// The checker's cardPresent and detecting flags are polled directly to follow its state.
		app.waitFor(() -> !app.activity.webAtmChecker.cardPresent);
		app.reader.insert(new WebAtmCardStandIn("812", "0012345678901234", "Transfer to 0987654321", "123456"));
		app.waitFor(() -> app.activity.findViewById(R.id.button1) != null && !app.activity.webAtmChecker.detecting);
		// Reinsertion closes the progress dialog and shows the transfer form again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Transfer to 0987654321", app.text(R.id.InAccountTV));
		app.click(R.id.button1);
		assertEquals("8120012345678901234", app.text(R.id.OutAccountTV));
		assertEquals(null, app.activity.findViewById(R.id.button2));
		// A second button1 click goes back to the WebATM menu.
		app.click(R.id.button1);
		assertNotNull(app.activity.findViewById(R.id.transferDemoBtn));
		app.close();
	}

	@Test
	public void wrongOrEmptyPinStays() {
		App app = webAtmScreen();
		transfer(app, "111111");
		// A wrong PIN shows the failure message and keeps the transfer form.
		assertEquals(app.activity.getString(R.string.PIN_verify_failed), app.dialog());
		assertNotNull(app.activity.findViewById(R.id.OutAccountTV));
		((EditText) app.activity.findViewById(R.id.editText1)).setText("");
		app.click(R.id.button1);
		// An empty PIN never starts card-change detection, and the form stays.
		assertFalse(app.activity.webAtmChecker.detecting);
		assertNotNull(app.activity.findViewById(R.id.OutAccountTV));
		app.close();
	}

	@Test
	public void noCardChangeWithin15SecondsFails() {
		App app = webAtmScreen();
		transfer(app, "123456");
		// No card change happens, so detection stops by itself and the detect_failed dialog
		// follows.
		app.waitFor(() -> !app.activity.webAtmChecker.detecting);
		app.waitFor(() -> app.dialog() != null);
		assertEquals(app.activity.getString(R.string.detect_failed), app.dialog());
		// button2 dismisses the failure and returns to the WebATM menu.
		app.click(R.id.button2);
		assertNotNull(app.activity.findViewById(R.id.transferDemoBtn));
		app.close();
	}
}

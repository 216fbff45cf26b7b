package com.cg.ccid;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cg.standin.CardStandIn;
import com.cg.standin.HiCosCardStandIn;
import com.cg.standin.Host;
import com.cg.standin.OtherCardStandIn;
import com.cg.standin.StarCosCardStandIn;
import com.cg.standin.WebAtmCardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric: plugs in the reader stand-in (-Dreader=plain for one without
 * the CCID descriptor), launches MainActivity, inserts the card chosen by -Dcard, prints the screen
 * once the app settles, and destroys the activity. -Dtap=step,... goes on as a user: a view id taps
 * that view, "id=text" types into that view, "=text" into the open dialog and taps OK, remove and
 * insert move the card.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** The PIN of the card stand-ins the start inserts. */
	static final String PIN = "123456";

	/** The CPLC of the other card: tag 9F7F, length 2A and its 42 bytes. */
	static final byte[] OTHER_CPLC = new byte[45];

	static {
		for (int i = 0; i < OTHER_CPLC.length; i++) {
			OTHER_CPLC[i] = (byte) (i * 7 + 1);
		}
		OTHER_CPLC[0] = (byte) 0x9F;
		OTHER_CPLC[1] = 0x7F;
		OTHER_CPLC[2] = 0x2A;
	}

	static CardStandIn card(String name) {
		switch (name) {
		case "none":
			return null;
		case "mute":
			return new CardStandIn(null);
		case "plain":
			return new CardStandIn(CardStandIn.t1Atr(0xFE, "PLAIN"));
		case "starcos":
			return new StarCosCardStandIn(PIN);
		case "hicos-v3":
			return new HiCosCardStandIn(false, PIN);
		case "hicos-v32n":
			return new HiCosCardStandIn(true, PIN);
		case "webatm":
			return new WebAtmCardStandIn("812", "0012345678901234", "Transfer to 0987654321", PIN);
		case "other":
			return new OtherCardStandIn(OTHER_CPLC);
		default:
			throw new IllegalArgumentException("unknown card " + name);
		}
	}

	@Test
	public void start() {
		CardStandIn card = card(System.getProperty("card", "none"));
		App app = App.plugIn(!"plain".equals(System.getProperty("reader")), card);
		MainActivity activity = app.activity;
		for (String step : System.getProperty("tap", "").split(",")) {
			if (step.equals("remove")) {
				app.reader.remove();
			} else if (step.equals("insert")) {
				app.reader.insert(card);
			} else if (step.startsWith("=")) {
				app.answer(step.substring(1));
			} else if (step.contains("=")) {
				((EditText) activity.findViewById(id(activity, step.substring(0, step.indexOf('='))))).setText(step.substring(step.indexOf('=') + 1));
			} else if (!step.isEmpty()) {
				app.click(id(activity, step));
			}
			Host.runUntil(() -> false, 1000);
		}
		System.out.println("=== screen ===");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + app.dialog());
		}
		System.out.println("==============");
		app.close();
	}

	static int id(MainActivity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	static void print(View view) {
		if (view instanceof Button) {
			System.out.println("[" + ((Button) view).getText() + "] " + (view.isEnabled() ? "enabled" : "disabled"));
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

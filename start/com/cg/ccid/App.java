package com.cg.ccid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cg.androidccidreader.R;
import com.cg.standin.CardStandIn;
import com.cg.standin.CcidReaderStandIn;
import com.cg.standin.Host;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does, for the start and the tests: reader plugged in, card inserted,
 * buttons and dialogs answered.
 */
final class App {
	final CcidReaderStandIn reader;
	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	/** Launches the app with the reader plugged in. */
	App(CcidReaderStandIn reader) {
		// dialogs of an earlier session are not this one's
		ShadowAlertDialog.reset();
		this.reader = reader;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * The app once it settles at its menu with the card inserted (or none), or at a dialog: a
	 * reader without the CCID descriptor is refused, a card that gives no ATR too.
	 */
	static App plugIn(boolean ccidDescriptor, CardStandIn card) {
		App app = new App(CcidReaderStandIn.plugIn(ccidDescriptor));
		app.waitFor(() -> app.activity.findViewById(R.id.MOICA_Btn) != null || app.dialog() != null);
		if (card != null) {
			// the reader's monitor thread first drops the events queued before it ran
			Host.runUntil(() -> false, 500);
			app.reader.insert(card);
			app.waitFor(() -> app.text(R.id.textView1).equals(app.activity.getString(R.string.card_is_inserted))
					|| app.dialog() != null);
		}
		return app;
	}

	void waitFor(BooleanSupplier condition) {
		if (!Host.runUntil(condition, 20000)) {
			throw new AssertionError("the app did not get there");
		}
	}

	String text(int id) {
		TextView view = activity.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	boolean enabled(int id) {
		return activity.findViewById(id).isEnabled();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		Host.runUntil(() -> false, 50);
	}

	String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Types into the latest input dialog and taps OK. */
	void answer(String input) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(input);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> false, 50);
	}

	void close() {
		controller.destroy();
	}
}

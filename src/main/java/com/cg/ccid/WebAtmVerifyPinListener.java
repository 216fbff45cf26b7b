/*
 * Opens the PIN dialog when the verify button is clicked, with a localized title and prompt. It
 * hands itself to the dialog's listener so that listener can reach the demo's shared activity,
 * card and helper.
 */
package com.cg.ccid;

import android.content.res.Resources;
import android.view.View;

import com.cg.androidccidreader.R;

final class WebAtmVerifyPinListener implements View.OnClickListener {
	final WebAtmDemo owner;

	WebAtmVerifyPinListener(WebAtmDemo webAtmDemo) {
		owner = webAtmDemo;
	}

	@Override
	public final void onClick(View view) {
		Resources resources = owner.activity.getResources();
		String title = resources.getString(R.string.verify);
		String prompt = owner.activity.getResources().getString(R.string.input_pin_msg);
		WebAtmPinDialogListener pinDialogListener = new WebAtmPinDialogListener(this);
		owner.dialogHelper.showPinDialog(true, title, prompt,
				pinDialogListener);
	}
}

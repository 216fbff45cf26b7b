/*
 * Handles the confirm button of the PIN dialog. It reads the typed PIN through the shared dialog
 * helper, asks the WebATM card to verify it and shows a localized message chosen by the result
 * code.
 */
package com.cg.ccid;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.cg.androidccidreader.R;
import com.cg.ccid.reader.CcidException;

final class WebAtmPinDialogListener implements DialogInterface.OnClickListener {
	final WebAtmVerifyPinListener owner;

	WebAtmPinDialogListener(WebAtmVerifyPinListener verifyPinListener) {
		owner = verifyPinListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String pin = owner.owner.dialogHelper.getPin();
		System.out.println("pin=****");
		try {
			// 0 means accepted, -1 invalid input and -2 a rejected PIN. Any other code shows no
			// message.
			int result = owner.owner.webAtmCard.verifyPin(pin);
			Resources resources = owner.owner.activity.getResources();
			if (result == 0) {
				owner.owner.dialogHelper.showMessage(resources.getString(R.string.PIN_verify_success));
			} else if (result == -1) {
				owner.owner.dialogHelper.showMessage(resources.getString(R.string.input_pin_not_valid));
			} else if (result == -2) {
				owner.owner.dialogHelper.showMessage(resources.getString(R.string.PIN_verify_failed));
			}
		} catch (CcidException ccidException) {
			// A reader failure is printed and shown as a fixed text instead of a localized string.
			ccidException.printStackTrace();
			owner.owner.dialogHelper.showMessage("ReaderException");
		}
	}
}

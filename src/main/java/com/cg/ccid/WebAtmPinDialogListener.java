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
			int result = owner.owner.webAtmCard.verifyPin(pin);
			if (result == 0) {
				Resources resources = owner.owner.activity.getResources();
				String successMessage = resources.getString(R.string.PIN_verify_success);
				owner.owner.dialogHelper.showMessage(successMessage);
			} else if (result == -1) {
				Resources invalidResources = owner.owner.activity.getResources();
				String invalidMessage = invalidResources.getString(R.string.input_pin_not_valid);
				owner.owner.dialogHelper.showMessage(invalidMessage);
			} else if (result == -2) {
				Resources failedResources = owner.owner.activity.getResources();
				String failedMessage = failedResources.getString(R.string.PIN_verify_failed);
				owner.owner.dialogHelper.showMessage(failedMessage);
			}
		} catch (CcidException ccidException) {
			ccidException.printStackTrace();
			owner.owner.dialogHelper.showMessage("ReaderException");
		}
	}
}

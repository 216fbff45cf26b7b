/*
 * Opens the PIN dialog with a new PinDialogListener on each click; that listener reaches the
 * CardController through this object's controller field.
 */
package com.cg.ccid;

import android.content.DialogInterface;
import android.view.View;

import com.cg.androidccidreader.R;

final class VerifyPinListener implements android.view.View.OnClickListener {
	
	final CardController controller;

	VerifyPinListener(CardController c) {
		super();
		controller = c;
	}

	@Override
	public final void onClick(View view) {
		
		String title = controller.activity.getResources().getString(R.string.verify);
		String msg = controller.activity.getResources().getString(R.string.input_pin_msg);
		
		DialogInterface.OnClickListener listener = new PinDialogListener(this);
		
		// Passes true here and false for the sign dialog; the input is read back through
		// dialogHelper.getPin.
		controller.dialogHelper.showPinDialog(true, title, msg, listener);
		
	}

}

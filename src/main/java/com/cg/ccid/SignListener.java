/*
 * Opens the sign dialog with a fresh SignDialogListener, passing false where VerifyPinListener
 * passes true; confirming the dialog runs the signing.
 */
package com.cg.ccid;

import android.content.DialogInterface;
import android.view.View;

import com.cg.androidccidreader.R;

final class SignListener implements android.view.View.OnClickListener {

	final CardController controller;

	SignListener(CardController c) {
		super();
		controller = c;
	}

	@Override
	public final void onClick(View view) {
		System.out.println("signBtnListener");
		
		String title = controller.activity.getResources().getString(R.string.MOICA_sign);
		String msg = controller.activity.getResources().getString(R.string.input_plaintext_msg);
		
		// Creates a new listener on each click, each one bound to this listener's controller.
		DialogInterface.OnClickListener listener = new SignDialogListener(this);
		
		controller.dialogHelper.showPinDialog(false, title, msg, listener);
		
	}

}

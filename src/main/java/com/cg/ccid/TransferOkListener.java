/*
 * OK handler on the transfer screen that verifies the typed PIN through the card. A zero result
 * starts remove/insert detection with a progress dialog and a new CardDetectThread. A result of -2
 * shows PIN_verify_failed, and any other non-zero result changes nothing on screen.
 */
package com.cg.ccid;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cg.androidccidreader.R;
import com.cg.ccid.reader.CcidException;

final class TransferOkListener implements View.OnClickListener {
	final WebAtmDemo owner;

	TransferOkListener(WebAtmDemo webAtmDemo) {
		owner = webAtmDemo;
	}

	@Override
	public final void onClick(View view) {
		System.out.println("transferOkBtnListener");
		String pin = ((EditText) owner.activity.findViewById(R.id.editText1))
				.getText().toString();
		int result;
		try {
			result = owner.webAtmCard.verifyPin(pin);
			if (result != 0) {
				if (result == -2) {
					owner.dialogHelper.showMessage(owner.activity.getResources().getString(R.string.PIN_verify_failed));
					return;
				}
			} else {
				owner.activity.setContentView(R.layout.transfer_demo_remove_insert);
				((Button) owner.activity.findViewById(R.id.button2))
						.setOnClickListener(owner.restartListener);
				// Makes InsertSuccessHandler go on to the confirm screen once the card is back.
				owner.nextFlow = true;
				System.out.println("removeInsertDetectionBtnListener");
				// Set before the thread starts so SlotChangeListener and CardInsertHandler hold
				// back the menu view meanwhile.
				owner.detecting = true;
				System.out.println("Start to detect remove and insert card");
				String progressMessage = owner.activity.getResources().getString(R.string.remove_insert_detect_msg);
				DialogHelper dialogHelper = owner.dialogHelper;
				String title = dialogHelper.activity.getResources().getString(
						R.string.message);
				// Stored so the success or fail handler can dismiss it.
				owner.progressDialog = ProgressDialog.show(
						dialogHelper.activity, title, progressMessage, true);
				(new CardDetectThread(owner)).start();
				return;
			}
		} catch (CcidException ccidException) {
			ccidException.printStackTrace();
			owner.dialogHelper.showMessage("ReaderException");
		}
	}
}

package com.cg.ccid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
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
					Resources resources = owner.activity.getResources();
					String failedMessage = resources.getString(R.string.PIN_verify_failed);
					owner.dialogHelper.showMessage(failedMessage);
					return;
				}
			} else {
				Activity activity = owner.activity;
				activity.setContentView(R.layout.transfer_demo_remove_insert);
				((Button) owner.activity.findViewById(R.id.button2))
						.setOnClickListener(owner.restartListener);
				owner.nextFlow = true;
				System.out.println("removeInsertDetectionBtnListener");
				owner.detecting = true;
				System.out.println("Start to detect remove and insert card");
				Resources detectResources = owner.activity.getResources();
				String detectMessage = detectResources
						.getString(R.string.remove_insert_detect_msg);
				DialogHelper dialogHelper = owner.dialogHelper;
				String progressMessage = detectMessage;
				String title = dialogHelper.activity.getResources().getString(
						R.string.message);
				ProgressDialog progressDialog = ProgressDialog.show(
						dialogHelper.activity, title, progressMessage, true);
				owner.progressDialog = progressDialog;
				(new CardDetectThread(owner)).start();
				return;
			}
		} catch (CcidException ccidException) {
			ccidException.printStackTrace();
			owner.dialogHelper.showMessage("ReaderException");
		}
	}
}

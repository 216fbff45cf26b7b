/*
 * Handles a successful remove/insert detection. When the bundle's isNextFlow is set, it shows the
 * transfer confirmation screen with the stored account strings and wires its finish and restart
 * buttons. Otherwise it only reports success in a message box.
 */
package com.cg.ccid;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.cg.androidccidreader.R;

final class InsertSuccessHandler extends Handler {
	final WebAtmDemo owner;

	InsertSuccessHandler(WebAtmDemo webAtmDemo) {
		owner = webAtmDemo;
	}

	@Override
	public final void handleMessage(Message message) {
		System.out.println("remove Insert Success Handler");
		// Read from the bundle, since CardDetectThread clears nextFlow right after sending.
		boolean isNextFlow = message.getData().getBoolean("isNextFlow");
		owner.progressDialog.dismiss();
		if (isNextFlow) {
			owner.activity.setContentView(R.layout.transfer_demo_confirm);
			((TextView) owner.activity.findViewById(R.id.OutAccountTV)).setText(owner.outAccount);
			((TextView) owner.activity.findViewById(R.id.InAccountTV)).setText(owner.inAccount);
			((Button) owner.activity.findViewById(R.id.button1))
					.setOnClickListener(owner.finishListener);
			((Button) owner.activity.findViewById(R.id.button2))
					.setOnClickListener(owner.restartListener);
		} else {
			owner.dialogHelper.showMessage(owner.activity.getResources().getString(R.string.detect_success));
		}
	}
}

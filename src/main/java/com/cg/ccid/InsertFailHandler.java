/*
 * Handles the detection timeout message by closing the progress dialog opened by
 * TransferOkListener and showing the detect_failed text.
 */
package com.cg.ccid;

import android.os.Handler;
import android.os.Message;

import com.cg.androidccidreader.R;

final class InsertFailHandler extends Handler {
	final WebAtmDemo owner;

	InsertFailHandler(WebAtmDemo webAtmDemo) {
		owner = webAtmDemo;
	}

	@Override
	public final void handleMessage(Message message) {
		System.out.println("remove Insert fail Handler");
		owner.progressDialog.dismiss();
		owner.dialogHelper.showMessage(owner.activity.getResources().getString(R.string.detect_failed));
	}
}

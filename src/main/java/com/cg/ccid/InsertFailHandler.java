package com.cg.ccid;

import android.content.res.Resources;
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
		DialogHelper dialogHelper = owner.dialogHelper;
		owner.progressDialog.dismiss();
		Resources resources = owner.activity.getResources();
		String failMessage = resources.getString(R.string.detect_failed);
		owner.dialogHelper.showMessage(failMessage);
	}
}

package com.cg.ccid;

import android.app.Activity;
import android.content.res.Resources;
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
		boolean isNextFlow = message.getData().getBoolean("isNextFlow");
		DialogHelper dialogHelper = owner.dialogHelper;
		owner.progressDialog.dismiss();
		if (isNextFlow) {
			Activity activity = owner.activity;
			activity.setContentView(R.layout.transfer_demo_confirm);
			TextView outAccountView = (TextView) owner.activity
					.findViewById(R.id.OutAccountTV);
			String outAccount = owner.outAccount;
			outAccountView.setText(outAccount);
			TextView inAccountView = (TextView) owner.activity
					.findViewById(R.id.InAccountTV);
			String inAccount = owner.inAccount;
			inAccountView.setText(inAccount);
			((Button) owner.activity.findViewById(R.id.button1))
					.setOnClickListener(owner.finishListener);
			((Button) owner.activity.findViewById(R.id.button2))
					.setOnClickListener(owner.restartListener);
		} else {
			Resources resources = owner.activity.getResources();
			String successMessage = resources.getString(R.string.detect_success);
			owner.dialogHelper.showMessage(successMessage);
		}
	}
}

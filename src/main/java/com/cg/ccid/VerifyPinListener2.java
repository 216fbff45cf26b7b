package com.cg.ccid;

import android.content.res.Resources;
import android.view.View;

import com.cg.androidccidreader.R;

final class VerifyPinListener2 implements View.OnClickListener {
	final WebAtmDemo owner;

	VerifyPinListener2(WebAtmDemo webAtmDemo) {
		owner = webAtmDemo;
	}

	@Override
	public final void onClick(View view) {
		Resources resources = owner.activity.getResources();
		String title = resources.getString(R.string.verify);
		String prompt = owner.activity.getResources().getString(R.string.input_pin_msg);
		PinDialogListener2 pinDialogListener = new PinDialogListener2(this);
		owner.dialogHelper.showPinDialog(true, title, prompt,
				pinDialogListener);
	}
}

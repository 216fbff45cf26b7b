package com.cg.ccid;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cg.androidccidreader.R;

final class TransferFinishListener implements View.OnClickListener {
	final WebAtmDemo owner;

	TransferFinishListener(WebAtmDemo webAtmDemo) {
		owner = webAtmDemo;
	}

	@Override
	public final void onClick(View view) {
		Activity activity = owner.activity;
		activity.setContentView(R.layout.transfer_demo_finish);
		TextView outAccountView = (TextView) owner.activity
				.findViewById(R.id.OutAccountTV);
		String outAccount = owner.outAccount;
		outAccountView.setText(outAccount);
		TextView inAccountView = (TextView) owner.activity
				.findViewById(R.id.InAccountTV);
		String inAccount = owner.inAccount;
		inAccountView.setText(inAccount);
		((Button) owner.activity.findViewById(R.id.button1))
				.setOnClickListener(owner.restartListener);
	}
}

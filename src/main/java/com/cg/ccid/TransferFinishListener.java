/*
 * Confirm-screen finish handler that shows the transfer_demo_finish layout with the account
 * strings stored by TransferDemoListener. It points the single button at the demo restart.
 */
package com.cg.ccid;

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
		owner.activity.setContentView(R.layout.transfer_demo_finish);
		((TextView) owner.activity.findViewById(R.id.OutAccountTV)).setText(owner.outAccount);
		((TextView) owner.activity.findViewById(R.id.InAccountTV)).setText(owner.inAccount);
		((Button) owner.activity.findViewById(R.id.button1))
				.setOnClickListener(owner.restartListener);
	}
}

/*
 * Transfer demo button handler that shows the transfer_demo layout and wires the OK and restart
 * buttons. It reads the card's account data into WebAtmDemo.outAccount and inAccount for the later
 * confirm and finish screens. Missing data shows response_error, but the setup continues.
 */
package com.cg.ccid;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cg.androidccidreader.R;
import com.cg.ccid.reader.CcidException;

import java.util.ArrayList;

final class TransferDemoListener implements View.OnClickListener {
	final WebAtmDemo owner;

	TransferDemoListener(WebAtmDemo webAtmDemo) {
		owner = webAtmDemo;
	}

	@Override
	public final void onClick(View view) {
		System.out.println("transferDemoBtnListener");
		owner.activity.setContentView(R.layout.transfer_demo);
		try {
			ArrayList cardInfo = owner.webAtmCard.readCardInfo();
			if (cardInfo != null) {
				// Joins the first two list entries, e.g. "012" and "345" give "012345".
				owner.outAccount = (String) cardInfo.get(0) + (String) cardInfo.get(1);
				((TextView) owner.activity.findViewById(R.id.OutAccountTV)).setText(owner.outAccount);
			} else {
				owner.dialogHelper.showMessage(owner.activity.getResources().getString(R.string.response_error));
			}
			owner.inAccount = owner.webAtmCard.readInAccount();
			if (owner.inAccount != null) {
				((TextView) owner.activity.findViewById(R.id.InAccountTV)).setText(owner.inAccount);
			} else {
				owner.dialogHelper.showMessage(owner.activity.getResources().getString(R.string.response_error));
			}
			((Button) owner.activity.findViewById(R.id.button1))
					.setOnClickListener(owner.transferOkListener);
			((Button) owner.activity.findViewById(R.id.button2))
					.setOnClickListener(owner.restartListener);
		} catch (CcidException ccidException) {
			// A reader error before the button setup leaves both buttons unwired.
			ccidException.printStackTrace();
			owner.dialogHelper.showMessage("ReaderException");
		}
	}
}

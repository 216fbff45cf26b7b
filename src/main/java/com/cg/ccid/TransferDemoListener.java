package com.cg.ccid;

import android.app.Activity;
import android.content.res.Resources;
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
		Activity activity = owner.activity;
		activity.setContentView(R.layout.transfer_demo);
		try {
			TextView outAccountView;
			ArrayList cardInfo = owner.webAtmCard.readCardInfo();
			if (cardInfo != null) {
				outAccountView = (TextView) owner.activity
						.findViewById(R.id.OutAccountTV);
				WebAtmDemo demo = owner;
				StringBuilder accountBuilder = new StringBuilder(
						String.valueOf((String) cardInfo.get(0)));
				String accountRest = (String) cardInfo.get(1);
				String account = accountBuilder.append(accountRest).toString();
				demo.outAccount = account;
				String outAccount = owner.outAccount;
				outAccountView.setText(outAccount);
			} else {
				Resources resources = owner.activity.getResources();
				String errorMessage = resources.getString(R.string.response_error);
				owner.dialogHelper.showMessage(errorMessage);
			}
			owner.inAccount = owner.webAtmCard.readInAccount();
			if (owner.inAccount != null) {
				TextView inAccountView = (TextView) owner.activity
						.findViewById(R.id.InAccountTV);
				String inAccount = owner.inAccount;
				inAccountView.setText(inAccount);
			} else {
				Resources inResources = owner.activity.getResources();
				String inErrorMessage = inResources.getString(R.string.response_error);
				owner.dialogHelper.showMessage(inErrorMessage);
			}
			((Button) owner.activity.findViewById(R.id.button1))
					.setOnClickListener(owner.transferOkListener);
			((Button) owner.activity.findViewById(R.id.button2))
					.setOnClickListener(owner.restartListener);
		} catch (CcidException ccidException) {
			ccidException.printStackTrace();
			owner.dialogHelper.showMessage("ReaderException");
		}
	}
}

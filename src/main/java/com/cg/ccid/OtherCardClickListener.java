package com.cg.ccid;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cg.androidccidreader.R;

final class OtherCardClickListener implements View.OnClickListener {
	final MainActivity owner;

	OtherCardClickListener(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		System.out.println("otherCardBtnListener");
		AtrController atrController = owner.atrController;
		Activity activity = atrController.activity;
		activity.setContentView(R.layout.other_card);
		((Button) atrController.activity.findViewById(R.id.getATRBtn))
				.setOnClickListener(atrController.atrListener);
		((Button) atrController.activity.findViewById(R.id.getCPLCBtn))
				.setOnClickListener(atrController.cplcListener);
		((Button) atrController.activity
				.findViewById(R.id.disconnectBtn))
				.setOnClickListener(atrController.startListener);
		TextView linkView = (TextView) atrController.activity
				.findViewById(R.id.textView2);
		MovementMethod movementMethod = LinkMovementMethod
				.getInstance();
		linkView.setMovementMethod(movementMethod);
	}
}

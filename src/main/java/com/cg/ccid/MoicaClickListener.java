package com.cg.ccid;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cg.androidccidreader.R;

final class MoicaClickListener implements View.OnClickListener {
	final MainActivity owner;

	MoicaClickListener(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		System.out.println("moicaBtnListener");
		CardController cardController = owner.cardController;
		Activity activity = cardController.activity;
		activity.setContentView(R.layout.moica);
		EditText editText = (EditText) cardController.activity
				.findViewById(R.id.editText1);
		cardController.logView = editText;
		((Button) cardController.activity.findViewById(R.id.detectCardBtn))
				.setOnClickListener(cardController.detectListener);
		((Button) cardController.activity.findViewById(R.id.getSignCertBtn))
				.setOnClickListener(cardController.signCertListener);
		((Button) cardController.activity.findViewById(R.id.verifyPinBtn))
				.setOnClickListener(cardController.verifyListener);
		Button button = (Button) cardController.activity
				.findViewById(R.id.signBtn);
		View.OnClickListener signListener = cardController.signListener;
		button.setOnClickListener(signListener);
		button.setEnabled(false);
		((Button) cardController.activity.findViewById(R.id.disconnectBtn))
				.setOnClickListener(cardController.startListener);
		TextView linkView = (TextView) cardController.activity
				.findViewById(R.id.textView2);
		MovementMethod movementMethod = LinkMovementMethod
				.getInstance();
		linkView.setMovementMethod(movementMethod);
	}
}

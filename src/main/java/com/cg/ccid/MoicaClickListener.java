/*
 * Menu button handler that switches the activity to the moica layout and wires its buttons to
 * listeners held by CardController. The views are looked up after setContentView because
 * findViewById only searches the layout now shown.
 */
package com.cg.ccid;

import android.text.method.LinkMovementMethod;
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
		// The layout is set through the controller's activity reference, not through MainActivity
		// directly.
		cardController.activity.setContentView(R.layout.moica);
		// Replaced on each click so it points at the text box of the layout just inflated.
		cardController.logView = (EditText) cardController.activity.findViewById(R.id.editText1);
		((Button) cardController.activity.findViewById(R.id.detectCardBtn))
				.setOnClickListener(cardController.detectListener);
		((Button) cardController.activity.findViewById(R.id.getSignCertBtn))
				.setOnClickListener(cardController.signCertListener);
		((Button) cardController.activity.findViewById(R.id.verifyPinBtn))
				.setOnClickListener(cardController.verifyListener);
		Button signButton = (Button) cardController.activity.findViewById(R.id.signBtn);
		signButton.setOnClickListener(cardController.signListener);
		// Starts disabled; nothing in this handler enables it.
		signButton.setEnabled(false);
		((Button) cardController.activity.findViewById(R.id.disconnectBtn))
				.setOnClickListener(cardController.startListener);
		((TextView) cardController.activity.findViewById(R.id.textView2))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}
}

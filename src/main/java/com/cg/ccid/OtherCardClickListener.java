/*
 * Menu button handler that shows the other_card layout and connects its ATR, CPLC and disconnect
 * buttons to AtrController's listeners. It also makes links in textView2 clickable.
 */
package com.cg.ccid;

import android.text.method.LinkMovementMethod;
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
		// Must come before the lookups below, since findViewById searches only the layout now
		// shown.
		atrController.activity.setContentView(R.layout.other_card);
		((Button) atrController.activity.findViewById(R.id.getATRBtn))
				.setOnClickListener(atrController.atrListener);
		((Button) atrController.activity.findViewById(R.id.getCPLCBtn))
				.setOnClickListener(atrController.cplcListener);
		((Button) atrController.activity
				.findViewById(R.id.disconnectBtn))
				.setOnClickListener(atrController.startListener);
		((TextView) atrController.activity.findViewById(R.id.textView2))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}
}

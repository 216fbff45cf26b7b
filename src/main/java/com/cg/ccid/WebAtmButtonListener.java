/*
 * Menu button handler that opens the WebATM demo screen through MainActivity's webAtmChecker.
 */
package com.cg.ccid;

import android.view.View;

final class WebAtmButtonListener implements View.OnClickListener {
	final MainActivity owner;

	WebAtmButtonListener(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		System.out.println("webAtmBtnListener");
		owner.webAtmChecker.setupLayout();
	}
}

/*
 * Restart button handler that returns to the WebATM demo's main screen through setupLayout.
 */
package com.cg.ccid;

import android.view.View;

final class WebAtmRestartListener implements View.OnClickListener {
	final WebAtmDemo owner;

	WebAtmRestartListener(WebAtmDemo webAtmDemo) {
		owner = webAtmDemo;
	}

	@Override
	public final void onClick(View view) {
		owner.setupLayout();
	}
}

/*
 * Button handler that redraws the WebATM demo's main screen, the same as the restart handler.
 */
package com.cg.ccid;

import android.view.View;

final class WebAtmSetupListener implements View.OnClickListener {
	final WebAtmDemo owner;

	WebAtmSetupListener(WebAtmDemo webAtmDemo) {
		owner = webAtmDemo;
	}

	@Override
	public final void onClick(View view) {
		owner.setupLayout();
	}
}

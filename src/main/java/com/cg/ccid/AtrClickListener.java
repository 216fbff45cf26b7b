/*
 * Shows the ATR held by the shared AtrController as a hex string in a dialog when clicked, or
 * "Cannot get ATR" when no ATR has been stored yet.
 */
package com.cg.ccid;

import android.view.View;

import com.cg.util.HexUtils;

final class AtrClickListener implements android.view.View.OnClickListener {

	final AtrController controller;

	AtrClickListener(AtrController c) {
		super();
		controller = c;
	}

	@Override
	public final void onClick(View view) {

		if (controller.atr == null) {
			
			controller.dialogHelper.showMessage("Cannot get ATR");
			
		} else {
			
			String atr = HexUtils.bytesToHex(controller.atr);
			System.out.println("atr = " + atr);
			controller.dialogHelper.showMessage(atr);

		}		
		
	}

}

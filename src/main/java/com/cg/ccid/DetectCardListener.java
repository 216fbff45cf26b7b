/*
 * On click, asks the card helper for the card type and appends it to the card log, writing
 * "Unsupport Card" when no type is returned.
 */
package com.cg.ccid;

import android.view.View;

import com.cg.ccid.reader.CcidException;

final class DetectCardListener
		implements android.view.View.OnClickListener {
	
	final CardController controller;

	DetectCardListener(CardController c) {
		super();
		controller = c;
	}

	@Override
	public final void onClick(View view) {

		System.out.println("detectCardBtnListener");

		String cardStr = null;
		
		try {
			
			cardStr = controller.cardHelper.detectCardType();
		} catch (CcidException e) {
			e.printStackTrace();
			// A reader failure shows a dialog and returns without logging anything.
			controller.dialogHelper.showMessage("ReaderException");
			return;
		}
		
		System.out.println("cardStr=" + cardStr);
		
		if (cardStr != null) {
			controller.appendLog("Card Type:" + cardStr);
		} else {
			controller.appendLog("Card Type:" + "Unsupport Card");
		}

	}

}

/*
 * Handles confirmation of the PIN dialog: it detects the card type again, stores it in the
 * CardController and calls the verify command for that type. A 0 result logs success, keeps the
 * PIN and enables the sign button; -2 logs failure and disables the button.
 */
package com.cg.ccid;

import android.content.DialogInterface;
import android.widget.Button;

import com.cg.androidccidreader.R;
import com.cg.ccid.reader.CcidException;

final class PinDialogListener implements
		android.content.DialogInterface.OnClickListener {
	
	final VerifyPinListener parent;

	PinDialogListener(VerifyPinListener c) {
		super();
		parent = c;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {

		String pinStr = parent.controller.dialogHelper.getPin();
		System.out.println("pin=****");
		
		// Stays -1 for an unsupported type, so neither branch below runs and the UI is left
		// unchanged.
		int statusCode = -1;
		
		try {

			System.out.println("signBtnListener");
			
			parent.controller.cardType = parent.controller.cardHelper.detectCardType();
			
			String cardStr = parent.controller.cardType;
	
			System.out.println("getSignCert, cardStr=" + cardStr);
			
			if (cardStr.equals("StarCOS")) {
				
				statusCode = parent.controller.cardHelper.verifyStarCosPin(pinStr);
				
			} else if (cardStr.equals("HiCOS CHT V3")) {
				
				statusCode = parent.controller.cardHelper.verifyHiCosPin(pinStr);
				
			} else if (cardStr.equals("HiCOS CHT V32N")) {
				
				statusCode = parent.controller.cardHelper.verifyHiCosV32nPin(pinStr);
				
			} else {
				System.out.println("Unsupport Card");
			}

		} catch (CcidException e) {
			e.printStackTrace();
			// On a reader failure, cardType may already hold the new value, but verifiedPin and
			// the sign button stay as they were.
			parent.controller.dialogHelper.showMessage("ReaderException");
			return;
		}
		
		if (statusCode == 0) {
			
			String msg = parent.controller.activity.getResources().getString(R.string.PIN_verify_success);
			
			parent.controller.verifiedPin = pinStr;
			parent.controller.appendLog(msg);		
			((Button)parent.controller.activity.findViewById(R.id.signBtn)).setEnabled(true);
			
		} else if (statusCode == -2) {
			
			String msg = parent.controller.activity.getResources().getString(R.string.PIN_verify_failed);
			
			// The PIN is stored here too, as in the success branch.
			parent.controller.verifiedPin = pinStr;
			parent.controller.appendLog(msg);		
			((Button)parent.controller.activity.findViewById(R.id.signBtn)).setEnabled(false);			
		}
		

	}

}

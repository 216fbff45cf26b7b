/*
 * Handles confirmation of the sign dialog: its text input is signed as the plaintext, using the
 * card type and PIN that the PIN dialog stored on the CardController, without detecting the card
 * again. The Base64 signature is appended to the log. A null result, including one from an
 * unrecognized type, logs a request to verify the PIN first.
 */
package com.cg.ccid;

import android.content.DialogInterface;

import com.cg.ccid.reader.CcidException;
import com.cg.codec.Base64Encoder;

final class SignDialogListener implements
		android.content.DialogInterface.OnClickListener {
	
	final SignListener parent;

	SignDialogListener(SignListener c) {
		super();
		parent = c;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		
		// The same getPin accessor reads the dialog input, which here holds the plaintext.
		String inputPlainText = parent.controller.dialogHelper.getPin();
		System.out.println("plainText=" + inputPlainText);
			
		String data = null;
		
		try {
			
			String cardStr = parent.controller.cardType;
			String pin = parent.controller.verifiedPin;
			byte[] signArray = null;
			
			System.out.println("sign, cardStr=" + cardStr);
			
			if (cardStr.equals("StarCOS")) {
				
				signArray = parent.controller.cardHelper.signStarCos(inputPlainText, pin);
				
			} else if (cardStr.equals("HiCOS CHT V3")) {
				
				signArray = parent.controller.cardHelper.signHiCos(inputPlainText, pin);
				
			} else if (cardStr.equals("HiCOS CHT V32N")) {
				
				signArray = parent.controller.cardHelper.signHiCosV32n(inputPlainText, pin);
				
			}
			
			
			if (signArray != null) {
				
				data = Base64Encoder.encode(signArray);
				
			}
			
		} catch (CcidException e) {
			e.printStackTrace();
			parent.controller.dialogHelper.showMessage("ReaderException");
			return;
		}
		
		if (data != null) {
			parent.controller.appendLog(data);
			System.out.println(data);
		} else {
			parent.controller.appendLog("sign error, please verify pin first");
		}
		
	}

}

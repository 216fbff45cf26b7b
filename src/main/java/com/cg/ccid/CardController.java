/*
 * Holds the card panel's shared state for its click listeners: the command helper, the dialog
 * helper and the log view. It also keeps the card type and PIN that the PIN dialog stores for
 * later signing.
 */
package com.cg.ccid;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cg.ccid.reader.CcidException;

/**
 * 卡片控制工具,
 * 切換/更新各狀態下之UI
 *
 */
public final class CardController {

	Activity activity;

	/** 資料交換工具 */
	CardCommands cardHelper;
	
	DialogHelper dialogHelper;

	EditText logView;
	
	/**
	 * Set only by PinDialogListener and read by SignDialogListener, so signing depends on an
	 * earlier verification attempt.
	 */
	String cardType;
	
	String verifiedPin;

	/** 更新晶片資訊欄位 */
	View.OnClickListener detectListener = new DetectCardListener(this);

	/** 取得簽章憑證 */
	View.OnClickListener signCertListener = new SignCertListener(this);
	
	/** 驗證晶片PIN */
	View.OnClickListener verifyListener = new VerifyPinListener(this);

	/** 以晶片私鑰作簽名 */
	View.OnClickListener signListener = new SignListener(this);

	View.OnClickListener startListener;
	
	public CardController(MainActivity activity) {
		this.activity = activity;
		cardHelper = new CardCommands(activity);
		dialogHelper = new DialogHelper(activity);
		
		startListener = activity.startListener;
	}

	/**
	 * Does nothing until logView is assigned; after appending, it moves the cursor to just before
	 * the end of the text.
	 */
	final void appendLog(String msg) {
		if (logView != null) {
			logView.append(msg +"\n");
			logView.setSelection(logView.getText().length() - 1);
		}
	}

	/**
	 * 判斷卡片種類是否可辨識
	 */
	public final boolean isKnownCardType() {
		
		boolean retValue = false;
		
		try {
			String cardStr = cardHelper.detectCardType();
			
			// A reader exception is treated as an unknown type and returns false.
			if(cardStr != null && !cardStr.equals("Unknow")) {
				retValue = true;
			}
						
		} catch (CcidException e) {
			e.printStackTrace();
		}
		
		return retValue;

	}

}

/*
 * Holds the ATR panel's shared state: MainActivity.readAtr stores the ATR bytes here, and the
 * click listeners read them back through this controller.
 */
package com.cg.ccid;

import android.app.Activity;
import android.view.View;

/**
 * ATR panel UI update controller
 *
 */
public final class AtrController {

	Activity activity;

	ReaderWrapper reader;

	DialogHelper dialogHelper;
	
	/** ATR顯示 */
	View.OnClickListener atrListener = new AtrClickListener(this);

	View.OnClickListener cplcListener = new GetCplcListener(this);

	/** ATR資料 */
	byte[] atr;

	View.OnClickListener startListener;

	public AtrController(MainActivity activity) {
		this.activity = activity;
		reader = new ReaderWrapper(activity);
		dialogHelper = new DialogHelper(activity);
		
		// startListener is a MainActivity field initializer, so it is already set when onCreate
		// builds this controller.
		startListener = activity.startListener;
	}

}

/*
 * Handles card-insertion messages by reading the ATR. It shows INIT_CARD_FAILED on a non-zero
 * result, or opens the menu only when no remove/insert detection is running, as sampled before the
 * read.
 */
package com.cg.ccid;

import android.os.Handler;
import android.os.Message;

import com.cg.androidccidreader.R;

final class CardInsertHandler extends Handler {
	final MainActivity owner;

	CardInsertHandler(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		System.out.println("cardInsertHandler");
		boolean isDetection = owner.webAtmChecker.detecting;
		System.out.println("isDetection=" + isDetection);
		if (owner.readAtr() != 0) {
			owner.showMessage(owner.getResources().getString(R.string.INIT_CARD_FAILED));
		} else if (!isDetection) {
			owner.showMenuView(true);
		}
	}
}

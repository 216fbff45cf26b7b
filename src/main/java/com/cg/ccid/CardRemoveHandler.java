/*
 * Handles card-removal messages by showing the menu with false; SlotChangeListener skips sending
 * them while detection runs.
 */
package com.cg.ccid;

import android.os.Handler;
import android.os.Message;

final class CardRemoveHandler extends Handler {
	final MainActivity owner;

	CardRemoveHandler(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		System.out.println("card remove Handler");
		owner.showMenuView(false);
	}
}

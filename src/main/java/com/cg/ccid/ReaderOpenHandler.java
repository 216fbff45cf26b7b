/*
 * Opens the USB reader when signalled: builds a new ReaderImpl, attaches the slot callback before
 * open, and shows the card-less menu on a zero result. Any other result shows nothing.
 */
package com.cg.ccid;

import android.os.Handler;
import android.os.Message;

import com.cg.ccid.reader.ReaderImpl;

final class ReaderOpenHandler extends Handler {
	final MainActivity owner;

	ReaderOpenHandler(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		System.out.println("readerReader Handler");
		owner.reader = new ReaderImpl(owner.usbManager);
		owner.reader.setListener(owner.readerCallback);
		if (owner.reader.open(owner.usbDevice) == 0) {
			System.out.println("open success");
			owner.showMenuView(false);
		}
	}
}

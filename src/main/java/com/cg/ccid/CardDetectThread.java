/*
 * Background thread that waits for the card to be removed and then put back, checking
 * WebAtmDemo.cardPresent every 100 ms as SlotChangeListener updates it. The result goes to the UI
 * thread as a message on detectFailHandler or detectSuccessHandler. The detecting and nextFlow
 * flags are cleared afterwards.
 */
package com.cg.ccid;

import android.os.Bundle;
import android.os.Message;

final class CardDetectThread extends Thread {
	final WebAtmDemo owner;
	/**
	 * Shared by both phases, so a removal seen at 3000 ms leaves 12000 ms of the 15000 ms budget
	 * for putting the card back.
	 */
	int elapsed;
	int sleepInterval;
	int timeout;

	CardDetectThread(WebAtmDemo webAtmDemo) {
		sleepInterval = 100;
		timeout = 15000;
		elapsed = 0;
		owner = webAtmDemo;
	}

	@Override
	public final void run() {
		System.out.println("Start detecting");
		// wait for the card to be removed
		while (elapsed <= timeout) {
			if (!owner.cardPresent) {
				System.out.println("Card is removed");
				break;
			}
			try {
				Thread.sleep(sleepInterval);
			} catch (InterruptedException interruptedException) {
				interruptedException.printStackTrace();
			}
			elapsed += sleepInterval;
		}

		// then wait for it to be inserted again
		while (elapsed <= timeout) {
			if (owner.cardPresent) {
				System.out.println("Card is insert");
				break;
			}
			try {
				Thread.sleep(sleepInterval);
			} catch (InterruptedException interruptedException) {
				interruptedException.printStackTrace();
			}
			elapsed += sleepInterval;
		}
		if (elapsed > timeout) {
			System.out.println("Time out");
			owner.detectFailHandler.sendMessage(new Message());
		} else {
			System.out.println("Detect success, time period=" + elapsed);
			Message successMessage = new Message();
			Bundle data = new Bundle();
			// Copied into the bundle because the field is cleared right after sending.
			data.putBoolean("isNextFlow", owner.nextFlow);
			successMessage.setData(data);
			owner.detectSuccessHandler.sendMessage(successMessage);
		}
		owner.detecting = false;
		owner.nextFlow = false;
	}
}

/*
 * Turns reader slot state changes into card events. A 1 to 2 change marks the card present and
 * posts to insertHandler. A 2 or 6 to 1 change marks it absent and posts to removeHandler unless
 * detection is running.
 */
package com.cg.ccid;

import android.os.Message;

import com.cg.ccid.reader.StatusListener;

final class SlotChangeListener extends StatusListener {
	final MainActivity owner;

	SlotChangeListener(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void onStatusChanged(int slot, int previousState, int currentState) {
		int newState = 0;
		// states outside the known range are shown as state 0
		if (previousState < 0 || previousState > 6)
			previousState = 0;
		// Example: previous 9 and current 2 become 0 and 2, so no insert event fires.
		if (currentState >= 0 && currentState <= 6)
			newState = currentState;
		String outputString = "Slot " + slot + ": " + MainActivity.stateNames[previousState] + " -> "
				+ MainActivity.stateNames[newState];
		System.out.println("outputString=" + outputString);
		if (previousState == 1 && newState == 2) {
			owner.busy = true;
			System.out.println("Insert event");
			owner.insertHandler.sendMessage(new Message());
			owner.webAtmChecker.cardPresent = true;
		}
		if ((previousState == 2 || previousState == 6) && newState == 1) {
			owner.busy = false;
			System.out.println("Remove event");
			if (!owner.webAtmChecker.detecting) {
				owner.removeHandler.sendMessage(new Message());
			}
			owner.webAtmChecker.cardPresent = false;
		}
	}
}

package com.cg.ccid;

import android.os.Handler;
import android.os.Message;

import com.cg.ccid.reader.StatusListener;

import java.io.PrintStream;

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
			previousState = newState;
		if (currentState >= 0 && currentState <= 6)
			newState = currentState;
		StringBuilder slotBuilder = (new StringBuilder("Slot ")).append(slot).append(": ").append(MainActivity.stateNames[previousState]).append(" -> ");
		String newStateName = MainActivity.stateNames[newState];
		StringBuilder slotLine = slotBuilder.append(newStateName);
		String outputString = slotLine.toString();
		PrintStream out = System.out;
		StringBuilder outputBuilder = new StringBuilder("outputString=");
		StringBuilder outputLine = outputBuilder.append(outputString);
		String outputText = outputLine.toString();
		out.println(outputText);
		if (previousState == 1 && newState == 2) {
			owner.busy = true;
			System.out.println("Insert event");
			Message insertMessage = new Message();
			Handler insertHandler = owner.insertHandler;
			Message sentInsertMessage = insertMessage;
			insertHandler.sendMessage(sentInsertMessage);
			owner.webAtmChecker.cardPresent = true;
		}
		if ((previousState == 2 || previousState == 6) && newState == 1) {
			owner.busy = false;
			System.out.println("Remove event");
			if (!owner.webAtmChecker.detecting) {
				Message removeMessage = new Message();
				Handler removeHandler = owner.removeHandler;
				Message sentRemoveMessage = removeMessage;
				removeHandler.sendMessage(sentRemoveMessage);
			}
			owner.webAtmChecker.cardPresent = false;
		}
	}
}

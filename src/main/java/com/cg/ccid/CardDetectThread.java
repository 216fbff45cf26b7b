package com.cg.ccid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.PrintStream;

final class CardDetectThread extends Thread {
	final WebAtmDemo owner;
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
		String startText = "Start detecting";
		PrintStream startOut = System.out;
		String startLine = startText;
		startOut.println(startLine);
		// wait for the card to be removed
		while (elapsed <= timeout) {
			if (!owner.cardPresent) {
				String removedText = "Card is removed";
				PrintStream removedOut = System.out;
				String removedLine = removedText;
				removedOut.println(removedLine);
				break;
			}
			try {
				long delay = sleepInterval;
				Thread.sleep(delay);
			} catch (InterruptedException interruptedException) {
				interruptedException.printStackTrace();
			}
			int previous = elapsed;
			int step = sleepInterval;
			elapsed = previous + step;
		}

		// then wait for it to be inserted again
		while (elapsed <= timeout) {
			if (owner.cardPresent) {
				String insertedText = "Card is insert";
				PrintStream insertedOut = System.out;
				String insertedLine = insertedText;
				insertedOut.println(insertedLine);
				break;
			}
			try {
				long delay = sleepInterval;
				Thread.sleep(delay);
			} catch (InterruptedException interruptedException) {
				interruptedException.printStackTrace();
			}
			int previous = elapsed;
			int step = sleepInterval;
			elapsed = previous + step;
		}
		if (elapsed > timeout) {
			String timeoutText = "Time out";
			PrintStream timeoutOut = System.out;
			String timeoutLine = timeoutText;
			timeoutOut.println(timeoutLine);
			Message failMessage = new Message();
			Handler failHandler = owner.detectFailHandler;
			Message sentFailMessage = failMessage;
			failHandler.sendMessage(sentFailMessage);
		} else {
			StringBuilder successBuilder = (new StringBuilder(
					"Detect success, time period=")).append(elapsed);
			String successText = successBuilder.toString();
			PrintStream successOut = System.out;
			String successLine = successText;
			successOut.println(successLine);
			Message successMessage = new Message();
			Bundle data = new Bundle();
			boolean isNextFlow = owner.nextFlow;
			Bundle bundle = data;
			String key = "isNextFlow";
			boolean value = isNextFlow;
			bundle.putBoolean(key, value);
			Message message = successMessage;
			Bundle messageData = bundle;
			message.setData(messageData);
			Message readyMessage = message;
			Handler successHandler = owner.detectSuccessHandler;
			Message sentSuccessMessage = readyMessage;
			successHandler.sendMessage(sentSuccessMessage);
		}
		owner.detecting = false;
		owner.nextFlow = false;
	}
}

package com.cg.ccid;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.cg.androidccidreader.R;

import java.io.PrintStream;

final class CardInsertHandler extends Handler {
	final MainActivity owner;

	CardInsertHandler(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		System.out.println("cardInsertHandler");
		boolean isDetection = owner.webAtmChecker.detecting;
		PrintStream out = System.out;
		StringBuilder detectionBuilder = new StringBuilder("isDetection=");
		StringBuilder detectionLine = detectionBuilder.append(isDetection);
		String detectionText = detectionLine.toString();
		out.println(detectionText);
		if (owner.readAtr() != 0) {
			Resources resources = owner.getResources();
			String errorText = resources.getString(R.string.INIT_CARD_FAILED);
			owner.showMessage(errorText);
		} else if (!isDetection) {
			owner.showMenuView(true);
		}
	}
}

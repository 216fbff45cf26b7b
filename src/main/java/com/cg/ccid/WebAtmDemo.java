/*
 * Holds the state of the WebATM transfer demo and builds its handlers and listeners, each given a
 * reference back to this object. The flags cardPresent and detecting are shared between
 * SlotChangeListener, TransferOkListener, CardDetectThread and the insert handlers. The fields
 * outAccount, inAccount and progressDialog carry data between the demo screens.
 */
package com.cg.ccid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cg.androidccidreader.R;
import com.cg.ccid.reader.CcidException;
import com.cg.util.HexUtils;

public final class WebAtmDemo {
	boolean cardPresent;
	boolean detecting;
	Handler detectFailHandler;
	Handler detectSuccessHandler;
	View.OnClickListener finishListener;
	String inAccount;
	boolean nextFlow;
	String outAccount;
	ProgressDialog progressDialog;
	View.OnClickListener restartListener;
	View.OnClickListener transferListener;
	View.OnClickListener transferOkListener;
	View.OnClickListener verifyPinListener;
	View.OnClickListener setupListener;
	private View.OnClickListener backListener;
	CardApdu webAtmCard;

	Activity activity;
	DialogHelper dialogHelper;

	/**
	 * The Handler subclasses call the no-argument Handler constructor, so this must run on a
	 * thread with a Looper, whose queue then delivers their messages.
	 */
	public WebAtmDemo(MainActivity mainActivity) {
		nextFlow = false;
		detecting = false;
		detectSuccessHandler = new InsertSuccessHandler(WebAtmDemo.this);
		detectFailHandler = new InsertFailHandler(WebAtmDemo.this);
		restartListener = new WebAtmRestartListener(WebAtmDemo.this);
		verifyPinListener = new WebAtmVerifyPinListener(WebAtmDemo.this);
		transferListener = new TransferDemoListener(WebAtmDemo.this);
		transferOkListener = new TransferOkListener(WebAtmDemo.this);
		finishListener = new TransferFinishListener(WebAtmDemo.this);
		setupListener = new WebAtmSetupListener(WebAtmDemo.this);
		activity = mainActivity;
		webAtmCard = new CardApdu(mainActivity);
		dialogHelper = new DialogHelper(mainActivity);
		// startListener is read only once here, so MainActivity must set it before building this
		// object.
		backListener = mainActivity.startListener;
	}

	public final void setupLayout() {
		activity.setContentView(R.layout.web_atm_demo);
		((Button) activity.findViewById(R.id.verifyPinBtn))
				.setOnClickListener(verifyPinListener);
		((Button) activity.findViewById(R.id.transferDemoBtn))
				.setOnClickListener(transferListener);
		((Button) activity.findViewById(R.id.disconnectBtn))
				.setOnClickListener(backListener);
		((TextView) activity.findViewById(R.id.textView2)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Returns true only when the second command answers 90 00; a short response or a CcidException
	 * gives false. The first command's response is not checked.
	 */
	public final boolean isWebAtmCard() {
		boolean verified = false;
		try {
			byte response[] = new byte[512];
			byte selectApplet[] = HexUtils.hexToBytes("00A4040008A000000172950001");
			webAtmCard.transport.transmit(selectApplet, response, response.length);
			byte selectFile[] = HexUtils.hexToBytes("00A40200021002");
			int length = webAtmCard.transport.transmit(selectFile, response, response.length);
			if (length >= 2) {
				int sw1 = response[length - 2];
				// The int keeps the sign-extended byte, so 0x90 arrives as -112 and still matches
				// (byte) 0x90.
				int sw2 = response[length - 1];
				if (sw1 == (byte) 0x90 && sw2 == 0) {
					verified = true;
				}
			}
		} catch (CcidException e) {
			e.printStackTrace();
		}
		return verified;
	}
}

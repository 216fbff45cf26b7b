/*
 * Builds the controllers and shows the login view, then starts a detection thread; it also serves
 * as the ApduTransmitter that forwards commands to the open CcidReader. detectConnect loops over
 * USB devices, requests permission for each and blocks on this activity's monitor until notified;
 * tryNextFlag then decides whether it moves on to the next device. onDestroy ends that loop by
 * setting stopped, clearing tryNextFlag and calling notifyAll under the same monitor. readAtr
 * hands the card's ATR to the AtrController, and showMenuView enables buttons according to the
 * card checks.
 */
package com.cg.ccid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.cg.androidccidreader.R;
import com.cg.ccid.reader.CcidReader;
import com.cg.ccid.reader.StatusListener;

import java.util.HashMap;
import java.util.Iterator;

public class MainActivity extends Activity implements ApduTransmitter {

	/** 卡片控制工具 */
	CardController cardController;

	/** 讀取器ATR給控制工具 */
	AtrController atrController;

	/** 網路ATM實作 */
	WebAtmDemo webAtmChecker;

	CcidReader reader;

	UsbManager usbManager;
	UsbDevice usbDevice;
	
	static final String[] stateNames = {"Unknown", "Absent", "Present", "Swallowed", "Powered",
		"Negotiable", "Specific"};

	/**
	 * True from just before a permission request until clearPermissionRequest runs; onDestroy
	 * unregisters usbReceiver only while it is true.
	 */
	boolean permissionPending = false;
	
	final BroadcastReceiver usbReceiver = new UsbReceiver(this);

	private Thread detectThread;
	
	/**
	 * Written by the UI thread in onDestroy and read by the detection loop on another thread;
	 * volatile makes that write visible to the loop.
	 */
	volatile boolean stopped = false;
	/**
	 * Set true at the start of detectConnect; after each permission wait, a false value makes the
	 * loop return.
	 */
	boolean tryNextFlag = false;
	boolean busy = false;

	/** UI更新 */
	Handler updateHandler = new ReaderOpenHandler(this);
	Handler insertHandler = new CardInsertHandler(this);
	Handler removeHandler = new CardRemoveHandler(this);
	
	StatusListener readerCallback = new SlotChangeListener(this);
	
	View.OnClickListener startListener = new BackClickListener(this);
	View.OnClickListener webAtmListener = new WebAtmButtonListener(this);
	View.OnClickListener moicaListener = new MoicaClickListener(this);
	View.OnClickListener otherCardListener = new OtherCardClickListener(this);
	
	final void clearPermissionRequest() {
		permissionPending = false;
	}

	final void showMessage(String msg) {
		new DialogHelper(this).showMessage(msg);
	}

	/**
	 * Returns 0 when an ATR is read, and -1 when the ATR is null or any exception is thrown. The
	 * ATR is stored before protocol setup, so it stays available to the ATR panel even if
	 * setupProtocol throws.
	 */
	final int readAtr() {

		int retValue = -1;

		try {

			byte[] atr = reader.getAtr();

			if (atr != null) {

				atrController.atr = atr;
				
				for (byte b : atr) {
					System.out.printf("atr=0x%02X\n", b);
				}
				int protocol = reader.setupProtocol();
				System.out.println("protocol=" + protocol);

				retValue = 0;

			} else {
				System.out.println("atr is null");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retValue;
	}

	/**
	 * 顯示選單畫面, 依卡片是否插入及卡片種類啟用按鈕
	 */
	final void showMenuView(boolean cardInserted) {

		setContentView(R.layout.menu);

		Button webAtmBtn = (Button) findViewById(R.id.WebATM_Btn);
		webAtmBtn.setOnClickListener(webAtmListener);
		if (cardInserted) {
			// Both card checks query the card, so they run only when cardInserted is true;
			// otherwise the buttons are simply disabled.
			webAtmBtn.setEnabled(webAtmChecker.isWebAtmCard());
		} else {
			webAtmBtn.setEnabled(false);
		}

		Button moicaBtn = (Button) findViewById(R.id.MOICA_Btn);
		moicaBtn.setOnClickListener(moicaListener);
		if (cardInserted) {
			moicaBtn.setEnabled(cardController.isKnownCardType());
		} else {
			moicaBtn.setEnabled(false);
		}

		Button otherCardBtn = (Button) findViewById(R.id.OTHER_CARD_Btn);
		otherCardBtn.setOnClickListener(otherCardListener);
		otherCardBtn.setEnabled(cardInserted);

		ImageView readerImg = (ImageView) findViewById(R.id.imageView1);
		String status;
		if (cardInserted) {
			status = getResources().getString(R.string.card_is_inserted);
			readerImg.setImageResource(R.drawable.card_reader2);
		} else {
			status = getResources().getString(R.string.insert_card);
			readerImg.setImageResource(R.drawable.card_reader1);
		}

		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setText(status);

		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	final void showLoginView() {

		setContentView(R.layout.login);

		GifView imgGif = (GifView) findViewById(R.id.connectReaderGif);
		ViewGroup.LayoutParams lp = imgGif.getLayoutParams();
		
		int width = lp.width;
		int height = lp.height;
		
		System.out.println("width=" + width);
		System.out.println("height=" + height);
		
		imgGif.a(width, height);
		
		imgGif.setGifImage(R.drawable.animation);

		
		
		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView version_tv = (TextView) findViewById(R.id.textView4);

		// If the package lookup fails, the version text is left as the layout defines it.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			String version = pinfo.versionName;
			version_tv.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 偵測緒未執行時產生並啟動新偵測緒
	 */
	final void startDetection() {
		
		// A live thread blocks a second start, so this method runs only one detection loop at a
		// time.
		if (detectThread != null
				&& detectThread.isAlive()) {
			System.out.println("thread is still alive");
		} else {
			
			detectThread = new StartupThread(this);

			System.out.println("thread start");
			detectThread.start();
		}
	}

	final void closeReader() {

		if (reader != null && reader.isOpen()) {

			System.out.println("mReader close");
			reader.close();
		}

	}

	/**
	 * 輪詢USB裝置, 逐一要求權限並等待結果
	 */
	final void detectConnect() {

		System.out.println("detectConnect start");
		tryNextFlag = true;

		// Each pass reads the device list again; an empty list sleeps one second before the next
		// pass.
		while (!stopped) {

			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			System.out.println("deviceList = " + deviceList);

			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

			if (deviceIterator.hasNext()) {
				System.out.println("mDeviceIterator has Next");
			} else {
				long threadId = Thread.currentThread().getId();
				System.out.println(threadId + ":mDeviceIterator does not has Next");
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			while (deviceIterator.hasNext()) {

				usbDevice = deviceIterator.next();
				System.out.println("device name=" + usbDevice.getDeviceName());

				PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0,
						new Intent("com.android.example.USB_PERMISSION"), 0);
				IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
				filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
				filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
				// The receiver is registered before the request so that it can receive the
				// permission result broadcast for this action.
				registerReceiver(usbReceiver, filter);
				permissionPending = true;

				// requestPermission and wait run while holding the same monitor, so another thread
				// cannot deliver its notify between them. The thread stays blocked until a notify
				// arrives.
				synchronized (this) {
					try {
						usbManager.requestPermission(usbDevice, permissionIntent);
						System.out.println("Waiting for result");
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				System.out.println("get result, tryNextFlag=" + tryNextFlag);
				// A false flag, for example after onDestroy, ends detection without trying the
				// remaining devices.
				if (!tryNextFlag) {
					System.out.println("detectConnect exit");
					return;
				}

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		System.out.println("detectConnect end");
	}

	@Override
	public final int transmit(byte [] inBuffer, byte [] outBuffer, int outLength) {

		// The whole inBuffer is sent, and the reader's return value is passed back unchanged as
		// the response length that the CardApdu methods read status bytes from.
		int inLength = inBuffer.length;
		int count = -1;
		count = reader.transmit(inBuffer, inLength, outBuffer, outLength);
		
		return count;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// detectConnect needs usbManager, so it is set before startDetection runs.
		this.usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		
		// The controllers are built before the views and before detection starts, so they exist
		// when either one uses them.
		cardController = new CardController(this);		
		webAtmChecker = new WebAtmDemo(this);		
		atrController = new AtrController(this);		
		
		showLoginView();
		
		startDetection();

	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		closeReader();
		
		// The detection loop ends after any current sleep returns; a permission wait is woken.
		stopped = true;
		synchronized (this) {
			tryNextFlag = false;
			notifyAll();
		}
		
		// The receiver is unregistered only while a request is pending; the flag is cleared
		// elsewhere through clearPermissionRequest.
		if (permissionPending) {
			unregisterReceiver(usbReceiver);
		}
		
	}

	
}

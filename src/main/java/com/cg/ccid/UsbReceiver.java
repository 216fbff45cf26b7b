package com.cg.ccid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.os.Message;

import com.cg.androidccidreader.R;
import com.cg.ccid.reader.CcidUtils;

final class UsbReceiver extends BroadcastReceiver {
	final MainActivity owner;

	UsbReceiver(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		owner.tryNextFlag = true;
		String action = intent.getAction();
		System.out.println("action=" + action);
		synchronized (owner) {
			if (!"com.android.example.USB_PERMISSION".equals(action)
					&& !"android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
				if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
					System.out.println("DETACHED");
					owner.closeReader();
					if (owner.permissionPending) {
						MainActivity activity = owner;
						BroadcastReceiver receiver = activity.usbReceiver;
						activity.unregisterReceiver(receiver);
						owner.clearPermissionRequest();
					}
					owner.startDetection();
					owner.showLoginView();
				} else {
					System.out.println("Unsupport action");
				}
			} else {
				owner.usbDevice = (UsbDevice) intent
						.getParcelableExtra("device");
				StringBuilder deviceBuilder = (new StringBuilder("mDevice=")).append(String.valueOf(owner.usbDevice));
				String deviceText = deviceBuilder.toString();
				System.out.println(deviceText);
				if (!intent.getBooleanExtra("permission", false)) {
					StringBuilder deniedBuilder = (new StringBuilder("permission denied for usb device = ")).append(String.valueOf(owner.usbDevice));
					String deniedText = deniedBuilder.toString();
					System.out.println(deniedText);
				} else {
					StringBuilder grantedBuilder = (new StringBuilder(
							"UsbManager.EXTRA_PERMISSION_GRANTED="))
							.append(String.valueOf(owner.usbDevice));
					String grantedText = grantedBuilder.toString();
					System.out.println(grantedText);
					if (owner.usbDevice != null) {
						StringBuilder countBuilder = (new StringBuilder("getInterfaceCount=")).append(owner.usbDevice.getInterfaceCount());
						String countText = countBuilder.toString();
						System.out.println(countText);
						for (int i = 0; i < owner.usbDevice
								.getInterfaceCount(); i++) {
							UsbInterface usbInterface = owner.usbDevice
									.getInterface(i);
							StringBuilder classBuilder = (new StringBuilder("getInterfaceClass=")).append(usbInterface.getInterfaceClass());
							String classText = classBuilder.toString();
							System.out.println(classText);
							StringBuilder subclassBuilder = (new StringBuilder("getInterfaceSubclass=")).append(usbInterface.getInterfaceSubclass());
							String subclassText = subclassBuilder.toString();
							System.out.println(subclassText);
							// 11 is the USB smart card (CCID) interface class
							if (11 != usbInterface.getInterfaceClass() || usbInterface.getInterfaceSubclass() != 0) {
								System.out.println("Wrong interface");
							} else {
								UsbDeviceConnection connection = owner.usbManager
										.openDevice(owner.usbDevice);
								if (connection != null) {
									connection.claimInterface(usbInterface, true);
									byte descriptors[] = connection
											.getRawDescriptors();
									StringBuilder lengthBuilder = (new StringBuilder("descriptor.length=")).append(descriptors.length);
									String lengthText = lengthBuilder.toString();
									System.out.println(lengthText);
									if (CcidUtils.isCcidDescriptor(descriptors)) {
										owner.tryNextFlag = false;
										Message message = new Message();
										Handler handler = owner.updateHandler;
										Message sentMessage = message;
										handler.sendMessage(sentMessage);
									} else {
										owner.tryNextFlag = false;
										System.out.println("Unsupport reader");
										Resources resources = owner.getResources();
										String unsupportedText = resources.getString(R.string.unsupportReaderMsg);
										String errorText = unsupportedText;
										owner.showMessage(errorText);
									}
									connection.close();
								}
								break;
							}
						}
					}
				}
			}
			System.out.println("notifyAll");
			owner.notifyAll();
		}
	}
}

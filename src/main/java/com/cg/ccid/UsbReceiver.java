/*
 * Broadcast receiver for USB permission, attach and detach intents. It runs under MainActivity's
 * monitor and ends with notifyAll, waking any thread waiting on it. On permission or attach with
 * the permission extra true, it takes the first interface of the smart-card class with subclass 0
 * and checks its raw descriptors with CcidUtils.isCcidDescriptor. It then either posts to
 * updateHandler or shows the unsupported-reader message. On detach it closes the reader, drops a
 * pending permission request and restarts detection at the login view.
 */
package com.cg.ccid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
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
		// Stays true unless a smart-card interface was opened and its descriptors checked,
		// whatever that check returns.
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
						owner.unregisterReceiver(owner.usbReceiver);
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
				System.out.println("mDevice=" + owner.usbDevice);
				// Defaults to false, so an intent without the permission extra is treated as
				// denied.
				if (!intent.getBooleanExtra("permission", false)) {
					System.out.println("permission denied for usb device = " + owner.usbDevice);
				} else {
					System.out.println("UsbManager.EXTRA_PERMISSION_GRANTED=" + owner.usbDevice);
					if (owner.usbDevice != null) {
						System.out.println("getInterfaceCount=" + owner.usbDevice.getInterfaceCount());
						for (int i = 0; i < owner.usbDevice
								.getInterfaceCount(); i++) {
							UsbInterface usbInterface = owner.usbDevice
									.getInterface(i);
							System.out.println("getInterfaceClass=" + usbInterface.getInterfaceClass());
							System.out.println("getInterfaceSubclass=" + usbInterface.getInterfaceSubclass());
							if (UsbConstants.USB_CLASS_CSCID != usbInterface.getInterfaceClass() || usbInterface.getInterfaceSubclass() != 0) {
								System.out.println("Wrong interface");
							} else {
								UsbDeviceConnection connection = owner.usbManager
										.openDevice(owner.usbDevice);
								if (connection != null) {
									// Claimed with force, which detaches any kernel driver holding
									// the interface.
									connection.claimInterface(usbInterface, true);
									byte descriptors[] = connection
											.getRawDescriptors();
									System.out.println("descriptor.length=" + descriptors.length);
									if (CcidUtils.isCcidDescriptor(descriptors)) {
										owner.tryNextFlag = false;
										owner.updateHandler.sendMessage(new Message());
									} else {
										owner.tryNextFlag = false;
										System.out.println("Unsupport reader");
										owner.showMessage(owner.getResources().getString(R.string.unsupportReaderMsg));
									}
									// The connection serves only this check and is closed before
									// the receiver returns.
									connection.close();
								}
								// Stops after the first matching interface, even when openDevice
								// returned null.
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

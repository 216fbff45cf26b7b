/*
 * USB host stand-in for Robolectric: a device connection whose descriptors and transfers reach
 * the plugged-in reader stand-in (Robolectric's own shadow has no descriptors and no bulk-in data).
 */
package com.cg.standin;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbDeviceConnectionStandIn {

	@Implementation
	protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
		return CcidReaderStandIn.plugged != null;
	}

	@Implementation
	protected byte[] getRawDescriptors() {
		CcidReaderStandIn reader = CcidReaderStandIn.plugged;
		return reader == null ? null : reader.rawDescriptors();
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		CcidReaderStandIn reader = CcidReaderStandIn.plugged;
		return reader == null ? -1 : reader.transfer(endpoint.getAddress(), buffer, offset, length, timeout);
	}

	@Implementation
	protected void close() {
	}
}

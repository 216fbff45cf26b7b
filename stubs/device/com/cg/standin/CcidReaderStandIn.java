/*
 * Stand-in for a USB CCID smart-card reader (a device): one slot, bulk IN/OUT and (unless left
 * out) interrupt IN endpoints, TPDU level. It answers the PC_to_RDR messages the app sends, passes
 * XfrBlock payloads to the inserted card stand-in and reports card insertion and removal on the
 * interrupt endpoint. For Robolectric only; plugIn/unplug act as the USB host does.
 */
package com.cg.standin;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class CcidReaderStandIn {

	static volatile CcidReaderStandIn plugged;

	private static final int BULK_IN = 0x81;
	private static final int BULK_OUT = 0x02;
	private static final int INTERRUPT_IN = 0x83;
	private static final int MAX_IFSD = 254;

	private final boolean ccidDescriptor;
	private final boolean interruptEndpoint;
	private final UsbDevice device;
	private final LinkedBlockingQueue<byte[]> interrupts = new LinkedBlockingQueue<byte[]>();
	private CardStandIn card;
	private boolean powered;
	private byte[] pending;
	private boolean timeExtension;

	private CcidReaderStandIn(boolean ccidDescriptor, boolean interruptEndpoint) {
		this.ccidDescriptor = ccidDescriptor;
		this.interruptEndpoint = interruptEndpoint;
		UsbInterface usbInterface = new UsbInterface(0, 0, "CCID", 11, 0, 0);
		UsbEndpoint[] endpoints = { new UsbEndpoint(BULK_IN, 2, 64, 0), new UsbEndpoint(BULK_OUT, 2, 64, 0),
				new UsbEndpoint(INTERRUPT_IN, 3, 8, 24) };
		usbInterface.setEndpoints(interruptEndpoint ? endpoints : Arrays.copyOf(endpoints, 2));
		UsbConfiguration configuration = new UsbConfiguration(1, "CCID", 0x80, 50);
		configuration.setInterfaces(new UsbInterface[] { usbInterface });
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Stand-in",
				"CCID reader", "1.00", new UsbConfiguration[] { configuration }, null, false, false,
				false, false, false).build(new IUsbSerialReader.Default());
	}

	/**
	 * Plugs a reader in; without the CCID class descriptor it is a reader the app cannot use.
	 */
	public static CcidReaderStandIn plugIn(boolean ccidDescriptor) {
		return plugIn(ccidDescriptor, true);
	}

	/**
	 * Plugs a reader in, one without the optional interrupt endpoint if so asked.
	 */
	public static CcidReaderStandIn plugIn(boolean ccidDescriptor, boolean interruptEndpoint) {
		CcidReaderStandIn reader = new CcidReaderStandIn(ccidDescriptor, interruptEndpoint);
		plugged = reader;
		ShadowUsbManager usb = Shadow.extract(usbManager());
		usb.addOrUpdateUsbDevice(reader.device, false);
		return reader;
	}

	/**
	 * Unplugs the reader and sends the broadcast the host sends.
	 */
	public void unplug() {
		plugged = null;
		ShadowUsbManager usb = Shadow.extract(usbManager());
		usb.removeUsbDevice(device);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	public synchronized void insert(CardStandIn inserted) {
		card = inserted;
		powered = false;
		interrupts.add(new byte[] { 0x50, 0x03 });
	}

	/**
	 * The next XfrBlock is answered with a time extension (bStatus 0x80, no data); the card's
	 * answer comes on the host's next block.
	 */
	public synchronized void extendTime() {
		timeExtension = true;
	}

	public synchronized void remove() {
		card = null;
		powered = false;
		interrupts.add(new byte[] { 0x50, 0x02 });
	}

	private static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	byte[] rawDescriptors() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 18, 1, 0x10, 0x01, 0, 0, 0, 64, 0x34, 0x12, 0x78, 0x56, 0, 1, 1, 2, 0, 1 }, 0, 18);
		int endpoints = interruptEndpoint ? 3 : 2;
		int total = 9 + 9 + (ccidDescriptor ? 54 : 0) + endpoints * 7;
		out.write(new byte[] { 9, 2, (byte) total, 0, 1, 1, 0, (byte) 0x80, 50 }, 0, 9);
		out.write(new byte[] { 9, 4, 0, 0, (byte) endpoints, 11, 0, 0, 0 }, 0, 9);
		if (ccidDescriptor) {
			byte[] ccid = new byte[54];
			ccid[0] = 54;
			ccid[1] = 0x21;
			ccid[2] = 0x10;
			ccid[3] = 0x01;
			ccid[5] = 0x07;
			ccid[6] = 0x03;
			ccid[28] = (byte) MAX_IFSD;
			ccid[42] = 0x01;
			ccid[44] = 0x0F;
			ccid[45] = 0x01;
			ccid[53] = 1;
			out.write(ccid, 0, 54);
		}
		out.write(new byte[] { 7, 5, (byte) BULK_IN, 2, 64, 0, 0 }, 0, 7);
		out.write(new byte[] { 7, 5, BULK_OUT, 2, 64, 0, 0 }, 0, 7);
		if (interruptEndpoint) {
			out.write(new byte[] { 7, 5, (byte) INTERRUPT_IN, 3, 8, 0, 24 }, 0, 7);
		}
		return out.toByteArray();
	}

	int transfer(int address, byte[] buffer, int offset, int length, int timeout) {
		if (address == INTERRUPT_IN) {
			try {
				byte[] event = interrupts.poll(timeout, TimeUnit.MILLISECONDS);
				if (event == null) {
					return -1;
				}
				int n = Math.min(length, event.length);
				System.arraycopy(event, 0, buffer, offset, n);
				return n;
			} catch (InterruptedException e) {
				return -1;
			}
		}
		synchronized (this) {
			if (address == BULK_OUT) {
				byte[] message = new byte[length];
				System.arraycopy(buffer, offset, message, 0, length);
				pending = answer(message);
				return length;
			}
			if (pending == null) {
				return -1;
			}
			int n = Math.min(length, pending.length);
			System.arraycopy(pending, 0, buffer, offset, n);
			pending = null;
			return n;
		}
	}

	/**
	 * The RDR_to_PC message for one PC_to_RDR message; bStatus tells the card's state and a failed
	 * command, with ICC_MUTE as the error.
	 */
	private byte[] answer(byte[] message) {
		int type = message[0] & 0xFF;
		byte sequence = message[6];
		int length = message[1] & 0xFF | (message[2] & 0xFF) << 8;
		byte[] data = new byte[length];
		System.arraycopy(message, 10, data, 0, length);
		byte[] result = null;
		int answerType = 0x80;
		boolean extended = false;
		switch (type) {
		case 0x62: // IccPowerOn
			if (card != null) {
				result = card.powerOn();
				powered = result != null;
			}
			break;
		case 0x63: // IccPowerOff
			powered = false;
			answerType = 0x81;
			result = new byte[0];
			break;
		case 0x65: // GetSlotStatus
			answerType = 0x81;
			result = new byte[0];
			break;
		case 0x61: // SetParameters
			answerType = 0x82;
			result = powered ? data : null;
			break;
		case 0x6F: // XfrBlock
			result = powered ? card.exchange(data) : null;
			if (result != null && timeExtension) {
				timeExtension = false;
				extended = true;
				result = new byte[0];
			}
			break;
		default:
			answerType = 0x81;
		}
		int iccStatus = card == null ? 2 : powered ? 0 : 1;
		byte[] reply = new byte[10 + (result == null ? 0 : result.length)];
		reply[0] = (byte) answerType;
		if (result != null) {
			reply[1] = (byte) result.length;
			reply[2] = (byte) (result.length >> 8);
			System.arraycopy(result, 0, reply, 10, result.length);
		}
		reply[6] = sequence;
		reply[7] = (byte) (iccStatus | (result == null ? 0x40 : extended ? 0x80 : 0));
		reply[8] = (byte) (result == null ? 0xFE : extended ? 1 : 0);
		if (answerType == 0x82) {
			reply[9] = message[7];
		}
		return reply;
	}
}

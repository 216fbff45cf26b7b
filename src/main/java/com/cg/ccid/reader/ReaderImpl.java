/*
 * Drives a USB smart-card reader through CCID bulk messages and an interrupt endpoint. open claims
 * interface 0, reads the class descriptor for slot count, maximum IFSD and feature flags, finds
 * endpoints, queries slot status and starts a MonitorThread that reports card changes to the
 * StatusListener. Callers then use getAtr, setupProtocol and transmit in that order, since
 * setupProtocol reads the stored ATR and transmit picks its path from the negotiated protocol.
 * close stops the monitor, powers the card off and releases the connection. The connection, bulk
 * endpoints and sequence counter are static, so all instances share them.
 */
package com.cg.ccid.reader;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.iso7816.iso7816jni.ISO7816Jni;

/**
 * CCID reader device implementation.
 *
 */
public final class ReaderImpl implements CcidReader {
	/**
	 * Static, so the latest findEndpoints call on any instance sets the endpoints every instance
	 * uses.
	 */
	private static UsbEndpoint bulkInEndpoint;
	private static UsbEndpoint bulkOutEndpoint;
	private ISO7816Jni iso7816Jni;
	private UsbManager usbManager;
	/**
	 * Static and package-visible so MonitorThread and pollInterrupt can read from it; assigned in
	 * open.
	 */
	static UsbDeviceConnection connection;
	UsbEndpoint interruptEndpoint;
	private StatusListener listener;
	private byte[] atr;
	private boolean opened = false;
	/**
	 * Card state reported to the listener: 1 absent (initial value and after close), 2 present, 6
	 * after a successful ATR read.
	 */
	private int status = 1;
	/**
	 * Reset to 1 in open and incremented once per message; as a byte it wraps from 127 to -128.
	 */
	private static byte sequenceCounter;
	/**
	 * Volatile because close sets it on the caller's thread while MonitorThread reads it and
	 * clears it when it exits.
	 */
	volatile boolean stopMonitor = false;
	/**
	 * 1 for T=0, 2 for T=1, 4 for an unknown protocol, as set by setupProtocol.
	 */
	private int protocol;
	private int slotCount;
	private int maxIfsd;
	private int dwFeatures;
	private Thread monitorThread;

	public ReaderImpl(UsbManager usbManager) {
		Log.d("ReaderImlp", "ReaderImlp construct");
		this.usbManager = usbManager;
		this.iso7816Jni = new ISO7816Jni();
	}

	/**
	 * XOR of len bytes from startPos, used as the block check byte; e.g. {0x00,0xC1,0x01,0x20}
	 * gives 0xE0.
	 */
	private static byte XORChecksum(byte[] data, int startPos, int len) {
		byte checksum = 0;
		for (int i = startPos; i < startPos + len; i++) {
			checksum ^= data[i];
		}
		return checksum;
	}

	/**
	 * Maps the running protocol from ISO7816Jni to this class's codes: 0 gives 1, 1 gives 2,
	 * anything else 4.
	 */
	private static int runningProtocol2BytesTable(int runningProtocol) {
		switch (runningProtocol) {
		case 0:
			return 1;
		case 1:
			return 2;
		}
		return 4;
	}

	/**
	 * Writes the whole message on bulk-out, then reads up to receiveLen bytes from bulk-in, each
	 * with a 5-second timeout. It returns the received count or -1 on failure; the sent count is
	 * only logged.
	 */
	private static int sendAndReceive(byte[] send, byte[] receive, int receiveLen) {
		System.out.printf("Send len = %d >>> ", send.length);
		int sendLen = connection.bulkTransfer(bulkOutEndpoint, send, send.length, 5000);
		Log.d("ReaderImlp", "Real send length=" + sendLen);
		Log.d("ReaderImlp", "Receive response start");
		int revLen = connection.bulkTransfer(bulkInEndpoint, receive, receiveLen, 5000);
		System.out.printf("Recv len = %d <<< ", revLen);
		return revLen;
	}

	/**
	 * Notifies the listener only when the value changes, so a listener must be set before open,
	 * which calls this.
	 */
	final void updateStatus(int slot, int newStatus) {
		Log.d("ReaderImlp", "currentStatus =" + this.status + ", newStatus=" + newStatus);
		if (this.status != newStatus) {
			this.listener.onStatusChanged(slot, this.status, newStatus);
			this.status = newStatus;
		}
	}

	/**
	 * Keeps the last bulk-in, bulk-out and interrupt endpoint found; other endpoint types are only
	 * logged.
	 */
	private void findEndpoints(UsbInterface usbInterface) {
		Log.d("ReaderImlp", "getEndpointCount=" + usbInterface.getEndpointCount());

		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			int type = endpoint.getType();
			int dir = endpoint.getDirection();
			Log.d("ReaderImlp", "Endpoint Type =" + type);
			Log.d("ReaderImlp", "Endpoint DIR =" + dir);
			switch (type) {
			case UsbConstants.USB_ENDPOINT_XFER_BULK:
				if (dir == UsbConstants.USB_DIR_IN) {
					bulkInEndpoint = endpoint;
				} else {
					bulkOutEndpoint = endpoint;
				}
				break;
			case UsbConstants.USB_ENDPOINT_XFER_INT:
				interruptEndpoint = endpoint;
				break;
			default:
				Log.d("ReaderImlp", "Unsupport type =" + type);
			}
		}
	}

	/**
	 * Reads one 2-byte interrupt message within 1.5 s and ignores a timeout. Type 0x50
	 * (NotifySlotChange) carries a bitmap where bit 1 marks a slot 0 change and bit 0 its card
	 * presence, with bits 3 and 2 doing the same for slot 1; e.g. {0x50,0x03} sets status 2 for
	 * slot 0. When both slots changed only slot 0 is reported, and both slots share one status
	 * field.
	 */
	static void pollInterrupt(ReaderImpl reader) {
		byte[] buffer = new byte[2];
		if (reader.interruptEndpoint == null) {
			Log.d("ReaderImlp", "endpointInt == null");
			return;
		}
		if (connection == null) {
			Log.d("ReaderImlp", "connection == null");
			return;
		}
		int revLen = connection.bulkTransfer(reader.interruptEndpoint, buffer, buffer.length, 1500);
		if (revLen == -1) {
			return;
		}
		for (int i = 0; i < revLen; i++) {
			System.out.printf("0x%02X ", buffer[i]);
		}
		System.out.println();
		if (buffer[0] == 80) {
			Log.d("ReaderImlp", "NotifySlotChange");
			if ((buffer[1] & 0x2) == 2) {
				Log.d("ReaderImlp", "slot 0 change ");
				if ((buffer[1] & 0x1) == 1) {
					reader.updateStatus(0, 2);
					Log.d("ReaderImlp", "slot 0 card present");
				} else {
					reader.updateStatus(0, 1);
					Log.d("ReaderImlp", "slot 0 card absent");
				}
			} else if ((buffer[1] & 0x8) == 8) {
				Log.d("ReaderImlp", "slot 1 change ");
				if ((buffer[1] & 0x4) == 4) {
					reader.updateStatus(1, 2);
					Log.d("ReaderImlp", "slot 1 card present");
				} else {
					reader.updateStatus(1, 1);
					Log.d("ReaderImlp", "slot 1 card absent");
				}
			}
		} else if (buffer[0] == 81) {
			Log.d("ReaderImlp", "hareware error");
		} else {
			Log.d("ReaderImlp", "Unsupport response");
		}
	}

	/**
	 * Walks the raw descriptors by their length bytes. For each descriptor of type 0x21, the CCID
	 * class descriptor, it stores the slot count (offset 4 plus one), the little-endian dwMaxIFSD
	 * at offsets 28..31 and dwFeatures at 40..43. Returns true if at least one was found; a later
	 * one overwrites earlier values.
	 */
	private boolean parseDescriptor(byte[] descriptors) {
		boolean ret = false;
		System.out.printf("descriptor, len=%d\n", descriptors.length);
		for (int i = 0; i < descriptors.length; i++) {
			System.out.printf("0x%02X ", descriptors[i]);
		}
		System.out.println();
		for (int i = 0; i < descriptors.length;) {
			byte bLength = descriptors[i];
			byte bDescriptorType = descriptors[(i + 1)];
			if (bDescriptorType == 33) {
				System.out.println("bDescriptorType is Smart Card Device Class");
				this.slotCount = (descriptors[(i + 4)] + 1);
				System.out.printf("mSlotNumber=0x%X\n", this.slotCount);
				this.maxIfsd = (descriptors[(i + 28)] & 0xFF | descriptors[(i + 29)] << 8 & 0xFF00
						| (descriptors[(i + 30)] & 0xFF) << 16 | (descriptors[(i + 31)] & 0xFF) << 24);

				System.out.printf("mDwMaxIFSD=0x%X\n", this.maxIfsd);

				// E.g. bytes {0xBA,0x04,0x02,0x00} give 0x000204BA, whose 0x20000 bit selects the
				// short APDU path in transmit.
				this.dwFeatures = (descriptors[(i + 40)] & 0xFF | descriptors[(i + 41)] << 8 & 0xFF00
						| (descriptors[(i + 42)] & 0xFF) << 16 | (descriptors[(i + 43)] & 0xFF) << 24);

				System.out.printf("dwFeatures=0x%X\n", this.dwFeatures);
				ret = true;
			} else {
				System.out.printf("unsupport bDescriptorType=0x%X\n", (int) bDescriptorType);
			}
			i += bLength;
		}
		return ret;
	}

	/**
	 * Wraps the command in an XfrBlock message (type 0x6F), sends it and copies the reply payload
	 * to the start of response, returning its length. A transfer failure throws with code -1; an
	 * empty reply with status byte 1 throws with the error byte at offset 8; any other empty reply
	 * returns 0.
	 */
	public static int transmitXfrBlock(byte[] command, int commandLength, byte[] response, int responseLength) {
		ApduCommand apdu = new ApduCommand((byte) 111, commandLength, sequenceCounter++, new byte[3], command);
		byte[] send = apdu.toBytes();
		int revLen = sendAndReceive(send, response, responseLength);
		if (revLen == -1) {
			CcidException ccidException = new CcidException();
			ccidException.setErrorCode(revLen);
			throw ccidException;
		}
		// A status byte of exactly 0x80 is replaced by a 5-byte payload NAD 0, PCB 0xC3, LEN 1,
		// INF 0 plus its XOR check byte, which parseData then returns as the reply.
		if (response[7] == (byte) 128) {
			response[1] = 5;
			response[2] = 0;
			response[3] = 0;
			response[4] = 0;
			response[10] = 0;
			response[11] = -61;
			response[12] = 1;
			response[13] = 0;
			response[14] = XORChecksum(response, 10, 4);
		}
		byte[] tmp = null;
		tmp = ApduCommand.parseData(response);
		int recvLen = 0;
		if (tmp != null) {
			System.arraycopy(tmp, 0, response, 0, tmp.length);
			recvLen = tmp.length;
		} else if (response[7] == 1) {
			CcidException ccidException = new CcidException();
			ccidException.setErrorCode(response[8]);
			throw ccidException;
		}
		return recvLen;
	}

	/**
	 * Sends a power-off message (type 0x63) and returns -1 if the exchange fails, else 0; the
	 * reply is not examined.
	 */
	private static int powerOff() {
		byte[] send = null;
		byte[] receive = null;

		ApduCommand apdu = new ApduCommand((byte) 99, 0, sequenceCounter++, new byte[3], null);
		send = apdu.toBytes();
		receive = new byte[256];
		int revLen = sendAndReceive(send, receive, receive.length);
		if (revLen == -1) {
			return revLen;
		}
		return 0;
	}

	@Override
	public final int open(UsbDevice usbDevice) {
		int ret = 0;
		if (usbDevice == null) {
			Log.d("ReaderImlp", "device == null");
			ret = -1;
			return ret;
		}
		Log.d("ReaderImlp", "call method to set up device communication");
		Log.d("ReaderImlp", "device=" + usbDevice.toString());
		Log.d("ReaderImlp", "device=" + usbDevice.describeContents());
		UsbInterface usbInterface = usbDevice.getInterface(0);
		Log.d("ReaderImlp", "interface=" + usbInterface.toString());
		Log.d("ReaderImlp", "interface=" + usbInterface.describeContents());
		connection = this.usbManager.openDevice(usbDevice);
		boolean claimed = connection.claimInterface(usbInterface, false);
		Log.d("ReaderImlp", "claimed=" + claimed);
		if (!claimed) {
			Log.d("ReaderImlp", "CCID device is using");
			connection.close();
			ret = -1;
			return ret;
		}
		byte[] rawDescriptors = connection.getRawDescriptors();
		if (!parseDescriptor(rawDescriptors)) {
			Log.d("ReaderImlp", "This is not CCID device");
			connection.close();
			ret = -1;
			return ret;
		}

		findEndpoints(usbInterface);

		// Sequence numbers restart at 1 for each opened device.
		sequenceCounter = 1;
		byte[] send = null;
		byte[] receive = null;

		this.opened = true;

		// Slot status query (type 0x65): ICC status bits 0..1 of 0 or 1 mean a card is present and
		// 2 means none; a failed transfer (-1) or value 3 leaves the status unchanged.
		ApduCommand apdu = new ApduCommand((byte) 101, 0, sequenceCounter++, new byte[3], null);
		send = apdu.toBytes();
		receive = new byte[256];
		int revLen = sendAndReceive(send, receive, receive.length);
		int slotStatus = revLen != -1 ? receive[7] & 0x03 : revLen;
		switch (slotStatus) {
		case 0:
		case 1:
			updateStatus(0, 2);
			break;
		case 2:
			updateStatus(0, 1);
			break;
		default:
			Log.d("ReaderImlp", "getSlotStatus, Do not thing");
		}
		// Started last, once endpoints are known, because it reads the interrupt endpoint and the
		// static connection.
		this.monitorThread = new MonitorThread(this);
		this.monitorThread.start();
		return ret;
	}

	@Override
	public final int transmit(byte[] command, int commandLength, byte[] response, int responseLength) {
		int ret = -1;

		switch (this.dwFeatures & 0xf0000) {
		case 65536:
			System.out.println("CCID_CLASS_TPDU");
			if (this.protocol == 1) {
				ret = transmitXfrBlock(command, commandLength, response, responseLength);
			} else if (this.protocol == 2) {
				int[] pResponseLen = new int[1];
				System.out.printf("transmit = %d >>> ", commandLength);
				System.out.println();
				int rel = ISO7816Jni.SCTransmit(command, commandLength, response, pResponseLen);
				// A nonzero ISO7816Jni result becomes the thrown exception's error code.
				if (rel != 0) {
					CcidException ccidException = new CcidException();
					ccidException.setErrorCode(rel);
					throw ccidException;
				}
				System.out.printf("transmit response = %d <<< ", pResponseLen[0]);
				System.out.println();
				ret = pResponseLen[0];
			} else {
				System.out.println("Unsupport protocol");
			}
			break;
		case 131072:
			System.out.println("CCID_CLASS_SHORT_APDU");
			if ((this.protocol == 1) || (this.protocol == 2)) {
				ret = transmitXfrBlock(command, commandLength, response, responseLength);
			} else {
				System.out.println("Unsupport protocol");
			}
			break;
		case 262144:
			System.out.println("Unsupport CCID_CLASS_EXTENDED_APDU");
			break;
		default:
			System.out.println("Unsupport CCID_CLASS_CHARACTER, mDwFeatures=" + this.dwFeatures);
			CcidException ccidException = new CcidException();
			throw ccidException;
		}
		return ret;
	}

	@Override
	public final void setListener(StatusListener stateListener) {
		this.listener = stateListener;
	}

	@Override
	public final byte[] getAtr() {
		byte[] send = null;
		byte[] receive = null;
		powerOff();
		ApduCommand apdu = new ApduCommand((byte) 98, 0, sequenceCounter++, new byte[3], null);
		send = apdu.toBytes();
		receive = new byte[256];
		sendAndReceive(send, receive, receive.length);

		byte iccStatus = (byte) (receive[7] & 0x3);
		byte slotError = (byte) (receive[7] & 0x3C);
		byte commandStatus = (byte) (receive[7] & 0xC0);

		StatusByte statusByte = new StatusByte(iccStatus, slotError, commandStatus);
		if (statusByte.commandStatus == 0) {
			this.atr = ApduCommand.parseData(receive);
			updateStatus(0, 6);
		} else {
			Log.d("ReaderImlp", "commandStatus error");
			this.atr = null;
		}
		return this.atr;
	}

	@Override
	public final int setupProtocol() {
		int prefer = 1;
		int tranProtocol = ISO7816Jni.SetupProtocol(this.atr, this.atr.length, prefer) & 0xFF;
		this.protocol = runningProtocol2BytesTable(tranProtocol);
		byte[] send = null;
		byte[] receive = null;

		if (this.protocol == 4) {
			Log.d("ReaderImlp", "Unsupport protocol setting, get default value");
			prefer = 255;
			tranProtocol = ISO7816Jni.SetupProtocol(this.atr, this.atr.length, prefer) & 0xFF;
			this.protocol = runningProtocol2BytesTable(tranProtocol);
		}
		int pProtocolInfo = ISO7816Jni.GetProtocolInfo();
		byte bmFindexDindex = (byte) (pProtocolInfo & 0xFF);
		byte bmWaitingIntegers = (byte) (pProtocolInfo >> 8);
		byte bIFSC = (byte) (pProtocolInfo >> 16);
		byte bGuardTime = (byte) (pProtocolInfo >> 24);
		Log.d("ReaderImlp", "mRunningProtocol=" + this.protocol);
		Log.d("ReaderImlp", "tranProtocol=" + tranProtocol);
		System.out.printf("bmFindexDindex=0x%X\n", bmFindexDindex);
		System.out.printf("bmWaitingIntegers=0x%X\n", bmWaitingIntegers);
		System.out.printf("bIFSC=0x%X\n", bIFSC);
		System.out.printf("bGuardTime=0x%X\n", bGuardTime);
		// IFSC is capped at the reader's maximum IFSD from the descriptor.
		if (bIFSC >= this.maxIfsd) {
			bIFSC = (byte) this.maxIfsd;
		}
		byte ifsSizeSetting = bIFSC;
		System.out.printf("ifsSizeSetting=0x%X\n", ifsSizeSetting);
		ApduCommand apdu = null;
		byte[] data = null;
		receive = new byte[256];
		// PPS0 value: 0x10 means PPS1 follows with T=0, and 0x11 means the same with T=1.
		int protocolSetting = this.protocol == 1 ? 16 : 17;
		Log.d("ReaderImlp", "protocolSetting=" + protocolSetting);
		// For T=0 only the reader parameters are set, with a 5-byte SetParameters (type 0x61)
		// payload.
		if (this.protocol == 1) {
			apdu = new ApduCommand((byte) 97, 5, sequenceCounter++, new byte[3], new byte[] { bmFindexDindex, 0,
					bGuardTime, bmWaitingIntegers, 0 });

			send = apdu.toBytes();
			sendAndReceive(send, receive, receive.length);
		} else {
			// Otherwise a PPS request FF, PPS0, Fi/Di, PCK is sent as an XfrBlock; no reply in
			// this branch is examined.
			apdu = new ApduCommand((byte) 111, 4, sequenceCounter++, new byte[3], new byte[] { -1, (byte) protocolSetting,
					bmFindexDindex, -1 });

			data = apdu.toBytes();
			// Replaces the placeholder check byte with the XOR of PPSS, PPS0 and PPS1 at offsets
			// 10..12.
			data[13] = XORChecksum(data, 10, 3);
			send = data;
			sendAndReceive(send, receive, receive.length);
			// SetParameters with protocol number 1 in header byte 7 and a 7-byte payload carrying
			// the capped IFSC.
			apdu = new ApduCommand((byte) 97, 7, sequenceCounter++, new byte[] { 1, 0, 0 }, new byte[] { bmFindexDindex,
					16, bGuardTime, bmWaitingIntegers, 0, ifsSizeSetting, 0 });

			send = apdu.toBytes();
			sendAndReceive(send, receive, receive.length);
			// A block with NAD 0, PCB 0xC1, LEN 1 and the reader's maximum IFSD as its one byte;
			// the XOR check at offset 14 is filled in below.
			apdu = new ApduCommand((byte) 111, 5, sequenceCounter++, new byte[3], new byte[] { 0, -63, 1,
					(byte) this.maxIfsd, -1 });

			data = apdu.toBytes();
			data[14] = XORChecksum(data, 10, 4);
			send = data;
			sendAndReceive(send, receive, receive.length);
		}
		return this.protocol;
	}

	@Override
	public final void close() {
		Log.d("ReaderImlp", "close");
		this.opened = false;
		this.status = 1;
		if (this.monitorThread.isAlive()) {
			this.stopMonitor = true;
			while (this.stopMonitor) {
				Log.d("ReaderImlp", "Monitor thread is not stop, wait some time");
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d("ReaderImlp", "Monitor thread is stop");
		}
		powerOff();
		connection.close();
		Log.d("ReaderImlp", "mISO7816Jni.close()");
		this.iso7816Jni.close();
	}

	@Override
	public final boolean isOpen() {
		return this.opened;
	}
}

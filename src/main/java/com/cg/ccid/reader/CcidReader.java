package com.cg.ccid.reader;

import android.hardware.usb.UsbDevice;

/**
 * Interface definition for CCID.
 *
 */
public interface CcidReader {

	/**
	 * Set up communication with CCID reader device.
	 *
	 * @return 0 successful, -1 failed
	 */
	int open(UsbDevice device);

	/**
	 * Releases all resources related to CCID.
	 *
	 */
	void close();

	/**
	 * Returns true iff communication with CCID reader device was set up.
	 *
	 * @return boolean
	 */
	boolean isOpen();

	/**
	 * Block transmission data to and from CCID reader device .
	 */
	int transmit(byte[] command, int commandLength, byte[] response, int responseLength);

	/**
	 * Register StatusListener.
	 */
	void setListener(StatusListener listener);

	/**
	 * Get card reset ATR respond.
	 */
	byte[] getAtr();

	/**
	 * Reader prepare to switch to T=0 or T=1 protocol.
	 *
	 * @return 1 T=0, 2 T=1, 4 Unknown protocol
	 */
	int setupProtocol();
}

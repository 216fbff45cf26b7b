/*
 * Contract for sending a command byte array and filling a response buffer.
 */
package com.cg.ccid;

public interface ApduTransmitter {
	public abstract int transmit(byte command[], byte response[], int responseLength);
}

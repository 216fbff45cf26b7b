/*
 * Holds the three masked parts of a CCID reply status byte; only commandStatus is readable in the
 * package, where getAtr checks it.
 */
package com.cg.ccid.reader;

public final class StatusByte {
	private byte iccStatus;
	private byte slotError;
	byte commandStatus;

	public StatusByte(byte iccStatus, byte slotError, byte commandStatus) {
		this.iccStatus = iccStatus;
		this.slotError = slotError;
		this.commandStatus = commandStatus;
	}
}

/*
 * Holds the ApduTransmitter passed in, which AtrController supplies as MainActivity.
 */
package com.cg.ccid;

/**
 * 讀取器操作工具
 *
 */
public final class ReaderWrapper {

	ApduTransmitter transport;
	
	public ReaderWrapper(ApduTransmitter transport) {
		this.transport = transport;
	}
	
	
}

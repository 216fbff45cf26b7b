/*
 * Sends fixed APDU sequences through an ApduTransmitter to verify a PIN or to read records from
 * the card. Every method first selects the same applet and then a file, and sends one or two
 * further commands. Success is judged only by the last two response bytes, which must be the ISO
 * 7816 status 90 00. Each call uses its own 512-byte receive buffer, so calls share no state
 * beyond the transport.
 */
package com.cg.ccid;

import com.cg.util.HexUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 卡片指令
 */
public final class CardApdu {

	ApduTransmitter transport;
	
	public CardApdu(ApduTransmitter transport) {
		this.transport = transport;
	}

	/**
	 * Returns 0 when the card accepts the PIN and -1 when the PIN length is outside 6..16
	 * characters, in which case nothing is sent. Returns -2 when the verify response is shorter
	 * than two bytes or carries any other status.
	 */
	public final int verifyPin(String pin) {

		int retVal = 0;

		byte[] recvBuffer = new byte[512];
		
		if (pin.equals("") || pin.length() < 6 || pin.length() > 16) {
			System.out.println("Pin is not valid");
			retVal = -1;
		} else {
			
			String strCmd;
			byte[] command;
			int resultLength = 0;
			
			//Select applet
			strCmd = "00A4040008A000000172950001";
			command = HexUtils.hexToBytes(strCmd);
			resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
			
			//Select file
			strCmd = "00A40200021001";
			command = HexUtils.hexToBytes(strCmd);
			resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
			
			
			//verify Pin
			strCmd = "0020001008" + pin;
			// Pads the PIN with F characters to 16 characters; for example "123456" gives fillLen
			// 10 and becomes "123456FFFFFFFFFF".
			int fillLen = 16 - pin.length();
			System.out.println("fillLen=" + fillLen);
			for (int i = 0; i < fillLen; i++) {
				strCmd += "F";
			}
			command = HexUtils.hexToBytes(strCmd);
			resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
			
			// Only this third response decides the result, because resultLength and recvBuffer
			// from the two select commands are overwritten by it.
			if (resultLength >= 2) {
				
				// The status bytes are the last two bytes of the response, wherever the data ends.
				byte sw1 = recvBuffer[resultLength - 2];
				byte sw2 = recvBuffer[resultLength - 1];
				
				if (sw1 == (byte) 0x90 && sw2 == (byte) 0) {
					retVal = 0;
				} else {
					retVal = -2;
					System.out.println("Response error sw1=" + sw1 + ", sw2=" + sw2 + "\n");
				}
				
				
			} else {
				retVal = -2;
				System.out.println("Response length error\n");
			}
			
		}
		
		return retVal;
	}
	
	/**
	 * Returns a two-element list: a 3-character value from record 1 and a 16-character value from
	 * record 3 of the selected file. Returns null if either read is short or has a non-success
	 * status. The second read is sent only after the first one succeeds.
	 */
	public final ArrayList readCardInfo() {

		ArrayList info = null;

		byte[] recvBuffer = new byte[512];
		
		String strCmd;
		byte[] command;
		int resultLength = 0;
		
		//Select applet
		strCmd = "00A4040008A000000172950001";
		command = HexUtils.hexToBytes(strCmd);
		resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
		
		//Select file
		strCmd = "00A40200021001";
		command = HexUtils.hexToBytes(strCmd);
		resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
		
		//Read Card Info
		strCmd = "00B2010400";
		command = HexUtils.hexToBytes(strCmd);
		resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
		
		if (resultLength >= 2) {
			
			byte sw1 = recvBuffer[resultLength - 2];
			byte sw2 = recvBuffer[resultLength - 1];
			
			if (sw1 == (byte) 0x90 && sw2 == (byte) 0) {
				
				String fid1 = "";
				byte[] name1 = new byte[3];
				
				// Data starts at offset 2, skipping the first two response bytes, and exactly 3
				// bytes are taken however much the card returned.
				System.arraycopy(recvBuffer, 2, name1, 0, name1.length);
		
				try {
					// If the charset lookup fails, the value stays the empty string.
					fid1 = new String(name1, "ascii");
		
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				//Read Card Info
				strCmd = "00B2030400";
				command = HexUtils.hexToBytes(strCmd);
				// Reuses recvBuffer, so the first record's bytes are overwritten; fid1 has already
				// been copied out.
				resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
				
				if (resultLength >= 2) {
					
					sw1 = recvBuffer[resultLength - 2];
					sw2 = recvBuffer[resultLength - 1];
					
					if (sw1 == (byte) 0x90 && sw2 == (byte) 0) {
						
						String fid2 = "";
						byte[] name2 = new byte[16];
						
						System.arraycopy(recvBuffer, 2, name2, 0, name2.length);
				
						try {
							fid2 = new String(name2, "ascii");
				
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						info = new ArrayList();
						info.add(fid1);
						info.add(fid2);
						
					} else {
						info = null;
						System.out.println("Response error sw1=" + sw1 + ", sw2=" + sw2 + "\n");
					}
					
				} else {
					info = null;
					System.out.println("Response length error\n");
				}
				
				
			} else {
				info = null;
				System.out.println("Response error sw1=" + sw1 + ", sw2=" + sw2 + "\n");
			}
			
			
		} else {
			info = null;
			System.out.println("Response length error\n");
		}
		
		return info;
	}
	
	
	/**
	 * Selects a different file than the other two methods and returns the text of its first
	 * record. Returns null on a short response or an error status.
	 */
	public final String readInAccount() {

		String cardName = null;

		byte[] recvBuffer = new byte[512];
		
		String strCmd;
		byte[] command;
		int resultLength = 0;
		
		//Select applet
		strCmd = "00A4040008A000000172950001";
		command = HexUtils.hexToBytes(strCmd);
		resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
		
		//Select file
		strCmd = "00A40200021002";
		command = HexUtils.hexToBytes(strCmd);
		resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
		
		//Read card name
		strCmd = "00B2010400";
		command = HexUtils.hexToBytes(strCmd);
		resultLength = transport.transmit(command, recvBuffer, recvBuffer.length);
		
		if (resultLength >= 2) {
			
			byte sw1 = recvBuffer[resultLength - 2];
			byte sw2 = recvBuffer[resultLength - 1];
			
			if (sw1 == (byte) 0x90 && sw2 == (byte) 0) {
				
				// Set to "" before decoding, so a failed charset lookup still returns a non-null
				// result.
				cardName = "";
				// The text length comes from the second response byte; a reply of xx 03 41 42 43
				// 90 00 yields 3 bytes from offset 2, "ABC".
				byte[] name = new byte[recvBuffer[1]];
				
				System.arraycopy(recvBuffer, 2, name, 0, name.length);
		
				try {
					
					cardName = new String(name, "ascii");
		
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				
			} else {
				System.out.println("Response error sw1=" + sw1 + ", sw2=" + sw2 + "\n");
			}
			
			
		} else {
			System.out.println("Response length error\n");
		}
		
		
		return cardName;
	}
	
	
}

/*
 * Stand-in for a T=0 card of no known type (a device): it selects its default application for an
 * empty AID and gives its CPLC to GET DATA 9F7F, answering 6Cxx when Le is not the CPLC's length.
 */
package com.cg.standin;

public final class OtherCardStandIn extends CardStandIn {

	private final byte[] cplc;

	public OtherCardStandIn(byte[] cplc) {
		super(new byte[] { 0x3B, 0x15, (byte) 0x96, 'O', 'T', 'H', 'E', 'R' });
		this.cplc = cplc;
	}

	@Override
	public byte[] process(byte[] apdu) {
		int instruction = apdu[1] & 0xFF;
		if (apdu[0] == 0 && instruction == 0xA4) {
			return status(apdu[2] == 4 && apdu[4] == 0 ? 0x9000 : 0x6A82);
		}
		if (apdu[0] == (byte) 0x80 && instruction == 0xCA && apdu[2] == (byte) 0x9F && apdu[3] == 0x7F) {
			return (apdu[4] & 0xFF) == cplc.length ? withStatus(cplc, 0x9000) : status(0x6C00 | cplc.length);
		}
		return status(apdu[0] == 0 ? 0x6D00 : 0x6E00);
	}
}

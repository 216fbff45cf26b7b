/*
 * Button handler that sends two fixed command APDUs through the reader transport and shows the
 * second command's data as hex, or an error text. The status word is the last two response bytes:
 * 0x6C causes one resend, and only 90 00 counts as success. A CcidException from any transmit
 * shows "ReaderException" instead.
 */
package com.cg.ccid;

import android.view.View;

import com.cg.androidccidreader.R;
import com.cg.ccid.reader.CcidException;
import com.cg.ccid.reader.CcidUtils;
import com.cg.util.HexUtils;

final class GetCplcListener implements View.OnClickListener {
	final AtrController owner;

	GetCplcListener(AtrController atrController) {
		owner = atrController;
	}

	@Override
	public final void onClick(View view) {
		try {
			byte cplc[] = null;
			ReaderWrapper readerWrapper = owner.reader;
			byte response[] = new byte[512];
			// The response to this command is not examined; only the next command's status is
			// checked.
			byte selectCommand[] = HexUtils.hexToBytes("00A4040000");
			readerWrapper.transport.transmit(selectCommand, response, response.length);
			byte getDataCommand[] = HexUtils.hexToBytes("80CA9F7F00");
			int length = readerWrapper.transport.transmit(getDataCommand, response, response.length);
			if (length >= 2) {
				byte sw1 = response[length - 2];
				byte sw2 = response[length - 1];
				// 0x6C: wrong length, repeat the command with the length given in SW2
				if (sw1 == 0x6C) {
					byte retryCommand[] = HexUtils.hexToBytes("80CA9F7F" + CcidUtils.toHex(sw2));
					length = readerWrapper.transport.transmit(retryCommand, response, response.length);
					sw1 = response[length - 2];
					sw2 = response[length - 1];
				}
				if (sw1 == (byte) 0x90 && sw2 == 0) {
					// The status bytes are dropped, so a 47-byte response gives 45 data bytes.
					cplc = new byte[length - 2];
					System.arraycopy(response, 0, cplc, 0, cplc.length);
				} else {
					System.out.println("Response error sw1=" + sw1 + ", sw2=" + sw2 + "\n");
				}
			} else {
				System.out.println("Response length error\n");
			}
			if (cplc != null) {
				owner.dialogHelper.showMessage(HexUtils.bytesToHex(cplc));
			} else {
				owner.dialogHelper.showMessage(
						owner.activity.getResources().getString(R.string.OtherCard_GetCPLC_Error));
			}
		} catch (CcidException e) {
			e.printStackTrace();
			owner.dialogHelper.showMessage("ReaderException");
		}
	}
}

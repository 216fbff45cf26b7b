package com.cg.ccid;

import android.content.res.Resources;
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
			byte selectCommand[] = HexUtils.hexToBytes("00A4040000");
			int selectSize = response.length;
			readerWrapper.transport.transmit(selectCommand, response, selectSize);
			byte getDataCommand[] = HexUtils.hexToBytes("80CA9F7F00");
			int getDataSize = response.length;
			int length = readerWrapper.transport
					.transmit(getDataCommand, response, getDataSize);
			if (length >= 2) {
				byte sw1 = response[length - 2];
				byte sw2 = response[length - 1];
				// 0x6C: wrong length, repeat the command with the length given in SW2
				if (sw1 == 108) {
					StringBuilder commandBuilder = new StringBuilder("80CA9F7F");
					String expectedLength = CcidUtils.toHex(sw2);
					byte retryCommand[] = HexUtils.hexToBytes(commandBuilder.append(expectedLength)
							.toString());
					byte buffer[] = response;
					int retrySize = buffer.length;
					length = readerWrapper.transport.transmit(retryCommand, response, retrySize);
					sw1 = response[length - 2];
					sw2 = response[length - 1];
				}
				if (sw1 == -112 && sw2 == 0) {
					cplc = new byte[length - 2];
					System.arraycopy(response, 0, cplc, 0, cplc.length);
				} else {
					StringBuilder errorBuilder = new StringBuilder(
							"Response error sw1=");
					StringBuilder withSw1 = errorBuilder.append(sw1);
					StringBuilder withSeparator = withSw1.append(
							", sw2=");
					StringBuilder withSw2 = withSeparator.append(sw2);
					StringBuilder withNewline = withSw2.append("\n");
					String errorText = withNewline.toString();
					System.out.println(errorText);
				}
			} else {
				System.out.println("Response length error\n");
			}
			if (cplc != null) {
				DialogHelper dialogHelper = owner.dialogHelper;
				String cplcHex = HexUtils.bytesToHex(cplc);
				dialogHelper.showMessage(cplcHex);
			} else {
				Resources resources = owner.activity.getResources();
				String errorMessage = resources
						.getString(R.string.OtherCard_GetCPLC_Error);
				owner.dialogHelper.showMessage(errorMessage);
			}
		} catch (CcidException e) {
			e.printStackTrace();
			owner.dialogHelper.showMessage("ReaderException");
		}
	}
}

/*
 * Negative-button handler for the PIN dialog that only logs; AlertDialog's own button handling
 * closes the dialog.
 */
package com.cg.ccid;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final DialogHelper owner;

	CancelClickListener(DialogHelper dialogHelper) {
		owner = dialogHelper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		System.out.println("cancel");
	}
}

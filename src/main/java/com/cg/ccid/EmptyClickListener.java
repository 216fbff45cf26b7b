/*
 * Do-nothing button handler, so the message box's OK button just dismisses the dialog.
 */
package com.cg.ccid;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
	final DialogHelper owner;

	EmptyClickListener(DialogHelper dialogHelper) {
		owner = dialogHelper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}

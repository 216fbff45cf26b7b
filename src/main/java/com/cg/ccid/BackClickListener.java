/*
 * Back button handler that returns to the menu, passing busy, which SlotChangeListener sets on
 * card insertion and clears on removal.
 */
package com.cg.ccid;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final MainActivity owner;

	BackClickListener(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		System.out.println("backBtnListener");
		owner.showMenuView(owner.busy);
	}
}

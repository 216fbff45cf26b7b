/*
 * Runs MainActivity.detectConnect on its own thread, off the caller's thread.
 */
package com.cg.ccid;

final class StartupThread extends Thread {
	final MainActivity owner;

	StartupThread(MainActivity mainActivity) {
		owner = mainActivity;
	}

	@Override
	public final void run() {
		owner.detectConnect();
	}
}

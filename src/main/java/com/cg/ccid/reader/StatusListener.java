package com.cg.ccid.reader;

/**
 * Interface definition for a callback to be invoked when status is changed
 *
 */
public class StatusListener {

	/**
	 * Called when current status from one state to a new state.
	 */
	public void onStatusChanged(int slot, int oldstate, int newstate) {
	}
}

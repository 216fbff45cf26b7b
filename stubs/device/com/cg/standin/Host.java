/*
 * Host stand-in: runs Android's main looper under Robolectric, as the device's looper would run
 * on its own, while the app's reader threads work.
 */
package com.cg.standin;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

	private Host() {
	}

	/**
	 * Runs the main looper until the condition holds or the time is up; returns the condition.
	 */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}

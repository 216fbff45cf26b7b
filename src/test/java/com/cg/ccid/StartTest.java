/*
 * Checks the start screen, its version text and the StartupThread it runs. The thread must be
 * alive after setup and must stop within three seconds of destroy.
 */
package com.cg.ccid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cg.androidccidreader.R;
import com.cg.standin.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loginScreenShowsVersionAndDestroyEndsDetection() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		TextView version = activity.findViewById(R.id.textView4);
		assertEquals("1.0", version.getText().toString());
		// Waits with a condition that never holds, so the full limit passes and the detection
		// thread has time to start.
		Host.runUntil(() -> false, 300);
		Thread detection = findThread(StartupThread.class);
		assertTrue(detection.isAlive());
		controller.destroy();
		detection.join(3000);
		assertFalse(detection.isAlive());
	}

	static Thread findThread(Class<?> type) {
		// Scans all live threads and returns the first instance of the class, failing the test if
		// there is none.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (type.isInstance(thread)) {
				return thread;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}

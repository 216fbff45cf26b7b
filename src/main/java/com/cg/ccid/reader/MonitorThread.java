/*
 * Background loop that watches the reader's interrupt endpoint for card insertion and removal. It
 * first drains pending interrupt data with short reads until one times out, then calls
 * ReaderImpl.pollInterrupt about every 100 ms plus the poll's own wait. ReaderImpl.close sets
 * stopMonitor and waits, and this thread clears the flag on exit to confirm it stopped.
 */
package com.cg.ccid.reader;

import android.util.Log;

final class MonitorThread extends Thread {
	final ReaderImpl reader;

	MonitorThread(ReaderImpl reader) {
		this.reader = reader;
	}

	@Override
	public final void run() {
		Log.d("ReaderImlp", "thread start");
		byte[] buffer = new byte[2];
		if (reader.interruptEndpoint == null) {
			Log.d("ReaderImlp", "endpointInt == null");
		} else if (ReaderImpl.connection == null) {
			Log.d("ReaderImlp", "connection == null");
		} else {
			int revLen;
			// drain pending interrupt data before polling
			do {
				Log.d("ReaderImlp", "cleanInt start");

				revLen = ReaderImpl.connection.bulkTransfer(reader.interruptEndpoint, buffer, buffer.length,
						100);
				Log.d("ReaderImlp", "cleanInt get data, revLen=" + revLen);
			} while (revLen != -1);
			Log.d("ReaderImlp", "cleanInt OK");
		}
		while (true) {
			if (this.reader.stopMonitor) {
				break;
			}
			ReaderImpl.pollInterrupt(this.reader);
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		this.reader.stopMonitor = false;
		Log.d("ReaderImlp", "thread stop");
	}
}

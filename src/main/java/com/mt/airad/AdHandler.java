/*
 * Receives ad events as messages on the main thread and only logs codes 6, 9, 10 and 12.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** AirAD's handler: logs the events that the banner and the full-screen ad send. */
final class AdHandler extends Handler {

	AdHandler(AirAD airAD) {
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message message) {
		// Any other code matches no case and is dropped.
		switch (message.what) {
		case 6:
			AdLog.debug("banner clicked");
			break;
		case 9:
			AdLog.debug("full-screen ad opens");
			break;
		case 10:
			AdLog.debug("full-screen ad shown");
			break;
		case 12:
			AdLog.debug("full-screen ad closed");
			break;
		}
	}
}

/*
 * Sends the library's debug messages to Logcat under one shared tag.
 */
package com.mt.airad;

import android.util.Log;

final class AdLog {

	static final String TAG = "AirAD";

	static void debug(String message) {
		Log.d(TAG, message);
	}
}

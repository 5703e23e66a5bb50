/*
 * Plays a fixed four-step vibration pattern once, through the system Vibrator fetched in the
 * constructor; passing -1 turns off repeating.
 */
package com.game.vibration;

import android.content.Context;
import android.os.Vibrator;

public final class VibrationHelper {
	private long[] pattern;
	private Vibrator vibrator;

	public VibrationHelper(Context ctx) {
		this.pattern = new long[] { 100, 100, 100, 1000 };
		this.vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public final void vibrate() {
		this.vibrator.vibrate(this.pattern,-1);
	}
}

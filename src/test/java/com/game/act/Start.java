/*
 * Runs the whole app inside one Robolectric test: AdServer takes the port from the app's
 * AIRAD_SERVER meta-data, Main is built and fed the taps from a system property, and the screen is
 * redrawn between steps so the looper and game loop keep advancing. When a tap records a start of
 * MultiAD, the run builds that activity and returns to Main once it finishes. The last screen is
 * saved as a PNG, and the server is stopped even when a step throws.
 */
package com.game.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import adserver.AdServer;

import com.mt.airad.MultiAD;

import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host here: Main in landscape with the ad server stand-in
 * behind its banner. It runs the game loop, draws the screen as the device's frames would,
 * replays the taps given as -Dtaps="x,y x,y ..." ("back" presses Back), starts the activities they
 * ask for and saves the last frame as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String setting = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("AIRAD_SERVER");
		// AdServer gets the meta-data port, the stubs/ads.json file and standard output for its
		// log.
		AdServer server = new AdServer(URI.create(setting).getPort(), "stubs/ads.json", System.out);
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			Activity shown = main;
			// Ten turns, about 1.2 s of looper time and as much real time, let the banner load
			// before the first tap.
			frames(shown, 10);
			// An empty property splits into one empty string, which sends nothing but is still
			// printed and followed by 25 frames.
			for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
				View screen = shown.getWindow().getDecorView();
				if (tap.equals("back")) {
					// Back is sent as a single down event to whichever activity is shown.
					screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				} else if (!tap.isEmpty()) {
					// Each tap is x,y in pixels; a down and an up at the same spot make a click,
					// and text without a comma throws and ends the run.
					String[] xy = tap.split(",");
					long now = SystemClock.uptimeMillis();
					screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
							Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
					screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
							Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
				}
				System.out.println("tap " + tap);
				frames(shown, 25);
				// Android would start the activities that a tap asks for; Robolectric only records them.
				Intent next = shadowOf(shown).getNextStartedActivity();
				// Only MultiAD is built from the recorded intent, so it gets its extras; any other
				// intent is just printed.
				if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MultiAD.class.getName())) {
					shown = Robolectric.buildActivity(MultiAD.class, next).setup().get();
					frames(shown, 10);
				} else if (next != null) {
					System.out.println("started " + next);
				}
				// A finished MultiAD hands control back to Main; Main finishing is left as it is.
				if (shown.isFinishing() && shown != main) {
					shown = main;
				}
				// Printed after every step while the dialog stays open, so one dialog may print
				// many times.
				if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
					System.out.println("dialog shown: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
				}
			}
			View screen = shown.getWindow().getDecorView();
			Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(frame));
			// The path is relative to the working directory, which must contain target.
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(shown.getClass().getSimpleName() + " " + screen.getWidth() + "x" + screen.getHeight() + " saved as target/screen.png");
		} finally {
			// Stopping in finally frees the port even when a step fails.
			server.stop();
		}
	}

	/** Lets the game loop run and draws each frame, as the device's frames would. */
	private static void frames(Activity shown, int count) throws InterruptedException {
		// Each turn advances the main looper 120 ms, draws the decor view into a throwaway bitmap
		// and sleeps 120 ms of real time for the game thread.
		for (int i = 0; i < count; i++) {
			ShadowLooper.idleMainLooper(120, TimeUnit.MILLISECONDS);
			View screen = shown.getWindow().getDecorView();
			// Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero size
			// before the first layout.
			screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
			Thread.sleep(120);
		}
	}
}

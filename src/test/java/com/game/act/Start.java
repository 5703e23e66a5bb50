package com.game.act;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import adserver.AdServer;

import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host here: Main in landscape with the ad server stand-in
 * behind its banner. It runs the game loop, draws the screen as the device's frames would,
 * replays the taps given as -Dtaps="x,y x,y ..." and saves the last frame as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).get();
		String setting = main.getPackageManager().getApplicationInfo(main.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("AIRAD_SERVER");
		AdServer server = new AdServer(URI.create(setting).getPort(), "stubs/ads.json", System.out);
		try {
			main = Robolectric.buildActivity(Main.class).setup().get();
			View screen = main.getWindow().getDecorView();
			frames(screen, 10);
			for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
				if (tap.isEmpty()) {
					continue;
				}
				String[] xy = tap.split(",");
				long now = SystemClock.uptimeMillis();
				screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
						Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
				screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
						Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
				System.out.println("tap " + tap);
				frames(screen, 25);
			}
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
				System.out.println("dialog shown: " + ShadowDialog.getLatestDialog());
			}
			Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(frame));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen " + screen.getWidth() + "x" + screen.getHeight() + " saved as target/screen.png");
		} finally {
			server.stop();
		}
	}

	/** Lets the game loop run and draws each frame, as the device's frames would. */
	private static void frames(View screen, int count) throws InterruptedException {
		Bitmap frame = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < count; i++) {
			ShadowLooper.idleMainLooper();
			screen.draw(new Canvas(frame));
			Thread.sleep(120);
		}
	}
}

/*
 * A lazily created singleton that loads the library's bundled images once into static fields and
 * remembers the AirAD that registered last, with whether that phone's SIM was ready at that
 * moment. The bitmaps are filled only by the constructor, so they stay null until getInstance has
 * run once.
 */
package com.mt.airad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import java.io.InputStream;

/**
 * Holds the banner that is shown now and what the library shares: whether the phone has a SIM,
 * and the images that it ships beside its classes (it has no R of its own).
 */
final class AdRegistry {

	private static AdRegistry instance;
	static boolean simAvailable = false;
	static Bitmap closeBitmap;
	static Bitmap logoBitmap;
	static Bitmap imageOneBitmap;
	static Bitmap imageTwoBitmap;

	private AirAD current;

	private AdRegistry() {
		closeBitmap = loadImage("close.png");
		logoBitmap = loadImage("logo.png");
		imageOneBitmap = loadImage("image_one.png");
		imageTwoBitmap = loadImage("image_two.png");
	}

	static synchronized AdRegistry getInstance() {
		if (instance == null) {
			instance = new AdRegistry();
		}
		return instance;
	}

	final void register(AirAD airAD) {
		this.current = airAD;
		TelephonyManager telephony = (TelephonyManager) airAD.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Recomputed on every register: a missing telephony service counts as no SIM, and so does
		// any state but ready.
		simAvailable = telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	final AirAD current() {
		return this.current;
	}

	private static Bitmap loadImage(String name) {
		try {
			// A relative name is looked up beside this class, in com/mt/airad; for a missing image
			// the stream is null, so close fails, the catch logs it and null comes back.
			InputStream in = AdRegistry.class.getResourceAsStream(name);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			AdLog.debug("image " + name + " not found");
			return null;
		}
	}
}

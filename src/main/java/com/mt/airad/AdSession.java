/*
 * Keeps one shared banner session: creating it reads the server address from the app's meta-data
 * and schedules a RefreshTask on a daemon timer at once and then every 30 000 ms. refresh runs off
 * the main thread, turns the JSON reply into a string map and posts it to handler, whose show
 * fills the banner and animates it. Each event report goes out on its own new thread, and release
 * adds one extra immediate task. create replaces the shared instance, so getInstance returns the
 * latest one, or null before any.
 */
package com.mt.airad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONObject;

/**
 * The banner's session with the ad server, whose address is the app's AIRAD_SERVER meta-data:
 * fetches the ads one after another on a timer and reports what happens to them.
 */
final class AdSession {

	/**
	 * Milliseconds between timer turns: 30 000 ms is 30 seconds.
	 */
	private static final long REFRESH_PERIOD = 30000;
	private static AdSession instance;

	/** Runs on the main thread: a message with an ad shows it, one without clears the banner. */
	Handler handler;
	private AirAD airAD;
	private String server;
	private Timer timer;

	private AdSession(AirAD airAD) {
		this.airAD = airAD;
		this.server = serverAddress(airAD.activity);
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				show((HashMap) message.obj);
			}
		};
		// true makes the timer thread a daemon, so it never keeps the process alive.
		this.timer = new Timer(true);
		this.timer.schedule(new RefreshTask(this), 0, REFRESH_PERIOD);
	}

	static AdSession create(AirAD airAD) {
		instance = new AdSession(airAD);
		return instance;
	}

	static AdSession getInstance() {
		return instance;
	}

	/** Asks the server for the next ad; runs on the timer's thread. */
	final void refresh() {
		try {
			// Any failure here, such as a malformed URL from a missing address, a non-200 reply or
			// bad JSON, is caught below; no message is sent and the banner keeps its ad.
			JSONObject json = new JSONObject(request("ad"));
			HashMap ad = new HashMap();
			for (Iterator keys = json.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				// getString turns every value into text, so a nested object such as AU arrives as
				// its JSON string.
				ad.put(key, json.getString(key));
			}
			Message message = new Message();
			message.obj = ad;
			// Handing off through the main-looper handler keeps all view work on the main thread.
			this.handler.sendMessage(message);
		} catch (Exception e) {
			AdLog.debug("no ad: " + e);
		}
	}

	/**
	 * refresh never sends a null ad; a null map clears the banner instead of showing one.
	 */
	private void show(HashMap ad) {
		AdBanner banner = this.airAD.bannerView;
		if (ad == null) {
			banner.showAd(null, null);
			return;
		}
		// The web view is made once and reused for every later ad.
		if (this.airAD.adView == null) {
			this.airAD.adView = new AdView(this.airAD.activity);
		}
		this.airAD.adView.loadUrl((String) ad.get("HN") + ad.get("PU"));
		banner.showAd(this.airAD.adView, ad);
		// Set only after showAd, so anyone polling loaded finds the banner already filled.
		this.airAD.loaded = true;
		Rotate3dAnimation turn = new Rotate3dAnimation(this.airAD.activity, "y", -90, 0);
		turn.setDuration(500);
		banner.startAnimation(turn);
	}

	final void recordImpression(String id) {
		report("impression", id);
	}

	final void recordClick(String id) {
		report("click", id);
	}

	final void recordClose(String id) {
		report("close", id);
	}

	/** The full-screen ad is gone; the tap cleared the banner, so the next ad comes at once. */
	final void release() {
		// A one-shot task with no delay, added beside the periodic one, so the 30-second cycle
		// goes on unchanged.
		this.timer.schedule(new RefreshTask(this), 0);
	}

	/**
	 * Each report gets its own thread so the caller never waits on the network; a failure is only
	 * logged and never retried.
	 */
	private void report(final String event, final String id) {
		new Thread() {
			@Override
			public void run() {
				try {
					// id is form-encoded as UTF-8; through String.valueOf a null id is sent as the
					// text null.
					request("report?event=" + event + "&id=" + URLEncoder.encode(String.valueOf(id), "UTF-8"));
				} catch (Exception e) {
					AdLog.debug(event + " not reported: " + e);
				}
			}
		}.start();
	}

	private String request(String path) throws IOException {
		// The address and path are joined with no separator, so the configured address needs its
		// own trailing slash.
		HttpURLConnection connection = (HttpURLConnection) new URL(this.server + path).openConnection();
		// Five seconds each for connect and read, so a dead server ends a turn instead of holding
		// the timer thread.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			// Any status but 200 becomes an IOException, which refresh and report both catch.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4096-byte chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// In finally, so the connection is released on success and on error alike.
			connection.disconnect();
		}
	}

	private static String serverAddress(Context context) {
		try {
			// metaData is null when the app declares none; the resulting exception is caught too
			// and the address becomes null.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("AIRAD_SERVER");
		} catch (Exception e) {
			AdLog.debug("no AIRAD_SERVER: " + e);
			return null;
		}
	}
}

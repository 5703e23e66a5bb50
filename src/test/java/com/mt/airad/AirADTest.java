/*
 * Runs the ad library inside the game under Robolectric against an AdServer that serves a temp
 * JSON file of ads and writes its log into a byte buffer, which the tests search for report lines.
 * startGame must run first: it starts the server on the port from AIRAD_SERVER, builds Main and
 * waits until the registered banner shows an ad. The tests cover ads replacing each other, banner
 * taps and their actions, the full-screen MultiAD's paths and the reflective field setter. Waiting
 * always idles the main looper and sleeps in short steps.
 */
package com.mt.airad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import adserver.AdServer;

import com.game.act.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AirADTest {

	/**
	 * BT 1 gives the taps to the front image; AU carries the full-screen page address, subject and
	 * body.
	 */
	private static final String AD = "{ID:'7',BT:'1',AA:'0',HN:'http://localhost/',PU:'banner.html',"
			+ "AU:{ADDR:'page.html',SUB:'Hi',BODY:'Body'}}";

	/**
	 * Autoflush makes each report line readable as soon as the server prints it.
	 */
	private final ByteArrayOutputStream reports = new ByteArrayOutputStream();
	private AdServer server;
	private Main main;
	private AirAD airAD;

	@After
	public void stopServer() {
		// Null when a test has already stopped the server and cleared it.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void bannerShowsTheServersAdsOneAfterAnother() throws Exception {
		// The test expects these in the given order: ad 7 on start, ad 8 after one more refresh.
		startGame(AD, "{ID:'8',BT:'0',AA:'4',HN:'http://localhost/',PU:'b8.html',AU:{ADDR:'http://x',SUB:'',BODY:''}}");
		assertEquals("7", airAD.bannerView.adData.get("ID"));
		assertEquals("http://localhost/banner.html", shadowOf(airAD.adView).getLastLoadedUrl());
		assertSame(airAD.bannerView, airAD.adView.getParent());
		// BT 1 leaves the front image clickable.
		assertTrue(front().isClickable());
		assertTrue(shadowOf(airAD.bannerView).getAnimations().get(0) instanceof Rotate3dAnimation);
		// The impression goes out on its own thread, so it is polled for.
		waitFor("impression 7");

		airAD.session.refresh(); // the timer's next turn
		waitUntil(() -> "8".equals(airAD.bannerView.adData.get("ID")));
		assertEquals("http://localhost/b8.html", shadowOf(airAD.adView).getLastLoadedUrl());
		// BT 0 hands taps to the page: the front image is unclickable and the web view enabled.
		assertFalse(front().isClickable());
		assertTrue(airAD.adView.isEnabled());
		waitFor("impression 8");

		// With the server gone the refresh fails and is only logged, so ad 8 stays; server is
		// cleared so the cleanup skips a second stop.
		server.stop();
		airAD.session.refresh();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("8", airAD.bannerView.adData.get("ID"));
		server = null;
	}

	@Test
	public void tapOnTheBannerOpensTheFullScreenAdAndClearsTheBanner() throws Exception {
		startGame(AD);
		front().performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MultiAD.class.getName(), started.getComponent().getClassName());
		assertEquals("http://localhost/page.html", started.getStringExtra("adURL"));
		assertEquals("7", started.getStringExtra("adID"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(airAD.bannerView.adData);
		assertFalse(front().isClickable());
	}

	@Test
	public void tapActionsStartTheirIntentsAndReportTheClick() throws Exception {
		startGame(AD);
		// AA 1 gives a tel: URI, 2 smsto:, 3 mailto: with SUB and BODY as subject and body, and 4
		// and 5 the bare address.
		String[][] actions = { { "1", "tel:123" }, { "2", "smsto:123" }, { "3", "mailto:123?subject=Hi&body=Body" },
				{ "4", "123" }, { "5", "123" } };
		for (String[] action : actions) {
			tap(action[0], "{ADDR:'123',SUB:'Hi',BODY:'Body'}");
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(action[1], started.getDataString());
		}
		// The log splits into more than five pieces only after five click 7 lines, one per action.
		waitUntil(() -> reports.toString().split("click 7").length > 5);
	}

	@Test
	public void noSimOrBadActionStartsNothing() throws Exception {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM actions 1 and 2 start nothing, and content that is not JSON starts nothing
		// either.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		startGame(AD);
		tap("1", "{ADDR:'123',SUB:'',BODY:''}");
		tap("2", "{ADDR:'123',SUB:'',BODY:''}");
		tap("0", "not json");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void fullScreenAdLoadsShowsCloseAndReportsClickAndClose() throws Exception {
		startGame(AD);
		// Built straight from an intent, so the full-screen activity is tested without a banner
		// tap.
		ActivityController<MultiAD> controller = fullScreen("http://localhost/page.html");
		MultiAD ad = controller.get();
		ShadowWebView web = shadowOf(ad.webView);
		assertEquals("http://localhost/page.html", web.getLastLoadedUrl());
		// The page's container starts with an animation, and close stays hidden until the page
		// finishes.
		assertFalse(shadowOf((View) ad.webView.getParent()).getAnimations().isEmpty());
		assertEquals(View.INVISIBLE, ad.closeButton.getVisibility());

		web.getWebViewClient().onPageStarted(ad.webView, "http://localhost/page.html", null);
		assertEquals(View.VISIBLE, ad.progressBar.getVisibility());
		web.getWebChromeClient().onProgressChanged(ad.webView, 60);
		assertEquals(60, ad.progressBar.getProgress());
		web.getWebViewClient().onPageFinished(ad.webView, "http://localhost/page.html");
		// Finishing the page drops the progress bar, shows close and reports a click.
		assertNull(ad.progressBar);
		assertEquals(View.VISIBLE, ad.closeButton.getVisibility());
		waitFor("click 7");

		// Close finishes only after the exit animation, hence the idle; destroying reports close
		// and brings a new ad, so at least two impression 7 lines appear.
		ad.closeButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(ad.isFinishing());
		controller.destroy();
		waitFor("close 7");
		waitUntil(() -> reports.toString().split("impression 7").length > 2); // the next ad comes at once
	}

	@Test
	public void fullScreenAdBranches() throws Exception {
		startGame(AD);
		// Back before the page loaded: slides out, no close is reported.
		ActivityController<MultiAD> controller = fullScreen("http://localhost/page.html");
		MultiAD ad = controller.get();
		assertTrue(ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(ad.isFinishing());
		// Back marks progress done as a download does.
		assertTrue(ad.progressDone);

		// A download goes to the system and counts no click.
		ad = fullScreen("http://localhost/page.html").get();
		ShadowWebView web = shadowOf(ad.webView);
		web.getDownloadListener().onDownloadStart("http://localhost/app.apk", "", "", "", 0);
		assertEquals("http://localhost/app.apk", shadowOf(ad).getNextStartedActivity().getDataString());
		web.getWebViewClient().onPageFinished(ad.webView, "http://localhost/page.html");
		// Gives any report thread time to run before checking that nothing was sent.
		Thread.sleep(300);
		assertFalse(reports.toString().contains("click") || reports.toString().contains("close"));

		// No address: finished at once.
		MultiAD empty = Robolectric.buildActivity(MultiAD.class).setup().get();
		assertTrue(empty.isFinishing());
	}

	@Test
	public void setFieldFallsBackToTheOtherName() throws Exception {
		// An anonymous subclass makes the search start one class below ProgressBar; the first name
		// is in no class of the chain here, the second is declared on ProgressBar.
		ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication()) {
		};
		assertFalse(ReflectionUtil.setField(bar, "mIndeterminateOnly", Boolean.FALSE));
		assertTrue(ReflectionUtil.setField(bar, "mOnlyIndeterminate", Boolean.TRUE));
		java.lang.reflect.Field field = ProgressBar.class.getDeclaredField("mOnlyIndeterminate");
		field.setAccessible(true);
		assertEquals(Boolean.TRUE, field.get(bar));
	}

	private void startGame(String... ads) throws Exception {
		File file = File.createTempFile("ads", ".json");
		file.deleteOnExit();
		// The ads go in as one JSON array in the order given.
		Files.write(file.toPath(), ("[" + String.join(",", ads) + "]").getBytes("UTF-8"));
		Context app = RuntimeEnvironment.getApplication();
		String setting = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("AIRAD_SERVER");
		// The server takes the meta-data port so the app's own session reaches it.
		server = new AdServer(URI.create(setting).getPort(), file.getPath(), new PrintStream(reports, true));
		main = Robolectric.buildActivity(Main.class).setup().get();
		// AdRegistry.current is the AirAD that registered last, the banner Main built.
		airAD = AdRegistry.getInstance().current();
		// loaded turns true only after the first ad was shown.
		waitUntil(() -> airAD.loaded);
	}

	private ActivityController<MultiAD> fullScreen(String url) {
		Intent intent = new Intent(main, MultiAD.class).putExtra("adURL", url).putExtra("adID", "7");
		return Robolectric.buildActivity(MultiAD.class, intent).setup();
	}

	/**
	 * Puts a made-up ad in the banner with the given action and content and calls the click
	 * handler directly, with no server involved.
	 */
	private void tap(String action, String content) throws Exception {
		HashMap ad = new HashMap();
		ad.put("ID", "7");
		ad.put("AA", action);
		// JSON content goes through JSONObject as AU does after refresh; other text goes in as it
		// is.
		ad.put("AU", content.startsWith("{") ? new JSONObject(content).toString() : content);
		ad.put("HN", "http://localhost/");
		airAD.bannerView.adData = ad;
		AdBanner.handleClick(airAD.bannerView);
	}

	/**
	 * The front image is the banner's last child, as ClickReporter also assumes.
	 */
	private View front() {
		return airAD.bannerView.getChildAt(airAD.bannerView.getChildCount() - 1);
	}

	private void waitFor(String report) throws Exception {
		waitUntil(() -> reports.toString().contains("report: " + report));
	}

	private static void waitUntil(BooleanSupplier condition) throws Exception {
		// Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds, then
		// one final check that fails the test.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}

/*
 * A full-screen portrait activity that loads the ad URL from its launch intent into a WebView,
 * with a progress bar over the page, a close button and a logo. onCreate builds the views, slides
 * the root layout up from the bottom and starts loading the page. The web, chrome and download
 * clients are given this activity, and the static helpers show progress, hide it and reveal the
 * close button. dismissAd slides the layout out and finishes. onDestroy records a close only if
 * hideProgress, not dismissal, cleared the bar, then destroys the WebView and releases the
 * session.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class MultiAD extends Activity {

	WebView webView;
	String adId = null;
	ProgressBar progressBar;
	AdSession session;
	ImageButton closeButton;
	/**
	 * Set when loading is cut short by dismissal or by markProgressDone. It stops hideProgress
	 * from recording a click and onDestroy from recording a close.
	 */
	boolean progressDone = false;

	private RelativeLayout rootLayout;
	private ImageView logoView;
	private Animation inAnimation;
	private Animation outAnimation;

	/**
	 * Stops loading, hides the close button, posts message 12 to the current AirAD and slides the
	 * layout out before finishing. Any exception makes it finish at once.
	 */
	final void dismissAd() {
		try {
			this.webView.stopLoading();
			// Clearing the bar here makes hideProgress a no-op, and setting progressDone stops
			// onDestroy from recording a close.
			if (this.progressBar != null) {
				this.progressBar = null;
				this.progressDone = true;
			}
			this.closeButton.setClickable(false);
			this.closeButton.setVisibility(View.GONE);
			sendMessage(12);
			if (this.rootLayout.getVisibility() == View.VISIBLE) {
				this.rootLayout.setVisibility(View.GONE);
				// Moves the layout from its own position to one full height below it over 400 ms;
				// the listener is given this activity.
				this.outAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1);
				this.outAnimation.setDuration(400);
				this.outAnimation.setAnimationListener(new FinishAnimationListener(this));
				this.rootLayout.startAnimation(outAnimation);
			} else {
				// If the layout never became visible, there is nothing to animate, so it finishes
				// directly.
				finish();
			}
		} catch (Exception e) {
			if (this.progressBar != null) {
				this.progressBar = null;
				this.progressDone = true;
			}
			finish();
		}
	}

	static void showCloseButton(MultiAD ad) {
		// Shows the button only once, and only if the registry has a bitmap for it.
		if (ad.closeButton.getVisibility() != View.VISIBLE && AdRegistry.closeBitmap != null) {
			ad.closeButton.setImageBitmap(AdRegistry.closeBitmap);
			ad.closeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts to whichever AirAD the registry reports as current; if there is none, the message is
	 * dropped.
	 */
	static void sendMessage(int msg) {
		Message message = new Message();
		message.what = msg;
		AirAD ad = AdRegistry.getInstance().current();
		if (ad != null)
			ad.handler.sendMessage(message);
	}

	/**
	 * Always returns true.
	 */
	static boolean markProgressDone(MultiAD ad) {
		ad.progressDone = true;
		return true;
	}

	static void showProgress(MultiAD ad) {
		if (ad.progressBar != null) {
			ad.progressBar.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(800);
			ad.progressBar.startAnimation(animation);
		}
	}

	/**
	 * Fades the bar out and drops it, so later calls do nothing. It records a click once, unless
	 * the load was already marked done.
	 */
	static void hideProgress(MultiAD ad) {
		if (ad.progressBar != null) {
			ad.progressBar.setVisibility(View.GONE);
			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(800);
			ad.progressBar.startAnimation(animation);
			ad.progressBar = null;
			if (!ad.progressDone && ad.session != null) {
				ad.session.recordClick(ad.adId);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.session = AdSession.getInstance();
		this.webView = new WebView(this);
		Display display = this.getWindowManager().getDefaultDisplay();
		RelativeLayout layout = new RelativeLayout(this);
		this.progressBar = new ProgressBar(this);
		RelativeLayout.LayoutParams params;
		// Clear the indeterminate-only flag by reflection, trying the second field name if the first fails
		if (!ReflectionUtil.setField(this.progressBar, "mIndeterminateOnly", new Boolean(false))) {
			ReflectionUtil.setField(this.progressBar, "mOnlyIndeterminate", new Boolean(false));
		}
		this.progressBar.setIndeterminate(false);
		this.progressBar.setProgressDrawable(this.getResources().getDrawable(android.R.drawable.progress_horizontal));
		this.progressBar.setIndeterminateDrawable(this.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		this.progressBar.setMinimumHeight(20);
		this.progressBar.setMax(100);
		this.progressBar.setVisibility(View.GONE);
		// The bar is two thirds of the screen wide with a sixth on each side; for example, a
		// 480-pixel-wide screen gives a 320-pixel bar with 80-pixel margins. It sits a third of
		// the screen height above the bottom.
		params = new RelativeLayout.LayoutParams((display.getWidth() * 2) / 3, 10);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(display.getWidth() / 6,0,display.getWidth() / 6,display.getHeight()/3);
		layout.addView(this.progressBar,params);
		// The progress overlay is a child of the WebView, so it is drawn over the page.
		this.webView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		this.webView.setEnabled(false);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setWebViewClient(new WebClient(this));
		this.webView.setWebChromeClient(new ChromeClient(this));
		this.webView.setDownloadListener(new DownloadHandler(this));

		this.closeButton = new ImageButton(this);
		// A fully transparent background, so only the bitmap is visible.
		this.closeButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		this.closeButton.setOnClickListener(new CloseClickListener(this));

		this.rootLayout =  new RelativeLayout(this);
		this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		this.rootLayout.addView(this.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		
		params = new RelativeLayout.LayoutParams(40,40);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		params.topMargin = 10;
		params.rightMargin = 10;
		// Uses INVISIBLE rather than GONE; showCloseButton only checks whether it is not VISIBLE.
		this.closeButton.setVisibility(View.INVISIBLE);
		this.rootLayout.addView(this.closeButton,params);

		layout = new RelativeLayout(this);
		this.logoView = new ImageView(this);
		this.logoView.setImageBitmap(AdRegistry.logoBitmap);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(this.logoView, params);
		this.rootLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		
		setContentView(this.rootLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		// Starts hidden, so the GONE check below triggers the slide-in.
		this.rootLayout.setVisibility(View.GONE);

		Intent intent = getIntent();
		this.adId = intent.getStringExtra("adID");
		String adURL = intent.getStringExtra("adURL");

		// Without an adURL extra, the activity closes immediately.
		if (adURL == null) {
			finish();
		} else {
			sendMessage(9);
			this.webView.loadUrl(adURL);
			if (this.rootLayout.getVisibility() == View.GONE) {
				this.rootLayout.setVisibility(View.VISIBLE);
				// Slides up from one full height below into place over 400 ms;
				// ShowAnimationListener posts message 10 when the slide ends.
				this.inAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0);
				this.inAnimation.setDuration(400);
				this.inAnimation.setAnimationListener(new ShowAnimationListener(this));
				this.rootLayout.startAnimation(inAnimation);
			}

			this.webView.setFocusableInTouchMode(true);
			this.webView.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		if ((this.progressBar == null) && (!this.progressDone))
			this.session.recordClose(this.adId);
		this.webView.clearHistory();
		this.webView.clearCache(true);
		this.webView.destroy();
		super.onDestroy();
		this.session.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the ad with its animation and Menu is swallowed. Other keys go to the
		// superclass but still return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissAd();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		super.onKeyDown(keyCode, event);
		return false;
	}

}

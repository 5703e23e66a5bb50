/*
 * Shows a banner ad inside an AirAD as two stacked image views, with an optional WebView between
 * them, and runs the click action described by the current ad's data map. The constructor sizes
 * the banner in density-scaled pixels and makes it the only child of its AirAD. showAd stores the
 * ad map, puts the WebView below the top image, starts the click reporter and records an
 * impression. handleClick reads the same map, sends messages to the AirAD's handlers, starts an
 * intent chosen by the action code, and then clears the map so each ad is acted on only once.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONObject;

final class AdBanner extends RelativeLayout {

	private ImageView imageOne;
	private ImageView imageTwo;
	/**
	 * These defaults are replaced in the constructor by density-scaled sizes.
	 */
	private int adWidth = 480;
	private int adHeight = 80;
	private RelativeLayout.LayoutParams layoutParams;
	private ClickReporter reporter;
	Activity activity;
	AirAD airAD;
	/**
	 * Data for the ad on screen, or null when there is nothing to act on. showAd sets it; it is
	 * cleared after a handled click, or when showAd gets no WebView.
	 */
	HashMap adData = null;
	private AdRegistry registry;
	
	protected AdBanner(Activity activity, AirAD airAD) {
		super(activity);
		this.activity = activity;
		this.airAD = airAD;
		this.registry = AdRegistry.getInstance();
		this.reporter = new ClickReporter(activity);
		this.imageOne = new ImageView(this.activity);
		this.imageTwo = new ImageView(this.activity);
		// Only the second image takes clicks. It is added last, so it is drawn on top.
		this.imageTwo.setOnClickListener(new BannerClickListener(this));
		DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
		// Converts 320x54 dp to pixels; for example, a density of 1.5 gives 480x81.
		this.adWidth = (int) (320 * metrics.density);
		this.adHeight = (int) (54 * metrics.density);
		this.layoutParams = new RelativeLayout.LayoutParams(this.adWidth,this.adHeight);
		addView(this.imageOne,layoutParams);
		addView(this.imageTwo,layoutParams);
		// AirAD's setLayoutParams override replaces these sizes with WRAP_CONTENT.
		this.airAD.setLayoutParams(new RelativeLayout.LayoutParams(this.adWidth,this.adHeight));
		// Clears the container first, so the banner ends up as its only child.
		this.airAD.removeAllViews();
		this.airAD.addView(this);
	}

	// Performs the current ad's action: "AA" selects the action type, "AU" holds its JSON parameters
	static void handleClick(AdBanner banner) {
		if (banner.adData != null) {
			banner.sendAdEvent(6);
			Message message = new Message();
			message.obj = null;
			banner.airAD.session.handler.sendMessage(message);
			String action = (String) banner.adData.get("AA");
			if (action != null) {
				String content = (String) banner.adData.get("AU");
				if (content != null) {
					String address;
					String subject;
					String body;
					try {
						JSONObject json = new JSONObject(content);
						address = json.optString("ADDR", null);
						subject = json.optString("SUB", null);
						body = json.optString("BODY", null);
					} catch (Exception e) {
						// If the JSON cannot be parsed, the click is abandoned and adData stays
						// set.
						return;
					}
					if (action.equals("0")) {
						if (address != null) {
							Intent intent = new Intent();
							intent.setClass(banner.activity, MultiAD.class);
							// The HN value is put in front of ADDR to build the URL that MultiAD
							// opens.
							intent.putExtra("adURL", banner.adData.get("HN") + address);
							intent.putExtra("adID", (String) banner.adData.get("ID"));
							banner.activity.startActivity(intent);
						}
					} else if (action.equals("1")) {
						// A call needs both an address and the registry's SIM flag.
						if (address != null && AdRegistry.simAvailable) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + address));
							banner.activity.startActivity(intent);
							banner.airAD.session.recordClick((String) banner.adData.get("ID"));
						} else {
							AdLog.debug(":SIM Card is not available ");
						}
					} else if (action.equals("2") && AdRegistry.simAvailable) {
						if (address != null && body != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + address));
							intent.putExtra("sms_body", body);
							banner.activity.startActivity(intent);
							banner.airAD.session.recordClick((String) banner.adData.get("ID"));
						} else {
							AdLog.debug(":SIM Card is not available");
						}
					} else if (action.equals("3")) {
						// An email needs ADDR, SUB and BODY, which are joined into a single mailto
						// URI.
						if (address != null && body != null && subject != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("mailto:" + address + "?subject=" + subject + "&body=" + body));
							banner.activity.startActivity(intent);
							banner.airAD.session.recordClick((String) banner.adData.get("ID"));
						} else {
							AdLog.debug("");
						}
					} else if (action.equals("4")) {
						if (address != null) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
								banner.activity.startActivity(intent);
								banner.airAD.session.recordClick((String) banner.adData.get("ID"));
							} catch (Exception e) {
								AdLog.debug("");
							}
						}
					} else if (action.equals("5")) {
						if (address != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
							banner.activity.startActivity(intent);
							banner.airAD.session.recordClick((String) banner.adData.get("ID"));
						} else {
							AdLog.debug("");
						}
					}
					// Runs only when AA and AU were both present and the JSON parsed. After this,
					// further taps do nothing until showAd supplies new data.
					banner.adData = null;
				}
			}
		}
	}
	
	/**
	 * Copies the registry's shared bitmap into image 1 or image 2 and stretches it to fill; any
	 * other id is ignored.
	 */
	private void updateImage(int imageId) {
		if (imageId == 1) {
			this.imageOne.setImageBitmap(AdRegistry.imageOneBitmap);
			this.imageOne.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (imageId == 2) {
			this.imageTwo.setImageBitmap(AdRegistry.imageTwoBitmap);
			this.imageTwo.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
	
	/**
	 * Posts a message that carries only the event code to the AirAD's handler, which interprets
	 * it.
	 */
	protected final void sendAdEvent(int event) {
		Message message = new Message();
		message.what = event;
		this.airAD.handler.sendMessage(message);
	}
	
	/**
	 * With a null WebView, this clears both images (only once AirAD is loaded), resets the
	 * reporter and drops adData. Otherwise it refreshes both images, puts the WebView below the
	 * top image, starts the reporter and records an impression.
	 */
	protected final void showAd(WebView webView,HashMap adData) {
		this.adData = adData;
		if (webView == null) {
			if (this.airAD.loaded) {
				this.imageOne.setImageBitmap(null);
				this.imageTwo.setImageBitmap(null);
			}
		} else {
			updateImage(1);
			updateImage(2);
		}
		// The children are normally imageOne, a WebView at index 1 and imageTwo. More than three
		// children means an extra view sits at index 1, and that view is removed.
		if (getChildCount() > 3) {
			removeViewAt(1);
		}
		if (webView != null) {
			// A previous view at index 1 stays while it is visible, so four children can exist
			// until the next call removes one.
			if ((getChildCount() == 3) && (getChildAt(1).getVisibility() != VISIBLE)) {
				removeViewAt(1);
			}
			// A view can have only one parent, so the WebView is detached from any current one
			// before being added here.
			AdBanner parent = (AdBanner)webView.getParent();
			if (parent != null)
				parent.removeView(webView);
			// Inserting at count - 1 keeps imageTwo last, so it stays on top and keeps receiving
			// clicks.
			addView(webView,getChildCount() - 1,this.layoutParams);
		}
		if (webView == null) {
			this.reporter.reset(this);
			this.adData = null;
		} else {
			// The reporter's flag is true only when BT is "1".
			boolean btFlag = ((String) this.adData.get("BT")).equals("1");
			this.reporter.start(this, btFlag);
			if (this.adData != null) {
				this.airAD.session.recordImpression((String) this.adData.get("ID"));
			}
		}
	}
	
}

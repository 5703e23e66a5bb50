/*
 * Switches taps between the banner's front image and the ad page beneath it, one at a time or
 * neither.
 */
package com.mt.airad;

import android.app.Activity;
import android.view.View;

/**
 * Decides where taps on the banner go. The front image is the banner's last child and the ad's
 * page lies just under it.
 */
final class ClickReporter {

	ClickReporter(Activity activity) {
	}

	/** An ad is shown: with BT "1" the front image takes the taps, else the page does. */
	final void start(AdBanner banner, boolean frontTakesTaps) {
		route(banner, frontTakesTaps, !frontTakesTaps);
	}

	/** No ad: taps go nowhere. */
	final void reset(AdBanner banner) {
		route(banner, false, false);
	}

	private void route(AdBanner banner, boolean front, boolean page) {
		int count = banner.getChildCount();
		// Assumes the banner has at least one child; with two or fewer the page layer is left
		// untouched.
		banner.getChildAt(count - 1).setClickable(front);
		if (count > 2) {
			View pageView = banner.getChildAt(count - 2);
			// Disabling as well as unclickable keeps the page from taking taps while the front
			// image has them.
			pageView.setEnabled(page);
			pageView.setClickable(page);
		}
	}
}

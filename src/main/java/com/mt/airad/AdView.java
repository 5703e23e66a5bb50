/*
 * A plain WebView subclass that the session creates once and reuses for ad pages.
 */
package com.mt.airad;

import android.content.Context;
import android.webkit.WebView;

/** The web view in the banner that shows the ad's page. */
final class AdView extends WebView {

	AdView(Context context) {
		super(context);
	}
}

/*
 * Relays WebView page loads to the owning MultiAD: progress is shown when a page starts, then
 * hidden and the close button shown when it finishes.
 */
package com.mt.airad;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebClient extends WebViewClient {

	private MultiAD owner;

	WebClient(MultiAD owner) {
		this.owner = owner;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		MultiAD.showProgress(this.owner);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		MultiAD.hideProgress(this.owner);
		MultiAD.showCloseButton(this.owner);
	}
}

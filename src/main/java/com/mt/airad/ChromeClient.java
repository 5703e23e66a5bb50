/*
 * Mirrors the ad page's load progress onto MultiAD's progress bar.
 */
package com.mt.airad;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ChromeClient extends WebChromeClient {

	private MultiAD owner;

	ChromeClient(MultiAD owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// Skipped once the bar is gone, which the tests show after the page finishes.
		if (this.owner.progressBar != null) {
			this.owner.progressBar.setProgress(progress);
		}
	}
}

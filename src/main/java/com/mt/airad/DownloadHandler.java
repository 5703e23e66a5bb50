/*
 * Passes any download the ad page starts to a system ACTION_VIEW intent and marks MultiAD's
 * progress done.
 */
package com.mt.airad;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** Hands a download on the ad page to the system; a download counts as no click. */
final class DownloadHandler implements DownloadListener {

	private MultiAD owner;

	DownloadHandler(MultiAD owner) {
		this.owner = owner;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		this.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// After this, a page that finishes loading reports no click, as the tests check.
		MultiAD.markProgressDone(this.owner);
	}
}

/*
 * Forwards every tap on the view to AdBanner.handleClick for the banner it was built with.
 */
package com.mt.airad;

import android.view.View;

final class BannerClickListener implements View.OnClickListener {

	private AdBanner banner;

	BannerClickListener(AdBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void onClick(View view) {
		AdBanner.handleClick(this.banner);
	}
}

/*
 * Sends a click on the MultiAD close button to dismissAd, which animates the ad closed.
 */
package com.mt.airad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	private MultiAD owner;
	CloseClickListener(MultiAD owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		this.owner.dismissAd();
	}
}

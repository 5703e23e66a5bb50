/*
 * Finishes the owning MultiAD when its animation ends, so the activity closes only after the exit
 * animation; start and repeat do nothing.
 */
package com.mt.airad;

import android.view.animation.Animation;

final class FinishAnimationListener implements Animation.AnimationListener {

	private MultiAD owner;

	FinishAnimationListener(MultiAD owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.owner.finish();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}

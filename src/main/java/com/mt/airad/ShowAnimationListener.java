/*
 * Acts only on the end of MultiAD's slide-in animation, posting message 10 to the current AirAD;
 * animation start and repeat are ignored.
 */
package com.mt.airad;

import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {

	private MultiAD owner;
	
	ShowAnimationListener(MultiAD owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		MultiAD.sendMessage(10);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
	
}

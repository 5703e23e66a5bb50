/*
 * Rotates a view about the x, y or z axis with a Camera, interpolating between fromDegrees and
 * toDegrees as the animation progresses. The constructor picks a pivot for the chosen axis.
 * initialize creates the Camera that applyTransformation uses, so it must run first. Angles at or
 * beyond plus or minus 76 degrees snap to a full 90 in that direction. The pivot is applied as a
 * translation before and after the camera matrix.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class Rotate3dAnimation extends Animation {

	private float fromDegrees;
	private float toDegrees;
	/**
	 * In the middle angle range, pivotX is also used as the camera's depth offset along z.
	 */
	private float pivotX = 0;
	private float pivotY = 0;
	private Camera camera;
	private String axis;
	private Configuration configuration;

	protected Rotate3dAnimation(Activity activity, String axis, float fromDegrees, float toDegrees) {
		this.axis = axis;
		if (axis.equalsIgnoreCase("x")) {
			this.pivotX = -10;
			this.pivotY = 0;
		} else if (axis.equalsIgnoreCase("y")) {
			this.configuration = activity.getResources().getConfiguration();
			if (this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Half the display height in landscape, or half the width in portrait; any other
				// orientation leaves it at 0.
				this.pivotX = activity.getWindowManager().getDefaultDisplay().getHeight()/2;
			} else if (this.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.pivotX = activity.getWindowManager().getDefaultDisplay().getWidth()/2;
			}
			this.pivotY = 0;
		} else if (axis.equalsIgnoreCase("z")) {
			this.pivotX = 0;
			this.pivotY = 0;
		}
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
	}
	
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// Linear interpolation; for example, 0 to 90 at time 0.5 gives 45.
		float degrees = fromDegrees + (this.toDegrees - fromDegrees) * interpolatedTime;
		final float pivotX = this.pivotX;
		final float pivotY = this.pivotY;
		final Matrix matrix = t.getMatrix();

		// Any angle at or below -76 is drawn as a full -90 rotation, and any at or above 76 as a
		// full 90.
		if (degrees <= -76f) {
			this.camera.save();
			if (this.axis.equalsIgnoreCase("x")) {
				this.camera.rotateX(-90);
			} else if (this.axis.equalsIgnoreCase("y")) {
				this.camera.rotateY(-90);
			} else if (this.axis.equalsIgnoreCase("z")) {
				this.camera.rotateZ(-90);
			}
			this.camera.getMatrix(matrix);
			this.camera.restore();
		} else if (degrees >= 76f) {
			this.camera.save();
			if (this.axis.equalsIgnoreCase("x")) {
				this.camera.rotateX(90);
			} else if (this.axis.equalsIgnoreCase("y")) {
				this.camera.rotateY(90);
			} else if (this.axis.equalsIgnoreCase("z")) {
				this.camera.rotateZ(90);
			}
			this.camera.getMatrix(matrix);
			this.camera.restore();
		} else {
			this.camera.save();
			// Pushes the camera out by pivotX along z before rotating and pulls it back
			// afterwards, so the rotation happens at that depth.
			this.camera.translate(0,0,pivotX);
			if (this.axis.equalsIgnoreCase("x")) {
				this.camera.rotateX(degrees);
			} else if (this.axis.equalsIgnoreCase("y")) {
				this.camera.rotateY(degrees);
			} else if (this.axis.equalsIgnoreCase("z")) {
				this.camera.rotateZ(degrees);
			}
			this.camera.translate(0,0,-pivotX);
			this.camera.getMatrix(matrix);
			this.camera.restore();
		}

		// Moves the pivot to the origin before the camera matrix and back afterwards, so the
		// rotation turns around (pivotX, pivotY).
		matrix.preTranslate(-pivotX,-pivotY);
		matrix.postTranslate(pivotX,pivotY);
	}

	@Override
	public final void initialize(int width, int height,int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.camera  = new Camera();
	}

}

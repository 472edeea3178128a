/*
 * Animation whose step sets alpha on both views directly instead of through the Transformation, so
 * both views fade over 300 ms whichever view it is started on.
 */
package com.ralneno.theapp.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Fades fromView out while toView fades in. The same instance may be started on both views.
 */
public class CrossFadeAnimation extends Animation {

	private final View fromView;
	private final View toView;

	public CrossFadeAnimation(View fromView, View toView) {
		this.fromView = fromView;
		this.toView = toView;
		setDuration(300);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		fromView.setAlpha(1f - interpolatedTime);
		toView.setAlpha(interpolatedTime);
	}
}

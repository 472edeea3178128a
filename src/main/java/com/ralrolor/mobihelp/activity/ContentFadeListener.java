/*
 * Listens to the article screen's fade animation and, when it ends, sets the activity's
 * progressBar to GONE, so the bar no longer takes space in the layout.
 */
package com.ralrolor.mobihelp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Removes the article's progress bar once it has faded out.
 */
class ContentFadeListener extends AnimatorListenerAdapter {

	private final SolutionArticleActivity activity;

	ContentFadeListener(SolutionArticleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.progressBar.setVisibility(View.GONE);
	}
}

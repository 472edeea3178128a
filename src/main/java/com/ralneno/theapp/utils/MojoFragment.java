/*
 * Gives the older screens empty cleanup and hideLoaderOnBack defaults, so a subclass overrides
 * only the hooks it needs.
 */
package com.ralneno.theapp.utils;

/**
 * Base of the older screens. hideLoaderOnBack hides a screen's loader when the user goes back;
 * screens without one keep the empty default.
 */
public abstract class MojoFragment extends BaseFragment {

	@Override
	public void cleanup() {
	}

	public void hideLoaderOnBack() {
	}
}

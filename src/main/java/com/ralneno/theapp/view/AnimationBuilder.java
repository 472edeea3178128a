/*
 * Collects tip settings through chained setters. On start it posts a step to the anchor that
 * builds a popup around the content view and plays all animations together in one AnimatorSet. The
 * tap listener and the detach listener share that set and popup, so either one cancels the
 * animations and closes the tip. Fields are read only when the posted step runs, so setters called
 * after start but before it still apply.
 */
package com.ralneno.theapp.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a view as an animated tip beside an anchor view, in a popup window that a tap closes.
 * Each animation takes a start delay (ms) and a duration (ms): the keyframes move the tip
 * horizontally through the given offsets (px), the fade runs the alpha from one value to another
 * (clamped to 0..1), and the scale grows it from one factor to another. With loop the scale
 * pulses on. The tip closes on a tap or with the anchor's window.
 */
public class AnimationBuilder {

	private final Context context;
	private View content;
	private View anchor;
	/**
	 * Background of the content view; the default 0 is fully transparent.
	 */
	private int color;
	private long startDelay;
	private int keyframeDelay, keyframeDuration;
	private float[] keyframes;
	private int fadeDelay, fadeDuration;
	/**
	 * With both ends at 1 the fade animator still runs but leaves the tip opaque.
	 */
	private float fadeFrom = 1f, fadeTo = 1f;
	private int scaleDuration;
	/**
	 * The scale animators are always built; with both factors at 1 they change nothing.
	 */
	private float scaleFrom = 1f, scaleTo = 1f;
	private boolean loop;
	/**
	 * Passed to PopupWindow.setClippingEnabled; false lets the popup extend past the screen edges.
	 */
	private boolean clip = true;
	private int marginX, marginY;
	/**
	 * Passed to showAsDropDown as its gravity; 0 by default.
	 */
	private int gravity;

	public AnimationBuilder(Context context) {
		this.context = context;
	}

	public AnimationBuilder setContent(View content) {
		this.content = content;
		return this;
	}

	public AnimationBuilder setColor(int color) {
		this.color = color;
		return this;
	}

	public AnimationBuilder setAnchor(View anchor) {
		this.anchor = anchor;
		return this;
	}

	/**
	 * Delays the whole set; each animation's own delay counts from the end of this one.
	 */
	public AnimationBuilder setStartDelay(int delay) {
		this.startDelay = delay;
		return this;
	}

	public AnimationBuilder setKeyframes(int delay, int duration, float[] offsets) {
		this.keyframeDelay = delay;
		this.keyframeDuration = duration;
		this.keyframes = offsets;
		return this;
	}

	public AnimationBuilder setFade(int delay, int duration, float from, float to) {
		this.fadeDelay = delay;
		this.fadeDuration = duration;
		// Out-of-range values are clamped: setFade(0, 300, 1.5f, -0.2f) stores 1 and 0.
		this.fadeFrom = Math.max(0f, Math.min(1f, from));
		this.fadeTo = Math.max(0f, Math.min(1f, to));
		return this;
	}

	/**
	 * Scale has no delay of its own and starts with the set.
	 */
	public AnimationBuilder setScale(int duration, float from, float to) {
		this.scaleDuration = duration;
		this.scaleFrom = from;
		this.scaleTo = to;
		return this;
	}

	public AnimationBuilder setLoop(boolean loop) {
		this.loop = loop;
		return this;
	}

	public AnimationBuilder setClip(boolean clip) {
		this.clip = clip;
		return this;
	}

	public AnimationBuilder setMargins(int x, int y) {
		this.marginX = x;
		this.marginY = y;
		return this;
	}

	public AnimationBuilder setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	/**
	 * Shows the tip once the anchor is laid out, then runs the animations.
	 */
	public void start() {
		// Without content or an anchor, nothing is shown and no step is posted.
		if (content == null || anchor == null)
			return;
		// Posting defers show to a later pass of the UI thread's queue, by which time the anchor
		// has been laid out.
		anchor.post(new Runnable() {
			@Override
			public void run() {
				show();
			}
		});
	}

	private void show() {
		// A detached anchor has no window token, and a popup cannot be shown without one, so the
		// tip is dropped.
		if (anchor.getWindowToken() == null)
			return;
		FrameLayout frame = new FrameLayout(context);
		content.setBackgroundDrawable(new ColorDrawable(color));
		// A view can have only one parent, so the content is taken out of any earlier frame before
		// it is added here.
		if (content.getParent() != null)
			((ViewGroup) content.getParent()).removeView(content);
		frame.addView(content);
		final PopupWindow popup = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets setOutsideTouchable close the popup on outside touches on
		// older platforms.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setClippingEnabled(clip);
		final AnimatorSet set = new AnimatorSet();
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling before dismissing stops a looping scale from running on after the tip
				// is gone.
				set.cancel();
				popup.dismiss();
			}
		});
		popup.showAsDropDown(anchor, marginX, marginY, gravity);
		// the tip closes with the window of its anchor
		anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				set.cancel();
				popup.dismiss();
			}
		});

		List<Animator> animators = new ArrayList<Animator>();
		// A missing or empty keyframe array adds no move; a single offset animates from the
		// current translationX to that offset.
		if (keyframes != null && keyframes.length > 0) {
			ObjectAnimator move = ObjectAnimator.ofFloat(content, "translationX", keyframes);
			move.setStartDelay(keyframeDelay);
			move.setDuration(keyframeDuration);
			animators.add(move);
		}
		ObjectAnimator fade = ObjectAnimator.ofFloat(content, "alpha", fadeFrom, fadeTo);
		fade.setStartDelay(fadeDelay);
		fade.setDuration(fadeDuration);
		animators.add(fade);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(content, "scaleX", scaleFrom, scaleTo);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(content, "scaleY", scaleFrom, scaleTo);
		// X and Y share the same settings, so the tip scales evenly; with loop each one repeats
		// forever and reverses every cycle, for example 1 to 1.1 and back.
		for (ObjectAnimator scale : new ObjectAnimator[] { scaleX, scaleY }) {
			scale.setDuration(scaleDuration);
			if (loop) {
				scale.setRepeatCount(ValueAnimator.INFINITE);
				scale.setRepeatMode(ValueAnimator.REVERSE);
			}
			animators.add(scale);
		}
		// With loop the set never ends, so only the cancel calls in the listeners stop it.
		set.playTogether(animators);
		set.setStartDelay(startDelay);
		set.start();
	}
}

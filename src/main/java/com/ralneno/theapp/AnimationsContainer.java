/*
 * Plays looping frame animations by swapping drawables in an ImageView from the main looper. A
 * single lazily made container hands out animations, and each FramesSequenceAnimation reposts one
 * Runnable with a fixed delay. The view is held weakly, so a discarded view ends the loop instead
 * of being kept alive by it.
 */
package com.ralneno.theapp;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Frame-by-frame animations shown while something loads.
 */
public class AnimationsContainer {
    /**
     * Four frames at 150 ms each make a 600 ms cycle.
     */
    private static final int[] SPLASH_FRAMES = {R.drawable.splash_frame_1, R.drawable.splash_frame_2,
            R.drawable.splash_frame_3, R.drawable.splash_frame_4};
    private static final int SPLASH_FRAME_MS = 150;
    private static AnimationsContainer instance;

    public static AnimationsContainer getInstance() {
        if (instance == null) {
            instance = new AnimationsContainer();
        }
        return instance;
    }

    public FramesSequenceAnimation createSplashAnim(ImageView imageView) {
        // Every call returns a new animation with its own index and running state.
        return new FramesSequenceAnimation(imageView, SPLASH_FRAMES, SPLASH_FRAME_MS);
    }

    /**
     * Shows the frames one after another in the ImageView, looping until stop.
     */
    public static class FramesSequenceAnimation {
        private final int[] frames;
        private final int delay;
        private final WeakReference<ImageView> view;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int index;
        private boolean running;

        private final Runnable next = new Runnable() {
            @Override
            public void run() {
                ImageView imageView = view.get();
                // Ends the loop after stop or once the view is gone, clearing running so a later
                // start can post again.
                if (!running || imageView == null) {
                    running = false;
                    return;
                }
                imageView.setImageResource(frames[index]);
                // Wraps around: with four frames the index runs 0, 1, 2, 3, 0.
                index = (index + 1) % frames.length;
                handler.postDelayed(this, delay);
            }
        };

        FramesSequenceAnimation(ImageView imageView, int[] frames, int delay) {
            this.view = new WeakReference<ImageView>(imageView);
            this.frames = frames;
            this.delay = delay;
        }

        public void start() {
            if (!running) {
                running = true;
                // The running check stops a second start from posting a second runnable, which
                // would double the frame rate.
                handler.post(next);
            }
        }

        public void stop() {
            // index is not reset, so a restart continues from the next frame rather than the
            // first.
            running = false;
            // Drops the pending post, so no frame is shown after stop returns.
            handler.removeCallbacks(next);
        }
    }
}

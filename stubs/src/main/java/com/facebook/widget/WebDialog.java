// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

/** The web feed dialog, answered as a user who posts the story: a post id comes back on the main thread. */
public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;

    private WebDialog(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No web page is shown and the parameters are ignored here, while the SDK may
                // return an error, or no post_id on cancel.
                Bundle values = new Bundle();
                values.putString("post_id", "1000000000000001_" + System.currentTimeMillis());
                if (listener != null)
                    listener.onComplete(values, null);
            }
        });
    }

    public static class FeedDialogBuilder {
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(listener);
        }
    }
}

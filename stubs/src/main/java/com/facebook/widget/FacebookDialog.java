// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.FacebookException;

import java.util.Collection;

/**
 * The native share dialogs of the Facebook app. The stand-in device has no Facebook app, so none
 * can be presented: canPresentShareDialog is false and build() throws, as the real SDK does, and
 * the app falls back to the web feed dialog.
 */
public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG, PHOTOS
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
    }

    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public static boolean getNativeDialogDidComplete(Bundle result) {
        return result != null && result.getBoolean("didComplete");
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result == null ? null : result.getString("completionGesture");
    }

    /**
     * Starts nothing here, while the SDK launches the Facebook app's share activity.
     */
    public PendingCall present() {
        return new PendingCall();
    }

    private static FacebookDialog noFacebookApp() {
        throw new FacebookException("The Facebook app is not installed");
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setFragment(Fragment fragment) {
            return this;
        }

        /**
         * The setters drop their values here, while the SDK keeps them for the share intent.
         */
        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public FacebookDialog build() {
            return noFacebookApp();
        }
    }

    public static class PhotoShareDialogBuilder {
        public PhotoShareDialogBuilder(Activity activity) {
        }

        public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
            return this;
        }

        public FacebookDialog build() {
            return noFacebookApp();
        }
    }
}

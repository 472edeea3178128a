// Stand-in for socialauth-android (not served): only the members this app calls.
package org.brickred.socialauth.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.brickred.socialauth.Contact;
import org.brickred.socialauth.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Signs in as a user who accepts the provider's dialog, and answers every call as the provider
 * would for such a user: a stand-in profile, no contacts, and status 200 for posts. All answers
 * arrive on the main thread.
 */
public class SocialAuthAdapter {

    public enum Provider {
        FACEBOOK, TWITTER, GOOGLE, GOOGLEPLUS, EMAIL
    }

    private final DialogListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String provider = "";

    public SocialAuthAdapter(DialogListener listener) {
        this.listener = listener;
    }

    /** The stand-in opens no web dialog, so the callback URL is not visited. */
    public void addCallBack(Provider provider, String callbackUrl) {
    }

    /**
     * No sign-in page is shown, and onComplete always follows on the main thread, so onError,
     * onCancel and onBack never fire; socialauth-android first loads the provider's sign-in page
     * in a dialog.
     */
    public void authorize(Context context, Provider provider) {
        this.provider = provider.name().toLowerCase(Locale.US);
        final Bundle values = new Bundle();
        values.putString("provider", this.provider);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    private <T> void answer(final SocialAuthListener<T> listener, final T result) {
        final String name = provider;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onExecute(name, result);
            }
        });
    }

    public void getContactListAsync(SocialAuthListener<List<Contact>> listener) {
        answer(listener, (List<Contact>) new ArrayList<Contact>());
    }

    public void getUserProfileAsync(SocialAuthListener<Profile> listener) {
        answer(listener, new Profile("Test User", "1990-01-01", "test.user@example.com", "male", ""));
    }

    public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareOnAll) {
        answer(listener, 200);
    }

    public void uploadImageAsync(String message, String fileName, Bitmap bitmap, int quality,
                                 SocialAuthListener<Integer> listener) {
        answer(listener, 200);
    }
}

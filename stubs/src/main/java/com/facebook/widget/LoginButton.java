// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button that logs the stand-in user in when tapped: the app's own click listener runs first,
 * then the session opens and the user-info callback gets the stand-in profile on the main thread.
 */
public class LoginButton extends com.facebook.login.widget.LoginButton {

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private UserInfoChangedCallback userInfoCallback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoCallback = callback;
    }

    @Override
    protected void logIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The session opens with no login UI here, while the SDK's button shows the login
                // flow and then fetches the profile from the Graph API.
                Session.openActiveSession(getContext() instanceof Activity ? (Activity) getContext() : null, true, null);
                if (userInfoCallback != null)
                    userInfoCallback.onUserInfoFetched(standInUser());
            }
        });
    }

    private static GraphUser standInUser() {
        final JSONObject profile = new JSONObject();
        try {
            profile.put("id", "1000000000000001");
            profile.put("name", "Test User");
            profile.put("email", "test.user@example.com");
            profile.put("gender", "male");
        } catch (JSONException ignored) {
        }
        return new GraphUser() {
            @Override
            public JSONObject getInnerJSONObject() {
                return profile;
            }
        };
    }
}

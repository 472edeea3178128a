// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the "me" request from a fixed stand-in profile, keeping only the requested fields, and
 * delivers it on the main thread as the real request does.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            JSONObject profile = new JSONObject();
            profile.put("id", "1000000000000001");
            profile.put("name", "Test User");
            profile.put("email", "test.user@example.com");
            profile.put("gender", "male");
            profile.put("birthday", "01/01/1990");
            profile.put("picture", new JSONObject().put("data",
                    new JSONObject().put("url", "https://graph.facebook.example/1000000000000001/picture")));
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                String key = field.trim();
                if (profile.has(key))
                    me.put(key, profile.get(key));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}

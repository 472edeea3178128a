// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import java.util.List;

/** Posts succeed: executeAsync answers with an error-free Response on the main thread. */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Callback callback;
    private Bundle parameters = new Bundle();

    private Request(Callback callback) {
        this.callback = callback;
    }

    public static Request newStatusUpdateRequest(Session session, String message, GraphPlace place,
                                                 List<GraphUser> tags, Callback callback) {
        // Session, message, place and tags are ignored in this stub, while the SDK builds a Graph
        // API POST from them.
        return new Request(callback);
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * No network call is made here and nothing is returned, while the SDK sends the request and
     * returns a RequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCompleted(new Response());
            }
        });
    }
}

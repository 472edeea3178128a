// Stand-in for the GetJar SDK (not served): only the members this app calls.
package com.getjar.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * The connection to GetJar. The earn page needs a connected client and throws
 * IllegalStateException before connect(); once connected it has no offers for the stand-in user.
 */
public class GetjarClient {
    private final Context context;
    private boolean connected;

    public GetjarClient(Context context, String appToken) {
        this.context = context;
    }

    public void connect() {
        connected = true;
    }

    public void showEarnPage() {
        if (!connected)
            throw new IllegalStateException("GetjarClient is not connected");
        Toast.makeText(context, "No offers available right now.", Toast.LENGTH_SHORT).show();
    }
}

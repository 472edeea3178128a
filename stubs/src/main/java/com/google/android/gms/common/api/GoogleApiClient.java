// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * A client that connects at once: e() or connect() reports onConnected on the main thread, g() or
 * disconnect() drops the pending report and the connection. b() or build() builds it.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isPending, isConnected;
    private final Runnable connected = new Runnable() {
        @Override
        public void run() {
            isPending = false;
            isConnected = true;
            if (callbacks != null)
                callbacks.onConnected(null);
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        // Always succeeds on the next pass of the main loop, while the real connection may fail or
        // be suspended.
        isPending = true;
        handler.post(connected);
    }

    public void disconnect() {
        handler.removeCallbacks(connected);
        isPending = false;
        isConnected = false;
    }

    public boolean isConnecting() {
        return isPending;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * The listener is dropped here because connecting never fails, while the real client calls
         * it with a ConnectionResult on failure.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}

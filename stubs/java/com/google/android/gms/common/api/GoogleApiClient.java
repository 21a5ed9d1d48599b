// Stand-in for the Play services GoogleApiClient, written for this project's build and tests; it
// is not the library's code. There is no Play services app behind it: connecting always succeeds
// at once, and the Wearable stand-in uses the client's application context to reach the paired
// side.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Connection to the (stand-in) Play services.
 *
 * <ul>
 * <li>connect(): the client is connected from then on; onConnected(null) is posted to the main
 * Looper for every ConnectionCallbacks. Calling it while already connected does nothing, as on a
 * device. If the client is disconnected before the posted call runs, the call is dropped.</li>
 * <li>blockingConnect(..): the client is connected from then on and SUCCESS is returned at once,
 * without calling any ConnectionCallbacks. It may be called from any thread.</li>
 * <li>disconnect(): not connected any more.</li>
 * </ul>
 * OnConnectionFailedListeners are accepted but never called, because connecting never fails.
 */
public class GoogleApiClient {

    /**
     * Told when the connection is up or suspended.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when connecting fails (never, in this stand-in).
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builds a client for a context.
     */
    public static final class Builder {
        private final Context contexto;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("context");
            }
            this.contexto = context;
        }

        /** Accepted; the stand-in offers the Wearable API only and needs no choice. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            if (listener != null) {
                callbacks.add(listener);
            }
            return this;
        }

        /** Accepted and never called: connecting always succeeds. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(contexto, callbacks);
        }
    }

    private final Context contexto;
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean conectado;

    private GoogleApiClient(Context contexto, List<ConnectionCallbacks> callbacks) {
        Context aplicacion = contexto.getApplicationContext();
        this.contexto = aplicacion != null ? aplicacion : contexto;
        this.callbacks = Collections.unmodifiableList(new ArrayList<>(callbacks));
    }

    public void connect() {
        synchronized (this) {
            if (conectado) {
                return;
            }
            conectado = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!conectado) {
                    return;
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /**
     * timeout and unit are ignored, because SUCCESS comes back at once. The real client waits up
     * to that long and can return a failed result.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        synchronized (this) {
            conectado = true;
        }
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        synchronized (this) {
            conectado = false;
        }
    }

    public boolean isConnected() {
        return conectado;
    }

    /**
     * The application context the client was built with; the Wearable stand-in delivers through
     * it.
     */
    public Context getContext() {
        return contexto;
    }
}

package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.ServiceData;
import com.google.android.gms.common.StandInClient;

/**
 * Stand-in for Google Play services' AppStateClient: cloud-save slots kept in ServiceData, with
 * the service's status codes.
 */
public class AppStateClient extends StandInClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

    AppStateClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        super(callbacks, failedListener);
    }

    /** Writes the slot; like the service's, a write sent while not connected is lost. */
    public void updateState(int stateKey, byte[] data) {
        if (isConnected()) {
            ServiceData.appState.put(stateKey, data.clone());
        }
    }

    public void loadState(OnStateLoadedListener listener, int stateKey) {
        byte[] data = ServiceData.appState.get(stateKey);
        int status = !isConnected() ? STATUS_CLIENT_RECONNECT_REQUIRED
                : data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK;
        listener.onStateLoaded(status, stateKey, status == STATUS_OK ? data.clone() : null);
    }

    /** Settles a conflict with the given data, which becomes the slot's. */
    public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] resolvedData) {
        ServiceData.appState.put(stateKey, resolvedData.clone());
        listener.onStateLoaded(STATUS_OK, stateKey, resolvedData);
    }

    public static final class Builder {
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder setScopes(String... scopes) {
            return this;
        }

        public AppStateClient create() {
            return new AppStateClient(mCallbacks, mFailedListener);
        }
    }
}

package com.google.android.gms.common;

/**
 * Stand-in for what Google Play services' clients share: a connection to the service, which is
 * refused once when ServiceData.nextConnectFailure is set.
 */
public abstract class StandInClient implements GooglePlayServicesClient {
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private boolean mConnected;

    protected StandInClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    @Override
    public void connect() {
        ConnectionResult failure = ServiceData.nextConnectFailure;
        if (failure != null) {
            ServiceData.nextConnectFailure = null;
            mFailedListener.onConnectionFailed(failure);
            return;
        }
        mConnected = true;
        mCallbacks.onConnected(null);
    }

    @Override
    public void disconnect() {
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }
}

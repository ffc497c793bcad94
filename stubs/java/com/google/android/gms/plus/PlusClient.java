package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ServiceData;
import com.google.android.gms.common.StandInClient;
import com.google.android.gms.plus.model.people.PersonBuffer;

/** Stand-in for Google+'s PlusClient: the player's circles, from ServiceData. */
public class PlusClient extends StandInClient {
    PlusClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        super(callbacks, failedListener);
    }

    /** The stand-in has one account, so there is no chosen account to forget. */
    public void clearDefaultAccount() {
    }

    /** Everyone in the player's circles in one page, in the order kept. */
    public void loadVisiblePeople(OnPeopleLoadedListener listener, int orderBy, String pageToken) {
        // When not connected, this stub reports SIGN_IN_REQUIRED to the listener, where the
        // library's client throws IllegalStateException instead.
        if (!isConnected()) {
            listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null), null, null);
            return;
        }
        listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS, null), new PersonBuffer(ServiceData.friends), null);
    }

    public interface OnPeopleLoadedListener {
        void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
    }

    public static final class Builder {
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        /**
         * The scopes are ignored here, unlike the library's builder, which asks for them when the
         * client connects.
         */
        public Builder setScopes(String... scopes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(mCallbacks, mFailedListener);
        }
    }
}

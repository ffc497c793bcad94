package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' ConnectionResult: an error code and, where the player can
 * resolve the failure, the screen that resolves it.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final Intent mResolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isSuccess() {
        return mErrorCode == SUCCESS;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /**
     * Starts the resolution with startActivityForResult on a plain Intent, whereas the library's
     * ConnectionResult holds a PendingIntent and starts its IntentSender.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (mResolution == null) {
            throw new IntentSender.SendIntentException("no resolution for error " + mErrorCode);
        }
        activity.startActivityForResult(mResolution, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + mErrorCode + (hasResolution() ? ", resolvable}" : "}");
    }
}

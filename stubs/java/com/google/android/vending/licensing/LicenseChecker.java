package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Play licensing library's checker and the licence server behind it. No
 * licence server can be reached here, so every check is refused.
 */
public class LicenseChecker {
    /** The library's Policy.NOT_LICENSED. */
    private static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy() {
        Log.i("LicenseChecker", "onDestroy");
    }
}

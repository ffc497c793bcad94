package com.google.android.gms.games;

/** Stand-in for Google Play game services' sign-out listener. */
public interface OnSignOutCompleteListener {
    void onSignOutComplete();
}

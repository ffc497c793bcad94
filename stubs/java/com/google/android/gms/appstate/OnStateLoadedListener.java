package com.google.android.gms.appstate;

/** Stand-in for Google Play services' listener of a loaded cloud-save slot. */
public interface OnStateLoadedListener {
    void onStateLoaded(int statusCode, int stateKey, byte[] localData);

    void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData);
}

/*
 * Player is a plain class here, built from an id and a name, while in the library it is an
 * interface.
 */
package com.google.android.gms.games;

/** Stand-in for Google Play game services' player. */
public class Player {
    private final String mPlayerId;
    private final String mDisplayName;

    public Player(String playerId, String displayName) {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String toString() {
        return mDisplayName;
    }
}

package com.google.android.gms.games.multiplayer;

/** Stand-in for Google Play game services' invitation, found in a connection hint. */
public interface Invitation {
    String getInvitationId();
}

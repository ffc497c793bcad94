package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play game services' leaderboard time spans, with the service's values. */
public final class LeaderboardVariant {
    public static final int TIME_SPAN_ALL_TIME = 2;

    private LeaderboardVariant() {
    }
}

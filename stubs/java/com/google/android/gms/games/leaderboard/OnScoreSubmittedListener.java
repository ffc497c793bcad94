package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play game services' listener of a submitted score. */
public interface OnScoreSubmittedListener {
    void onScoreSubmitted(int statusCode, SubmitScoreResult result);
}

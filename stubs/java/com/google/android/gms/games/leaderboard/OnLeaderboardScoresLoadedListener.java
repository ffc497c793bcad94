package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play game services' listener of loaded scores. */
public interface OnLeaderboardScoresLoadedListener {
    void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer leaderboard, LeaderboardScoreBuffer scores);
}

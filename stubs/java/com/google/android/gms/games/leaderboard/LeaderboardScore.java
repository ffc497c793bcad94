package com.google.android.gms.games.leaderboard;

import android.database.CharArrayBuffer;
import android.net.Uri;

import com.google.android.gms.games.Player;

/** Stand-in for Google Play game services' score on a leaderboard. */
public interface LeaderboardScore {
    void getDisplayRank(CharArrayBuffer dest);

    String getDisplayRank();

    void getDisplayScore(CharArrayBuffer dest);

    String getDisplayScore();

    long getRank();

    long getRawScore();

    Player getScoreHolder();

    void getScoreHolderDisplayName(CharArrayBuffer dest);

    String getScoreHolderDisplayName();

    Uri getScoreHolderIconImageUri();

    Uri getScoreHolderHiResImageUri();

    long getTimestampMillis();

    LeaderboardScore freeze();
}

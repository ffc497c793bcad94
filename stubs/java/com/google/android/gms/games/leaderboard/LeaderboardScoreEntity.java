package com.google.android.gms.games.leaderboard;

import android.database.CharArrayBuffer;
import android.net.Uri;

import com.google.android.gms.games.Player;

/** Stand-in for Google Play game services' loaded score: a player's best, with its rank. */
public class LeaderboardScoreEntity implements LeaderboardScore {
    private final long mRank;
    private final long mRawScore;
    private final Player mScoreHolder;

    public LeaderboardScoreEntity(long rank, long rawScore, Player scoreHolder) {
        mRank = rank;
        mRawScore = rawScore;
        mScoreHolder = scoreHolder;
    }

    @Override
    public void getDisplayRank(CharArrayBuffer dest) {
        copy(getDisplayRank(), dest);
    }

    @Override
    public String getDisplayRank() {
        return String.valueOf(mRank);
    }

    @Override
    public void getDisplayScore(CharArrayBuffer dest) {
        copy(getDisplayScore(), dest);
    }

    @Override
    public String getDisplayScore() {
        return String.valueOf(mRawScore);
    }

    @Override
    public long getRank() {
        return mRank;
    }

    @Override
    public long getRawScore() {
        return mRawScore;
    }

    @Override
    public Player getScoreHolder() {
        return mScoreHolder;
    }

    @Override
    public void getScoreHolderDisplayName(CharArrayBuffer dest) {
        copy(getScoreHolderDisplayName(), dest);
    }

    @Override
    public String getScoreHolderDisplayName() {
        return mScoreHolder.getDisplayName();
    }

    @Override
    public Uri getScoreHolderIconImageUri() {
        // This stub keeps no images, so this getter and the hi-res one below give null, where the
        // library gives the URIs of the score holder's images.
        return null;
    }

    @Override
    public Uri getScoreHolderHiResImageUri() {
        return null;
    }

    @Override
    public long getTimestampMillis() {
        // Always 0 in this stub, where the library gives the time the score was achieved, in
        // milliseconds since the epoch.
        return 0;
    }

    @Override
    public LeaderboardScore freeze() {
        return this;
    }

    private static void copy(String text, CharArrayBuffer dest) {
        dest.data = text.toCharArray();
        dest.sizeCopied = dest.data.length;
    }

    @Override
    public String toString() {
        return mRank + ". " + mScoreHolder + " " + mRawScore;
    }
}

package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

/** Stand-in for Google Play game services' buffer of loaded scores. */
public class LeaderboardScoreBuffer extends DataBuffer<LeaderboardScore> {
    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        super(scores);
    }
}

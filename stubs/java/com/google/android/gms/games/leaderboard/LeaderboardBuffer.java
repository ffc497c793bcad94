package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;

import java.util.Collections;

/** Stand-in for Google Play game services' buffer of leaderboards; the stand-in sends it empty. */
public class LeaderboardBuffer extends DataBuffer<Object> {
    public LeaderboardBuffer() {
        super(Collections.emptyList());
    }
}

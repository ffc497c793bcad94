package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play game services' answer to a submitted score: the player's best. The
 * stand-in keeps no time of day, so every time span gives the all-time best.
 */
public class SubmitScoreResult {
    private final Result mBest;

    public SubmitScoreResult(long bestRawScore) {
        mBest = new Result(bestRawScore);
    }

    public Result getScoreResult(int timeSpan) {
        return mBest;
    }

    public static final class Result {
        public final long rawScore;

        Result(long rawScore) {
            this.rawScore = rawScore;
        }
    }
}

package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ServiceData;
import com.google.android.gms.common.StandInClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreEntity;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play game services' GamesClient. It answers from ServiceData, with the
 * service's status codes: not connected, the network down, an unknown id.
 */
public class GamesClient extends StandInClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_INTERNAL_ERROR = 1;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_NETWORK_ERROR_STALE_DATA = 3;
    public static final int STATUS_NETWORK_ERROR_OPERATION_DEFERRED = 5;
    public static final int STATUS_LICENSE_CHECK_FAILED = 7;
    public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;

    GamesClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        super(callbacks, failedListener);
    }

    public Player getCurrentPlayer() {
        return isConnected() ? ServiceData.player : null;
    }

    public Intent getAchievementsIntent() {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public Intent getAllLeaderboardsIntent() {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    public Intent getLeaderboardIntent(String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    /** The status of a call: OK, or why the service can't answer it now. */
    private int status(int offlineStatus) {
        return !isConnected() ? STATUS_CLIENT_RECONNECT_REQUIRED : ServiceData.online ? STATUS_OK : offlineStatus;
    }

    public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score) {
        int status = status(STATUS_NETWORK_ERROR_OPERATION_DEFERRED);
        Map<Player, Long> scores = ServiceData.leaderboards.get(leaderboardId);
        if (status == STATUS_OK && scores == null) {
            status = STATUS_INTERNAL_ERROR;
        }
        if (status != STATUS_OK) {
            listener.onScoreSubmitted(status, null);
            return;
        }
        Long best = scores.get(ServiceData.player);
        if (best == null || score > best) {
            scores.put(ServiceData.player, score);
        }
        listener.onScoreSubmitted(status, new SubmitScoreResult(scores.get(ServiceData.player)));
    }

    /** Top scores, best first, at most maxResults; the stand-in keeps one all-time public list. */
    public void loadTopScores(OnLeaderboardScoresLoadedListener listener, String leaderboardId, int span,
                              int leaderboardCollection, int maxResults) {
        int status = status(STATUS_NETWORK_ERROR_STALE_DATA);
        Map<Player, Long> scores = ServiceData.leaderboards.get(leaderboardId);
        List<LeaderboardScore> top = new ArrayList<LeaderboardScore>();
        if (status == STATUS_OK && scores == null) {
            status = STATUS_INTERNAL_ERROR;
        } else if (status == STATUS_OK) {
            List<Map.Entry<Player, Long>> entries = new ArrayList<Map.Entry<Player, Long>>(scores.entrySet());
            entries.sort(Map.Entry.<Player, Long>comparingByValue().reversed());
            for (Map.Entry<Player, Long> entry : entries.subList(0, Math.min(maxResults, entries.size()))) {
                top.add(new LeaderboardScoreEntity(top.size() + 1, entry.getValue(), entry.getKey()));
            }
        }
        listener.onLeaderboardScoresLoaded(status, new LeaderboardBuffer(), new LeaderboardScoreBuffer(top));
    }

    public void loadAchievements(OnAchievementsLoadedListener listener) {
        loadAchievements(listener, false);
    }

    public void loadAchievements(OnAchievementsLoadedListener listener, boolean forceReload) {
        int status = status(STATUS_NETWORK_ERROR_STALE_DATA);
        List<Achievement> achievements = new ArrayList<Achievement>();
        if (status == STATUS_OK) {
            for (Achievement achievement : ServiceData.achievements.values()) {
                achievements.add(achievement.freeze());
            }
        }
        listener.onAchievementsLoaded(status, new AchievementBuffer(achievements));
    }

    public void unlockAchievement(String achievementId) {
        updateAchievement(achievementId, -1);
    }

    public void unlockAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId) {
        listener.onAchievementUpdated(updateAchievement(achievementId, -1), achievementId);
    }

    public void incrementAchievement(String achievementId, int numSteps) {
        updateAchievement(achievementId, numSteps);
    }

    /** Unlocks the achievement (steps below 0) or adds steps to it, and gives the status. */
    private int updateAchievement(String achievementId, int steps) {
        int status = status(STATUS_NETWORK_ERROR_OPERATION_DEFERRED);
        if (status != STATUS_OK) {
            return status;
        }
        Achievement achievement = ServiceData.achievements.get(achievementId);
        if (achievement == null) {
            return STATUS_ACHIEVEMENT_UNKNOWN;
        }
        if (steps < 0) {
            achievement.unlock();
        } else {
            achievement.increment(steps);
        }
        return STATUS_OK;
    }

    public void signOut() {
        signOut(null);
    }

    public void signOut(OnSignOutCompleteListener listener) {
        if (listener != null) {
            listener.onSignOutComplete();
        }
    }

    public static final class Builder {
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        /**
         * The context is ignored, unlike the library's builder, which connects through it.
         */
        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        /**
         * The gravity is ignored; in the library it places the service's popups, such as
         * achievement unlocks.
         */
        public Builder setGravityForPopups(int gravity) {
            return this;
        }

        /**
         * The scopes are ignored here, while the library's builder requests them when the client
         * connects.
         */
        public Builder setScopes(String... scopes) {
            return this;
        }

        public GamesClient create() {
            return new GamesClient(mCallbacks, mFailedListener);
        }
    }
}

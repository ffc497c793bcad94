package com.google.android.gms.games.achievement;

/** Stand-in for Google Play game services' listener of an achievement update. */
public interface OnAchievementUpdatedListener {
    void onAchievementUpdated(int statusCode, String achievementId);
}

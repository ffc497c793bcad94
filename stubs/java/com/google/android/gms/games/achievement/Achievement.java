package com.google.android.gms.games.achievement;

import android.net.Uri;

/**
 * Stand-in for Google Play game services' achievement, with the service's constant values. The
 * stand-in GamesClient unlocks and increments it.
 */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String mAchievementId;
    private final String mName;
    private final int mType;
    private final int mTotalSteps;
    private int mCurrentSteps;
    private int mState = STATE_REVEALED;

    public Achievement(String achievementId, String name, int type, int totalSteps) {
        mAchievementId = achievementId;
        mName = name;
        mType = type;
        mTotalSteps = totalSteps;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mName;
    }

    public Uri getRevealedImageUri() {
        return null;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }

    /** A copy of the achievement as it stands now, as a load's answer holds it. */
    public Achievement freeze() {
        Achievement copy = new Achievement(mAchievementId, mName, mType, mTotalSteps);
        copy.mCurrentSteps = mCurrentSteps;
        copy.mState = mState;
        return copy;
    }

    public void unlock() {
        mState = STATE_UNLOCKED;
    }

    /** Adds steps up to the total; reaching it unlocks. */
    public void increment(int steps) {
        mCurrentSteps = Math.min(mTotalSteps, mCurrentSteps + steps);
        if (mCurrentSteps == mTotalSteps) {
            unlock();
        }
    }

    @Override
    public String toString() {
        return mAchievementId + (mState == STATE_UNLOCKED ? " unlocked" : " " + mCurrentSteps + "/" + mTotalSteps);
    }
}

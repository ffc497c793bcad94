package com.calranor.nativestub;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.plus.model.people.Person;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

import ubisoft.mobile.mobileSDK.social.GameServices.GameServicesUtils;

/** Stand-in for the native MobileSDK library's callbacks of GameServicesUtils. */
@Implements(GameServicesUtils.class)
public class ShadowGameServicesUtils {
    @Implementation
    protected static void ScoreListCallback(int p_score, ArrayList<LeaderboardScore> p_Scores) {
        // Lists print through their elements' toString, so achievements show as their id and
        // progress and people by display name.
        NativeLibrary.receive("ScoreListCallback(" + p_score + ", " + p_Scores + ")");
    }

    @Implementation
    protected static void SubmitScoreCallback(int p_score) {
        NativeLibrary.receive("SubmitScoreCallback(" + p_score + ")");
    }

    @Implementation
    protected static void UpdateAchievementCallback(int p_success) {
        NativeLibrary.receive("UpdateAchievementCallback(" + p_success + ")");
    }

    @Implementation
    protected static void GameAchievementsCallback(int p_success, ArrayList<Achievement> p_gameAchievements) {
        NativeLibrary.receive("GameAchievementsCallback(" + p_success + ", " + p_gameAchievements + ")");
    }

    @Implementation
    protected static void UserAchievementsCallback(int p_success, ArrayList<Achievement> p_userAchivements) {
        NativeLibrary.receive("UserAchievementsCallback(" + p_success + ", " + p_userAchivements + ")");
    }

    @Implementation
    protected static void FriendsCallback(int p_success, ArrayList<Person> p_friends) {
        NativeLibrary.receive("FriendsCallback(" + p_success + ", " + p_friends + ")");
    }

    @Implementation
    protected static void ConnectionCallback(int p_success) {
        NativeLibrary.receive("ConnectionCallback(" + p_success + ")");
    }
}

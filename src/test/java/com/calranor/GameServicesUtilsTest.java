/*
 * Calls GameServicesUtils as the native library does and checks the callbacks recorded in
 * NativeLibrary.calls. The first number in each callback is a status: 0 for success, and 1, 2 or 4
 * for failures that differ from call to call. Each test starts from an uninitialised helper, an
 * empty achievement cache, four achievements and a leaderboard named high with a rival at 900.
 * Sign-in goes through Initialize, then Connect, and ServiceData's online flag and
 * nextConnectFailure let a test make calls or connections fail.
 */
package com.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calranor.nativestub.NativeLibrary;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ServiceData;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.model.people.Person;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ubisoft.mobile.mobileSDK.social.GameServices.GameServicesUtils;

public class GameServicesUtilsTest extends GameHost {
    private Activity activity;
    private final Achievement boss = new Achievement("boss", "Boss", Achievement.TYPE_STANDARD, 0);
    private final Achievement key = new Achievement("key", "Key", Achievement.TYPE_STANDARD, 0);
    private final Achievement coins = new Achievement("coins", "Coins", Achievement.TYPE_INCREMENTAL, 3);
    private final Achievement gems = new Achievement("gems", "Gems", Achievement.TYPE_INCREMENTAL, 5);

    @Before
    public void setUp() {
        // Started first, so resolutions and service screens open on the activity the tests
        // inspect.
        activity = startGoogle();
        // m_Helper and m_Achievements are static; without this reset, a connection or cached list
        // from an earlier test would carry over.
        ReflectionHelpers.setStaticField(GameServicesUtils.class, "m_Helper", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(GameServicesUtils.class, "m_Achievements")).clear();
        for (Achievement achievement : new Achievement[]{boss, key, coins, gems}) {
            ServiceData.achievements.put(achievement.getAchievementId(), achievement);
        }
        ServiceData.leaderboards.put("high", new HashMap<Player, Long>());
        ServiceData.leaderboards.get("high").put(new Player("p2", "Bo"), 900L);
        // Drops the start-up log lines, so logs hold only what the test causes.
        ShadowLog.clear();
    }

    private static void connect() {
        GameServicesUtils.Initialize();
        GameServicesUtils.Connect();
    }

    private static void failNextConnect() {
        // The next connect fails with a resolvable error whose intent has the action SIGN_IN.
        ServiceData.nextConnectFailure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("SIGN_IN"));
    }

    @Test
    public void initializeSetsUpGamesAndPlusWithLogs() {
        GameServicesUtils.EnableLogs(true);
        connect();
        // Initialize requests Games, then Plus, logged as clients 1 and 2, and the finished chain
        // reports status 0.
        assertEquals(Arrays.asList("Connecting GamesClient.", "onConnected: connected! client=1", "Connecting PlusClient.",
                "onConnected: connected! client=2", "All clients now connected. Sign-in successful."), logs("MsdkGameHelper"));
        assertEquals("ConnectionCallback(0)", lastNative());
    }

    @Test
    public void userSignInResolvesThroughTheGameActivity() {
        GameServicesUtils.Initialize();
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            failNextConnect();
            GameServicesUtils.Connect();
            // Connect is user-initiated, so the failure's resolution opens on the game activity,
            // with a request code the activity hands back to the helper instead of keeping.
            ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("SIGN_IN", resolution.intent.getAction());
            assertTrue(resolution.requestCode != 9001 && resolution.requestCode != 9002);
            shadowOf(activity).receiveResult(resolution.intent, result, null);
        }
        // RESULT_OK (-1) reconnects and reports 0, and RESULT_CANCELED (0) reports 1; the native
        // side sees each result first.
        assertEquals(Arrays.asList("MSDK_onActivityResult(9003, -1)", "ConnectionCallback(0)",
                "MSDK_onActivityResult(9003, 0)", "ConnectionCallback(1)"), NativeLibrary.calls);

        // After the cancel, auto sign-in is off, so AutoConnect reports 1 at once.
        GameServicesUtils.AutoConnect();
        assertEquals("ConnectionCallback(1)", lastNative());
    }

    @Test
    public void autoConnectSignsInWithoutAskingUntilLogOut() {
        connect();
        // onStop disconnects, so the player reads as null until AutoConnect reconnects.
        GameServicesUtils.onStop();
        assertNull(GameServicesUtils.GetCurrentPlayer());
        GameServicesUtils.AutoConnect();
        assertEquals(me, GameServicesUtils.GetCurrentPlayer());

        failNextConnect();
        GameServicesUtils.AutoConnect();
        assertEquals("ConnectionCallback(1)", lastNative());
        // An automatic sign-in reports the failure without opening a resolution.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        GameServicesUtils.LogOut();
        NativeLibrary.calls.clear();
        GameServicesUtils.AutoConnect();
        // After LogOut, AutoConnect makes exactly one call, a failure, without trying to connect.
        assertEquals(Arrays.asList("ConnectionCallback(1)"), NativeLibrary.calls);
    }

    @Test
    public void currentPlayerIsNullUntilSignedIn() {
        assertNull(GameServicesUtils.GetCurrentPlayer());
        GameServicesUtils.Initialize();
        assertNull(GameServicesUtils.GetCurrentPlayer());
        GameServicesUtils.Connect();
        assertEquals(me, GameServicesUtils.GetCurrentPlayer());
    }

    @Test
    public void friendsListComesFromPlus() {
        ServiceData.friends.add(new Person("f1", "Ann"));
        ServiceData.friends.add(new Person("f2", "Cy"));
        connect();
        GameServicesUtils.CallFriendsList();
        // Friends are reported by display name, in the order they were added.
        assertEquals("FriendsCallback(0, [Ann, Cy])", lastNative());
    }

    @Test
    public void gameAchievementsLoadOnceThenComeFromTheCache() {
        GameServicesUtils.Initialize();
        GameServicesUtils.CallGameAchievements();
        // Before Connect, the list call fails with status 1 and no list.
        assertEquals("GameAchievementsCallback(1, null)", lastNative());

        GameServicesUtils.Connect();
        GameServicesUtils.CallGameAchievements();
        // Each entry is the id and current/total steps; standard achievements show 0/0.
        assertEquals("GameAchievementsCallback(0, [boss 0/0, key 0/0, coins 0/3, gems 0/5])", lastNative());
        ServiceData.achievements.clear();
        // With the service emptied, the next call still lists all four, so the list comes from the
        // cache filled by the first successful call.
        GameServicesUtils.CallGameAchievements();
        String cached = lastNative();
        for (String id : new String[]{"boss", "key", "coins", "gems"}) {
            assertTrue(cached, cached.startsWith("GameAchievementsCallback(0, [") && cached.contains(id));
        }
    }

    @Test
    public void userAchievementsAreUnlockedOrStarted() {
        boss.unlock();
        coins.increment(1);
        connect();
        GameServicesUtils.CallUserAchievements();
        // Only unlocked or started achievements are listed; key and gems, untouched, are left out.
        assertEquals("UserAchievementsCallback(0, [boss unlocked, coins 1/3])", lastNative());
        GameServicesUtils.CallUserAchievements();
        String cached = lastNative();
        // The second call returns the same entries.
        assertTrue(cached, cached.contains("boss unlocked") && cached.contains("coins 1/3") && !cached.contains("key"));
    }

    @Test
    public void updateAchievementUnlocksOrAddsTruncatedSteps() {
        GameServicesUtils.Initialize();
        // Before Connect, an update reports 2.
        GameServicesUtils.CallUpdateAchievement("key", 100);
        assertEquals("UpdateAchievementCallback(2)", lastNative());

        GameServicesUtils.Connect();
        // A value of 50 on the three-step coins achievement adds one step.
        GameServicesUtils.CallUpdateAchievement("coins", 50);
        assertEquals(1, coins.getCurrentSteps());
        // On a standard achievement, the same call unlocks it.
        GameServicesUtils.CallUpdateAchievement("key", 100);
        assertEquals(Achievement.STATE_UNLOCKED, key.getState());
        GameServicesUtils.CallUserAchievements();
        ServiceData.online = false;
        // With the service offline, an unknown id reports 1.
        GameServicesUtils.CallUpdateAchievement("nope", 100);
        assertEquals(Arrays.asList("UpdateAchievementCallback(2)", "ConnectionCallback(0)", "UpdateAchievementCallback(0)",
                "UpdateAchievementCallback(0)", "UserAchievementsCallback(0, [key unlocked, coins 1/3])",
                "UpdateAchievementCallback(1)"), NativeLibrary.calls);
    }

    @Test
    public void serviceScreensOpenOnTheGameActivity() {
        connect();
        GameServicesUtils.ShowAchievementInterface();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        // The achievements screen starts for a result with request code 8005, and its result is
        // passed on to the native side.
        assertEquals(8005, achievements.requestCode);
        shadowOf(activity).receiveResult(achievements.intent, Activity.RESULT_OK, null);
        assertEquals("MSDK_onActivityResult(8005, -1)", lastNative());
        GameServicesUtils.ShowLeaderboardInterface();
        ShadowActivity.IntentForResult boards = shadowOf(activity).getNextStartedActivityForResult();
        // The leaderboards screen uses request code 8001 and the SHOW_LEADERBOARDS action.
        assertEquals(8001, boards.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", boards.intent.getAction());
    }

    @Test
    public void submitScoreMapsStatusesAndRejectsText() {
        connect();
        GameServicesUtils.CallSubmitScore("high", "1200");
        // A connected submit stores the score under the signed-in player.
        assertEquals(Long.valueOf(1200), ServiceData.leaderboards.get("high").get(me));
        ServiceData.online = false;
        GameServicesUtils.CallSubmitScore("high", "1300");
        GameServicesUtils.CallSubmitScore("high", "12a");
        GameServicesUtils.onStop();
        GameServicesUtils.CallSubmitScore("high", "1400");
        // Offline still reports 0, text that is not a number reports 2, and a submit after onStop
        // reports 1.
        assertEquals(Arrays.asList("ConnectionCallback(0)", "SubmitScoreCallback(0)", "SubmitScoreCallback(0)",
                "SubmitScoreCallback(2)", "SubmitScoreCallback(1)"), NativeLibrary.calls);
    }

    @Test
    public void scoreListGivesTopScoresOrMapsTheStatus() {
        ServiceData.leaderboards.get("high").put(me, 500L);
        connect();
        NativeLibrary.calls.clear();
        GameServicesUtils.CallScoreList("high", 1);
        GameServicesUtils.CallScoreList("low", 2);
        ServiceData.online = false;
        GameServicesUtils.CallScoreList("high", 0);
        GameServicesUtils.onStop();
        GameServicesUtils.CallScoreList("high", 0);
        // The list is ranked by score, each entry as rank, name and score. An unknown board
        // reports 4, offline reports 1 and after onStop reports 2, each with no list.
        assertEquals(Arrays.asList("ScoreListCallback(0, [1. Bo 900, 2. Alex 500])", "ScoreListCallback(4, null)",
                "ScoreListCallback(1, null)", "ScoreListCallback(2, null)"), NativeLibrary.calls);
    }
}

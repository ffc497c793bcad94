/*
 * Robolectric tests that drive GooglePlugin against in-memory Play services clients, which answer
 * from the static ServiceData, and check what it sends toward Unity, which screens it starts and
 * which log lines it writes. Each test gets a new plugin bound to the activity from startGoogle,
 * with the log cleared. The test then fills ServiceData or arms a connect failure before calling
 * the plugin. Most tests sign in first, because the screens and service calls they check need
 * connected clients. signOut or onDisconnected ends a session, so a later signIn connects all
 * three clients again.
 */
package com.calranor.googleservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.calranor.GameHost;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ServiceData;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

public class GooglePluginTest extends GameHost {
    /**
     * The Unity message every successful sign-in is expected to end with, whether it comes
     * straight from signIn or after a resolution screen returns.
     */
    private static final String SUCCESS = "GPG.GPGAuthResult(\"success\")";
    private Activity activity;
    private GooglePlugin plugin;

    @Before
    public void setUp() {
        activity = startGoogle();
        plugin = new GooglePlugin();
        plugin.init(activity);
        // Cleared after init so that log checks in the tests count only the lines their own calls
        // write.
        ShadowLog.clear();
    }

    /**
     * StandInClient.connect takes this failure once and clears it, so only the next client to
     * connect fails. A null resolution makes hasResolution false, which takes the plugin down its
     * unresolvable path.
     */
    private void failNextConnect(boolean resolvable) {
        ServiceData.nextConnectFailure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                resolvable ? new Intent("SIGN_IN") : null);
    }

    /**
     * Reads the message of the most recently shown AlertDialog, which is how the plugin reports a
     * given-up sign-in and how makeSimpleDialog shows its text.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signInConnectsGamesPlusAppStateInTurnOnce() {
        // One signIn connects the games, plus and app-state clients in that order, each logging
        // its line under "GPG".
        assertTrue(plugin.signIn());
        assertEquals(SUCCESS, lastUnity());
        assertTrue(plugin.hasAuthorised());
        assertEquals(Arrays.asList("mGamesClient connect client run function...",
                "mPlusClient connect client run function...", "mAppStateClient connect client run function..."), logs("GPG"));

        ShadowLog.clear();
        // Once authorised, silentSignIn returns true without reconnecting any client or sending a
        // new Unity message.
        assertTrue(plugin.silentSignIn());
        assertTrue(logs("GPG").isEmpty());
        assertTrue(unity().isEmpty());
    }

    @Test
    public void initWithoutActivityBuildsNoClients() {
        GooglePlugin other = new GooglePlugin();
        // With no activity, init returns false and builds no clients, so a later signIn can only
        // report a result that starts with "error".
        assertFalse(other.init(null));
        assertTrue(logs("GooglePlayServices").contains("ParentActivity handle required"));
        assertNull(other.mGamesClient);
        other.signIn();
        assertFalse(other.hasAuthorised());
        assertTrue(lastUnity().startsWith("GPG.GPGAuthResult(\"error"));
    }

    @Test
    public void resolvableFailureGoesThroughPluginActivity() {
        // Lets the plugin act on a connect failure; the unresolvable test below shows that without
        // this the failure is only stored.
        plugin.askForPermissions(true);
        failNextConnect(true);
        plugin.signIn();

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // The plugin does not start the resolution itself; it first opens PluginActivity, and that
        // activity's own startActivityForResult carries the resolution.
        assertEquals(PluginActivity.class.getName(), opened.intent.getComponent().getClassName());
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class, opened.intent).setup();
        PluginActivity pluginActivity = controller.get();
        assertEquals(pluginActivity, GooglePlugin.mDummyActivity);
        ShadowActivity.IntentForResult resolution = shadowOf(pluginActivity).getNextStartedActivityForResult();
        // The resolution comes back under request code 9001 with the "SIGN_IN" action that
        // failNextConnect put in the failure.
        assertEquals(9001, resolution.requestCode);
        assertEquals("SIGN_IN", resolution.intent.getAction());
        assertFalse(plugin.hasAuthorised());

        // A RESULT_OK from the resolution finishes PluginActivity and reconnects, so the plugin
        // authorises and reports success.
        shadowOf(pluginActivity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
        assertTrue(pluginActivity.isFinishing());
        assertEquals(SUCCESS, lastUnity());
        assertTrue(plugin.hasAuthorised());
        controller.destroy();
        // Destroying PluginActivity clears the static reference the plugin keeps to it.
        assertNull(GooglePlugin.mDummyActivity);
    }

    @Test
    public void eachResolutionResultRetriesOrGivesUp() {
        plugin.askForPermissions(true);
        for (int code : new int[]{Activity.RESULT_OK, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED}) {
            failNextConnect(true);
            plugin.signIn();
            // Both RESULT_OK and RESULT_RECONNECT_REQUIRED make the plugin reconnect and report
            // success; onDisconnected then resets the session so the next round's signIn really
            // connects.
            plugin.onActivityResult(9001, code, null);
            assertEquals(SUCCESS, lastUnity());
            plugin.onDisconnected();
        }
        // Each row gives a result code, the dialog message shown for it and the name sent to
        // Unity. 42 is none of the listed codes, so it takes the unknown-error case.
        Object[][] givenUp = {
                {Activity.RESULT_CANCELED, "CANCELED", "RESULT_CANCELED"},
                {GamesActivityResultCodes.RESULT_APP_MISCONFIGURED, "APP MISCONFIGURED", "RESULT_APP_MISCONFIGURED"},
                {GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, "RESULT SIGN IN FAILED", "RESULT_SIGN_IN_FAILED"},
                {42, "UNKNOWN ERROR", "UNKNOWN_ERROR"}};
        for (Object[] row : givenUp) {
            plugin.onActivityResult(9001, (Integer) row[0], null);
            assertEquals(row[1], dialogMessage());
            assertEquals("GPG.GPGAuthResult(\"" + row[2] + "\")", lastUnity());
        }
        ShadowLog.clear();
        // 9002 is the request code of the leaderboard screen, not sign-in, so its result sends
        // nothing to Unity.
        plugin.onActivityResult(9002, Activity.RESULT_OK, null);
        assertTrue(unity().isEmpty());
    }

    @Test
    public void failureWithoutResolutionIsReportedOnlyWhenAsked() {
        failNextConnect(false);
        // Without askForPermissions and with no resolution, the failure is only kept in the static
        // mConnectionResult and Unity hears nothing.
        plugin.signIn();
        assertTrue(unity().isEmpty());
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, GooglePlugin.mConnectionResult.getErrorCode());

        plugin.askForPermissions(true);
        failNextConnect(false);
        plugin.signIn();
        // Once asked, an unresolvable failure is reported as "error " plus its code, here
        // SIGN_IN_REQUIRED, which is 4. No resolution screen is started.
        assertEquals("GPG.GPGAuthResult(\"error 4\")", lastUnity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void signOutAndDisconnectEndTheSession() {
        plugin.signIn();
        plugin.signOut();
        // signOut reports "signedout" and disconnects the games client as well as dropping
        // authorisation.
        assertEquals("GPG.GPGAuthResult(\"signedout\")", lastUnity());
        assertFalse(plugin.hasAuthorised());
        assertFalse(plugin.mGamesClient.isConnected());

        plugin.signIn();
        plugin.onDisconnected();
        assertFalse(plugin.hasAuthorised());
        ShadowLog.clear();
        plugin.signIn();
        // After onDisconnected, signIn connects again: one log line for each of the three clients,
        // as in the first test.
        assertEquals(3, logs("GPG").size());
    }

    @Test
    public void serviceScreensOpenOnlyWhenSignedIn() {
        // Before sign-in, asking for a screen starts nothing.
        plugin.showAchievements();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        plugin.signIn();
        plugin.showLeaderBoards("high");
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("high", board.intent.getStringExtra("leaderboardId"));
        // The leaderboard id rides in the intent's "leaderboardId" extra, and the screen is
        // started with request code 9002.
        assertEquals(9002, board.requestCode);
        plugin.showAllLeaderBoards();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        plugin.showAchievements();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void submittedScoreReachesTheService() {
        // The board must exist in ServiceData; for an unknown board GamesClient reports
        // STATUS_INTERNAL_ERROR instead of storing the score.
        ServiceData.leaderboards.put("high", new HashMap<Player, Long>());
        plugin.mDebugLog = true;
        plugin.signIn();
        plugin.submitScore("high", 700);
        assertEquals(Long.valueOf(700), ServiceData.leaderboards.get("high").get(me));
        // mDebugLog enables this line: status 0 is STATUS_OK and 700 is the best score the service
        // now holds for the player.
        assertTrue(logs("GooglePlayServices").contains("onScoreSubmitted: Status 0 Result 700"));
    }

    @Test
    public void achievementsUnlockIncrementAndLoad() {
        Achievement boss = new Achievement("boss", "Boss", Achievement.TYPE_STANDARD, 0);
        Achievement coins = new Achievement("coins", "Coins", Achievement.TYPE_INCREMENTAL, 10);
        ServiceData.achievements.put("boss", boss);
        ServiceData.achievements.put("coins", coins);
        plugin.signIn();

        plugin.unlockAchievement("boss");
        assertTrue(plugin.achievementStatus);
        // An unknown id makes GamesClient answer STATUS_ACHIEVEMENT_UNKNOWN, which turns
        // achievementStatus false.
        plugin.unlockAchievement("nope");
        assertFalse(plugin.achievementStatus);
        plugin.unlockAchievement("coins", 4);
        assertEquals(4, coins.getCurrentSteps());

        plugin.loadAchievements();
        // isAchievementUnlocked reads what loadAchievements fetched, so it must follow the load;
        // an id the service lacks reads as false.
        assertTrue(plugin.isAchievementUnlocked("boss"));
        assertFalse(plugin.isAchievementUnlocked("coins"));
        assertFalse(plugin.isAchievementUnlocked("nope"));
    }

    @Test
    public void cloudSaveRoundTripsAndKeepsLocalDataOnConflict() {
        plugin.signIn();
        // (byte) 250 is negative in Java, so the round trip also checks that bytes above 127
        // survive Base64 and the service.
        byte[] save = {1, 2, 3, (byte) 250};
        plugin.saveToCloud(1, Base64.encodeToString(save, Base64.DEFAULT));
        assertArrayEquals(save, ServiceData.appState.get(1));

        plugin.loadFromCloud(1);
        // The load result is status;key;length, and the length is the 4 decoded bytes of slot 1.
        assertEquals("GPG.OnGPGCloudLoadResult(\"success;1;4\")", lastUnity());
        assertArrayEquals(save, Base64.decode(plugin.getLoadedData(1), Base64.DEFAULT));

        plugin.loadFromCloud(3);
        // A slot the service lacks gives "error" with length 0, and getLoadedData stays null for
        // it. Slot 7, which was never loaded, is null as well.
        assertEquals("GPG.OnGPGCloudLoadResult(\"error;3;0\")", lastUnity());
        assertNull(plugin.getLoadedData(3));
        assertNull(plugin.getLoadedData(7));

        byte[] local = {9, 9};
        // On a conflict the plugin resolves with the local bytes: the slot becomes {9, 9} and the
        // load result reports their length, 2.
        plugin.onStateConflict(2, "v2", local, new byte[]{5});
        assertArrayEquals(local, ServiceData.appState.get(2));
        assertEquals("GPG.OnGPGCloudLoadResult(\"success;2;2\")", lastUnity());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryComesFromTheActivityLocale() {
        assertEquals("FR", plugin.getCountry());
    }

    @Test
    public void toastAndDialogsShowOnUnitysActivity() {
        plugin.makeToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        plugin.makeSimpleDialog("Offline", "Note");
        assertEquals("Offline", dialogMessage());

        plugin.makeDialog("Sign in?", "Play", "signin");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog dismisses itself through a message posted to the main looper, so the looper
        // is idled before the dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button only closes the dialog; it does not sign in.
        assertFalse(plugin.hasAuthorised());

        plugin.makeDialog("Sign in?", "Play", "signin");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button records the answer and starts the sign-in named by "signin", which
        // ends in success.
        assertTrue(plugin.dialogResponse);
        assertEquals(SUCCESS, lastUnity());
    }
}

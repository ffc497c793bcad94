package com.calranor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.hardware.input.InputManager;
import android.util.Base64;
import android.view.InputDevice;

import com.calranor.googleservices.GooglePlugin;
import com.calranor.msdk.GoogleCustomActivity;
import com.google.android.gms.common.ServiceData;
import com.google.android.gms.games.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import ubisoft.mobile.mobileSDK.social.GameServices.GameServicesUtils;

/**
 * The host's part, under Robolectric: Android and Unity start the game's activity, Unity's scripts
 * call GooglePlugin and the native library calls GameServicesUtils. Every message to Unity is
 * logged under the tag "Unity", every call to the native side printed as "MobileSDK <-".
 * Run it with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // What the game services hold for this player: a rival's score on the leaderboard.
        ServiceData.player = new Player("p1", "Alex");
        ServiceData.leaderboards.put("high_scores", new HashMap<Player, Long>());
        ServiceData.leaderboards.get("high_scores").put(new Player("p2", "Sam"), 1500L);

        // An installed app always has a signing certificate, and this player has a gamepad.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082016a30820113a0030201020204")};
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder().setId(7)
                .setName("Gamepad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());

        // Android starts Unity's main activity; Unity's scripts name their game objects.
        GoogleCustomActivity activity = Robolectric.buildActivity(GoogleCustomActivity.class).setup().get();
        GoogleCustomActivity.mGameObjectName = "LicenceManager";
        GooglePlugin.gameObjectName = "GooglePlayManager";
        activity.checkLicense();

        // Unity's scripts sign in, submit a score and save to the cloud.
        GooglePlugin plugin = new GooglePlugin();
        plugin.mDebugLog = true;
        plugin.init(activity);
        plugin.signIn();
        plugin.submitScore("high_scores", 1200);
        plugin.saveToCloud(0, Base64.encodeToString("level=3".getBytes(), Base64.NO_WRAP));
        plugin.loadFromCloud(0);
        System.out.println("getLoadedData(0) = " + plugin.getLoadedData(0).trim());

        // The native library signs in on its own, submits a better score and lists the top scores.
        GameServicesUtils.EnableLogs(true);
        GameServicesUtils.Initialize();
        GameServicesUtils.Connect();
        GameServicesUtils.CallSubmitScore("high_scores", "1800");
        GameServicesUtils.CallScoreList("high_scores", 2);
    }
}

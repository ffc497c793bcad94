/*
 * Base for the Robolectric tests. Before each test it resets the shared static state the game's
 * classes read, seeds the signed-in player, names the Unity game objects and gives the package a
 * signing certificate. Its helpers read what the code under test sent out: Unity messages from the
 * log tag Unity, and native calls from NativeLibrary.calls.
 */
package com.calranor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.calranor.googleservices.GooglePlugin;
import com.calranor.msdk.GoogleCustomActivity;
import com.calranor.nativestub.NativeLibrary;
import com.google.android.gms.common.ServiceData;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Plays the host, as the README's example does: Android, Unity and the game's service data. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    /**
     * The player ServiceData signs in as; tests compare GetCurrentPlayer and leaderboard entries
     * against it.
     */
    protected final Player me = new Player("p1", "Alex");
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUpHost() {
        // ServiceData and NativeLibrary.calls are static and outlive a test, so they are cleared
        // before each one.
        ServiceData.clear();
        ServiceData.player = me;
        NativeLibrary.calls.clear();
        // Unity messages start with these names, for example Licence.LicenceTestFailed("").
        GooglePlugin.gameObjectName = "GPG";
        GoogleCustomActivity.mGameObjectName = "Licence";
        // Start-up logs a key hash, and tests expect exactly one such line, so the package gets
        // one certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
    }

    protected void addInputDevice(int id, int sources) {
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(
                new InputDevice.Builder().setId(id).setName("Pad" + id).setSources(sources).build());
    }

    protected GoogleCustomActivity startGoogle() {
        return Robolectric.buildActivity(GoogleCustomActivity.class).setup().get();
    }

    /** The messages Unity's game objects received, oldest first. */
    protected static List<String> unity() {
        return logs("Unity");
    }

    /**
     * Returns null rather than throwing when nothing was sent.
     */
    protected static String lastUnity() {
        List<String> messages = unity();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    protected static String lastNative() {
        return NativeLibrary.calls.isEmpty() ? null : NativeLibrary.calls.get(NativeLibrary.calls.size() - 1);
    }

    /**
     * Keeps only the message text, in the order ShadowLog recorded it.
     */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}

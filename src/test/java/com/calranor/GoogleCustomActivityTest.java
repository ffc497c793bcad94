/*
 * Tests GoogleCustomActivity under GameHost: which Unity messages report the controller, how Moga
 * keys and stick moves become bits, when a device counts as Google TV, and what reaches the
 * licence checker, the controller log and the native side over the activity's life. Key and stick
 * state lives in static fields read through two getters. getMogaKeyPressed holds a bit while a
 * button is held, and getMogaKeyDown latches each new press until it is read, then clears.
 */
package com.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.InputDevice;

import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.calranor.msdk.GoogleCustomActivity;
import com.calranor.nativestub.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class GoogleCustomActivityTest extends GameHost {
    private static final String CONNECTED = "MogaControllerManager.setControllerConnectionStatus(\"ControllerConnected\")";
    private static final String NOT_CONNECTED = "MogaControllerManager.setControllerConnectionStatus(\"ControllerNotConnected\")";
    private static final int GAMEPAD = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

    @Before
    public void clearInput() {
        // The key masks and the TV flag are static and set by earlier tests or starts, so each
        // test begins from zero.
        GoogleCustomActivity.m_keyPressed = 0;
        GoogleCustomActivity.m_keyDown = 0;
        ReflectionHelpers.setStaticField(GoogleCustomActivity.class, "m_isGoogleTv", false);
    }

    @Test
    public void startSetsUpControllerScanAndKeyHash() {
        addInputDevice(3, GAMEPAD);
        startGoogle();
        // The controller log shows the set-up order: init, the activity as listener, then
        // onResume.
        assertEquals(Arrays.asList("init", "setListener GoogleCustomActivity", "onResume"), logs("Controller"));
        assertEquals(CONNECTED, unity().get(0));
        assertEquals(1, logs("MY KEY HASH:").size());
        // The default Robolectric features do not make a Google TV.
        assertFalse(GoogleCustomActivity.isGoogleTv());
    }

    @Test
    public void aDeviceNeedsBothGamepadAndJoystickSources() {
        addInputDevice(3, InputDevice.SOURCE_JOYSTICK);
        addInputDevice(4, InputDevice.SOURCE_GAMEPAD);
        startGoogle();
        // Neither device has both sources, so none counts as a gamepad.
        assertEquals(NOT_CONNECTED, unity().get(0));
    }

    @Test
    public void tvFeaturesMakeAGoogleTv() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        pm.setSystemFeature(PackageManager.FEATURE_TELEVISION, true);
        // Features carry over from row to row, each row changing one. Row two leaves television on
        // with touchscreen and telephony off and expects true; row three turns telephony on and
        // expects false. Row five expects true from the remote feature, with telephony on and
        // television off.
        Object[][] cases = {
                {PackageManager.FEATURE_TELEPHONY, false, false},
                {PackageManager.FEATURE_TOUCHSCREEN, false, true},
                {PackageManager.FEATURE_TELEPHONY, true, false},
                {PackageManager.FEATURE_TELEVISION, false, false},
                {"com.google.android.tv.remote", true, true}};
        for (Object[] row : cases) {
            // Cleared before each start, so a true from the previous row cannot carry over.
            ReflectionHelpers.setStaticField(GoogleCustomActivity.class, "m_isGoogleTv", false);
            pm.setSystemFeature((String) row[0], (Boolean) row[1]);
            startGoogle();
            assertEquals(Arrays.toString(row), row[2], GoogleCustomActivity.isGoogleTv());
        }
    }

    @Test
    public void refusedLicenceReachesTheNamedGameObject() {
        startGoogle().checkLicense();
        // The licence check in this host fails, and the message goes to the game object named in
        // GameHost, with an empty argument.
        assertEquals("Licence.LicenceTestFailed(\"\")", lastUnity());
    }

    @Test
    public void eachButtonOwnsOneBit() {
        GoogleCustomActivity activity = startGoogle();
        // Pairs of a Moga key code and the bit it sets; no two codes share a bit.
        int[][] keyBits = {{19, 5}, {20, 6}, {21, 7}, {22, 8}, {96, 1}, {97, 2}, {99, 3}, {100, 4},
                {102, 9}, {103, 10}, {108, 11}, {109, 12}};
        for (int[] keyBit : keyBits) {
            activity.onKeyEvent(new KeyEvent(keyBit[0], KeyEvent.ACTION_DOWN));
            assertEquals(1 << keyBit[1], GoogleCustomActivity.getMogaKeyPressed());
            assertEquals(1 << keyBit[1], GoogleCustomActivity.getMogaKeyDown());
            // A second read returns 0, since reading the down mask clears it.
            assertEquals(0, GoogleCustomActivity.getMogaKeyDown());
            activity.onKeyEvent(new KeyEvent(keyBit[0], KeyEvent.ACTION_UP));
            // Releasing clears the pressed bit.
            assertEquals(0, GoogleCustomActivity.getMogaKeyPressed());
        }
        for (int keyCode : new int[]{96, 20}) {
            activity.onKeyEvent(new KeyEvent(keyCode, KeyEvent.ACTION_DOWN));
            activity.onKeyEvent(new KeyEvent(keyCode, KeyEvent.ACTION_UP));
        }
        activity.onMotionEvent(new MotionEvent(0.8f, 0f));
        // Keys pressed and released stay in the down mask until it is read. So it holds bits 1 and
        // 6 from the two keys and bit 14 from the stick pushed right.
        assertEquals((1 << 1) | (1 << 6) | (1 << 14), GoogleCustomActivity.getMogaKeyDown());
    }

    @Test
    public void stickPressesOncePerCrossing() {
        GoogleCustomActivity activity = startGoogle();
        activity.onMotionEvent(new MotionEvent(0.8f, -0.9f));
        assertEquals(0.8f, GoogleCustomActivity.getMogaAxisX(), 0);
        assertEquals(-0.9f, GoogleCustomActivity.getMogaAxisY(), 0);
        int rightUp = (1 << 14) | (1 << 5);
        // x = 0.8 sets bit 14, and y = -0.9 sets bit 5.
        assertEquals(rightUp, GoogleCustomActivity.getMogaKeyPressed());
        assertEquals(rightUp, GoogleCustomActivity.getMogaKeyDown());

        activity.onMotionEvent(new MotionEvent(0.3f, -0.3f));
        // Easing to 0.3 keeps both presses.
        assertEquals(rightUp, GoogleCustomActivity.getMogaKeyPressed());
        activity.onMotionEvent(new MotionEvent(0.9f, -0.9f));
        // Pushing out again adds no down bits, since the presses never ended.
        assertEquals(0, GoogleCustomActivity.getMogaKeyDown());

        activity.onMotionEvent(new MotionEvent(0.2f, -0.2f));
        // At 0.2, both presses end.
        assertEquals(0, GoogleCustomActivity.getMogaKeyPressed());
        activity.onMotionEvent(new MotionEvent(-0.8f, 0.8f));
        // Crossing the other way sets bits 13 and 6.
        assertEquals((1 << 13) | (1 << 6), GoogleCustomActivity.getMogaKeyDown());
    }

    @Test
    public void connectionStateRescansOrReportsMoga() {
        GoogleCustomActivity activity = startGoogle();
        ShadowLog.clear();
        activity.onStateEvent(new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_CONNECTED));
        activity.onStateEvent(new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_DISCONNECTED));
        activity.onStateEvent(new StateEvent(2, StateEvent.ACTION_CONNECTED));
        // A Moga connect reports MogaConnected, and a disconnect leads to a rescan that reports no
        // gamepad. A state of another kind sends nothing.
        assertEquals(Arrays.asList("MogaControllerManager.setControllerConnectionStatus(\"MogaConnected\")", NOT_CONNECTED), unity());
    }

    @Test
    public void bluetoothBroadcastsMarkARescanUntilTheCountMatches() {
        startGoogle();
        ShadowLog.clear();
        GoogleCustomActivity.checkBtControllerStatus();
        // Without a Bluetooth broadcast, a check sends nothing.
        assertTrue(unity().isEmpty());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // Idling the main looper delivers the broadcast to the activity's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleCustomActivity.checkBtControllerStatus();
        GoogleCustomActivity.checkBtControllerStatus();
        // Two checks after the connect give two messages in all.
        assertEquals(2, unity().size());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        GoogleCustomActivity.checkBtControllerStatus();
        GoogleCustomActivity.checkBtControllerStatus();
        // Two checks after the disconnect add only one.
        assertEquals(3, unity().size());
    }

    @Test
    public void lifecycleReachesControllerReceiversAndNativeSide() {
        ActivityController<GoogleCustomActivity> controller = Robolectric.buildActivity(GoogleCustomActivity.class).setup();
        controller.pause();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // While the activity is paused, the broadcast does not mark a rescan.
        assertFalse(GoogleCustomActivity.m_checkControllerConnected);
        controller.resume().pause().stop().restart();
        // Results for 9001 and 9002 stay with the activity; only 8005 reaches the native side.
        for (int requestCode : new int[]{9001, 9002, 8005}) {
            Intent screen = new Intent("screen" + requestCode);
            controller.get().startActivityForResult(screen, requestCode);
            shadowOf(controller.get()).receiveResult(screen, Activity.RESULT_OK, null);
        }
        controller.destroy();
        // Each resume and pause reaches the controller, and destroy ends with exit.
        assertEquals(Arrays.asList("init", "setListener GoogleCustomActivity", "onResume", "onPause", "onResume", "onPause", "exit"), logs("Controller"));
        // Destroy also reaches the licence checker.
        assertEquals(Arrays.asList("onDestroy"), logs("LicenseChecker"));
        assertEquals(Arrays.asList("MSDK_onActivityStop()", "MSDK_onActivityRestart()", "MSDK_onActivityResult(8005, -1)"), NativeLibrary.calls);
    }

    @Test
    public void pushCallbacksLogWhatTheyAreGiven() {
        GoogleCustomActivity activity = startGoogle();
        activity.doOnRegistered("token1");
        activity.doOnRegisteredError("err1");
        activity.doOnUnregistered("token2");
        activity.doOnUnregisteredError("err2");
        activity.doOnMessageReceive("hello");
        // Each push callback's argument appears in the Pushwoosh log.
        String all = String.join("|", logs("Pushwoosh"));
        for (String given : new String[]{"token1", "err1", "token2", "err2", "hello"}) {
            assertTrue(given, all.contains(given));
        }
    }
}

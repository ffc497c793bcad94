/*
 * Starts AmazonCustomActivity on the host that GameHost sets up. Checks what it sends to the log,
 * to Unity and to NativeLibrary: the key hash and gamepad report at start, the rescan after a
 * Bluetooth connect, and the lifecycle steps and results passed on to the native side.
 */
package com.calranor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.InputDevice;

import com.calranor.msdk.AmazonCustomActivity;
import com.calranor.nativestub.NativeLibrary;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class AmazonCustomActivityTest extends GameHost {
    @Test
    public void startLogsKeyHashAndReportsTheGamepad() {
        addInputDevice(5, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        Robolectric.buildActivity(AmazonCustomActivity.class).setup();
        assertEquals(1, logs("KeyHash").size());
        // The first Unity message reports the device added above, which has both the gamepad and
        // the joystick sources.
        assertEquals("MogaControllerManager.setControllerConnectionStatus(\"ControllerConnected\")", unity().get(0));
    }

    @Test
    public void bluetoothConnectMarksARescan() {
        Robolectric.buildActivity(AmazonCustomActivity.class).setup();
        ShadowLog.clear();
        // Before any broadcast, a check sends nothing. Once idling the main looper has delivered
        // ACL_CONNECTED, one check sends one message, NotConnected, since no input device was
        // added.
        AmazonCustomActivity.checkBtControllerStatus();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        AmazonCustomActivity.checkBtControllerStatus();
        assertEquals(Arrays.asList("MogaControllerManager.setControllerConnectionStatus(\"ControllerNotConnected\")"), unity());
    }

    @Test
    public void stopRestartAndResultsReachTheNativeSide() {
        ActivityController<AmazonCustomActivity> controller = Robolectric.buildActivity(AmazonCustomActivity.class).setup();
        controller.pause().stop().restart();
        Intent screen = new Intent("screen");
        controller.get().startActivityForResult(screen, 9001);
        shadowOf(controller.get()).receiveResult(screen, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED arrives as 0, and this activity passes request code 9001 on to the
        // native side.
        assertEquals(Arrays.asList("MSDK_onActivityStop()", "MSDK_onActivityRestart()", "MSDK_onActivityResult(9001, 0)"),
                NativeLibrary.calls);
    }
}

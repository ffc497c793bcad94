/*
 * Reports to Unity whether a gamepad is attached, from an activity that extends Unity's player
 * activity. A Bluetooth receiver is registered in onResume and removed in onPause. It counts ACL
 * connects and disconnects and raises a flag. checkBtControllerStatus rescans the input devices
 * only while that flag is set. Each scan sends "ControllerConnected" or "ControllerNotConnected"
 * to the MogaControllerManager object. onCreate also logs a Base64 SHA digest of each signing
 * certificate, and stop, restart and activity results are handed to native methods.
 */
package com.calranor.msdk;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.InputDevice;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AmazonCustomActivity extends UnityPlayerActivity {

    /**
     * Number of input devices the scan expects to see. onCreate seeds it from InputDevice ids, and
     * each Bluetooth connect adds one and each disconnect takes one away.
     */
    public static int m_inputDeviceCount = 0;
    /**
     * Set by every Bluetooth connect or disconnect. A scan clears it only when m_inputDeviceCount
     * equals the current number of device ids, so checkBtControllerStatus keeps rescanning until
     * the two agree.
     */
    public static boolean m_checkControllerConnected = false;
    IntentFilter connectedFilter;
    IntentFilter disconnectedFilter;
    private final BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            System.out.println("RKN blueTooth onReceive onReceive onReceive");
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                System.out.println("RKN blueTooth device connected ");
                m_checkControllerConnected = true;
                m_inputDeviceCount++;
                Toast.makeText(getApplicationContext(), "Bluetooth Device Connected...", Toast.LENGTH_LONG).show();
            } else {
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    System.out.println("RKN blueTooth device dissssssssssconnected ");
                    // A disconnect also sets the flag, so the next status check rescans and can
                    // report ControllerNotConnected.
                    m_checkControllerConnected = true;
                    m_inputDeviceCount--;
                    Toast.makeText(getApplicationContext(), "Bluetooth Device Disconnected...", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            // GET_SIGNATURES fills info.signatures, and each certificate's SHA digest is logged
            // Base64-encoded under the KeyHash tag. A failed package lookup or a missing digest
            // algorithm is silently ignored.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        disconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Seeding the count from the live id list makes the first scan find the two equal, for
        // example 3 ids giving a count of 3.
        m_inputDeviceCount = InputDevice.getDeviceIds().length;
        checkBtControllerConnected();
    }

    public static void checkBtControllerConnected() {
        System.out.println("RKN blueTooth device ckBtControllerConnected ckBtControllerConnected ");
        int[] deviceids = InputDevice.getDeviceIds();
        // Example: onCreate sets the count to 3, and a Bluetooth connect makes it 4 and sets the
        // flag. If the new device now shows up as a fourth id, the flag is cleared. Otherwise it
        // stays set and later status checks scan again.
        if (m_inputDeviceCount == deviceids.length) {
            m_checkControllerConnected = false;
            m_inputDeviceCount = deviceids.length;
        }

        for (int i = 0; i < deviceids.length; i++) {
            InputDevice tempDevice = InputDevice.getDevice(deviceids[i]);
            if (tempDevice == null) continue;
            System.out.println("RKN Input device list :: " + tempDevice.getName());
            // A device counts as a gamepad only if its sources have both the joystick class bit
            // and the gamepad bit. The first such device sends ControllerConnected and returns, so
            // each call sends exactly one message.
            if (((tempDevice.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
                    && ((tempDevice.getSources() & InputDevice.SOURCE_GAMEPAD) != 0)) {
                UnityPlayer
                        .UnitySendMessage("MogaControllerManager", "setControllerConnectionStatus", "ControllerConnected");
                System.out.println("RKN Java Input device connected :: " + tempDevice.getName());
                return;
            }
        }
        UnityPlayer
                .UnitySendMessage("MogaControllerManager", "setControllerConnectionStatus", "ControllerNotConnected");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_Receiver != null) {
            this.unregisterReceiver(m_Receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (m_Receiver != null) {
            // Pairs with unregisterReceiver in onPause, so Bluetooth events are counted only while
            // the activity is resumed. A connect made during a pause is picked up only by the
            // rescan below.
            this.registerReceiver(m_Receiver, connectedFilter);
            this.registerReceiver(m_Receiver, disconnectedFilter);
            System.out.println("RKN Intent filters registeredddddddddddddddddddddd ");
        }

        checkBtControllerConnected();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Only Exception is caught here, so an Error from the native call, such as
            // UnsatisfiedLinkError, still propagates.
            MSDK_onActivityStop();
        } catch (Exception excep) {
            System.out.println("exception while MSDK_onStop " + excep.toString());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            MSDK_onActivityRestart();
        } catch (Exception excep) {
            System.out.println("exception while MSDK_onActivityRestart " + excep.toString());
        }
    }

    public static void checkBtControllerStatus() {

        // The input-device scan and the Unity message run only after a Bluetooth connect or
        // disconnect has left the flag set.
        if (m_checkControllerConnected) {
            System.out.println("RKN checkBtControllerStatus checkBtControllerStatus");
            AmazonCustomActivity.checkBtControllerConnected();
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code goes to native code, with no catch around the call.
        MSDK_onActivityResult(requestCode, resultCode, data);
    }

    //================== NATIVE METHODS ====================//
    //======================================================//
    //=====  Application lifecycle related methods  ========//
    /**
     * Called from the activity's onStop()
     */
    public static native void MSDK_onActivityStop();

    /**
     * Called from the activity's onRestart()
     */
    public static native void MSDK_onActivityRestart();

    public static native void MSDK_onActivityResult(int requestCode, int resultCode, Intent data);

}

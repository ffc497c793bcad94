/*
 * Hosts the Unity player and adds a game-controller listener, Bluetooth tracking, a licence check
 * and TV detection. Controller key and stick events are folded into two static bit masks.
 * m_keyPressed mirrors which buttons are held, while m_keyDown latches presses until
 * getMogaKeyDown reads and clears it. Connection status reaches the MogaControllerManager object
 * through input-device scans run on create, on resume, on a controller disconnect, and from
 * checkBtControllerStatus while the Bluetooth flag is set. onCreate builds the licence checker,
 * but checkLicense must be called afterwards to resolve UnitySendMessage by reflection and start
 * the check. A denial sends LicenceTestFailed.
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
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.InputDevice;
import android.widget.Toast;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.calranor.googleservices.GooglePlugin;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCustomActivity extends UnityPlayerActivity implements ControllerListener {

    //============================================================================
    // Constants.
    //============================================================================
    private static final String BASE64_PUBLIC_KEY =
            "BASE64_PUBLIC_KEY_PLACEHOLDER";
    private static final byte[] SALT =
            new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Reflective access to UnityPlayer
    private static Class<?> mUnityPlayerClass;
    /**
     * Filled only by checkLicense. While mUnitySendMessageMethod is null, the private
     * UnitySendMessage helper only logs.
     */
    private static Field mUnityPlayerActivityField;
    private static Method mUnitySendMessageMethod;

    /**
     * Target object name for the reflective UnitySendMessage helper. Nothing in this class assigns
     * it, so it stays null unless it is set from outside.
     */
    public static String mGameObjectName = null;
    /**
     * Mask of buttons currently held. A press sets a bit, and the matching release, or the stick
     * returning toward centre, clears it.
     */
    public static int m_keyPressed = 0;
    /**
     * Latched mask of presses since the last getMogaKeyDown call. Releases never clear it; only
     * that read does.
     */
    public static int m_keyDown = 0;
    /**
     * Expected input-device count, seeded in onCreate and moved by one for each Bluetooth connect
     * or disconnect.
     */
    public static int m_inputDeviceCount = 0;
    /**
     * Raised by each Bluetooth connect or disconnect. A scan lowers it once the count matches the
     * live device ids.
     */
    public static boolean m_checkControllerConnected = false;
    /**
     * Set at most once, in onCreate, and never cleared.
     */
    private static boolean m_isGoogleTv = false;

    //============================================================================
    // Member variables.
    //============================================================================
    public static float axisX = 0;
    /**
     * Last raw Y axis value from onMotionEvent; it stays 0 until the first event.
     */
    public static float axisY = 0;
    private String TAG = "UNITY";
    private Controller m_controller = null;
    IntentFilter connectedFilter;
    IntentFilter disconnectedFilter;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private Handler mHandler;
    private final BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                m_checkControllerConnected = true;
                m_inputDeviceCount++;
                Toast.makeText(getApplicationContext(), "Bluetooth Device Connected...", Toast.LENGTH_LONG).show();
            } else {
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    m_checkControllerConnected = true;
                    m_inputDeviceCount--;
                    Toast.makeText(getApplicationContext(), "Bluetooth Device Disconnected...", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    };
    /**
     * Marks each stick direction currently counted as pressed. Together with the two thresholds in
     * onMotionEvent, these flags give the stick its hysteresis.
     */
    private boolean m_right = false;
    private boolean m_left = false;
    private boolean m_down = false;
    private boolean m_up = false;
    Thread t = new Thread();

    public static boolean isGoogleTv() {
        return m_isGoogleTv;
    }

    public static void checkBtControllerConnected() {
        int[] deviceids = InputDevice.getDeviceIds();
        // Example: a count of 2 from onCreate goes to 3 on a Bluetooth connect. If three ids now
        // exist, the flag is cleared; if not, status checks keep scanning.
        if (m_inputDeviceCount == deviceids.length) {
            m_checkControllerConnected = false;
            m_inputDeviceCount = deviceids.length;
        }

        for (int i = 0; i < deviceids.length; i++) {
            InputDevice tempDevice = InputDevice.getDevice(deviceids[i]);
            if (tempDevice == null) continue;
            // Only a device with both the joystick class source and the gamepad source counts. The
            // first match reports ControllerConnected and returns; if none matches, the final
            // message reports ControllerNotConnected.
            if (((tempDevice.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
                    && ((tempDevice.getSources() & InputDevice.SOURCE_GAMEPAD) != 0)) {
                UnityPlayer
                        .UnitySendMessage("MogaControllerManager", "setControllerConnectionStatus", "ControllerConnected");
                return;
            }
        }

        UnityPlayer
                .UnitySendMessage("MogaControllerManager", "setControllerConnectionStatus", "ControllerNotConnected");
    }

    public static native void MSDK_onActivityRestart();

    static native void MSDK_onActivityResult(int requestCode, int resultCode, Intent data);

    public static native void MSDK_onActivityStop();

    public void checkLicense() {
        try {
            // A failed lookup is only logged and leaves the send method null, so a later denial is
            // logged rather than sent. The licence check starts either way.
            mUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            mUnityPlayerActivityField = mUnityPlayerClass.getField("currentActivity");
            mUnitySendMessageMethod = mUnityPlayerClass
                    .getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "unkown exception occurred locating UnityPlayer.currentActivity: " + e.getMessage());
        }
        // mChecker is created in onCreate, so calling this before onCreate throws
        // NullPointerException.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    public void checkHashKey() {
        try {
            // Logs each signing certificate's SHA digest, Base64-encoded, at error level under "MY
            // KEY HASH:". Lookup and digest failures are ignored.
            PackageInfo info = getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("MY KEY HASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        m_controller = Controller.getInstance(this);
        m_controller.init();
        // The new Handler is bound to the thread running onCreate, and it is given to the
        // controller library for delivering listener callbacks.
        m_controller.setListener(this, new Handler());

        connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        disconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Seeds the Bluetooth count so the scan just below finds it equal to the live id count.
        m_inputDeviceCount = InputDevice.getDeviceIds().length;
        checkBtControllerConnected();

        PackageManager pm = getPackageManager();
        // TV is assumed if any of the three Google TV features is present, or if the device
        // reports television without a touchscreen and without telephony.
        if (pm.hasSystemFeature("com.google.android.tv") || pm.hasSystemFeature("com.google.android.tv.remote") || pm
                .hasSystemFeature("com.google.android.tv.frameworkpackagestubs") || (pm
                .hasSystemFeature(PackageManager.FEATURE_TELEVISION) && !pm
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) && !pm
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY))) {
            m_isGoogleTv = true;
        }


        mHandler = new Handler();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
        checkHashKey();
    }


    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        /**
         * Only dontAllow tells the game anything. allow and applicationError do nothing beyond the
         * finishing check.
         */
        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }

        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // Should not allow access; let the game react to the failed check.
            UnitySendMessage("LicenceTestFailed", "");
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }


    }

    private void UnitySendMessage(String s, String m) {
        // Invokes the static UnitySendMessage found by checkLicense, with mGameObjectName as the
        // target, s as the method and m as the argument. Every invocation failure is logged and
        // swallowed.
        if (mUnitySendMessageMethod != null) {
            try {
                mUnitySendMessageMethod.invoke(null, mGameObjectName, s, m);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (Exception e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
        } else {
            Log.i(TAG, "UnitySendMessage: " + mUnitySendMessageMethod + ", " + s + ", " + m);
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for GooglePlugin's request codes never reach native code. For all other codes
        // both exceptions and errors are caught, so a native failure cannot end the activity.
        if ((requestCode != GooglePlugin.RC_RESOLVE) && (requestCode != GooglePlugin.RC_UNUSED)) {
            try {
                MSDK_onActivityResult(requestCode, resultCode, data);
            } catch (Exception excep) {
                System.out.println("exception while MSDK_onActivityResult " + excep.toString());
            } catch (Error err) {
                System.out.println("error while MSDK_onActivityResult " + err.toString());
            }
        }

    }

    //Pushwoosh

    public void doOnRegistered(String token) {
        // These message and registration callbacks only log the token, id or message they are
        // given, and store nothing.
        Log.i("Pushwoosh", "pushwoosh doOnRegistered registrationId: " + token);
    }

    public void doOnRegisteredError(String error) {
        Log.e("Pushwoosh", "Pushwoosh doOnRegisteredError errorId" + error);
    }


    public void doOnUnregistered(String regId) {
        Log.i("Pushwoosh", "Pushwoosh doOnUnregistered registrationId " + regId);
    }

    public void doOnUnregisteredError(String error) {
        Log.e("Pushwoosh", "Pushwoosh doOnUnregisteredError errorId " + error);
    }

    public void doOnMessageReceive(String message) {
        Log.i("Pushwoosh", "Pushwoosh doOnMessageReceive message " + message);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_controller != null) {
            // The controller is paused before the receiver is removed, and onResume undoes both in
            // the same order.
            m_controller.onPause();
        }
        if (m_Receiver != null) {
            this.unregisterReceiver(m_Receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_controller != null) {
            m_controller.onResume();
        }
        if (m_Receiver != null) {
            // Pairs with unregisterReceiver in onPause, so Bluetooth events are counted only while
            // resumed.
            this.registerReceiver(m_Receiver, connectedFilter);
            this.registerReceiver(m_Receiver, disconnectedFilter);
        }
        // Rescanning here picks up devices that connected or dropped while the activity was
        // paused.
        checkBtControllerConnected();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Both Exception and Error are caught, so an UnsatisfiedLinkError from the native
            // method is printed instead of ending the activity.
            MSDK_onActivityStop();
        } catch (Exception excep) {
            System.out.println("exception while MSDK_onStop " + excep.toString());
        } catch (Error err) {
            System.out.println("error while MSDK_onStop " + err.toString());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Catches the same two kinds of failure as onStop.
            MSDK_onActivityRestart();
        } catch (Exception excep) {
            System.out.println("exception while MSDK_onActivityRestart " + excep.toString());
        } catch (Error err) {
            System.out.println("error while MSDK_onActivityRestart " + err.toString());
        }
    }

    @Override
    protected void onDestroy() {

        if (m_controller != null) {
            // The controller is released before super.onDestroy, and the licence checker after it.
            m_controller.exit();
        }
        super.onDestroy();
        mChecker.onDestroy();
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // Example: pressing A sets bit 1 (value 2) in both masks. Releasing it brings m_keyPressed
        // back to 0, while m_keyDown stays 2 until getMogaKeyDown returns it. Key codes outside
        // these cases change neither mask.
        int keycode = event.getKeyCode();

        // any action other than ACTION_DOWN is treated as key up
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Buttons A, B, X and Y map to bits 1-4; the d-pad's up, down, left and right to bits
            // 5-8; L1 and R1 to bits 9-10; start and select to bits 11-12. A press sets both masks.
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    m_keyDown |= (1 << 5);
                    m_keyPressed |= (1 << 5);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    m_keyDown |= (1 << 6);
                    m_keyPressed |= (1 << 6);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    m_keyDown |= (1 << 7);
                    m_keyPressed |= (1 << 7);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    m_keyDown |= (1 << 8);
                    m_keyPressed |= (1 << 8);
                    break;
                case KeyEvent.KEYCODE_BUTTON_A:
                    m_keyDown |= (1 << 1);
                    m_keyPressed |= (1 << 1);
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:
                    m_keyDown |= (1 << 2);
                    m_keyPressed |= (1 << 2);
                    break;
                case KeyEvent.KEYCODE_BUTTON_X:
                    m_keyDown |= (1 << 3);
                    m_keyPressed |= (1 << 3);
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                    m_keyDown |= (1 << 4);
                    m_keyPressed |= (1 << 4);
                    break;
                case KeyEvent.KEYCODE_BUTTON_L1:
                    m_keyDown |= (1 << 9);
                    m_keyPressed |= (1 << 9);
                    break;
                case KeyEvent.KEYCODE_BUTTON_R1:
                    m_keyDown |= (1 << 10);
                    m_keyPressed |= (1 << 10);
                    break;
                case KeyEvent.KEYCODE_BUTTON_START:
                    m_keyDown |= (1 << 11);
                    m_keyPressed |= (1 << 11);
                    break;
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    m_keyDown |= (1 << 12);
                    m_keyPressed |= (1 << 12);
                    break;
            }
        } else {
            // Releases clear only m_keyPressed; m_keyDown keeps the press until it is read.
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    m_keyPressed &= ~(1 << 5);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    m_keyPressed &= ~(1 << 6);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    m_keyPressed &= ~(1 << 7);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    m_keyPressed &= ~(1 << 8);
                    break;
                case KeyEvent.KEYCODE_BUTTON_A:
                    m_keyPressed &= ~(1 << 1);
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:
                    m_keyPressed &= ~(1 << 2);
                    break;
                case KeyEvent.KEYCODE_BUTTON_X:
                    m_keyPressed &= ~(1 << 3);
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                    m_keyPressed &= ~(1 << 4);
                    break;
                case KeyEvent.KEYCODE_BUTTON_L1:
                    m_keyPressed &= ~(1 << 9);
                    break;
                case KeyEvent.KEYCODE_BUTTON_R1:
                    m_keyPressed &= ~(1 << 10);
                    break;
                case KeyEvent.KEYCODE_BUTTON_START:
                    m_keyPressed &= ~(1 << 11);
                    break;
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    m_keyPressed &= ~(1 << 12);
                    break;
            }
        }
    }

    public static float getMogaAxisX() {
        return axisX;
    }

    public static float getMogaAxisY() {
        return axisY;
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        // The vertical stick shares bits 5 and 6 with the d-pad's up and down. The horizontal
        // stick uses its own bits 14 (right) and 13 (left).
        axisX = event.getAxisValue(MotionEvent.AXIS_X);
        axisY = event.getAxisValue(MotionEvent.AXIS_Y);


        // For Right events
        if ((m_right) && (axisX < 0.25)) {
            m_keyPressed &= ~(1 << 14);
            m_right = false;
        }
        // For Left events
        if ((m_left) && (axisX > -0.25)) {
            m_keyPressed &= ~(1 << 13);
            m_left = false;
        }
        // For Down events
        if ((m_down) && (axisY < 0.25)) {
            m_keyPressed &= ~(1 << 6);
            m_down = false;
        }
        // For Up events
        if ((m_up) && (axisY > -0.25)) {
            m_keyPressed &= ~(1 << 5);
            m_up = false;
        }

        // For Right events
        if ((axisX > 0.75) && (!m_right)) {
            m_keyDown |= (1 << 14);
            m_keyPressed |= (1 << 14);
            m_right = true;
        }
        // For Left events
        if ((axisX < -0.75) && (!m_left)) {
            m_keyDown |= (1 << 13);
            m_keyPressed |= (1 << 13);
            m_left = true;
        }
        // For Down events
        if ((axisY > 0.75) && (!m_down)) {
            m_keyDown |= (1 << 6);
            m_keyPressed |= (1 << 6);
            m_down = true;
        }
        // For Up events
        if ((axisY < -0.75) && (!m_up)) {
            m_keyDown |= (1 << 5);
            m_keyPressed |= (1 << 5);
            m_up = true;
        }
    }

    @Override
    public void onStateEvent(StateEvent event) {
        if (event.getState() == StateEvent.STATE_CONNECTION) {
            // A disconnect triggers a new scan of generic input devices. A connect tells Unity
            // "MogaConnected".
            switch (event.getAction()) {
                case StateEvent.ACTION_DISCONNECTED:
                    checkBtControllerConnected();
                    break;
                case StateEvent.ACTION_CONNECTED:
                    UnityPlayer
                            .UnitySendMessage("MogaControllerManager", "setControllerConnectionStatus", "MogaConnected");
                    break;
            }
        }
    }

    /**
     * Returns the held-button mask without changing it, unlike getMogaKeyDown.
     */
    public static int getMogaKeyPressed() {
        return m_keyPressed;
    }

    public static void checkBtControllerStatus() {

        // The scan and the Unity message run only while a Bluetooth connect or disconnect has left
        // the flag set.
        if (m_checkControllerConnected) {
            checkBtControllerConnected();
        }
    }

    public static int getMogaKeyDown() {
        // Read and clear: a second call with no new press returns 0. Example: presses of A and B
        // since the last call give 2 | 4 = 6, after which m_keyDown is reset to 0.
        int tempvalue = m_keyDown;
        if (tempvalue != 0) {
            m_keyDown = 0;
        }

        return tempvalue;
    }


}

package com.bda.controller;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for the MOGA controller SDK's Controller, a device this machine lacks. It logs each
 * call under the tag "Controller"; the device's events are the listener's own calls.
 */
public class Controller {
    private static final String TAG = "Controller";

    private Controller() {
    }

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    public boolean init() {
        Log.i(TAG, "init");
        return true;
    }

    public void setListener(ControllerListener listener, Handler handler) {
        Log.i(TAG, "setListener " + listener.getClass().getSimpleName());
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void exit() {
        Log.i(TAG, "exit");
    }
}

package com.bda.controller;

/** Stand-in for the MOGA controller SDK's listener of controller events. */
public interface ControllerListener {
    void onKeyEvent(KeyEvent event);

    void onMotionEvent(MotionEvent event);

    void onStateEvent(StateEvent event);
}

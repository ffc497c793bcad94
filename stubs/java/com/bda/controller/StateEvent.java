package com.bda.controller;

/** Stand-in for the MOGA controller SDK's state event, such as a connection change. */
public class StateEvent {
    public static final int STATE_CONNECTION = 1;
    public static final int ACTION_DISCONNECTED = 0;
    public static final int ACTION_CONNECTED = 1;

    private final int mState;
    private final int mAction;

    public StateEvent(int state, int action) {
        mState = state;
        mAction = action;
    }

    public int getState() {
        return mState;
    }

    public int getAction() {
        return mAction;
    }
}

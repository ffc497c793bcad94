package com.bda.controller;

/** Stand-in for the MOGA controller SDK's stick event, from -1 to 1 on axis 0 (x) and 1 (y). */
public class MotionEvent {
    private final float[] mAxes;

    public MotionEvent(float x, float y) {
        mAxes = new float[]{x, y};
    }

    public float getAxisValue(int axis) {
        return mAxes[axis];
    }
}

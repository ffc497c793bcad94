package com.calranor.nativestub;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native MobileSDK library, the side of the plug-ins' native methods:
 * the Robolectric shadows beside it record and print each call it receives.
 */
public final class NativeLibrary {
    /** Every call received, oldest first, as "Name(arguments)". */
    public static final List<String> calls = new ArrayList<String>();

    private NativeLibrary() {
    }

    static void receive(String call) {
        calls.add(call);
        System.out.println("MobileSDK <- " + call);
    }
}

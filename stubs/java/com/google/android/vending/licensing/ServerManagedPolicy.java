package com.google.android.vending.licensing;

import android.content.Context;

/** Stand-in for the Play licensing library's policy; the stand-in checker refuses whatever it holds. */
public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}

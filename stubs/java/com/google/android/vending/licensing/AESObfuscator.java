package com.google.android.vending.licensing;

/** Stand-in for the Play licensing library's obfuscator of the policy's stored answers. */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}

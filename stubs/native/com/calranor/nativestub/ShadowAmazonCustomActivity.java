package com.calranor.nativestub;

import android.content.Intent;

import com.calranor.msdk.AmazonCustomActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Stand-in for the native MobileSDK library's side of AmazonCustomActivity. */
@Implements(AmazonCustomActivity.class)
public class ShadowAmazonCustomActivity extends ShadowActivity {
    @Implementation
    protected static void MSDK_onActivityStop() {
        NativeLibrary.receive("MSDK_onActivityStop()");
    }

    @Implementation
    protected static void MSDK_onActivityRestart() {
        NativeLibrary.receive("MSDK_onActivityRestart()");
    }

    @Implementation
    protected static void MSDK_onActivityResult(int requestCode, int resultCode, Intent data) {
        // The intent argument is left out of the record, so only the two codes show.
        NativeLibrary.receive("MSDK_onActivityResult(" + requestCode + ", " + resultCode + ")");
    }
}

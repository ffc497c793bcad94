package com.calranor.nativestub;

import android.content.Intent;

import com.calranor.msdk.GoogleCustomActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import ubisoft.mobile.mobileSDK.social.GameServices.GameServicesUtils;

/** Stand-in for the native MobileSDK library's side of GoogleCustomActivity. */
@Implements(GoogleCustomActivity.class)
public class ShadowGoogleCustomActivity extends ShadowActivity {
    @Implementation
    protected static void MSDK_onActivityStop() {
        NativeLibrary.receive("MSDK_onActivityStop()");
    }

    @Implementation
    protected static void MSDK_onActivityRestart() {
        NativeLibrary.receive("MSDK_onActivityRestart()");
    }

    /** Once the library has initialized game services, it hands activity results on to them. */
    @Implementation
    protected static void MSDK_onActivityResult(int requestCode, int resultCode, Intent data) {
        NativeLibrary.receive("MSDK_onActivityResult(" + requestCode + ", " + resultCode + ")");
        // m_Helper is private, so it is read by reflection; until it is set, a result reaches only
        // the record.
        if (ReflectionHelpers.getStaticField(GameServicesUtils.class, "m_Helper") != null) {
            GameServicesUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}

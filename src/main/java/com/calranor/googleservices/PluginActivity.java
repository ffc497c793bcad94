package com.calranor.googleservices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

/**
 * Opened by GooglePlugin.resolveConnectionResult: it starts the resolution of the stored
 * connection failure and hands the result to GooglePlugin.onActivityResult.
 */
public class PluginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GooglePlugin.mDummyActivity = this;
		try {
			GooglePlugin.mConnectionResult.startResolutionForResult(this, GooglePlugin.RC_RESOLVE);
		} catch (IntentSender.SendIntentException e) {
			// starting the resolution failed, so try connecting again
			Log.d("GooglePlayServices", "SendIntentException." + e);
			GooglePlugin.mCurrentGPG.connectCurrentClient();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GooglePlugin.mCurrentGPG.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (GooglePlugin.mDummyActivity == this)
			GooglePlugin.mDummyActivity = null;
		super.onDestroy();
	}
}

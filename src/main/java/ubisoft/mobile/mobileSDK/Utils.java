package ubisoft.mobile.mobileSDK;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/** Helpers that the MobileSDK's Java side shares. */
public class Utils {
	/** The game's current activity, the one Unity runs in. */
	public static Activity GetGameActivity()
	{
		return UnityPlayer.currentActivity;
	}
}

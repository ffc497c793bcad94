/*
 * Connects the Games, Plus and AppState clients chosen by a bit mask one at a time. Each client's
 * onConnected starts the next, and onSignInSucceeded follows once every requested bit is in
 * mConnectedClients; the first failure without a resolution calls onSignInFailed. setup must run
 * first, since it sets the listener and builds the clients the other methods use. A sign-in the
 * player asked for may start a resolution on mActivity with RC_RESOLVE, and onActivityResult then
 * retries the same client. Signing out or cancelling a resolution clears mAutoSignIn, so onStart
 * reports failure without connecting until beginUserInitiatedSignIn sets it again.
 */
package ubisoft.mobile.mobileSDK.social.GameServices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

import java.util.Vector;

/**
 * Signs the player in to the game services clients that GameServicesUtils asks for, one after
 * another, and tells its listener how the sign-in ended.
 */
public class MsdkGameHelper implements
      GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/** Receives the outcome of every sign-in. */
	public interface GameHelperListener {
		/**
		 * Called from connectNextClient once no requested client is left to connect.
		 */
		void onSignInSucceeded();

		/**
		 * Called when a failure starts no resolution, when a resolution returns anything but
		 * RESULT_OK, and from onStart while auto sign-in is off.
		 */
		void onSignInFailed();
	}

	private static final String TAG = "MsdkGameHelper";

	// Client request flags, one bit each, as in GameServicesUtils
	static final int CLIENT_NONE = 0x00;
	static final int CLIENT_GAMES = 0x01;
	static final int CLIENT_PLUS = 0x02;
	static final int CLIENT_APPSTATE = 0x04;

	// request code of the sign-in resolution flow handled in onActivityResult. It must not be 9001
	// or 9002: GoogleCustomActivity keeps results with those codes from the native side, which
	// hands the others back here.
	final static int RC_RESOLVE = 9003;

	/**
	 * Resolutions are started on this activity; onStart replaces it with the one it is given.
	 */
	Activity mActivity;
	GameHelperListener mListener = null;
	GamesClient mGamesClient = null;
	PlusClient mPlusClient = null;
	AppStateClient mAppStateClient = null;
	/**
	 * Only the three flag bits may be set: any other bit has no client, so connectNextClient would
	 * reach its AssertionError.
	 */
	int mRequestedClients = CLIENT_NONE;
	/**
	 * Subset of mRequestedClients that has reported onConnected since the last startConnections.
	 */
	int mConnectedClients = CLIENT_NONE;
	/**
	 * Single flag of the client whose connect is under way; onConnected and a resolution's retry
	 * both act on it.
	 */
	int mClientCurrentlyConnecting = CLIENT_NONE;
	/**
	 * Cleared by signOut and by a cancelled resolution, and set again only by
	 * beginUserInitiatedSignIn.
	 */
	boolean mAutoSignIn = true;
	/**
	 * True only from beginUserInitiatedSignIn until that sign-in ends, and only then is a
	 * failure's resolution started.
	 */
	boolean mUserInitiatedSignIn = false;
	boolean mDebugLog = false;

	public MsdkGameHelper(Activity activity) {
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	/** Builds a client for each requested bit, with the scopes of all of them and the additional ones. */
	public void setup(GameHelperListener listener, int clientsToUse, String[] additionalScopes) {
		mListener = listener;
		mRequestedClients = clientsToUse;

		// For CLIENT_GAMES | CLIENT_PLUS and no extras, the list holds the games and plus.login
		// scopes, and both clients get both of them.
		Vector<String> scopesList = new Vector<String>();
		if ((mRequestedClients & CLIENT_GAMES) != 0)
			scopesList.add("https://www.googleapis.com/auth/games");
		if ((mRequestedClients & CLIENT_PLUS) != 0)
			scopesList.add("https://www.googleapis.com/auth/plus.login");
		if ((mRequestedClients & CLIENT_APPSTATE) != 0)
			scopesList.add("https://www.googleapis.com/auth/appstate");
		// Extra scopes follow the flag scopes in the order given; null means none.
		if (additionalScopes != null) {
			for (String scope : additionalScopes)
				scopesList.add(scope);
		}
		String[] scopes = new String[scopesList.size()];
		scopesList.copyInto(scopes);

		// Clients that were not requested stay null, and the null checks elsewhere rely on that.
		if ((mRequestedClients & CLIENT_GAMES) != 0)
			mGamesClient = new GamesClient.Builder(mActivity, this, this).setScopes(scopes).create();
		if ((mRequestedClients & CLIENT_PLUS) != 0)
			mPlusClient = new PlusClient.Builder(mActivity, this, this).setScopes(scopes).build();
		if ((mRequestedClients & CLIENT_APPSTATE) != 0)
			mAppStateClient = new AppStateClient.Builder(mActivity, this, this).setScopes(scopes).create();
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public PlusClient getPlusClient() {
		return mPlusClient;
	}

	/** Signs in without asking, unless the player signed out or cancelled; no resolution is started. */
	public void onStart(Activity activity) {
		mActivity = activity;
		if (mAutoSignIn) {
			debugLog("onStart: signing in without asking.");
			// A failure during this sign-in is reported, not resolved, because onConnectionFailed
			// resolves only user-initiated sign-ins.
			mUserInitiatedSignIn = false;
			startConnections();
		} else {
			debugLog("onStart: the player signed out or cancelled, so not signing in.");
			// Needs setup to have run first, since mListener is otherwise null.
			mListener.onSignInFailed();
		}
	}

	public void onStop() {
		// mAutoSignIn is kept, so the next onStart signs in again.
		killConnections(CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE);
	}

	/** The player asked to sign in, so a failure that has a resolution is shown to the player. */
	public void beginUserInitiatedSignIn() {
		// Undoes a sign-out or a cancel, so later onStart calls also sign in without asking.
		mAutoSignIn = true;
		mUserInitiatedSignIn = true;
		startConnections();
	}

	public void signOut() {
		mAutoSignIn = false;
		// Clearing the account and signing out need a connected client, so both run before
		// killConnections disconnects it.
		if (mPlusClient != null && mPlusClient.isConnected())
			mPlusClient.clearDefaultAccount();
		if (mGamesClient != null && mGamesClient.isConnected())
			mGamesClient.signOut();
		killConnections(CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE);
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Results with other request codes change no state here.
		if (requestCode != RC_RESOLVE) {
			debugLog("onActivityResult: request code not meant for us. Ignoring.");
			return;
		}
		if (responseCode == Activity.RESULT_OK) {
			debugLog("onAR: Resolution was RESULT_OK, so connecting current client again.");
			// mClientCurrentlyConnecting still names the client that failed, so the chain resumes
			// at that client.
			connectCurrentClient();
		} else {
			debugLog("onAR: responseCode=" + responseCode + ", so giving up.");
			// Only a cancel stops automatic sign-in; any other code ends this sign-in but lets the
			// next onStart try again.
			if (responseCode == Activity.RESULT_CANCELED)
				mAutoSignIn = false;
			mUserInitiatedSignIn = false;
			mListener.onSignInFailed();
		}
	}

	//***************************************
	//** SECTION: SIGN-IN FLOW ***
	//***************************************

	void startConnections() {
		// Starting from none reconnects every requested client, even ones still connected.
		mConnectedClients = CLIENT_NONE;
		connectNextClient();
	}

	void connectNextClient() {
		// The next client is whichever requested bit is still clear in mConnectedClients, in the
		// order Games, Plus, AppState.
		int nextClient = mRequestedClients & ~mConnectedClients;
		// Example: requested 0x03 with Games connected gives 0x02, so Plus is next; with both
		// connected it gives 0, and sign-in succeeds.
		if (nextClient == CLIENT_NONE) {
			debugLog("All clients now connected. Sign-in successful.");
			mUserInitiatedSignIn = false;
			mListener.onSignInSucceeded();
			return;
		}
		if (mGamesClient != null && (nextClient & CLIENT_GAMES) != 0) {
			debugLog("Connecting GamesClient.");
			mClientCurrentlyConnecting = CLIENT_GAMES;
		} else if (mPlusClient != null && (nextClient & CLIENT_PLUS) != 0) {
			debugLog("Connecting PlusClient.");
			mClientCurrentlyConnecting = CLIENT_PLUS;
		} else if (mAppStateClient != null && (nextClient & CLIENT_APPSTATE) != 0) {
			debugLog("Connecting AppStateClient.");
			mClientCurrentlyConnecting = CLIENT_APPSTATE;
		} else {
			throw new AssertionError("Not all clients connected, yet no one is next." +
					" R=" + mRequestedClients + ", C=" + mConnectedClients);
		}
		// The next step comes from onConnected or onConnectionFailed for this client.
		connectCurrentClient();
	}

	void connectCurrentClient() {
		switch (mClientCurrentlyConnecting) {
			case CLIENT_GAMES:
				mGamesClient.connect();
				break;
			case CLIENT_PLUS:
				mPlusClient.connect();
				break;
			case CLIENT_APPSTATE:
				mAppStateClient.connect();
				break;
			// CLIENT_NONE, before any connection was started, connects nothing.
			default:
				break;
		}
	}

	void killConnections(int whatClients) {
		if ((whatClients & CLIENT_GAMES) != 0 && mGamesClient != null && mGamesClient.isConnected()) {
			// The bit is cleared before disconnect, so the mask stops counting this client.
			mConnectedClients &= ~CLIENT_GAMES;
			mGamesClient.disconnect();
		}
		if ((whatClients & CLIENT_PLUS) != 0 && mPlusClient != null && mPlusClient.isConnected()) {
			mConnectedClients &= ~CLIENT_PLUS;
			mPlusClient.disconnect();
		}
		if ((whatClients & CLIENT_APPSTATE) != 0 && mAppStateClient != null && mAppStateClient.isConnected()) {
			mConnectedClients &= ~CLIENT_APPSTATE;
			mAppStateClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected: connected! client=" + mClientCurrentlyConnecting);
		// Adds the client that just connected, then asks for the next one; after the last one,
		// connectNextClient reports success.
		mConnectedClients |= mClientCurrentlyConnecting;
		connectNextClient();
	}

	@Override
	public void onDisconnected() {
		debugLog("onDisconnected.");
		// One client disconnecting clears every bit, so the next chain reconnects them all.
		mConnectedClients = CLIENT_NONE;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: result " + result.getErrorCode());
		// Automatic sign-ins never start a resolution, so the player sees no screen unless they
		// asked to sign in.
		if (mUserInitiatedSignIn && result.hasResolution()) {
			try {
				debugLog("result has resolution. Starting it.");
				// The listener hears nothing until onActivityResult gets RC_RESOLVE.
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				// If the resolution cannot be started, the failure is reported below like any
				// other.
				debugLog("SendIntentException." + e);
			}
		}
		// Cleared so a later automatic sign-in does not start a resolution.
		mUserInitiatedSignIn = false;
		mListener.onSignInFailed();
	}

	private void debugLog(String msg) {
		// Log lines go out under the tag MsdkGameHelper only when enabled, and the tests read them
		// from that tag.
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}

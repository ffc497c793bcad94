/*
 * Connects a Unity game to Google Play game services. It builds games, social and cloud-save
 * clients, connects them one at a time on the UI thread, and reports sign-in, sign-out and
 * cloud-load outcomes back to Unity as named messages. init must run before signIn or any service
 * call, because init builds the clients and sets the requested-client mask. After that, each
 * onConnected callback adds one client's bit and calls connectNextClient until the connected mask
 * equals the requested one. Leaderboard and achievement calls do nothing unless mSignedIn is set;
 * the cloud-save calls do not check it. Cloud data loaded for keys 0 to 3 is cached as bytes and
 * handed back to Unity as Base64 text.
 */
package com.calranor.googleservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.OnSignOutCompleteListener;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.plus.PlusClient;
import com.unity3d.player.UnityPlayer;

import java.util.Vector;

/**
 * Implements the connection, sign-out, score, state and achievement listener interfaces, so it can
 * pass itself as the callback to each client builder and each request.
 */
public class GooglePlugin implements
      GooglePlayServicesClient.ConnectionCallbacks,OnScoreSubmittedListener,GooglePlayServicesClient.OnConnectionFailedListener,
      OnSignOutCompleteListener,OnStateLoadedListener,LeaderboardScore,OnAchievementUpdatedListener {  

	/**
	 * Static, so every instance shares it. It stays null until loadAchievements gets its first
	 * STATUS_OK result, and it is read by isAchievementUnlocked.
	 */
	private static Achievement [] achievementsList;
	private static String TAG = "GooglePlayServices";
	/**
	 * Target object for every message to Unity. While it is null, UnitySendMessageSafe drops every
	 * message.
	 */
	public static String gameObjectName =null ;
	public static Activity mParentActivity = null;
	public static Activity mDummyActivity = null;
	/**
	 * Each constructor call overwrites this, so it refers to the most recently built plugin.
	 */
	public static GooglePlugin mCurrentGPG = null;
	/**
	 * Holds the last failure seen by onConnectionFailed, which resolveConnectionResult and giveUp
	 * read. signOut and onDisconnected reset it to null.
	 */
	public static ConnectionResult mConnectionResult = null;
	/**
	 * The four key fields cache the last successful load for cloud keys 0 to 3. onStateLoaded
	 * fills them and getLoadedData reads them.
	 */
	public byte[] mKey0Data = null;
	public byte[] mKey1Data = null;
	public byte [] mKey2Data = null;
	public byte[] mKey3Data = null;
	/**
	 * Gates debugLog. With the default false, none of the debugLog calls print anything.
	 */
	public boolean mDebugLog=false;
	/**
	 * setResponse sets this to true when the Ok button of makeDialog is pressed.
	 * onConnectionFailed shows its error dialog only while it is true.
	 */
	public boolean dialogResponse = false;

    // Client request flags
    public static final int CLIENT_NONE = 0x00;
    /**
     * Each flag is its own bit, so any set of clients fits in one int and can be tested with &.
     */
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    public static final int CLIENT_APPSTATE = 0x04;
    public static final int CLIENT_PLUSPROFILE = 0x08;
    /**
     * Works out to 0x07. CLIENT_PLUSPROFILE is not part of it.
     */
    public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE;

    // request code of the sign-in resolution flow handled in onActivityResult
    public final static int RC_RESOLVE = 9001;

    // request code when invoking Activities whose result we don't handle here
    public final static int RC_UNUSED = 9002;

    GamesClient mGamesClient = null;
    PlusClient mPlusClient = null;
    AppStateClient mAppStateClient = null;
    String[] mScopes = null;
    /**
     * init sets this to 0x07. While it is still CLIENT_NONE, connectNextClient gives up instead of
     * reporting success.
     */
    int mRequestedClients = CLIENT_NONE;
    /**
     * onConnected adds bits here. killConnections clears single bits, and signIn and
     * onDisconnected reset the whole mask.
     */
    int mConnectedClients = CLIENT_NONE;
    /**
     * The single client whose connect is in flight. onConnected credits this bit, so only one
     * client may be connecting at a time.
     */
    int mClientCurrentlyConnecting = CLIENT_NONE;
    boolean mAutoSignIn = true;
    boolean mAskForPermissions = false;
    boolean mUserInitiatedSignIn = false;
    boolean mSignInError = false;
    boolean mExpectingActivityResult = false;
    boolean mSignedIn = false;
    /**
     * Holds the outcome of the latest unlockAchievementImmediate callback only.
     */
    boolean achievementStatus = false;
    /**
     * Filled from the games connection hint when that hint carries an invitation. onDisconnected
     * clears it.
     */
    String mInvitationId;

    /**
     * The debug message is built before debugLog runs, so it dereferences the activity.
     * UnityPlayer.currentActivity must therefore be non-null even when logging is off.
     */
    public GooglePlugin() {
    	mCurrentGPG = this;
    	mParentActivity  = UnityPlayer.currentActivity;
    	debugLog("ParentActivity name is "+mParentActivity.getClass().getName());
    }

    /**
     * With a null argument it only logs and returns false, and leaves every client as it was.
     * Otherwise it replaces the activity and rebuilds all three clients. This discards any clients
     * built earlier, along with their connections.
     */
    public boolean init(Activity parentActivity) {
      if (parentActivity == null) {
          Log.d(TAG,"ParentActivity handle required");
      } else {
        mParentActivity = parentActivity;
        debugLog("ParentActivity name is "+mParentActivity.getClass().getName());

        // Requests all three clients. The mask is 0x01 | 0x02 | 0x04 = 0x07.
        mRequestedClients = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE;

        Vector<String> scopesList = new Vector<String>();

        // Scopes are added in bit order: games, then social, then app state. With the mask 0x07,
        // all three are added.
        if ((mRequestedClients & CLIENT_GAMES) != 0)
            scopesList.add("https://www.googleapis.com/auth/games");
        if ((mRequestedClients & CLIENT_PLUS) != 0)
        	scopesList.add("https://www.googleapis.com/auth/plus.login");
        if ((mRequestedClients & CLIENT_APPSTATE) != 0)
        	scopesList.add("https://www.googleapis.com/auth/appstate");

        // The array is sized to the vector, so it holds exactly the scopes that were added.
        mScopes = new String[scopesList.size()];
        scopesList.copyInto(mScopes);

        // The plugin is passed as both the connection listener and the failure listener. Games
        // popups appear at the top centre of the screen.
        mGamesClient = new GamesClient.Builder(mParentActivity, this, this).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setScopes(mScopes).create();

        // All three clients receive the same scope array, so each client asks for the combined
        // permissions.
        mPlusClient = new PlusClient.Builder(mParentActivity, this, this).setScopes(mScopes).build();
        mAppStateClient = new AppStateClient.Builder(mParentActivity, this, this).setScopes(mScopes).create();

	 }

      // True only when a non-null activity was supplied and the clients were built.
      return parentActivity != null;
    }

    public boolean hasAuthorised() {
      return mSignedIn;
    }

    //***************************************
    //** BEGIN INTERFACE WITH GOOGLE ***
    //***************************************
    public void showLeaderBoards(String leaderboardId){
    	// When not signed in, the call returns without any message to Unity.
    	if(mSignedIn)
    	{
    		Intent intent = mGamesClient.getLeaderboardIntent(leaderboardId);
    		// If no intent is returned, nothing is started.
    		if(intent!=null)
    		{
    			// onActivityResult ignores what a screen started with RC_UNUSED returns.
    			mParentActivity.startActivityForResult(intent, RC_UNUSED);
    		}
    	}
    }

    public void showAllLeaderBoards()
    {
    	if(mSignedIn)
    	{
    		Intent allLeaderBoards = mGamesClient.getAllLeaderboardsIntent();
    		if(allLeaderBoards!=null)
    		{
    			mParentActivity.startActivityForResult(allLeaderBoards, RC_UNUSED);
    		}
    	}
    }

    public void showAchievements(){    	
    	Log.i("TAG","before showAchievements"+!mSignedIn);
    	if(mSignedIn)
    	{
    		Intent achievements = mGamesClient.getAchievementsIntent();
    		if(achievements!=null)
    		{
    			mParentActivity.startActivityForResult(achievements, RC_UNUSED);
    		}
    		Log.i("TAG","after showAchievements");
    	}
    }

    /**
     * The outcome arrives later at onScoreSubmitted, because this plugin is passed as the
     * listener.
     */
    public void submitScore(String leaderboardId,long score)
    {
    	if(mSignedIn)
    	{
    		debugLog("Submitting Score");
    		mGamesClient.submitScoreImmediate(this, leaderboardId, score);        
    	}
    }

    /**
     * The outcome arrives at onAchievementUpdated, which sets achievementStatus.
     */
    public void unlockAchievement(String achievementId){

    	if(mSignedIn)
	        {
    		mGamesClient.unlockAchievementImmediate(this, achievementId);        
    	}
    }
    /**
     * This overload increments by value steps and passes no listener, so achievementStatus is left
     * unchanged.
     */
    public void unlockAchievement(String achievementId,int value){

    	if(mSignedIn)
    	{
    		mGamesClient.incrementAchievement(achievementId, value);       
    	}
    }

    /**
     * data must be Base64 text; malformed input makes Base64.decode throw
     * IllegalArgumentException. The mSignedIn flag is not checked before writing.
     */
    public void saveToCloud(int key,String data)
    {
    	debugLog("Length of bytes received "+data.length());
    	// The length logged above counts the characters of the encoded text, not the decoded bytes.
    	byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);
    	// No listener is passed, so the write's outcome is not reported to Unity.
    	mAppStateClient.updateState(key, dataBytes);
    }

    /**
     * The result comes back through onStateLoaded, or through onStateConflict when versions clash,
     * because this plugin is the listener.
     */
    public void loadFromCloud(int key){
    	mAppStateClient.loadState(this, key); 
    }
    /**
     * Returns the bytes cached by the last successful load for the key, re-encoded so that the
     * text round-trips through saveToCloud's decode.
     */
    public String getLoadedData(int key)
    {
    	String data = null;
    	switch(key)
    	{
    	case 0: 
    		// Base64.DEFAULT wraps output lines. A key outside 0 to 3, or one with no data
    		// loaded, returns null.
    		if (mKey0Data != null) data = Base64.encodeToString(mKey0Data, Base64.DEFAULT); 
    		break;
    	case 1: if (mKey1Data != null) data = Base64.encodeToString(mKey1Data, Base64.DEFAULT); break;
    	case 2: if (mKey2Data != null) data = Base64.encodeToString(mKey2Data, Base64.DEFAULT); break;
    	case 3: if (mKey3Data != null) data = Base64.encodeToString(mKey3Data, Base64.DEFAULT);  break;
    	}
    	return data;
    }

    /**
     * The flags are cleared first, so hasAuthorised reports false right away, even while
     * disconnection is still under way.
     */
    public void signOut()
    {
        mConnectionResult = null;
        mAutoSignIn = false;
        mSignedIn = false;
        mSignInError = false;
        if (mPlusClient != null && mPlusClient.isConnected())
            mPlusClient.clearDefaultAccount();
        if (mGamesClient != null && mGamesClient.isConnected()) {
            // the games client is disconnected in onSignOutComplete
        	mGamesClient.signOut(this);
        }
        // Only the social and app-state clients are dropped here. The games client is left
        // connected until its sign-out callback arrives.
        killConnections(CLIENT_PLUS | CLIENT_APPSTATE);
    }

    /**
     * Behaves exactly like signIn, including always returning true.
     */
    public boolean silentSignIn() {
	    return signIn();
	  }

	  /**
	   * Controls whether onConnectionFailed acts. With the default false, a failed connection is
	   * only recorded.
	   */
	  public void askForPermissions(boolean value) {
	    mAskForPermissions = value;
	  }

	  /**
	   * Always returns true; the real outcome reaches Unity later as a GPGAuthResult message. When
	   * already signed in it does nothing. Otherwise it empties the connected mask so that every
	   * requested client is connected again, starting from the games client.
	   */
	  public boolean signIn() {
		  Log.i("Signed?","Signed in");
		  if (!hasAuthorised()) {
	      mConnectedClients = CLIENT_NONE;
	      debugLog("not already authorised ");
	      connectNextClient();
	    }
	    return true;
	  }

	  /**
	   * Reads the country from the current configuration's locale of mParentActivity.
	   */
	  public String getCountry()
	  {
	      return mParentActivity.getResources().getConfiguration().locale.getCountry();
	  }

	  //***************************************
	  //** SECTION: UTILITY FUNCTIONALITY ***
	  //***************************************
	  Context getContext() {
	    // Returns the activity set by the constructor or by init.
	    return mParentActivity;
	  }
	  
	  /**
	   * Uses UnityPlayer.currentActivity rather than mParentActivity, and posts to the UI thread
	   * because Toast.show must run there.
	   */
	  public void makeToast(final String toastText) {
    final Activity activity = UnityPlayer.currentActivity;
      activity.runOnUiThread(new Runnable() {
          public void run() {
              Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
          }
      });
  }
	  
	  void setResponse(boolean resp){
		  dialogResponse = resp;
	  }
	  /**
	   * Only the string "signin" triggers an action; any other string is just logged. A null
	   * string makes equals throw.
	   */
	  void performAction(String performActions){
		  debugLog(performActions);
		if (performActions.equals("signin")) {
		    signIn();
		}

		}	
	  
	  /**
	   * Pressing Ok records true in dialogResponse and then runs performActions. Cancel only
	   * closes the dialog and leaves dialogResponse as it was.
	   */
	  public void makeDialog(final String text,final String title,final String performActions){
		 final Activity activity = UnityPlayer.currentActivity;
      activity.runOnUiThread(new Runnable() {
          public void run() {
              new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	setResponse(true);
                	performAction(performActions);
                }
            }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
          }
      });
	  }

	/**
	 * The OK button has a null listener, so it only dismisses the dialog.
	 */
	void makeSimpleDialog(final String text, final String title) {
	    final Activity activity = UnityPlayer.currentActivity;
	    activity.runOnUiThread(new Runnable() {
	        public void run() {
	            new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setNeutralButton("OK", null).create().show();
	        }
	    });
	  }

	  //***************************************
	  //** END INTERFACE WITH GOOGLE ***
	  //***************************************

	  //***************************************
	  //** BEGIN SECTION: SIGN-IN FLOW ***
	  //***************************************

	  // mRequestedClients holds the clients that were requested (a combination
	  // of CLIENT_GAMES, CLIENT_PLUS and CLIENT_APPSTATE), mConnectedClients the
	  // ones already connected. The sign-in flow connects the requested clients
	  // one after another until both values are equal.

	  private void connectNextClient() {
	    // connect the next client in the queue that is not connected yet
		// The next client is whichever requested bit is still clear in mConnectedClients. For
		// example, with requested 0x07 and connected 0x01, ~0x01 & 0x07 = 0x06, so PlusClient goes
		// next. When it is zero, every requested client is up and sign-in completes.
		int nextClient = mRequestedClients & ~mConnectedClients;
	    // This check comes before the nextClient test because, with nothing requested, nextClient
	    // is also zero. Without it, an instance that was never initialised would report success.
	    if (mRequestedClients == CLIENT_NONE) {
	      // init has built no clients, so there is nothing to sign in to.
	      giveUp();
	      return;
	    }
	    if (nextClient == CLIENT_NONE) {
	      // no clients left to connect: sign in done!
	      debugLog("All clients now connected. Sign-in successful.");
	      succeedSignIn();
	      return;
	    }
	    // Clients are tried in the fixed order games, social, app state, and only one is started
	    // on each pass.
	    if (mGamesClient != null && (nextClient & CLIENT_GAMES) != 0) {
	      debugLog("Connecting GamesClient.");
	      mClientCurrentlyConnecting = CLIENT_GAMES;
	    } 
	    else if (mPlusClient != null && (nextClient & CLIENT_PLUS) != 0) {
	      debugLog("Connecting PlusClient.");
	      mClientCurrentlyConnecting = CLIENT_PLUS;
	    } 
	    else if (mAppStateClient != null && (nextClient & CLIENT_APPSTATE) != 0) {
	      debugLog("Connecting AppStateClient.");
	      mClientCurrentlyConnecting = CLIENT_APPSTATE;
	    } 
	    else {
	      // This is reached only when a requested bit is set but its client object is null.
	      throw new AssertionError("Not all clients connected, yet no one is next." + 
	          " R=" + mRequestedClients + ", C=" + mConnectedClients);
	    }

	    // Does not wait for the connection. The chain continues only when onConnected or
	    // onConnectionFailed is called.
	    connectCurrentClient();
	  }
	  /**
	   * Posts connect for the single client named in mClientCurrentlyConnecting to the UI thread.
	   * onActivityResult and resolveConnectionResult also call it to retry that same client. With
	   * CLIENT_NONE, it does nothing.
	   */
	  void connectCurrentClient() {
	    switch(mClientCurrentlyConnecting) {
	      case CLIENT_GAMES:
	    	  mParentActivity.runOnUiThread(new Runnable(){
	    		  public void run(){
	    			  Log.i("GPG","mGamesClient connect client run function...");
	    			  mGamesClient.connect();
	    		  }
	    	  });
	        break;
	      case CLIENT_PLUS:
	    	  mParentActivity.runOnUiThread(new Runnable(){
	    		  public void run(){
	    			  Log.i("GPG","mPlusClient connect client run function...");
	    			  mPlusClient.connect();
	    		  }
	    	  });
	        break;
	      case CLIENT_APPSTATE:
	    	  mParentActivity.runOnUiThread(new Runnable(){
	    		  public void run(){
	    			  Log.i("GPG","mAppStateClient connect client run function...");
	    			  mAppStateClient.connect();
	    		  }
	    	  });
	        break;
	      default:
	        break;
	    }
	  }
	  /**
	   * Sends "success" to GPGAuthResult, which is the only path that sets mSignedIn to true.
	   */
	  void succeedSignIn() {
	    debugLog("All requested clients connected. Sign-in succeeded!");
	    mSignedIn = true;
	    mSignInError = false;
	    mAutoSignIn = true;
	    mUserInitiatedSignIn = false;
	    UnitySendMessageSafe("GPGAuthResult", "success");
	  }
	  /**
	   * Only clients that are both named in whatClients and currently connected are touched. The
	   * bits of other clients stay as they were. For example, whatClients 0x06 with all three
	   * connected leaves mConnectedClients at 0x01.
	   */
	  void killConnections(int whatClients) {
	    if ((whatClients & CLIENT_GAMES) != 0 && mGamesClient != null && mGamesClient.isConnected()) {
	      mConnectedClients &= ~CLIENT_GAMES;
	      mGamesClient.disconnect();
	    }
	    if ((whatClients & CLIENT_PLUS) != 0 && mPlusClient != null && mPlusClient.isConnected()) {
	      mConnectedClients &= ~CLIENT_PLUS;
	      mPlusClient.disconnect();
	    }
	    if ((whatClients & CLIENT_APPSTATE) != 0 && mAppStateClient != null && mAppStateClient.isConnected()){
	      mConnectedClients &= ~CLIENT_APPSTATE;
	      mAppStateClient.disconnect();
	    }
	        
	  }

	  //***************************************
	  //** END OF SECTION: SIGN-IN FLOW ***
	  //***************************************

	  //METHODS FOR INTERFACE WITH PLUS, GAMES, APPSTATE
	  @Override
	  public void onSignOutComplete() {
		// Reached after signOut calls mGamesClient.signOut. Unity receives "signedout" whether or
		// not a disconnect was needed.
		if (mGamesClient.isConnected()) {
			mGamesClient.disconnect();
		}
	    UnitySendMessageSafe("GPGAuthResult", "signedout");
	  }
	  @Override
	  public void onConnectionFailed(ConnectionResult result) {
	    // The result is stored first because resolveConnectionResult reads it from the field
	    // rather than from the parameter.
	    mConnectionResult = result;
	    debugLog("onConnectionFailed: result " + result.getErrorCode());
        // When mAskForPermissions is false, nothing else happens and Unity gets no sign-in message
        // for this failure.
        if (mAskForPermissions) {
      	  if (result.hasResolution()) {
              resolveConnectionResult();
          } 
          else {
        	  if(dialogResponse){
        		  makeSimpleDialog("ConnectionFailed: Error Code "+result.getErrorCode(),"");
        	  }
        	  // This message has the form "error <code>", separated by a space, while giveUp()
        	  // sends "error,<code>". The Unity side has to accept both.
        	  UnitySendMessageSafe("GPGAuthResult", "error "+result.getErrorCode());
          }
        }

	  }
	  @Override
	  public void onScoreSubmitted(int statusCode, SubmitScoreResult result) {
		// The all-time score is read only on STATUS_OK, when a result is expected.
		if(statusCode==GamesClient.STATUS_OK)
		debugLog("onScoreSubmitted: Status "+statusCode +" Result "+result.getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore);
		else
			debugLog("onScoreSubmitted: Status "+statusCode);
	  }

	  @Override
	  public void onAchievementUpdated(int statusCode, String achievementId) {
		debugLog("onAchievementUpdated: Status "+statusCode);
		// Any status other than STATUS_OK is recorded as false.
		if(statusCode==GamesClient.STATUS_OK)
		achievementStatus = true;
		else 
		achievementStatus = false;
	  }

	  /**
	   * Scans the cached list linearly. It returns true as soon as an entry with the same id is in
	   * the unlocked state. It returns false when the list is not loaded yet, when the id is
	   * absent, or when the id is present but not unlocked.
	   */
	  public boolean isAchievementUnlocked(String id)
	  {
		if (achievementsList!=null)
		{
		debugLog("achievementsList count "+achievementsList.length);

		for(int i =0;i<achievementsList.length;i++)
		{
		debugLog("achievementsList.get(i).getAchievementId() "+achievementsList[i].getAchievementId());

		if(achievementsList[i].getAchievementId().equals(id))
		{
		debugLog("achievementsList: id Found="+achievementsList[i].getAchievementId() +" State is "+achievementsList[i].getState());
		// we have found our achievement id; report whether it is unlocked
		if(achievementsList[i].getState()==Achievement.STATE_UNLOCKED)
		{
		return true;
		}
		}
		}
		return false;

		}
		else
		{
		return false;
		}
		}

	  /** Loads the achievements into achievementsList. */

	  public void loadAchievements()
	  {
		// The load is asynchronous, so isAchievementUnlocked keeps seeing the previous list until
		// the callback replaces it.
		Log.i("google services", "getting achievementsList "+mSignedIn);
		if(mSignedIn)
		{
		mGamesClient.loadAchievements(new OnAchievementsLoadedListener(){

		@Override
		public void onAchievementsLoaded(int statusCode,
		AchievementBuffer buffer) {
		// On any other status the previous list is kept unchanged.
		if(statusCode==GamesClient.STATUS_OK)
		{
		// process the buffer of achievements
		achievementsList = new Achievement[buffer.getCount()];
		// The array is sized to the buffer's count, so each index from 0 to count minus 1 is
		// filled.
		for(int i = 0 ; i<buffer.getCount(); ++i)
		{
		achievementsList[i] = buffer.get(i);
		}
		debugLog("achievementsList: Count="+ achievementsList.length);
		}
		}});
		}
	  }	  
	  //***************************************************************************
	  //** 0. onConnected : called when we have successfully connected to Play
	  //** Games Service to a given client.
	  //***************************************************************************
	  @Override
	  public void onConnected(Bundle connectionHint) {
	    debugLog("onConnected: connected! client=" + mClientCurrentlyConnecting);
	    // For example, a connected mask of 0x01 with the social client connecting becomes 0x03.
	    mConnectedClients |= mClientCurrentlyConnecting;
	    // Only the games client's connection hint is checked for an invitation.
	    if (mClientCurrentlyConnecting == CLIENT_GAMES && connectionHint != null) {
	    	debugLog("onConnected: connection hint provided. Checking for invite.");
	    	Invitation inv = (Invitation) connectionHint.getParcelable("invitation");
	    	if (inv != null && inv.getInvitationId() != null) {
                // retrieve and cache the invitation ID
	    		debugLog("onConnected: connection hint has a room invite!");
                mInvitationId = inv.getInvitationId();
                debugLog("Invitation ID: " + mInvitationId);
            }
	     }
	     // Continues the chain; once the mask matches the request, this leads to succeedSignIn.
	     connectNextClient();
	  }

	  //***************************************************************************
	  //** 1. onDisconnected is called when one of the clients got disconnected.
	  //***************************************************************************
	  @Override
	  public void onDisconnected() {
		// Clears the whole connected mask, not just the bit of the client that dropped, and tells
		// Unity "signedout".
		debugLog("onDisconnected.");
	    mConnectionResult = null;
	    mAutoSignIn = false;
	    mSignedIn = false;
	    mSignInError = false;
	    mInvitationId = null;
	    mConnectedClients = CLIENT_NONE;
	    UnitySendMessageSafe("GPGAuthResult", "signedout");
	  }
	  //***************************************************************************
	  //** 2. on Activity result
	  //***************************************************************************
	  public void onActivityResult(int requestCode,int responseCode,Intent intent){
		  // Results for any other request code, including RC_UNUSED screens, return here and leave
		  // the state unchanged.
		  if (requestCode != RC_RESOLVE) {
		      debugLog("onActivityResult: request code not meant for us. Ignoring.");
		      return;
		   }

		    // no longer expecting an activity result
		    mExpectingActivityResult = false;

		    // Both this case and RECONNECT_REQUIRED retry the same client. A successful retry
		    // resumes the chain through onConnected.
		    if(responseCode==Activity.RESULT_OK)
		    {
		    	debugLog("onAR: Resolution was RESULT_OK, so connecting current client again.");
		    	connectCurrentClient();
		    }
		    else if(responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
		    {
		    	debugLog("onAR: Resolution was RECONNECT_REQUIRED, so reconnecting.");
		        connectCurrentClient();
		    }
		    else if (responseCode == Activity.RESULT_CANCELED) {
		         makeSimpleDialog("CANCELED","");
		    	// User cancelled.
		        debugLog("onAR: Got a cancellation result, so disconnecting.");
		        mAutoSignIn = false;
		        mUserInitiatedSignIn = false;
		        // A cancellation disconnects the social and app-state clients but leaves the games
		        // client alone.
		        killConnections(CLIENT_PLUS | CLIENT_APPSTATE);
		        giveUp("RESULT_CANCELED");
		    } 
		    else if(responseCode==GamesActivityResultCodes.RESULT_APP_MISCONFIGURED) {
			      debugLog("onAR: RESULT_APP_MISCONFIGURED.");
			      makeSimpleDialog("APP MISCONFIGURED","");
			      giveUp("RESULT_APP_MISCONFIGURED");
			    }
		    else if (responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
		        debugLog("onAR: RESULT_SIGN_IN_FAILED.");
		        makeSimpleDialog("RESULT SIGN IN FAILED","");
		        giveUp("RESULT_SIGN_IN_FAILED");
		    } else {
		        // Whatever the problem we were trying to solve, it was not
		        // solved. So give up and show an error message.
		        debugLog("onAR: responseCode=" + responseCode + ", so giving up.");
		        makeSimpleDialog("UNKNOWN ERROR","");
		        giveUp("UNKNOWN_ERROR");
		    }
	  }
	  /**
	   * Requires mConnectionResult to be non-null. onConnectionFailed stores it before calling
	   * this method.
	   */
	  void resolveConnectionResult() {
          debugLog("resolveConnectionResult: trying to resolve result: " + mConnectionResult);
          if (mConnectionResult.hasResolution()) {
              debugLog("result has resolution. Starting it.");
              try {
                  // the resolution is started from PluginActivity
					mExpectingActivityResult = true;
					debugLog("Resolving intent with activity " + mParentActivity);
					Intent intent = new Intent(mParentActivity, PluginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					mParentActivity.startActivityForResult(intent, RC_UNUSED);

				} catch (Exception e) {
                  // starting the resolution failed, so try connecting again
                  debugLog("SendIntentException." + e);
                  connectCurrentClient();
              }
          } else {
              // problem cannot be resolved.
              debugLog("resolveConnectionResult: result has no resolution. Giving up.");
              // Reports "error,<code>" using the stored result.
              giveUp();
          }
     }

	  /**
	   * Marks sign-in as failed. Unity receives "error,<code>" when a result is stored, and plain
	   * "error" when none is.
	   */
	  void giveUp() {
		    mSignInError = true;
		    mAutoSignIn = false;
		    debugLog("giveUp: giving up on connection. " +
		        (mConnectionResult == null ? "(no connection result)" :
		        ("Status code: " + mConnectionResult.getErrorCode())));

		    // Give up on resolving the connection result. Make a note of the fact
		    // that we're in error, and broadcast a failed sign-in message.
		    if (mConnectionResult != null)
		    	 UnitySendMessageSafe("GPGAuthResult", "error,"+mConnectionResult.getErrorCode());
		    else {
		      Log.e("GameHelper", "giveUp() called with no mConnectionResult");
		      UnitySendMessageSafe("GPGAuthResult", "error");
		    }
		  }  	  

	  /**
	   * Only sends the given text to GPGAuthResult, for example "RESULT_CANCELED". Unlike
	   * giveUp(), it changes no flags.
	   */
	  void giveUp(String error) {		    
		 UnitySendMessageSafe("GPGAuthResult", error);
	  } 
	  /**
	   * Callers build their message strings before the call, even when mDebugLog is false.
	   */
	  private void debugLog(String msg) {
	    if (mDebugLog)
	      Log.d(TAG, msg);
	  }
	  
	   /**
	    * methodName is the Unity method called on gameObjectName, and message is passed to it as a
	    * single string.
	    */
	   private void UnitySendMessageSafe(String methodName, String message) {
	  
	      if (gameObjectName == null || methodName == null) {
		     return;
		  }

		  UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
	    }

	@Override
	public void onStateConflict(int stateKey, String resolvedVersion,
			byte[] localData, byte[] serverData) {
		Log.e(TAG,"Conflict arose in data for key "+stateKey);
		// Always resolves in favour of the local copy, under the version the service supplied, and
		// serverData is dropped. The outcome comes back through this class's state callbacks
		// because this plugin is the listener.
		mAppStateClient.resolveState(this, stateKey, resolvedVersion, localData);
	}

	@Override
	public void onStateLoaded(int statusCode, int stateKey,
			byte[] localData) {
		// A key outside 0 to 3 still reports success but is not cached, so getLoadedData later
		// returns null for it.
		if(statusCode==AppStateClient.STATUS_OK)
		{
			switch(stateKey)
			{
			case 0 :mKey0Data = localData;break;
			case 1 :mKey1Data = localData;break;
			case 2 :mKey2Data = localData;break;
			case 3 :mKey3Data = localData;break;
			}
			// For example, key 2 loaded with 10 bytes sends "success;2;10". A failed load of key 2
			// sends "error;2;0".
			UnitySendMessageSafe("OnGPGCloudLoadResult", "success;"+stateKey+";"+localData.length);
		}
		else
		{
			Log.e(TAG,"Error in loading key data "+stateKey+" "+statusCode);
			UnitySendMessageSafe("OnGPGCloudLoadResult", "error;"+stateKey+";0");
		}
	}
	@Override
	public void getDisplayRank(CharArrayBuffer dest) {
		
	}
	@Override
	public String getDisplayRank() {
		return null;
	}
	@Override
	public void getDisplayScore(CharArrayBuffer dest) {
		
	}
	@Override
	public String getDisplayScore() {
		return null;
	}
	@Override
	public long getRank() {
		return 0;
	}
	@Override
	public long getRawScore() {
		return 0;
	}
	@Override
	public Player getScoreHolder() {
		return null;
	}
	@Override
	public void getScoreHolderDisplayName(CharArrayBuffer dest) {
		
	}
	@Override
	public String getScoreHolderDisplayName() {
		return null;
	}
	@Override
	public Uri getScoreHolderIconImageUri() {
		return null;
	}
	@Override
	public Uri getScoreHolderHiResImageUri() {
		return null;
	}
	@Override
	public long getTimestampMillis() {
		return 0;
	}
	@Override
	public LeaderboardScore freeze() {
		return null;
	}

}

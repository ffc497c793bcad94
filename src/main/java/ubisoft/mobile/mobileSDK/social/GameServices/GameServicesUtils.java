/*
 * Connects native game code to Google Play Games and Google+ services. Native code calls the
 * static methods, each of which sends a request through the one shared helper. Results come back
 * asynchronously through listener objects, which call the matching native callback with an integer
 * status: 0 for success and a nonzero code for a failure reason. Initialize must run before the
 * helper-based calls, because it creates the helper they use. Achievements loaded from the games
 * client are kept in the shared table: both achievement queries answer from it when it is
 * non-empty, and any update empties it so the next request loads again.
 */
package ubisoft.mobile.mobileSDK.social.GameServices;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Hashtable;

import ubisoft.mobile.mobileSDK.Utils;

public class GameServicesUtils {
	//
	// Constants
	//
	public static final int CLIENT_PLUS = 2;
        public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_ALL = 7;

	/**
	 * Native code receives these by ordinal, so MSDK_GAME_SERVICES_SUCCESS maps to 0 and
	 * MSDK_GAME_SERVICES_FAIL to 1; reordering the constants changes the values sent.
	 */
	enum ConnectionResult {MSDK_GAME_SERVICES_SUCCESS, MSDK_GAME_SERVICES_FAIL}

	//
	// Attributes 
	//

	private static MsdkGameHelper m_Helper;
        /**
         * Read only inside Initialize, so EnableLogs affects the helper's debug logging only when
         * it is called before Initialize.
         */
        private static boolean m_logsEnabled = false;
	private static String[] m_AdditionalScopes;
	/** The games and Plus clients, not CLIENT_APPSTATE. */
	private static int m_RequestedClients = MsdkGameHelper.CLIENT_GAMES | CLIENT_PLUS;

      // Loaded achievements, keyed by achievement id. Any update clears them all.
      static Hashtable<String, Achievement> m_Achievements = new Hashtable<String, Achievement>();


	//
	// Native callbacks
	//
        public native static void ScoreListCallback(int p_success, ArrayList<LeaderboardScore> p_Scores);
        /**
         * Implemented in native code, and this applies to ScoreListCallback above as well. Each
         * receives 0 on success and a nonzero code otherwise; the achievement and score callbacks
         * get a null list on failure, while FriendsCallback always gets a list.
         */
        public native static void SubmitScoreCallback(int p_success);
        public native static void UpdateAchievementCallback(int p_success);
        public native static void GameAchievementsCallback(int p_success, ArrayList<Achievement> p_gameAchievements);
        public native static void UserAchievementsCallback(int p_success, ArrayList<Achievement> p_userAchivements);
	public native static void FriendsCallback(int p_success, ArrayList<Person> p_friends);
	public native static void ConnectionCallback(int p_success);


	//
	// Public interface
	//

	public static void Initialize() 
	{
		// Must run before every other method except EnableLogs and GetCurrentPlayer, since those
		// dereference m_Helper with no null check. Setup also registers the listener that reports
		// sign-in outcomes.
		Log.v("MobileSDKAPI", "Enter java GameServicesUtils.Initialize()");
		m_Helper  = new MsdkGameHelper(Utils.GetGameActivity());
		m_Helper.enableDebugLog(m_logsEnabled);
		m_Helper.setup(new MsdkGameHelperListener(), m_RequestedClients, m_AdditionalScopes);
		Log.v("MobileSDKAPI", "Leave java GameServicesUtils.Initialize");
	}

        public static void EnableLogs(boolean p_enable)
        {
           m_logsEnabled = p_enable;
        }

	public static void onStop() 
	{
		// Passes the activity's stop to the helper; needs Initialize to have run first.
		m_Helper.onStop();
	}

	public static Player GetCurrentPlayer() 
	{
		Log.d("MobileSDKAPI", "Enter java GameServicesUtils.GetCurrentPlayer()");
		// Stays null when the helper does not exist, when it has no games client, or when the
		// client returns no player. Each case is logged, and null is returned instead of an
		// exception being thrown.
		Player res = null;
		if (m_Helper == null) 
		{
			Log.e("MobileSDKAPI", "Java GameServicesUtils.GetCurrentPlayer: m_Helper == null");
		}
		else if(m_Helper.getGamesClient() == null) 
		{
			Log.e("MobileSDKAPI", "Java GameServicesUtils.GetCurrentPlayer: m_Helper.getGamesClient() == null");
		}
		else 
		{
			res = m_Helper.getGamesClient().getCurrentPlayer();
		}
		if (res == null) 
                {
			Log.d("MobileSDKAPI", "Leave java GameServicesUtils.GetCurrentPlayer: null");
		}
		else 
		{
			Log.d("MobileSDKAPI", "Leave java GameServicesUtils.GetCurrentPlayer: " + res.getPlayerId());
		}
		return res;
	}

	public static void CallFriendsList() 
	{
	    // Requests only the first page of visible people (null page token), ordered by
	    // Person.OrderBy.BEST. The listener forwards that page to native code; p_nextPageToken is
	    // only logged and no further page is requested.
	    m_Helper.getPlusClient().loadVisiblePeople(new PlusClient.OnPeopleLoadedListener() 
             {
				@Override
				public void onPeopleLoaded(com.google.android.gms.common.ConnectionResult p_result, PersonBuffer p_pBuffer, String p_nextPageToken)
				{
                                      Log.v("MobileSDKAPI", "Enter onPeopleLoaded(" + p_result.isSuccess() + ", " + ((p_pBuffer == null) ? "null" : p_pBuffer.getCount()) + ", " + p_nextPageToken + ")");
					ArrayList<Person> friends = new ArrayList<Person>();
					Log.d("MobileSDKAPI","------------- ");
					// Native code still gets a non-null list on failure: empty with code 1. A
					// successful result with a null buffer gives an empty list with code 0.
					if (p_result.isSuccess() && p_pBuffer != null)
					{
						for (Person frd : p_pBuffer) 
						{
							Log.d("MobileSDKAPI","java: userid: "+frd.getId());
							Log.d("MobileSDKAPI","java: birthday: "+frd.getBirthday());
							Log.d("MobileSDKAPI","java: displayName: "+frd.getDisplayName());
							Log.d("MobileSDKAPI","java: gender: "+frd.getGender());
							Log.d("MobileSDKAPI","java: language: "+frd.getLanguage());
							Log.d("MobileSDKAPI","java: nickname: "+frd.getNickname());
							Log.d("MobileSDKAPI","java: +1Count: "+frd.getPlusOneCount());
							Log.d("MobileSDKAPI","java: url: "+frd.getUrl());
							Log.d("MobileSDKAPI","java: url image: "+((frd.getImage() == null) ? "null" : frd.getImage().getUrl()));
							Log.d("MobileSDKAPI","------------- ");
							friends.add(frd);
						}
					}
					// Callback to C++
					FriendsCallback((p_result.isSuccess()) ? 0 : 1, friends);
				}           
			}, Person.OrderBy.BEST, null);
	}

	public static void CallGameAchievements() 
	{
            // Use the cached achievements if they were already loaded
            if (!m_Achievements.isEmpty())
            {
               // Answered synchronously from the cache. Hashtable iteration order is unspecified,
               // so the list order can differ from the order the load returned.
               ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
               // Iterate through the cached achievements and add them to the list
               for (Achievement ach : m_Achievements.values()) 
               {
                  gameAchievements.add(ach);
               }
               GameAchievementsCallback(0, gameAchievements);
               return;
            }

            // First retrieve the game achievements
		m_Helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener() 
                   {
			@Override
			public void onAchievementsLoaded(int status, AchievementBuffer buffer) 
			{
				// On STATUS_OK the cache is rebuilt from this buffer, so later calls can skip the
				// load; this includes CallUserAchievements and CallUpdateAchievement. Any other
				// status leaves the cache untouched and reports 1 with a null list.
				if (status == GamesClient.STATUS_OK) 
				{
					// Clear any previously cached achievements
                                m_Achievements.clear();
					ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
					// Iterate through the returned achievements and add them to the list
					for (Achievement ach : buffer) 
					{
                                   m_Achievements.put(ach.getAchievementId(), ach);
						Log.d("MobileSDKAPI", "Game achievement id: " + ach.getAchievementId());
						Log.d("MobileSDKAPI", "     ach name : " + ach.getName());
						Log.d("MobileSDKAPI", "     ach type : " + ach.getType());
						Log.d("MobileSDKAPI", "     ach desc : " + ach.getDescription());
						Log.d("MobileSDKAPI", "     ach revealed uri : " + ach.getRevealedImageUri());
						gameAchievements.add(ach);
					}
					// Callback to C++
					GameAchievementsCallback(0, gameAchievements);
				}
				else
				{
					Log.w("MobileSDKAPI", "GameAchievements onAchievementsLoaded status code: " + status);
					GameAchievementsCallback(1, null);
				}
			}
		}, true);
	}

	public static void CallUserAchievements() 
	{
            // Use the cached achievements if they were already loaded
            if (!m_Achievements.isEmpty())
            {
               ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
               for (Achievement ach : m_Achievements.values()) 
               {
                  // An achievement counts as earned if it is standard and in STATE_UNLOCKED, or
                  // incremental with at least one step. For example, an incremental one at 3 of 10
                  // steps is included, while a locked standard one is not.
                  if ((ach.getType() == Achievement.TYPE_STANDARD && ach.getState() == Achievement.STATE_UNLOCKED) ||
                       (ach.getType() == Achievement.TYPE_INCREMENTAL && ach.getCurrentSteps() > 0))
                  {
                     gameAchievements.add(ach);
                  }
               }
               UserAchievementsCallback(0, gameAchievements);
               return;
            }

		m_Helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener() 
                   {
			@Override
			public void onAchievementsLoaded(int status, AchievementBuffer buffer) 
			{
				// Caches every loaded achievement but passes on only the earned ones, using the
				// same filter as the cached path above.
				if (status == GamesClient.STATUS_OK) 
				{
					// Clear any previously cached achievements
                                   m_Achievements.clear();
					ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
					// Iterate through the returned achievements and add them to the list
					for (Achievement ach : buffer) 
					{
                                   m_Achievements.put(ach.getAchievementId(), ach);
						Log.d("MobileSDKAPI", "Game achievement id: " + ach.getAchievementId());
						Log.d("MobileSDKAPI", "     ach name : " + ach.getName());
						Log.d("MobileSDKAPI", "     ach type : " + ach.getType());
						Log.d("MobileSDKAPI", "     ach desc : " + ach.getDescription());
						Log.d("MobileSDKAPI", "     ach revealed uri : " + ach.getRevealedImageUri());
						// Add achievement if it is unlocked or if it is an incremental achievement that has been incremented before.
						if ((ach.getType() == Achievement.TYPE_STANDARD && ach.getState() == Achievement.STATE_UNLOCKED) ||
								(ach.getType() == Achievement.TYPE_INCREMENTAL && ach.getCurrentSteps() > 0))
						{
							gameAchievements.add(ach);
						}
					}
					// Callback to C++
					UserAchievementsCallback(0, gameAchievements);
				}
				else
				{
					Log.w("MobileSDKAPI", "CallUserAchievements onAchievementsLoaded status code: " + status);
					UserAchievementsCallback(1, null);
				}
			}
		}, true);
	}


	/**
	 * A standard achievement is unlocked whatever p_completion is, and any other type takes the
	 * incremental branch. Either way, 0 is reported to native code as soon as the request is
	 * issued, without waiting for a server result.
	 */
	private static void InternalUpdateAchievement(Achievement ach, int p_completion)
	{
            Log.i("MobileSDKAPI", "java enter InternalUpdateAchievement("+ach.getAchievementId()+", "+p_completion+")");
            // The cached entries hold the state from before this update, so the next call loads them again
            m_Achievements.clear();

            // Test the type of achievement: Standard or Incremental
            if (ach.getType() == Achievement.TYPE_STANDARD) 
            {
               // Unlock the achievement
               m_Helper.getGamesClient().unlockAchievement(ach.getAchievementId());
               // Callback to C++
               UpdateAchievementCallback(0);
            }
            else
            {
               // p_completion is a percentage of the total steps, truncated toward zero: 10 total
               // steps at 45 gives 4.5, which is cast to 4. The value goes to
               // incrementAchievement, so it adds to the player's current steps rather than
               // setting them.
               int stepsCompleted = (int) (ach.getTotalSteps() * (p_completion / 100.0f));
               m_Helper.getGamesClient().incrementAchievement(ach.getAchievementId(), stepsCompleted);
               // Callback to C++
               UpdateAchievementCallback(0);
            }
	}

	/**
	 * Codes sent to UpdateAchievementCallback are 0 when the update request is issued, 1 when
	 * p_achievementId is not among the achievements, and 2 when loading fails. With an empty cache
	 * it loads everything and looks for the id during that pass; otherwise it looks the id up in
	 * the cache directly.
	 */
	public static void CallUpdateAchievement(final String p_achievementId, final int p_completion)
	{
            // Load the achievements first if none are cached yet
            if (m_Achievements.size() == 0)
            {
               m_Helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener() 
                  {
			@Override
			public void onAchievementsLoaded(int status, AchievementBuffer buffer) 
			{
				if (status == GamesClient.STATUS_OK) 
				{
					// Clear any previously cached achievements
                                   m_Achievements.clear();
					Achievement toUpdate = null;
					// Iterate through the returned achievements and cache them
					for (Achievement ach : buffer) 
					{
                                   m_Achievements.put(ach.getAchievementId(), ach);
                                   // Caches every achievement while looking for the requested id.
                                   if (ach.getAchievementId().equals(p_achievementId))
                                   {
                                      toUpdate = ach;
                                   }
					}
					if (toUpdate != null)
					{
                                   InternalUpdateAchievement(toUpdate, p_completion);
					}
					else 
					{
						UpdateAchievementCallback(1);
					}
				}
				else
				{
					Log.w("MobileSDKAPI", "CallUpdateAchievement onAchievementsLoaded status code: " + status);
					UpdateAchievementCallback(2);
				}
			}
		}, true);
	}
            else
            {
               Achievement toUpdate = null;
               // Because InternalUpdateAchievement empties the cache, a second update in a row
               // takes the loading path again.
               if (m_Achievements.containsKey(p_achievementId))
               {
                  toUpdate = m_Achievements.get(p_achievementId);
               }

               if (toUpdate != null)
               {
                  InternalUpdateAchievement(toUpdate, p_completion);
               }
               else 
               {
                  UpdateAchievementCallback(1);
               }
            }
        }

        public static void ShowAchievementInterface()
        {
           // Retrieve the achievements intent and start it
           Intent achievementIntent = m_Helper.getGamesClient().getAchievementsIntent();
           // Started for a result with a request code different from the leaderboard screen's, so
           // the two launches can be told apart in the activity's results.
           Utils.GetGameActivity().startActivityForResult(achievementIntent, 8005);
        }

        public static void ShowLeaderboardInterface()
        {
           // Retrieve the leaderboard intent and start it
           Intent leaderboardIntent = m_Helper.getGamesClient().getAllLeaderboardsIntent();
           Utils.GetGameActivity().startActivityForResult(leaderboardIntent, 8001);
        }

	public static void CallSubmitScore(String p_leaderboardId, String p_value) 
	{
		try
		{
			// p_value must be a base-10 integer string within long range, with an optional sign.
			// "1500" submits 1500, while "12.5" or an out-of-range value throws
			// NumberFormatException and reports 2 with nothing submitted.
			long score = Long.parseLong(p_value);

			// Submit score
			m_Helper.getGamesClient().submitScoreImmediate(new OnScoreSubmittedListener()
			{
				@Override
				public void onScoreSubmitted(int status, SubmitScoreResult result)
				{
					// A deferred submission is reported to native code as success, the same as
					// STATUS_OK; every other status reports 1.
					if (status == GamesClient.STATUS_OK || status == GamesClient.STATUS_NETWORK_ERROR_OPERATION_DEFERRED)
						// Callback to C++
						SubmitScoreCallback(0);
					else
						SubmitScoreCallback(1);
				}
			}, p_leaderboardId, score);
		}
		catch(NumberFormatException e)
		{
			Log.e("MobileSDKAPI", "java CallSubmitScore NumberFormatException error: "+e.getMessage());
			SubmitScoreCallback(2);
		}
	}        


	public static void CallScoreList(String p_leaderboardId, int p_timeSpan) 
	{
		Log.v("MobileSDKAPI", "Java enter CallScoreList(" + p_leaderboardId + ", " + p_timeSpan + ")" );
		// Native codes 0 and 1 select daily and weekly; any other value, including -1 or 2, falls
		// back to all-time.
		int span;

		// Translate game services time span
		if (p_timeSpan == 0)
		{
			span = LeaderboardVariant.TIME_SPAN_DAILY;
		}
		else if (p_timeSpan == 1)
		{
			span = LeaderboardVariant.TIME_SPAN_WEEKLY;
		} 
		else
		{
			span = LeaderboardVariant.TIME_SPAN_ALL_TIME;
		}
		
		// Retrieve top scores of the leaderboard
		m_Helper.getGamesClient().loadTopScores(new OnLeaderboardScoresLoadedListener()
			{
				@Override
				public void onLeaderboardScoresLoaded(int status, LeaderboardBuffer leaderboard, LeaderboardScoreBuffer scores)
				{
                                      Log.i("MobileSDKAPI", "Enter onLeaderboardScoresLoaded");
					// Up to 25 top scores from the public collection are requested. Status
					// mapping: 0 with the scores on STATUS_OK, 1 for stale data, 2 when a
					// reconnect is required, 3 for a failed license check, and 4 for anything
					// else; every non-OK case passes a null list.
					if (status == GamesClient.STATUS_OK) 
					{
						// Add scores to the list
						ArrayList<LeaderboardScore> leaderboardScores = new ArrayList<LeaderboardScore>();
						for (LeaderboardScore scr : scores) 
						{
							Log.v("MobileSDKAPI", "Score retrieved : " + scr.getRank() + " from: " + scr.getScoreHolder().getDisplayName());
							leaderboardScores.add(scr);
						}

						// Callback to C++
						ScoreListCallback(0, leaderboardScores);
					}
					else if (status == GamesClient.STATUS_NETWORK_ERROR_STALE_DATA)
						ScoreListCallback(1, null);
					else if (status == GamesClient.STATUS_CLIENT_RECONNECT_REQUIRED)
						ScoreListCallback(2, null);
					else if (status == GamesClient.STATUS_LICENSE_CHECK_FAILED)
						ScoreListCallback(3, null);
					else
						ScoreListCallback(4, null);

                                      Log.i("MobileSDKAPI", "Leave onLeaderboardScoresLoaded");
				}
			},
			p_leaderboardId,
			span,
			LeaderboardVariant.COLLECTION_PUBLIC,
			25);
	}

        public static void onActivityResult(int request, int response, Intent data) 
	{
		// Passes the activity result to the helper unchanged; needs Initialize to have run first.
		m_Helper.onActivityResult(request, response, data);
	}

	public static void Connect() 
	{
		// Starts a sign-in begun by the user. The listener registered in Initialize turns the
		// outcome into a ConnectionCallback.
		m_Helper.beginUserInitiatedSignIn();
	}

        public static void AutoConnect()
        {
           // Calls the helper's onStart with the game activity, unlike Connect, which begins a
           // user-initiated sign-in.
           m_Helper.onStart(Utils.GetGameActivity());
        }
	
	public static void LogOut() 
	{
		m_Helper.signOut();
	}

	//
	// Private interface
	//

	private static class MsdkGameHelperListener implements MsdkGameHelper.GameHelperListener
	{
		/**
		 * Each sign-in outcome becomes one ConnectionCallback carrying the enum ordinal: 1 for
		 * failure here and 0 for success below.
		 */
		@Override
		public void onSignInFailed()
		{
			Log.w("MobileSDKAPI", "MsdkGameHelperListener.onSignInFailed: " + ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal());
			ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal());
		}

		@Override
		public void onSignInSucceeded()
		{
			Log.i("MobileSDKAPI", "MsdkGameHelperListener.onSignInSucceeded: " + ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal());
			ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal());
		}
	}



}

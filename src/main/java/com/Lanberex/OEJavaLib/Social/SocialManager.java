/*
 * Routes the game's social requests to one of two back ends: Play Games services through
 * PlayServiceHandler, or GameCircle through GameCircleHandler. Each call picks the back end with
 * an integer that matches a SocialAPIType ordinal. EnablePlayService must be called before
 * OnCreate, and EnableGameCircle before Initialise, because those methods create the handlers only
 * when the flag is on. Lifecycle calls are forwarded to whichever handlers exist. Results from
 * both back ends arrive at the listener methods here, which pass SocialEventType ordinals to the
 * main activity's SocialOnEvent and report player details through SocialPlayerChanged.
 */
package com.Lanberex.OEJavaLib.Social;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

/**
 * Serves as the listener for both handlers and for Play Games achievement and score results, so
 * every outcome reaches the activity through the same event ordinals.
 */
public class SocialManager implements GameCircleHandler.GameCircleHandlerListener, PlayServiceHandler.PlayServiceHandlerListener, OnAchievementUpdatedListener, OnScoreSubmittedListener
{
	// Defines
	static final int RC__PS_OVERLAY = 10000;

	// Play Service
	private boolean					mPlayServiceEnabled = false;
	/**
	 * Created only in OnCreate, and only when mPlayServiceEnabled is true. Its existence alone
	 * makes IsInitialised return true.
	 */
	private PlayServiceHandler		mPlayServiceHandler = null;
	
	// Game Circle
	private boolean					mGameCircleEnabled = false;
	/**
	 * Created lazily by Initialise, and set back to null if its first OnResume returns false.
	 */
	private GameCircleHandler		mGameCircleHandler = null;
	/**
	 * Set when an overlay request is made. The next OnResume clears it and sends
	 * SOCIAL_EVENT_OVERLAY_DID_HIDE, so the activity resuming is taken as the overlay closing.
	 */
	private boolean					mShowingOverlay = false;
	
	// Debug
	private boolean			mCanDebugLog = false;

	// Overlay Enum
	public enum SocialOverlayType
	{
		/**
		 * Callers pass these as ordinals: 0 default, 1 achievements, 2 leaderboards. Reordering
		 * the constants changes what each integer selects.
		 */
		SOCIAL_OVERLAY_DEFAULT,
		SOCIAL_OVERLAY_ACHIEVEMENTS,
		SOCIAL_OVERLAY_LEADERBOARDS
	}
	
	// API Type Enum
	public enum SocialAPIType
	{
		/**
		 * Compared by ordinal in CanSupportAPI and every request method: 0 means Play Games, 1
		 * means GameCircle.
		 */
		SOCIAL_API_PLAY_SERVICE,
		SOCIAL_API_GAME_CIRCLE
	}
	
	// Event Enum
	public enum SocialEventType
	{
		/**
		 * The activity receives these ordinals. For example, SOCIAL_EVENT_DID_SIGN_IN is 2 and
		 * SOCIAL_EVENT_OVERLAY_DID_HIDE is 10, so inserting or reordering constants changes the
		 * integers it sees.
		 */
		SOCIAL_EVENT_ERROR,
		SOCIAL_EVENT_DID_INIT_FAIL,
		SOCIAL_EVENT_DID_SIGN_IN,
		SOCIAL_EVENT_DID_SIGN_IN_FAIL,
		SOCIAL_EVENT_DID_SIGN_OUT,
		SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT,
		SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT_FAIL,
		SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK,
		SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK_FAIL,
		SOCIAL_EVENT_OVERLAY_DID_SHOW,
		SOCIAL_EVENT_OVERLAY_DID_HIDE
	}
	
	/**
	 * Each handler is nulled after it is destroyed, so later lifecycle and request calls fall
	 * through their null checks.
	 */
	public void Destroy()
	{
		if(mPlayServiceHandler != null)
		{
			mPlayServiceHandler.Destroy();
			mPlayServiceHandler = null;
		}

		if(mGameCircleHandler != null)
		{
			mGameCircleHandler.Destroy();
			mGameCircleHandler = null;
		}
	}
	
	/**
	 * Does nothing unless EnablePlayService(true) ran earlier. GameCircle is created separately by
	 * Initialise.
	 */
	public void OnCreate(Activity activity)
	{
		if(mPlayServiceEnabled == true)
		{
			DebugLog("Create PlayServiceHandler");
			
			// Game Play Service
			mPlayServiceHandler = new PlayServiceHandler(activity);
			mPlayServiceHandler.setup(this);
		}
	}
	
	public void OnStart(Activity activity)
	{
		if(mPlayServiceHandler != null)
		{
			mPlayServiceHandler.onStart(activity);
		}
	}
	
	public void OnStop(Activity activity)
	{
		if(mPlayServiceHandler != null)
		{
			mPlayServiceHandler.onStop();
		}
	}
	
	/**
	 * Every result goes to the Play Games handler unfiltered. The overlay request code is only
	 * logged, because the overlay closing is reported from OnResume.
	 */
	public void OnActivityResult(int request, int response, Intent data) 
	{
		if(mPlayServiceHandler != null)
		{
			mPlayServiceHandler.onActivityResult(request, response, data);
		}
		
		if(request == RC__PS_OVERLAY) // Success or Failure
		{
			DebugLog("OnActivityResult " + request + " " + response);
		}
    }
	
	/**
	 * The GameCircle resume result is ignored here, unlike in Initialise. Reporting the hidden
	 * overlay after resuming the handler keeps this order for each resume.
	 */
	public void OnResume() 
	{
		if(mGameCircleHandler != null)
		{
			mGameCircleHandler.OnResume();
		}
		
		if(mShowingOverlay == true)
		{
			mShowingOverlay = false;
			
			if(OEJavaEngine.MainOEActivity != null)
			{
				OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_HIDE.ordinal());
			}
		}
	}
	
	public void OnPause() 
	{
		if(mGameCircleHandler != null)
		{
			mGameCircleHandler.OnPause();
		}
	}
	
	@Override
	public void OnGameCircleDidSignIn()
	{
		DebugLog("OnGameCircleDidSignIn");
		
		// Can unlock achievements and submit leaderboards
		
		if(mGameCircleHandler != null && OEJavaEngine.MainOEActivity != null)
		{
			// The sign-in event comes before the player details. The alias and ID are the handler
			// fields that GetPlayerTask assigns just before calling this.
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN.ordinal());
			OEJavaEngine.MainOEActivity.SocialPlayerChanged(mGameCircleHandler.playerAlias,mGameCircleHandler.playerID);
		}
	}
	
	@Override
	public void OnGameCircleDidSignInFail()
	{
		DebugLog("OnGameCircleDidSignInFail");
		
		if(mGameCircleHandler != null && OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN_FAIL.ordinal());
		}
	}
	
	@Override
	public void OnGameCircleLeaderboardDidSubmit(String leaderboardID)
	{
		DebugLog("OnGameCircleLeaderboardDidSubmit");
		
		if(OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT.ordinal());
		}
	}
	
	@Override
	public void OnGameCircleAchievementDidUnlock(String achievementID)
	{
		DebugLog("OnGameCircleAchievementDidUnlock");
		
		if(OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK.ordinal());
		}
	}
	
	@Override
	public void OnGameCircleOverlayDidAppear()
	{
		// Only logged, because ShowOverlay already sends SOCIAL_EVENT_OVERLAY_DID_SHOW when it
		// starts the request.
		DebugLog("OnGameCircleOverlayDidAppear");
	}
	
	@Override
	public void OnPlayServiceDidSignIn()
	{
		DebugLog("OnPlayServiceDidSignIn");
		
		// Can unlock achievements and submit leaderboards
		
		if(mPlayServiceHandler != null && OEJavaEngine.MainOEActivity != null)
		{
			// If getCurrentPlayer returns null, the sign-in event is still sent, with an empty
			// name and ID.
			String playerName = "";
			String playerID = "";
			
			Player p = mPlayServiceHandler.getGamesClient().getCurrentPlayer();
			if(p != null)
			{
			    playerName = p.getDisplayName();
			    playerID = p.getPlayerId();
			}
			
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN.ordinal());
			OEJavaEngine.MainOEActivity.SocialPlayerChanged(playerName,playerID);
		}
	}
	
	@Override
	public void OnPlayServiceDidSignInFail()
	{
		DebugLog("OnPlayServiceDidSignInFail");
		
		if(OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN_FAIL.ordinal());
		}
	}
	
	@Override
	public void OnPlayServiceDidSignOut()
	{
		DebugLog("OnPlayServiceDidSignOut");
		
		if(mPlayServiceHandler != null && OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_SIGN_OUT.ordinal());
			// Sign-out is also reported as a player change to an empty alias and ID.
			OEJavaEngine.MainOEActivity.SocialPlayerChanged("","");
		}
	}
	
	@Override
	public void onAchievementUpdated(int statusCode, String achievementId)
	{
		DebugLog("onAchievementUpdated " + statusCode + " " + achievementId);
		// STATUS_OK counts as success; any other code reports unlock failure.
		if(statusCode == GamesClient.STATUS_OK)
		{
			if(OEJavaEngine.MainOEActivity != null)
			{
				OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK.ordinal());
			}
		}
		else
		{
			if(OEJavaEngine.MainOEActivity != null)
			{
				OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK_FAIL.ordinal());
			}
		}
	}
	
	@Override
	public void onScoreSubmitted(int statusCode, SubmitScoreResult result)
	{
		// The score result is used only for the log line, where a failed submission's is null; the
		// event depends solely on statusCode.
		SubmitScoreResult.Result scoreRes = result.getScoreResult(0);
		DebugLog("onScoreSubmitted " + statusCode + " " + result.getLeaderboardId() + " " + scoreRes);
		if(statusCode == GamesClient.STATUS_OK)
		{
			if(OEJavaEngine.MainOEActivity != null)
			{
				OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT.ordinal());
			}
		}
		else
		{
			if(OEJavaEngine.MainOEActivity != null)
			{
				OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT_FAIL.ordinal());
			}
		}
	}
	
	public void EnableGameCircle(boolean enable)
	{
		mGameCircleEnabled = enable;
	}
	
	public void EnablePlayService(boolean enable)
	{
		mPlayServiceEnabled = enable;
	}
	
	/**
	 * Depends only on the enable flags, not on whether a handler exists. For example, APIType 1
	 * with GameCircle enabled returns true even before Initialise runs.
	 */
	public boolean CanSupportAPI(int APIType)
	{
		if((APIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() && mPlayServiceEnabled == true) || (APIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() && mGameCircleEnabled == true))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Does nothing while a GameCircle handler already exists, so repeated calls are harmless. On
	 * failure the handler is torn down and SOCIAL_EVENT_DID_INIT_FAIL is sent, and a later call
	 * retries from scratch.
	 */
	public void Initialise()
	{
		if(mGameCircleEnabled==true)
		{
			DebugLog("Create GameCircleHandler");
			//Game Circle
			if(mGameCircleHandler == null)
			{
				mGameCircleHandler = new GameCircleHandler();
				mGameCircleHandler.Setup(this);
				if(mGameCircleHandler.OnResume() == false)
				{
					// Disable API completely
					DebugLog("Failed to initialise GC!");
					mGameCircleHandler.Destroy();
					mGameCircleHandler = null;
					
					OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_DID_INIT_FAIL.ordinal());
				}
			}
		}
	}
	
	/**
	 * Play Games is checked first: an existing PlayServiceHandler returns true whether or not the
	 * user is signed in. Otherwise the GameCircle static initialised state decides.
	 */
	public boolean IsInitialised()
	{
		if(mPlayServiceHandler != null)
		{
			return true;
		}
		else if(mGameCircleHandler != null)
		{
			return mGameCircleHandler.IsInitialised();
		}
		return false;
	}
	
	// Play Service ----------------------- /
	/**
	* Start the user-initiated sign-in flow.
	*/
	public void SignIn()
	{
		DebugLog("SignIn");
		
		if(mPlayServiceHandler != null)
		{
			// Only Play Games has an explicit sign-in here. GameCircle sign-in is detected by its
			// delayed player check.
			mPlayServiceHandler.beginUserInitiatedSignIn();
		}
	}
	
	/**
	* Sign the user out of the games client.
	*/
	public void SignOut()
	{
		DebugLog("SignOut");
		
		if(mPlayServiceHandler != null)
		{
			mPlayServiceHandler.getGamesClient().signOut();
		}
	}
	
	/**
	* Determines whether the user is already signed in or not
	*/
	public boolean isSignedIn()
	{
		if(mPlayServiceHandler != null)
		{
			return mPlayServiceHandler.isSignedIn();
		}
		return false;
	}
	
	/**
	 * APIType selects at most one branch. A Play Games request also needs a signed-in user, or it
	 * does nothing silently. For Play Games, default and achievements both open the achievements
	 * screen. In both branches, mShowingOverlay and SOCIAL_EVENT_OVERLAY_DID_SHOW are set as soon
	 * as the request is issued, even when overlayType matches no constant.
	 */
	public void ShowOverlay(int overlayType, int APIType, String leaderboardID)
	{
		DebugLog("ShowOverlay " + overlayType + " " + APIType + " " + leaderboardID);
		if(mPlayServiceHandler != null && APIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() && isSignedIn() == true)
		{
			Intent intent = null;
			
			if(overlayType == SocialOverlayType.SOCIAL_OVERLAY_DEFAULT.ordinal())
			{
				intent = mPlayServiceHandler.getGamesClient().getAchievementsIntent();
			}
			else if(overlayType == SocialOverlayType.SOCIAL_OVERLAY_ACHIEVEMENTS.ordinal())
			{
				intent = mPlayServiceHandler.getGamesClient().getAchievementsIntent();
			}
			else if(overlayType == SocialOverlayType.SOCIAL_OVERLAY_LEADERBOARDS.ordinal())
			{
				// An empty ID opens all leaderboards; a null ID throws NullPointerException here.
				if(leaderboardID.equals("")==true)
				{
					intent = mPlayServiceHandler.getGamesClient().getAllLeaderboardsIntent();
				}
				else
				{
					intent = mPlayServiceHandler.getGamesClient().getLeaderboardIntent(leaderboardID);
				}
			}
			
			if(intent != null)
			{
				// Launched with RC__PS_OVERLAY so that OnActivityResult can recognise the return
				// from this screen.
				OEJavaEngine.MainOEActivity.startActivityForResult(intent, RC__PS_OVERLAY);
			}
			
			mShowingOverlay = true;
			
			if(OEJavaEngine.MainOEActivity != null)
			{
				OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW.ordinal());
			}
		}
		
		if(APIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal())
		{
			if(mGameCircleHandler != null)
			{
				if(overlayType == SocialOverlayType.SOCIAL_OVERLAY_DEFAULT.ordinal())
				{
					mGameCircleHandler.DisplayOverlay();
				}
				else if(overlayType == SocialOverlayType.SOCIAL_OVERLAY_ACHIEVEMENTS.ordinal())
				{
					mGameCircleHandler.DisplayOverlayAchievements();
				}
				else if(overlayType == SocialOverlayType.SOCIAL_OVERLAY_LEADERBOARDS.ordinal())
				{
					mGameCircleHandler.DisplayOverlayLeaderboards(leaderboardID);
				}
				
				mShowingOverlay = true;
				
				if(OEJavaEngine.MainOEActivity != null)
				{
					OEJavaEngine.MainOEActivity.SocialOnEvent(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW.ordinal());	
				}
			}
			else
			{
				// No overlay is shown in this case. The call only tries to create the handler, so
				// the caller has to request the overlay again.
				Initialise();
			}
		}
	}
	
	/**
	 * Play Games unlocks the achievement outright and ignores percentage, and its result arrives
	 * at onAchievementUpdated on this object. GameCircle receives percentage as progress and
	 * reports only successes.
	 */
	public void UnlockAchievement(int APIType, String achievementID, float percentage)
	{
		DebugLog("UnlockAchievement " + achievementID + " " + APIType + " " + percentage);
		if(mPlayServiceHandler != null && APIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() && isSignedIn() == true)
		{
			mPlayServiceHandler.getGamesClient().unlockAchievementImmediate(this, achievementID);
		}
		
		if(mGameCircleHandler != null && APIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal())
		{
			mGameCircleHandler.UnlockAchievement(achievementID, percentage);
		}
	}
	
	/**
	 * Play Games results arrive at onScoreSubmitted with success or failure. GameCircle reports
	 * only successful submissions, through OnGameCircleLeaderboardDidSubmit.
	 */
	public void SubmitLeaderboard(int APIType, String leaderboardID, long score)
	{
		DebugLog("SubmitLeaderboard " + leaderboardID + " " + APIType + " " + score);
		if(mPlayServiceHandler != null && APIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() && isSignedIn() == true)
		{
			mPlayServiceHandler.getGamesClient().submitScoreImmediate(this, leaderboardID, score);
		}
		
		if(mGameCircleHandler != null && APIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal())
		{
			mGameCircleHandler.SubmitLeaderboard(leaderboardID, score);
		}
	}
	
	/**
	 * Logs only while mCanDebugLog is true, tagged with the class name. The field is private and
	 * nothing here sets it.
	 */
	public void DebugLog(String text)
	{
		if(mCanDebugLog == true)
		{
			Log.v("SocialManager",text);
		}
	}
}

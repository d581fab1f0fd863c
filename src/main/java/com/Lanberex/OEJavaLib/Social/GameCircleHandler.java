/*
 * Wraps the GameCircle client for the game. OnResume initialises the client with achievements and
 * leaderboards enabled. The service callback then either stores the ready client in agsClient or
 * clears it. About 3000 ms after the service is ready, a timer task fetches the local player
 * profile and stores the alias and ID, notifying the listener only when the player changes.
 * Achievement, leaderboard and overlay requests need both the static initialised flag and a
 * non-null agsClient, and they report results through the listener given to Setup. OnPause
 * releases the client; Destroy shuts it down and cancels the timer.
 */
package com.Lanberex.OEJavaLib.Social;

import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;

import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

public class GameCircleHandler
{
	// Amazon Game Circle API
	AmazonGamesClient				agsClient = null;
	/**
	 * Stays null until Setup; every callback checks it before use, so results that arrive earlier
	 * are only logged.
	 */
	GameCircleHandlerListener		mListener = null;
	/**
	 * One timer shared by every GetPlayerTask. Once Destroy cancels it, a cancelled
	 * java.util.Timer rejects any further schedule call.
	 */
	Timer							playerTimer = new Timer();
	
	// Player info
	public String playerAlias = null;
	/**
	 * Doubles as the last-seen player marker: null until the first successful profile fetch, then
	 * compared with each later fetch.
	 */
	public String playerID = null;
	
	// Debug
	private boolean			mCanDebugLog = false;
	
	// Delegates
	AmazonGamesCallback callback = new AmazonGamesCallback()
	{	
		@Override
		public void onServiceNotReady(AmazonGamesStatus status) 
		{
			// GameCircle not available; disable GameCircle features
			DebugLog("onServiceNotReady");
			// Clearing the client turns every request method below into a no-op until
			// onServiceReady supplies a client again.
			agsClient = null;
		}
		
		@Override
		public void onServiceReady(AmazonGamesClient amazonGamesClient) 
		{
			// GameCircle ready: enable GameCircle calls
			DebugLog("onServiceReady");
			// Storing the client here is what enables the request methods, since each checks
			// agsClient as well as the static initialised flag.
			agsClient = amazonGamesClient;
			agsClient.setPopUpLocation(PopUpLocation.TOP_CENTER);
			
			// In 3 seconds, make sure we have logged in
			playerTimer.schedule(new GetPlayerTask(), 3000);
		}
	};
	
	// Game Circle features to enable
	EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards);
	
	/**
	 * The request methods return first; these callbacks are then invoked from their completion
	 * handlers. OnGameCircleDidSignIn fires only for a new or changed player.
	 */
	public interface GameCircleHandlerListener
	{
		void	OnGameCircleDidSignIn();
		void	OnGameCircleDidSignInFail();
		void	OnGameCircleLeaderboardDidSubmit(String leaderboardID);
		void	OnGameCircleAchievementDidUnlock(String achievementID);
		void	OnGameCircleOverlayDidAppear();
	}
	
	/**
	 * Shutdown is static and covers the whole client. Cancelling the timer discards any pending
	 * player check.
	 */
	public void Destroy()
	{
        // Release the Game Client
        AmazonGamesClient.shutdown();
        playerTimer.cancel();
	}
	
	/**
	 * Only results that complete after this call reach the listener. A later call replaces it.
	 */
	public void Setup(GameCircleHandlerListener listener)
	{
        mListener = listener;
	}
	
	/**
	 * Returns false only when initialize throws NullPointerException. With no main activity it
	 * skips initialisation and still returns true. True therefore does not mean the service is
	 * ready; readiness arrives later through onServiceReady.
	 */
	public boolean OnResume() 
	{    		
        // Initialize the Amazon Game Client
		DebugLog("Initialise GameCircle");
		if(OEJavaEngine.MainOEActivity != null)
		{
			try
			{
	        	AmazonGamesClient.initialize(OEJavaEngine.MainOEActivity, callback, myGameFeatures);
	        }
	        catch(NullPointerException e)
	        {
	        	return false;
	        }
        }
        return true;
	}
	
	public void OnPause() 
	{    		
        // Release the Amazon Game Client
		DebugLog("Release GameCircle");
		// agsClient is left as it is here; only onServiceNotReady clears it.
		AmazonGamesClient.release();
	}
	
	public boolean IsInitialised()
	{
		// Reflects the static client state independently of agsClient, so callers check both.
		return AmazonGamesClient.isInitialized();
	}
	
	/**
	 * percentage goes straight to updateProgress as the progress value. Failures are only logged;
	 * the listener hears only successes.
	 */
	public void UnlockAchievement(final String achievementID, float percentage) 
	{
		if(IsInitialised() == true && agsClient != null)
		{
			DebugLog("Unlock achievement " + achievementID + " " + percentage);
						
			AchievementsClient acClient = agsClient.getAchievementsClient();
			AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(achievementID, percentage);
				
			handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() 
			{
				@Override
		        public void onComplete(final UpdateProgressResponse result) 
		        {
					if (result.isError()) 
					{
						DebugLog("Achievement unlock failed");
		            } 
					else 
					{
		            	DebugLog("Achievement unlock succesful " + achievementID);
		            	
						if(mListener != null)
						{
							mListener.OnGameCircleAchievementDidUnlock(achievementID);
						}
		            }
		        }
		     });
		}
	}
	
	/**
	 * Unlike UnlockAchievement, the initialised check and the log run even when agsClient is null.
	 * The submission itself still needs the client.
	 */
	public void SubmitLeaderboard(final String leaderboardID, long score)
	{
		if(IsInitialised() == true)
		{
			DebugLog("Submit to leaderboard " + leaderboardID + " " + score);
			
			if(agsClient != null)
			{
				LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
				AGResponseHandle<SubmitScoreResponse> handle = lbClient.submitScore(leaderboardID, score);
				
				handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() 
				{
					@Override
			        public void onComplete(final SubmitScoreResponse result) 
			        {
						if (result.isError()) 
						{
							DebugLog("Leaderboard submission failed");
			            } 
						else 
						{
			            	DebugLog("Leaderboard submission succesful " + leaderboardID);
			            	
							if(mListener != null)
							{
								mListener.OnGameCircleLeaderboardDidSubmit(leaderboardID);
							}
			            }
			        }
			     });
			}
		}
	}
	
	public void DisplayOverlay()
	{
		if(IsInitialised() == true)
		{
			DebugLog("Display achievement overlay");
			
			if(agsClient != null)
			{
				Object options = null;
				AGResponseHandle<RequestResponse> handle = agsClient.showGameCircle(options);
				
				handle.setCallback(new AGResponseCallback<RequestResponse>() 
				{
					@Override
			        public void onComplete(final RequestResponse result) 
			        {
						// The result is never checked for errors, so any completion is reported to
						// the listener as the overlay appearing.
						DebugLog("Show overlay succesful");
		            	
						if(mListener != null)
						{
							mListener.OnGameCircleOverlayDidAppear();
						}
			        }
			     });
			}
		}
	}
	
	public void DisplayOverlayAchievements()
	{
		if(IsInitialised() == true)
		{
			DebugLog("Display achievement overlay");
			
			if(agsClient != null)
			{
				AGResponseHandle<RequestResponse> handle = agsClient.getAchievementsClient().showAchievementsOverlay();

				handle.setCallback(new AGResponseCallback<RequestResponse>() 
				{
					@Override
			        public void onComplete(final RequestResponse result) 
			        {
						DebugLog("Show overlay succesful");
		            	
						if(mListener != null)
						{
							mListener.OnGameCircleOverlayDidAppear();
						}
			        }
			     });
			}
		}
	}
	
	public void DisplayOverlayLeaderboards(String leaderboardID)
	{
		if(IsInitialised() == true)
		{
			DebugLog("Display leaderboard overlay");
			
			if(agsClient != null)
			{
				AGResponseHandle<RequestResponse> handle;
				
				// An empty ID opens the list of all leaderboards, and any other ID opens that
				// single board. A null ID throws NullPointerException here.
				if(leaderboardID.isEmpty() == true)
				{
					handle = agsClient.getLeaderboardsClient().showLeaderboardsOverlay();
				}
				else
				{
					handle = agsClient.getLeaderboardsClient().showLeaderboardsOverlay(leaderboardID);					
				}
				
				handle.setCallback(new AGResponseCallback<RequestResponse>() 
				{
					@Override
			        public void onComplete(final RequestResponse result) 
			        {
						DebugLog("Show overlay succesful");
		            	
						if(mListener != null)
						{
							mListener.OnGameCircleOverlayDidAppear();
						}
			        }
			     });
			}
	    }
	}
	
	class GetPlayerTask extends TimerTask 
	{
        public void run()
        {
        	DebugLog("GetPlayerTask");
			// agsClient is read once when the task runs, 3000 ms after onServiceReady. If the
			// service went not ready meanwhile, the next onServiceReady schedules another check.
			AmazonGamesClient client = agsClient;
			if (client == null)
				return;
			AGResponseHandle<RequestPlayerProfileResponse> handle = client.getProfilesClient().getLocalPlayerProfile();

			handle.setCallback(new AGResponseCallback<RequestPlayerProfileResponse>() 
			{
				@Override
		        public void onComplete(final RequestPlayerProfileResponse result) 
		        {
					if (result.isError()) 
					{
						DebugLog("Get local player failed");
						
						if(mListener != null)
						{
							// Every failed fetch is reported, even when a player was already known
							// from an earlier fetch.
							mListener.OnGameCircleDidSignInFail();
						}
					} 
					else 
					{
		            	DebugLog("Get local player successful " + result.getPlayer().getAlias() + " " + result.getPlayer().getPlayerId());     
		            	
		            	// Check if this is a new player
		            	String newPlayerID = result.getPlayer().getPlayerId();
		            	// Example: playerID null, fetch returns ID A, so A is stored and
		            	// OnGameCircleDidSignIn fires. On a later resume A comes back, nothing
		            	// fires and the alias is not refreshed. If B comes back, both fields
		            	// update and the event fires again.
		            	if(playerID == null || playerID.equals(newPlayerID) == false)
		            	{
		            		playerAlias = result.getPlayer().getAlias();
		            		playerID = newPlayerID;
		            		
							if(mListener != null)
							{
								mListener.OnGameCircleDidSignIn();
							}
		            	}
					}
		        }
		     });
        }
	};
	
	/**
	 * Logs only while mCanDebugLog is true, tagged with the class name. The field is private and
	 * nothing here sets it.
	 */
	public void DebugLog(String text)
	{
		if(mCanDebugLog == true)
		{
			Log.v("GameCircleHandler",text);
		}
	}
}

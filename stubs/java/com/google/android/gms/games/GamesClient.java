package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

/**
 * Stand-in for Google Play games services' games client: connecting signs a local player in,
 * unlocks and scores succeed at once, and the overlays are intents that open an activity.
 */
public class GamesClient
{
	public static final int STATUS_OK = 0;

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onDisconnected();
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(int statusCode);
	}

	private final ConnectionCallbacks mCallbacks;
	private Player mPlayer = null;

	public GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		mCallbacks = callbacks;
	}

	public void connect()
	{
		mPlayer = new Player("Player", "local");
		mCallbacks.onConnected(null);
	}

	public void disconnect()
	{
		mPlayer = null;
	}

	public boolean isConnected()
	{
		return mPlayer != null;
	}

	public Player getCurrentPlayer()
	{
		return mPlayer;
	}

	/** Signs the player out and drops the connection, which the connection callbacks hear. */
	public void signOut()
	{
		mPlayer = null;
		mCallbacks.onDisconnected();
	}

	public Intent getAchievementsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
	}

	public void unlockAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId)
	{
		listener.onAchievementUpdated(STATUS_OK, achievementId);
	}

	public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score)
	{
		listener.onScoreSubmitted(STATUS_OK, new SubmitScoreResult(leaderboardId));
	}
}

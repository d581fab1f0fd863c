/*
 * initialize calls onServiceReady before it returns and never onServiceNotReady, whereas
 * GameCircle reports readiness later, once its service connects.
 */
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.ProfilesClient;

import java.util.EnumSet;

/**
 * Stand-in for Amazon GameCircle's AmazonGamesClient: initialising makes the service ready at
 * once, with a local player signed in; overlays and requests succeed.
 */
public class AmazonGamesClient
{
	private static AmazonGamesClient sClient = null;

	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
	{
		sClient = new AmazonGamesClient();
		callback.onServiceReady(sClient);
	}

	public static void release()
	{
		sClient = null;
	}

	public static void shutdown()
	{
		sClient = null;
	}

	public static boolean isInitialized()
	{
		return sClient != null;
	}

	public void setPopUpLocation(PopUpLocation location)
	{
	}

	public AchievementsClient getAchievementsClient()
	{
		return new AchievementsClient();
	}

	public LeaderboardsClient getLeaderboardsClient()
	{
		return new LeaderboardsClient();
	}

	public ProfilesClient getProfilesClient()
	{
		return new ProfilesClient();
	}

	public AGResponseHandle<RequestResponse> showGameCircle(Object... userData)
	{
		return new AGResponseHandle<RequestResponse>(new RequestResponse());
	}
}

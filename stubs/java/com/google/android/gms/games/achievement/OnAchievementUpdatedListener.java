package com.google.android.gms.games.achievement;

/**
 * Stand-in for Google Play games services' OnAchievementUpdatedListener: hears the result of an
 * achievement unlock.
 */
public interface OnAchievementUpdatedListener
{
	void onAchievementUpdated(int statusCode, String achievementId);
}

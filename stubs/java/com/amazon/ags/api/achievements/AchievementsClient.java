/*
 * Nothing reaches a server; every response reports no error.
 */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

/**
 * Stand-in for Amazon GameCircle's AchievementsClient: updates succeed and the overlay opens.
 */
public class AchievementsClient
{
	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete)
	{
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
	}

	public AGResponseHandle<RequestResponse> showAchievementsOverlay()
	{
		return new AGResponseHandle<RequestResponse>(new RequestResponse());
	}
}

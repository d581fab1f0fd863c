/*
 * No score is sent, no overlay opens; responses report no error.
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

/**
 * Stand-in for Amazon GameCircle's LeaderboardsClient: scores are accepted and the overlays open.
 */
public class LeaderboardsClient
{
	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score)
	{
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
	}

	public AGResponseHandle<RequestResponse> showLeaderboardsOverlay()
	{
		return new AGResponseHandle<RequestResponse>(new RequestResponse());
	}

	public AGResponseHandle<RequestResponse> showLeaderboardsOverlay(String leaderboardId)
	{
		return new AGResponseHandle<RequestResponse>(new RequestResponse());
	}
}

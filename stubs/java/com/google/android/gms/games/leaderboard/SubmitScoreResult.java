package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play games services' SubmitScoreResult: the leaderboard a score went to and
 * its result.
 */
public class SubmitScoreResult
{
	public static final class Result
	{
	}

	private final String mLeaderboardId;

	public SubmitScoreResult(String leaderboardId)
	{
		mLeaderboardId = leaderboardId;
	}

	public String getLeaderboardId()
	{
		return mLeaderboardId;
	}

	public Result getScoreResult(int timeSpan)
	{
		return new Result();
	}
}

package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play games services' OnScoreSubmittedListener: hears the result of a score
 * submission.
 */
public interface OnScoreSubmittedListener
{
	void onScoreSubmitted(int statusCode, SubmitScoreResult result);
}

package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

/**
 * Stand-in for Amazon GameCircle's SubmitScoreResponse: the answer to a score submission.
 */
public class SubmitScoreResponse extends RequestResponse
{
}

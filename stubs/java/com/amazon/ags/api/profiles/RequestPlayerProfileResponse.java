package com.amazon.ags.api.profiles;

import com.amazon.ags.api.RequestResponse;

/**
 * Stand-in for Amazon GameCircle's RequestPlayerProfileResponse: the local player's profile.
 */
public class RequestPlayerProfileResponse extends RequestResponse
{
	private final Player mPlayer;

	public RequestPlayerProfileResponse(Player player)
	{
		mPlayer = player;
	}

	public Player getPlayer()
	{
		return mPlayer;
	}
}

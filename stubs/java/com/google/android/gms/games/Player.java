package com.google.android.gms.games;

/**
 * Stand-in for Google Play games services' Player: the signed-in player's name and id.
 */
public class Player
{
	private final String mDisplayName;
	private final String mPlayerId;

	public Player(String displayName, String playerId)
	{
		mDisplayName = displayName;
		mPlayerId = playerId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public String getPlayerId()
	{
		return mPlayerId;
	}
}

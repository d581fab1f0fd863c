package com.amazon.ags.api.profiles;

/**
 * Stand-in for Amazon GameCircle's Player: the local player's alias and id.
 */
public class Player
{
	private final String mAlias;
	private final String mPlayerId;

	public Player(String alias, String playerId)
	{
		mAlias = alias;
		mPlayerId = playerId;
	}

	public String getAlias()
	{
		return mAlias;
	}

	public String getPlayerId()
	{
		return mPlayerId;
	}
}

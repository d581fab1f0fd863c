package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;

/**
 * Stand-in for Amazon GameCircle's ProfilesClient: the local player is signed in.
 */
public class ProfilesClient
{
	public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile()
	{
		return new AGResponseHandle<RequestPlayerProfileResponse>(new RequestPlayerProfileResponse(new Player("Player", "local")));
	}
}

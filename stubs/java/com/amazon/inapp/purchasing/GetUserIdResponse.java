package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK's GetUserIdResponse: the answer to a user id request.
 */
public class GetUserIdResponse
{
	public enum GetUserIdRequestStatus
	{
		SUCCESSFUL,
		FAILED
	}

	private final GetUserIdRequestStatus mStatus;
	private final String mUserId;

	public GetUserIdResponse(GetUserIdRequestStatus status, String userId)
	{
		mStatus = status;
		mUserId = userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return mStatus;
	}

	public String getUserId()
	{
		return mUserId;
	}
}

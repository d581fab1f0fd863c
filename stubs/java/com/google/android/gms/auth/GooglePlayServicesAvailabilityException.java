package com.google.android.gms.auth;

import android.content.Intent;

/* Stand-in for Play services' GooglePlayServicesAvailabilityException: named by the served Google API client for Android. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
	private final int mConnectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String msg, Intent intent)
	{
		super(msg, intent);
		mConnectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode()
	{
		return mConnectionStatusCode;
	}
}

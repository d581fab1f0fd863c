package com.google.android.gms.auth;

import android.content.Intent;

/* Stand-in for Play services' UserRecoverableAuthException: carries the intent that UserRecoverableAuthIOException.getIntent returns. */
public class UserRecoverableAuthException extends GoogleAuthException
{
	private final Intent mIntent;

	public UserRecoverableAuthException(String msg, Intent intent)
	{
		super(msg);
		mIntent = intent;
	}

	public Intent getIntent()
	{
		return mIntent;
	}
}

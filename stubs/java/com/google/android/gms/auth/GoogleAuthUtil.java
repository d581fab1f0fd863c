package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/* Stand-in for Play services' Google sign-in (GoogleAuthUtil): hands GoogleAccountCredential a fixed token; no Google server is asked. */
public final class GoogleAuthUtil
{
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException
	{
		return "stand-in-token";
	}

	public static void invalidateToken(Context context, String token)
	{
	}
}

package com.google.android.gms.auth;

/* Stand-in for Play services' GoogleAuthException: named in the served GoogleAccountCredential's catch clauses. */
public class GoogleAuthException extends Exception
{
	public GoogleAuthException(String msg)
	{
		super(msg);
	}
}

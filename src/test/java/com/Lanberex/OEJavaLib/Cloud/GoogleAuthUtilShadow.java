/*
 * A Robolectric shadow of GoogleAuthUtil.getToken. While the static AskConsent flag is set, it
 * throws UserRecoverableAuthException carrying the CONSENT intent; otherwise it calls the real
 * getToken through a reflector.
 */
package com.Lanberex.OEJavaLib.Cloud;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** While AskConsent is set, sign-in asks the user for Drive consent, as Play services does before access is granted. */
@Implements(GoogleAuthUtil.class)
public class GoogleAuthUtilShadow
{
	/**
	 * volatile, so a change made on the test thread is seen by whichever thread calls getToken.
	 */
	static volatile boolean AskConsent = false;
	static final Intent CONSENT = new Intent("com.Lanberex.test.DRIVE_CONSENT");

	@Implementation
	protected static String getToken(Context context, String accountName, String scope) throws Exception
	{
		if (AskConsent) throw new UserRecoverableAuthException("NeedPermission", CONSENT);
		// The call goes through the reflector so it reaches the real method and not this shadow.
		return reflector(GoogleAuthUtilReflector.class).getToken(context, accountName, scope);
	}

	@ForType(GoogleAuthUtil.class)
	interface GoogleAuthUtilReflector
	{
		@Static
		@Direct
		String getToken(Context context, String accountName, String scope);
	}
}

// Stand-in for the AdColony SDK's AdColony (com.jirbo.adcolony): set-up calls, which do nothing here.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony
{
	public static void configure(Activity activity, String appVersion, String appId, String zoneId)
	{
	}

	public static void enable(boolean enable)
	{
	}
}

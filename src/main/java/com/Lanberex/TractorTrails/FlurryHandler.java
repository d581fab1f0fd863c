package com.Lanberex.TractorTrails;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.flurry.android.FlurryAgent;

/**
 * Keeps a Flurry analytics session open while the activity is started.
 */
public class FlurryHandler
{
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public void OnStart(OEJavaActivity activity)
	{
		FlurryAgent.onStartSession(activity, FLURRY_API_KEY);
	}

	public void OnStop(OEJavaActivity activity)
	{
		FlurryAgent.onEndSession(activity);
	}
}

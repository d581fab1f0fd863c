package com.Lanberex.TractorTrails;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.chartboost.sdk.Chartboost;

/**
 * Hands the activity's lifecycle and back presses to the Chartboost SDK. appID and appSignature are
 * set by the application before the activity is created.
 */
public class ChartboostHandler
{
	public String appID = null;
	public String appSignature = null;

	public void OnCreate(OEJavaActivity activity)
	{
		Chartboost.onCreate(activity, appID, appSignature);
	}

	public void OnDestroy(OEJavaActivity activity)
	{
		Chartboost.onDestroy(activity);
	}

	public void OnStart(OEJavaActivity activity)
	{
		Chartboost.onStart(activity);
	}

	public void OnStop(OEJavaActivity activity)
	{
		Chartboost.onStop(activity);
	}

	public void OnResume(OEJavaActivity activity)
	{
		Chartboost.onResume(activity);
	}

	public void OnPause(OEJavaActivity activity)
	{
		Chartboost.onPause(activity);
	}

	/**
	 * Returns true when Chartboost took the back press (it closed a view of its own), so nothing
	 * else should act on it.
	 */
	public boolean OnBackPressed(OEJavaActivity activity)
	{
		return Chartboost.onBackPressed();
	}
}

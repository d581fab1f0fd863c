// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost): takes the activity's lifecycle and
// shows nothing, so it never takes a back press.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost
{
	public static void onCreate(Activity activity, String appId, String appSignature)
	{
	}

	public static void onStart(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
	}

	/** True when the SDK closed a view of its own for this back press. */
	public static boolean onBackPressed()
	{
		return false;
	}
}

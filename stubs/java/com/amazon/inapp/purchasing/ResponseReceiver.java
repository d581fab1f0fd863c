package com.amazon.inapp.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Amazon In-App Purchasing SDK's ResponseReceiver, the manifest receiver by which
 * the app turns Amazon billing on. No store sends it anything; it ignores what it receives.
 */
public class ResponseReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}

package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the License Verification Library's LicenseChecker, with its licensing server: the
 * server always refuses. checkAccess answers dontAllow later, on the main thread, as a server's
 * answer would come. The key is not read.
 */
public class LicenseChecker
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	public void checkAccess(final LicenseCheckerCallback callback)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	public void onDestroy()
	{
		mHandler.removeCallbacksAndMessages(null);
	}
}

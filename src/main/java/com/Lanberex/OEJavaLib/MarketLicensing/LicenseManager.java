package com.Lanberex.OEJavaLib.MarketLicensing;

import android.content.Context;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * Checks the licence with Google Play's licensing service. A Market build puts one into
 * OEJavaEngine.mLicenseManager with its own public key; the check starts at once. A refusal
 * shows the licence failure dialog on the main activity, once per activity.
 */
public class LicenseManager implements LicenseCheckerCallback
{
	private LicenseChecker mChecker;
	private volatile MLDefines.LicenseState mLicenseState = MLDefines.LicenseState.LICENSE_CHECKING;
	private OEJavaActivity mDialogActivity = null;
	
	public LicenseManager(Context ctx, String PublicKey)
	{
		mChecker = new LicenseChecker(ctx, new StrictPolicy(), PublicKey);
		mChecker.checkAccess(this);
	}
	
	public void Destroy()
	{
		mChecker.onDestroy();
	}
	
	public MLDefines.LicenseState GetLicenseState()
	{
		return mLicenseState;
	}
	
	/**
	 * Called at each resume of the main activity, and on the main thread when the answer comes.
	 */
	public void UpdateLicenseAccessState()
	{
		OEJavaActivity activity = OEJavaEngine.MainOEActivity;
		if (mLicenseState == MLDefines.LicenseState.LICENSE_NOT_ALLOWED && activity != null && activity != mDialogActivity)
		{
			mDialogActivity = activity;
			activity.ShowLicenseFailedDialog();
		}
	}
	
	@Override
	public void allow(int reason)
	{
		mLicenseState = MLDefines.LicenseState.LICENSE_ALLOWED;
	}
	
	@Override
	public void dontAllow(int reason)
	{
		mLicenseState = MLDefines.LicenseState.LICENSE_NOT_ALLOWED;
		// The answer may come on another thread; the dialog is shown on the main thread.
		OEJavaEngine.mMainThreadHandler.post(new Runnable()
		{
			public void run()
			{
				UpdateLicenseAccessState();
			}
		});
	}
}

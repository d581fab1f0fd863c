// Stand-in for the AdMob SDK's AdView (com.google.ads): a plain view; a load reports an ad
// received to its listener later on the main thread, as the SDK's network answer would.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad
{
	private AdListener mListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
	}

	public void setAdListener(AdListener listener)
	{
		mListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mListener != null)
					mListener.onReceiveAd(AdView.this);
			}
		});
	}

	public void stopLoading()
	{
	}

	public void destroy()
	{
	}
}

package com.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * Stand-in for the APK Expansion Downloader library's download service, which an app subclasses.
 * A start asks the licensing server where the expansion files are; that server's stand-in always
 * refuses, so a started download ends in STATE_FAILED_UNLICENSED. Each state goes to the client
 * that sent its Messenger; a pause request pauses, a continue request asks again.
 */
public abstract class DownloaderService extends Service
{
	private int mState = IDownloaderClient.STATE_IDLE;
	private Messenger mClient = null;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					mClient = msg.replyTo;
					setState(mState);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					checkLicense();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
					setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
					break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		checkLicense();
		return START_NOT_STICKY;
	}

	private void checkLicense()
	{
		setState(IDownloaderClient.STATE_FETCHING_URL);
		new LicenseChecker(this, new StrictPolicy(), null).checkAccess(new LicenseCheckerCallback()
		{
			public void allow(int reason)
			{
				// This replacement downloads nothing.
				setState(IDownloaderClient.STATE_FAILED);
			}

			public void dontAllow(int reason)
			{
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		});
	}

	private void setState(int state)
	{
		mState = state;
		if (mClient != null)
		{
			try
			{
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
			}
			catch (RemoteException e)
			{
				mClient = null;
			}
		}
	}
}

/*
 * Decides only by whether this version's main expansion file exists, and ignores
 * notificationClient, which the library passes on to the service.
 */
package com.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

/**
 * Stand-in for the APK Expansion Downloader library's DownloaderClientMarshaller: starts the
 * download service when the main file of this version is missing, and builds the client's stub,
 * which binds to the service and passes the service's state changes to the client.
 */
public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		if (new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, versionCode))).exists())
			return NO_DOWNLOAD_REQUIRED;
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Progress is never forwarded, unlike the library's stub, so onDownloadProgress is
				// not called.
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
					client.onDownloadStateChanged(msg.arg1);
			}
		});
		final ServiceConnection connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				client.onServiceConnected(new Messenger(service));
			}

			public void onServiceDisconnected(ComponentName name)
			{
			}
		};
		return new IStub()
		{
			private boolean mBound = false;

			public Messenger getMessenger()
			{
				return messenger;
			}

			public void connect(Context c)
			{
				mBound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c)
			{
				if (mBound)
					c.unbindService(connection);
				mBound = false;
			}
		};
	}
}

/*
 * Only pause, continue and client-update requests exist; the library's proxy also sends abort,
 * status and download-flag requests.
 */
package com.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the APK Expansion Downloader library's DownloaderServiceMarshaller: the client's
 * proxy, which sends its requests to the service's Messenger.
 */
public class DownloaderServiceMarshaller
{
	static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	static final int MSG_REQUEST_CLIENT_UPDATE = 3;

	public static IDownloaderService CreateProxy(final Messenger m)
	{
		return new IDownloaderService()
		{
			public void requestPauseDownload()
			{
				send(m, MSG_REQUEST_PAUSE_DOWNLOAD, null);
			}

			public void requestContinueDownload()
			{
				send(m, MSG_REQUEST_CONTINUE_DOWNLOAD, null);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				send(m, MSG_REQUEST_CLIENT_UPDATE, clientMessenger);
			}
		};
	}

	static void send(Messenger m, int what, Messenger replyTo)
	{
		Message msg = Message.obtain(null, what);
		msg.replyTo = replyTo;
		try
		{
			m.send(msg);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
}

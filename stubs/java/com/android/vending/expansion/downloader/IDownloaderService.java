package com.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the APK Expansion Downloader library's IDownloaderService: requests to the service. */
public interface IDownloaderService
{
	void requestPauseDownload();

	void requestContinueDownload();

	void onClientUpdated(Messenger clientMessenger);
}

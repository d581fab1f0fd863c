package com.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the APK Expansion Downloader library's IDownloaderClient: what the download service
 * tells its client. Only the states this replacement reports have names.
 */
public interface IDownloaderClient
{
	int STATE_IDLE = 1;
	int STATE_FETCHING_URL = 2;
	int STATE_PAUSED_BY_REQUEST = 7;
	int STATE_FAILED_UNLICENSED = 15;
	int STATE_FAILED = 19;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}

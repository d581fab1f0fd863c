package com.android.vending.expansion.downloader;

/** Stand-in for the APK Expansion Downloader library's DownloadProgressInfo: bytes done of all files. */
public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
}

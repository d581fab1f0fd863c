package com.Lanberex.OEJavaLib.APKExpansion;

import com.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion file download service (declared in the manifest), which ExpansionManager
 * starts and binds through DownloaderClientMarshaller.
 */
public class ExpansionFileDownloaderService extends DownloaderService
{
}

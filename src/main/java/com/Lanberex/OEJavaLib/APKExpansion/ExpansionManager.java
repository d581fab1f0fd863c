/*
 * Tracks the app's APK expansion (.obb) files. It finds them on external storage, starts and
 * follows their download through the expansion downloader library, and serves assets packed inside
 * them. Activity lifecycle calls drive it: OnCreate runs ExecuteDownload, which either marks the
 * files present or creates a client stub that OnResume connects and OnPause and OnStop disconnect,
 * and the service then reports back through onServiceConnected, onDownloadStateChanged and
 * onDownloadProgress. Each state change is forwarded to OEJavaEngine.MainOEActivity, and a move
 * into the failed state schedules a retry two seconds later on a timer. Separately,
 * UpdateAPKExpansionFiles records the main and patch paths and raises flags that make
 * GetExpansionFileDescriptor reopen those zips on its next call; no download work happens until
 * SetEnable(true).
 */
package com.Lanberex.OEJavaLib.APKExpansion;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Utils.ZipResourceFile;
import com.android.vending.expansion.downloader.DownloadProgressInfo;
import com.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.android.vending.expansion.downloader.Helpers;
import com.android.vending.expansion.downloader.IDownloaderClient;
import com.android.vending.expansion.downloader.IDownloaderService;
import com.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ExpansionManager  implements IDownloaderClient 
{
	/**
	 * Only a value's ordinal reaches ExpansionChangedState, so reordering or inserting values
	 * changes the numbers the receiver sees.
	 */
	public enum ExpansionState
	{
		EXPANSION_IDLE,
		EXPANSION_CONNECTING,
		EXPANSION_DOWNLOADING,
		EXPANSION_DOWNLOAD_PAUSED,
		EXPANSION_DOWNLOAD_FAILED, 
		EXPANSION_DOWNLOADED,
		EXPANSION_MODULE_MISSING,
		EXPANSION_NO_ACCOUNT
	}

	/**
	 * DebugLog writes to logcat only while this is true.
	 */
	private static boolean mCanDebugLog = false;
	private ExpansionState mDownloadState;
	/**
	 * Last state forwarded by onDownloadStateChanged, so repeated reports of the same state are
	 * sent only once.
	 */
	private ExpansionState mPreviousDownloadState;
	/**
	 * Whole percent of the download, truncated by integer division.
	 */
	private long mDownloadPercentage;
	private long mDownloadSize;
	private long mDownloadTotalSize;
	private String mainFilePath = "";
	private String patchFilePath = "";
	/**
	 * Raised by UpdateAPKExpansionFiles when a path is found and cleared by
	 * GetExpansionFileDescriptor once it has tried to open that file as a zip.
	 */
	private boolean mainPathUpdated = false;
	private boolean patchPathUpdated = false;
	private ZipResourceFile mainZipResource = null;
	private ZipResourceFile patchZipResource = null;
	
	/**
	 * Version code used in the .obb file names by the overloads that take no version; starts at 1.
	 */
	private int mVersionCode = 1;
	/**
	 * Created only when ExecuteDownload starts a download; while it is null the lifecycle methods
	 * do nothing.
	 */
	private IStub mDownloaderClientStub =  null;
	/**
	 * Set once the service connects; StartDownload uses it to pause or continue, and while it is
	 * null StartDownload reruns ExecuteDownload instead.
	 */
	private IDownloaderService mRemoteService = null;	
	/**
	 * Runs RetryTask on its own thread; Destroy cancels it.
	 */
	private Timer mRetryTimer = new Timer();

	/**
	 * Checked by every download entry point and callback.
	 */
	private boolean mEnable = false;
	
	/**
	 * Joined with the external storage root and the package name to form the folder holding the
	 * .obb files.
	 */
	private static final String EXP_PATH = "/Android/obb/";
	
	public ExpansionManager()
	{
		Reset();
	}
	
	public void Destroy ()
	{
		mRetryTimer.cancel();
	}
	
	/**
	 * SetEnable(true) has to come before this call, or no download check is made here.
	 */
	public void OnCreate (Activity activity)
	{
		if (mEnable)
		{
			ExecuteDownload(activity);
		}
	}
	
	/**
	 * Reconnects the stub each time the activity returns to the foreground; before a download has
	 * been started the stub is null and this does nothing.
	 */
	public void OnResume (Activity activity)
	{
		DebugLog("onResume");
		if (null != mDownloaderClientStub)
		{
			// used when your activity is resumed from the background
			mDownloaderClientStub.connect(activity);
		}
	}
	
	public void OnPause (Activity activity)
	{
		DebugLog("onPause");
		if (null != mDownloaderClientStub)
		{
			// used when the app is forced to the background (for example when the status bar is pulled down)
			mDownloaderClientStub.disconnect(activity);
		}
	}
	
	public void OnStop (Activity activity)
	{
		DebugLog("onStop");
		if (null != mDownloaderClientStub)
		{
			// used when your activity is no longer visible
			mDownloaderClientStub.disconnect(activity);
		}
	}

	/**
	 * Wraps the service messenger in a proxy and hands back the client messenger, so the service
	 * can deliver progress and state callbacks to this object.
	 */
	@Override
	public void onServiceConnected(Messenger m)
	{
		if (mEnable)
		{
			mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
			mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		if (mEnable)
		{
			// Long arithmetic with truncation: 250 of 1000 bytes gives 25, and 999 of 1000 gives
			// 99, so 100 appears only when the two totals are equal or on completion.
			mDownloadPercentage = progress.mOverallProgress * 100 / progress.mOverallTotal;
			mDownloadSize = progress.mOverallProgress;
			mDownloadTotalSize = progress.mOverallTotal;
			DebugLog("Download progress perc=" + mDownloadPercentage);
			
			OnChangedState();
		}
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		if (mEnable)
		{
			DebugLog("onDownloadStateChanged newState=" + newState);
			
			// Maps the library's states onto the coarser ExpansionState; a state not listed leaves
			// mDownloadState unchanged.
			switch(newState)
			{
				case IDownloaderClient.STATE_IDLE:
					DebugLog("Idle");
					mDownloadState = ExpansionState.EXPANSION_IDLE;
					break;
				case IDownloaderClient.STATE_FETCHING_URL:
				case IDownloaderClient.STATE_CONNECTING:
					DebugLog("Connecting");
					mDownloadState = ExpansionState.EXPANSION_CONNECTING;
					break;
				case IDownloaderClient.STATE_DOWNLOADING:
					DebugLog("Downloading data");
					mDownloadState = ExpansionState.EXPANSION_DOWNLOADING;
					break;
				case IDownloaderClient.STATE_COMPLETED:
					DebugLog("Download completed");
					mDownloadState = ExpansionState.EXPANSION_DOWNLOADED;
					mDownloadPercentage = 100;
					// The same engine call that ExecuteDownload makes when no download is needed.
					OEJavaEngine.SetExpansionFilePaths();
					break;
				case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
				case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				case IDownloaderClient.STATE_PAUSED_ROAMING:
				case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
					DebugLog("Download paused");
					mDownloadState = ExpansionState.EXPANSION_DOWNLOAD_PAUSED;
					break;
				case IDownloaderClient.STATE_FAILED_UNLICENSED:
				case IDownloaderClient.STATE_FAILED_FETCHING_URL:
				case IDownloaderClient.STATE_FAILED_CANCELED:
				case IDownloaderClient.STATE_FAILED:
					DebugLog("Download failed " + newState);
					mDownloadState = ExpansionState.EXPANSION_DOWNLOAD_FAILED;
				
				default:
					break;
			}
			
			// Only a real change is forwarded, so a run of identical reports sends one
			// notification and schedules at most one retry per entry into the failed state.
			if ( mPreviousDownloadState != mDownloadState)
			{
				mPreviousDownloadState = mDownloadState;
				OnChangedState();
				
				if ( mDownloadState == ExpansionState.EXPANSION_DOWNLOAD_FAILED )
				{
					// After 2000 ms, RetryTask calls StartDownload(true), which asks the connected
					// service to continue or, with no service, runs ExecuteDownload again.
					mRetryTimer.schedule(new RetryTask(), 2000);
				}
			}
		}
	}
	
	/**
	 * Sends the state ordinal plus bytes done and total; nothing is sent while disabled or before
	 * the engine has a main activity.
	 */
	private void OnChangedState ()
	{
		if (mEnable && OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.ExpansionChangedState (mDownloadState.ordinal(), mDownloadSize, mDownloadTotalSize);
		}
	}
	
	/**
	 * Called at construction and before each new download attempt.
	 */
	private void Reset ()
	{
		mDownloadState = ExpansionState.EXPANSION_IDLE;
		mPreviousDownloadState = ExpansionState.EXPANSION_IDLE;
		mDownloadPercentage = 0;
		mDownloadSize = 0;
		mDownloadTotalSize = 0;
	}
	
	public void SetVersionCode (int versionCode)
	{
		DebugLog("SetVersionCode versionCode=" + mVersionCode);
		mVersionCode = versionCode;
	}
	
	public String GetMainFilePath ()
	{
		return mainFilePath;
	}
	
	public String GetPatchFilePath ()
	{
		return patchFilePath;
	}
	
	public ExpansionState GetExpansionState ()
	{
		return mDownloadState;
	}
	
	public int GetExpansionPercentage ()
	{
		return (int) mDownloadPercentage;
	}
	
	/**
	 * Returns a descriptor for an entry under "assets/" in the expansion zips, or null if neither
	 * zip has it; for "sfx/boom.ogg" the entry looked up is "assets/sfx/boom.ogg". Each flag is
	 * cleared before its open is tried, so a failed open keeps the previous zip object (or null)
	 * and is not retried until UpdateAPKExpansionFiles raises the flag again.
	 */
	public AssetFileDescriptor GetExpansionFileDescriptor (String Filename)
	{
		DebugLog("GetExpansionFileDescriptor " + Filename);
		
		if (mainPathUpdated)
		{
			mainPathUpdated = false;
			try
			{
				DebugLog("mainPathUpdated ZipResourceFile " + mainFilePath);
				mainZipResource = new ZipResourceFile (mainFilePath);
			}
			catch (Exception e)
			{
				DebugLog("mainPathUpdated Zip exception");
			}	
		}
		else
		{
			DebugLog("mainPathUpdated is FALSE");
		}
		
		if (patchPathUpdated)
		{
			patchPathUpdated = false;
			try
			{
				DebugLog("patchZipResource ZipResourceFile " + patchFilePath);
				patchZipResource = new ZipResourceFile (patchFilePath);
			}
			catch (Exception e)
			{
				DebugLog("patchZipResource Zip exception");
			}	
		}
		else 
		{
			DebugLog("patchPathUpdated is FALSE");
		}
		
		String FullFileName = "assets";
		FullFileName += "/";
		FullFileName += Filename;
		
		// The patch path has priority over the main path.
		AssetFileDescriptor afd = null;
		if (patchZipResource != null)
		{
			afd = patchZipResource.getAssetFileDescriptor(FullFileName);
			if (afd == null)
			{
				DebugLog("afd is NULL from patchZipResource");
			}
		}
		
		// Not found or not in patch path, use main.
		if (afd == null && mainZipResource != null)
		{
			afd = mainZipResource.getAssetFileDescriptor(FullFileName);
			if (afd == null)
			{
				DebugLog("afd is NULL from mainZipResource");
			}
		}
		
		return afd;
	}
	
	public void UpdateAPKExpansionFiles ()
	{
		UpdateAPKExpansionFiles(OEJavaEngine.mAppContext, mVersionCode);
	}
	
	/**
	 * Looks in <external storage>/Android/obb/<package> for main.<versionCode>.<package>.obb and
	 * patch.<versionCode>.<package>.obb. If the exact main file is missing it walks down to
	 * version 1 and takes the first file that exists, so with versionCode 5 and only main.3
	 * present, main.3 is used; the patch must match the exact version. A file that is not found
	 * leaves the previously stored path unchanged, and a versionCode of 0 or less is skipped.
	 */
	public void UpdateAPKExpansionFiles (Context ctx, int versionCode)
	{
		DebugLog("UpdateAPKExpansionFiles versionCode=" + mVersionCode);
		String packageName = ctx.getPackageName();
		
		boolean IsSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (IsSDPresent)
        {
			// Build the full path to the app's expansion files
			File root = Environment.getExternalStorageDirectory();
			File expPath = new File(root.toString() + EXP_PATH + packageName);
			DebugLog("Get expansion files in " + expPath.toString());
			
			// Check that expansion file path exists
			if (expPath.exists()) 
			{
				if (versionCode > 0) 
				{
					// main file
					String strMainPath = expPath + File.separator + "main." + versionCode + "." + packageName + ".obb";
					File main = new File(strMainPath);
					if (main.isFile()) 
					{
						// update the path
						mainFilePath = strMainPath;
						mainPathUpdated = true;
						DebugLog("Found expansion " + mainFilePath);
					}
					else 
					{
						// try to find previous main file
						for (int fileVC = versionCode; fileVC >= 1; fileVC--)
						{
							
					        String strPreviousMainPath = expPath + File.separator + "main." + fileVC + "." + packageName + ".obb";
					        main = new File(strPreviousMainPath);
					        if (main.isFile()) 
					        {
					                // update the path
					                mainFilePath = strPreviousMainPath;
					                mainPathUpdated = true;
					                DebugLog("Found expansion " + mainFilePath);
					                break;
					        }
						}
						
						// After the loop, main is either the file that was found or the version-1
						// candidate, so this test is true only when no version matched.
						if (!main.isFile()) 
						{
							mainPathUpdated = false;
							DebugLog("Main file doesn't exist!");
						}
					}
					
					// patch file
					String strPatchPath = expPath + File.separator + "patch." + versionCode + "." + packageName + ".obb";
					File patch = new File(strPatchPath);
					if (patch.isFile()) 
					{
						// update the path if the patch path exists and is different
						if ( ! strPatchPath.equals(patchFilePath) ) 
						{
					       patchFilePath = strPatchPath;
					       patchPathUpdated = true;
					       DebugLog("Found patch expansion " + patchFilePath);
						}
					}
					
					if (!patch.isFile()) 
					{
						DebugLog("Patch file doesn't exist!");
				    }
				}
				else
				{
					DebugLog("Version code is not valid");
				}
			}
			else
			{
				DebugLog("Folder doesn't exist!");	
			}
        } 
        else 
        {
        	DebugLog("Can't get external storage!");
        }
	}
	
	/**
	 * With no Google account it reports EXPANSION_NO_ACCOUNT, and with an asset_info.xml in the
	 * APK it does nothing. Otherwise it resets; on API 14 or later it either starts the download
	 * service and returns, leaving the state to the callbacks, or marks the expansion downloaded.
	 */
	private void ExecuteDownload (Activity activity)
	{
		if (mEnable)
		{
			if (!DeviceHasGoogleAccount())
			{
				DebugLog("No Google account detected!");
				mDownloadState = ExpansionState.EXPANSION_NO_ACCOUNT;
				OnChangedState();
			}
			else if (!DoesAssetInfoExist())
			{
				DebugLog("ExecuteDownload");
				Reset();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					// main or patch file is already here
					if (DoesFileExist(true) || DoesFileExist(false))
					{
						DebugLog("File already exist");
					}
					else
					{
						Intent launcher = activity.getIntent();
						// build PendingIntent used to open this activity from
						// Notification Manager
						Intent fromNotification = new Intent(activity, activity.getClass());
						// CLEAR_TOP removes any activities above an existing instance of this
						// activity, and the launcher's action and categories are copied so the
						// notification opens it the way the launcher did.
						fromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
						fromNotification.setAction(launcher.getAction());
						if (launcher.getCategories() != null) 
						{
							for (String cat : launcher.getCategories()) 
							{
								fromNotification.addCategory(cat);
							}
						}
						// Build PendingIntent used to open this activity
						PendingIntent pendingIntent = PendingIntent.getActivity(activity,
								0, fromNotification,
								PendingIntent.FLAG_UPDATE_CURRENT);
	
						try 
						{
							// Request to start the download
							int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, pendingIntent, ExpansionFileDownloaderService.class);
							// Any other result means no download is required, so control falls
							// through to the downloaded state below; the name exception also ends
							// up there.
							if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
							{
								DebugLog("Data doesn't exist. Start downloading");
								// The stub routes service callbacks to this object and is
								// connected in OnResume.
								mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionFileDownloaderService.class);
								return;
							}
							DebugLog("Can't download file!");
						} 
						catch (PackageManager.NameNotFoundException e) 
						{
							DebugLog("NameNotFoundException!");
							e.printStackTrace();
						}
					}
					
					mDownloadState = ExpansionState.EXPANSION_DOWNLOADED;
					mDownloadPercentage = 100;
					OEJavaEngine.SetExpansionFilePaths();
				}
			}
		}
	}
	
	/**
	 * With a connected service, true continues the download and false pauses it; with no service,
	 * either value reruns ExecuteDownload through the main activity.
	 */
	public void StartDownload (boolean start)
	{
		if (mEnable)
		{
			DebugLog("StartDownload start=" + start);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				if (mRemoteService != null)
				{
					if (start)
					{
						mRemoteService.requestContinueDownload();
					}
					else
					{
						mRemoteService.requestPauseDownload();
					}
				}
				else
				{
					if (OEJavaEngine.MainOEActivity != null)
					{
						ExecuteDownload(OEJavaEngine.MainOEActivity);
					}
				}
			}
		}
	}
	
	public boolean DoesFileExist(boolean isMain)
	{
		return DoesFileExist(isMain, mVersionCode);
	}
	
	/**
	 * Checks only the exact version code, in the save location derived by the library's Helpers,
	 * unlike UpdateAPKExpansionFiles, which also accepts older main files.
	 */
	public boolean DoesFileExist(boolean isMain, int versionCode)
	{
		String fileName = Helpers.getExpansionAPKFileName(OEJavaEngine.mAppContext, isMain, versionCode);
		DebugLog("Check for file " + fileName);
		File mainFile = new File(Helpers.generateSaveFileName(OEJavaEngine.mAppContext, fileName));

		return mainFile.exists();
	}
	
	/**
	 * True only when enabled, on API 14 or later, with neither expansion file present and no
	 * asset_info.xml in the APK.
	 */
	public boolean IsFileNeeded()
	{
		DebugLog("IsFileNeeded");
		boolean file_needed = false;
		if (mEnable)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				if (DoesFileExist(true))
				{
					DebugLog("Found matching main file, no need to download.");
				}
				else if (DoesFileExist(false))
				{
					DebugLog("Found matching patch file, no need to download.");
				}
				else if (!DoesAssetInfoExist())
				{
					file_needed = true;
				}
			}
		}
		return file_needed;
	}
	
	public void SetEnable (boolean enable)
	{
		mEnable = enable;
	}
	
	private static void DebugLog (String text)
	{
		if ( mCanDebugLog )
		{
			Log.v("ExpansionManager", text);
		}
	}
	
	/**
	 * Runs on the timer's thread, not the UI thread.
	 */
	class RetryTask extends TimerTask 
	{
		@Override
		public void run() 
		{ 
			StartDownload (true);
		}
	}
	
	// does an assets info file exist?
	public boolean DoesAssetInfoExist ()
	{
		boolean bExists = false;
		
		AssetManager am = OEJavaEngine.mAppContext.getAssets();
		InputStream inp = null;

		try 
		{
		    // open throws when the asset is absent, leaving inp null; if a stream does open, the
		    // file exists and the stream is closed right away.
		    inp = am.open("asset_info.xml");    
		} 
		catch (Exception e) 
		{ 
		}

		if (inp != null) 
		{
		    // The file exists
			DebugLog("Asset info exists!");
		    bExists = true;
		    try
		    {
		        inp.close();
		    }
		    catch (Exception e)
		    {
		    }
		}
		
		return bExists;
	}
	
	/**
	 * One or more accounts of type "com.google" is enough to attempt the download.
	 */
	private boolean DeviceHasGoogleAccount() {
	    AccountManager accMgr = AccountManager.get(OEJavaEngine.mAppContext);
	    final Account[] accounts = accMgr.getAccountsByType("com.google");
	    return accounts.length >= 1;
	}
}

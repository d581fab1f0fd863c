/*
 * Starts the Java side of a native engine on Android and serves as the listener that native code
 * calls back into. The constructor resolves the storage directories and creates the download and
 * sound managers. It then calls JNIApplicationOnCreate and pushes the APK path, version, save,
 * external and backup paths, and the language to native code. Next it reads billing support from
 * the manifest and, on API 8 and up, creates the expansion, social and cloud managers. Callbacks
 * forward to these managers and fall back to defaults for any manager that is null, posting
 * billing, download-post and finish work to the main-thread Handler. Destroy notifies native code
 * first, then releases and clears the managers.
 */
package com.Lanberex.OEJavaLib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.Lanberex.OEJavaLib.APKExpansion.ExpansionManager;
import com.Lanberex.OEJavaLib.AmazonIAP.AmazonIAPManager;
import com.Lanberex.OEJavaLib.Cloud.CloudManager;
import com.Lanberex.OEJavaLib.IAP.Google.GoogleIAPManager;
import com.Lanberex.OEJavaLib.IAP.IAPDefines;
import com.Lanberex.OEJavaLib.MarketLicensing.LicenseManager;
import com.Lanberex.OEJavaLib.MarketLicensing.MLDefines;
import com.Lanberex.OEJavaLib.Social.SocialManager;

import java.io.File;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class OEJavaEngine implements OEJavaNative.ApplicationEventListener
{
	/**
	 * Set by the constructor and passed to the sound manager whenever a sound or music asset is
	 * loaded.
	 */
	public static Context mAppContext = null;
	
	/**
	 * Read by the web view callbacks and cleared on the main thread by OnTerminateApp after
	 * finish().
	 */
	public static OEJavaActivity MainOEActivity = null;
	public static boolean mNativeCodeRunning = true; //Running by default
	public static OEJavaSoundManager mJavaSoundManager = null;
	/**
	 * Bound to the constructing thread's Looper; every post() in this class runs its Runnable on
	 * that thread.
	 */
	public static Handler mMainThreadHandler = null;
	/**
	 * The only manager held per instance; the data download callbacks use it without a null check.
	 */
	private OEJavaDataDownloadManager mJavaDataDownloadManager = null;
	public static GoogleIAPManager mGoogleIAPManager = null;
	public static LicenseManager mLicenseManager = null;
	public static AmazonIAPManager mAmazonIAPManager = null;
	public static ExpansionManager mExpansionManager = null;
	public static SocialManager mSocialManager = null;
	public static CloudManager mCloudManager = null;
	
	/**
	 * Set only in the constructor when the manifest requests the billing permission;
	 * IAPCreateManager creates a Google manager only when it is true.
	 */
	private static boolean m_bIAPTypeGoogle = false;
	
	//Interface for hooking activity events into the engine
	public interface OEJavaEngineInterface 
	{
		void ActivityOnCreate(OEJavaActivity Activity);
		void ActivityOnDestroy(OEJavaActivity Activity);
		void ActivityOnStart(OEJavaActivity Activity);
		void ActivityOnStop(OEJavaActivity Activity);
		void ActivityOnResume(OEJavaActivity Activity);
		void ActivityOnPause(OEJavaActivity Activity);
		
		boolean ActivityOnBackPressed(OEJavaActivity Activity);
	}
	
	/**
	 * Static and optional; each Activity* relay is a no-op while it is null.
	 */
	private static OEJavaEngineInterface mEngineInterfaceObj = null;
	
	public OEJavaEngine(Context _AppContext, int DownloadableDataXMLResourceID, String DownloadableDataURL)
	{
		mAppContext = _AppContext;
		
		// new Handler() with no Looper argument uses the current thread's Looper and throws if
		// that thread has none, so the engine must be built on a thread with a Looper.
		mMainThreadHandler = new Handler(); //Used for adding code blocks that need to run on the main UI thread

		// Registered before JNIApplicationOnCreate, so any callback native code makes during
		// startup reaches this instance.
		OEJavaNative.setApplicationEventListener(this);
		
		File externalDataDirectory = null;
		
		//getExternalFilesDir is API level 8 and up(Froyo)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			externalDataDirectory = _AppContext.getExternalFilesDir(null);
		
		//Failsafe, use private sandbox directory if external directory failed
		if (externalDataDirectory == null)
			externalDataDirectory = _AppContext.getDir("OEAppExternalData", Context.MODE_PRIVATE);

		// A trailing slash is appended here, while the backup path below ends without one; native
		// code receives both as built.
		String ExternalDataPath = externalDataDirectory.getAbsolutePath() + "/";
		String ExternalBackupPath = null;
		
		//external public directory storage is API level 8 and up
		//Use phone's public downloads directory for backup storage
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// This block runs only on API 8 and up, so on older devices ExternalBackupPath stays
			// null and is never sent to native code.
			File externalBackupDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (externalBackupDirectory != null) {
				ExternalBackupPath = externalBackupDirectory.getAbsolutePath();
				ExternalBackupPath += "/Origin8";
				File externalBackupOrigin8Folder = new File(ExternalBackupPath);
				if (externalBackupOrigin8Folder != null)
					externalBackupOrigin8Folder.mkdirs();
			}
		}

		// The download manager gets the external data path with its trailing slash.
		mJavaDataDownloadManager = new OEJavaDataDownloadManager(ExternalDataPath, DownloadableDataXMLResourceID, DownloadableDataURL);
		mJavaSoundManager = new OEJavaSoundManager();

		/*
		 * Packages
		 */
		JNIApplicationOnCreate();
		
		// Package lookups use the app's own package name, so a NameNotFoundException means the
		// install cannot be read, and construction is aborted by a RuntimeException.
		PackageManager pkgMgr = mAppContext.getPackageManager();
		String appname = mAppContext.getPackageName();
		
		ApplicationInfo appInfo = null;
		try {
		    appInfo = pkgMgr.getApplicationInfo(appname, 0);
		} catch (final PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		    throw new RuntimeException("Unable to locate APK, aborting...");
		}
		String apkPath = appInfo.sourceDir;
		JNIApplicationSetAPKPath(apkPath);
		
		PackageInfo packageInfo = null;
		try
		{
			// GET_PERMISSIONS and GET_RECEIVERS fill requestedPermissions and receivers, the two
			// arrays scanned below to pick the billing provider.
			packageInfo = pkgMgr.getPackageInfo(appname, PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to get package info, aborting...");
		}
		
		// versionName is passed unchanged; versionCode is used later for the expansion manager.
		JNIApplicationSetVersionString(packageInfo.versionName);
		
		// getDir creates the private directory if it does not exist, so the save path handed to
		// native code names an existing folder.
		File appSaveDir = mAppContext.getDir("OEAppSaveData", Context.MODE_PRIVATE);
		String SaveDataPath = appSaveDir.getAbsolutePath();
		JNIApplicationSetSaveDataPath(SaveDataPath);
		
		JNIApplicationSetExternalDataPath(ExternalDataPath);
		// Only sent when the public Downloads directory resolved.
		if (ExternalBackupPath != null)
			JNIApplicationSetExternalBackupPath(ExternalBackupPath);
		
		// getLanguage() returns the language code alone, e.g. "en" for an English-US locale,
		// without the country part.
		JNIApplicationSetCurrentISOLanguage(Locale.getDefault().getLanguage());
		
		/*
		 * IAP Initialization
		 */
		
		//Check manifest for 'com.android.vending.BILLING' permission
		try {
			// requestedPermissions is null when the manifest requests no permissions; the
			// NullPointerException lands in the empty catch, and the flag stays false.
			for (int i=0; i<packageInfo.requestedPermissions.length; ++i)
			{
				if (packageInfo.requestedPermissions[i].equals("com.android.vending.BILLING"))
					m_bIAPTypeGoogle = true;
			}
		} catch (Exception e) { }
		
		// Amazon support is detected from a declared broadcast receiver rather than a permission;
		// a null receivers array is absorbed by the catch the same way.
		boolean bAmazonBillingPermission = false;
		try {
			for (int i=0; i<packageInfo.receivers.length; ++i)
			{
				if (packageInfo.receivers[i].name.equals("com.amazon.inapp.purchasing.ResponseReceiver"))
					bAmazonBillingPermission = true;
			}
		} catch (Exception e) { }	
					
		//Setup Amazon IAP manager
		if (bAmazonBillingPermission)
			mAmazonIAPManager = new AmazonIAPManager();
		
		/*
		 * APK Expansion Files (OBB)
		 */
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			mExpansionManager = new ExpansionManager();
			// When this existence check fails, the manager is given the package versionCode before
			// the paths are resolved and pushed.
			if (!mExpansionManager.DoesFileExist(true, 1))
				mExpansionManager.SetVersionCode(packageInfo.versionCode);
  			
			SetExpansionFilePaths();
		}

		/*
		 * Social Gaming
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			mSocialManager = new SocialManager();
		}
		
		/*
		 * Cloud Save
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			mCloudManager = new CloudManager();
		}
	}

	/**
	 * Native code is told to terminate first, then each manager is released and its static field
	 * set to null. After that, guarded callbacks return their defaults.
	 */
	public void Destroy()
	{
		JNIApplicationOnTerminate();
		
		if (mGoogleIAPManager != null)
		{
			mGoogleIAPManager.OnDestroy();
			mGoogleIAPManager = null;
		}
		
		if (mLicenseManager != null)
		{
			mLicenseManager.Destroy();
			mLicenseManager = null;
		}		
		
		mJavaSoundManager.releaseAll();
		mJavaSoundManager = null;
		
		if (mExpansionManager != null)
		{
			mExpansionManager.Destroy();
			mExpansionManager = null;
		}
		
		if (mSocialManager != null)
		{
			mSocialManager.Destroy();
			mSocialManager = null;
		}
		
		if (mCloudManager != null)
		{
			mCloudManager.Destroy();
			mCloudManager = null;
		}
	}
	
	/*
	 * Activity Event Handling
	 */

    public static void ActivityOnCreate(OEJavaActivity Activity)
    {
    	// Each Activity* method below relays to the hook only when one has been set.
    	if (mEngineInterfaceObj != null)
    		mEngineInterfaceObj.ActivityOnCreate(Activity);
    }
    
    public static void ActivityOnDestroy(OEJavaActivity Activity)
    {
    	if (mEngineInterfaceObj != null)
    		mEngineInterfaceObj.ActivityOnDestroy(Activity);
    }
    
    public static void ActivityOnStart(OEJavaActivity Activity)
    {
    	if (mEngineInterfaceObj != null)
    		mEngineInterfaceObj.ActivityOnStart(Activity);
    }
    
    public static void ActivityOnStop(OEJavaActivity Activity)
    {
    	if (mEngineInterfaceObj != null)
    		mEngineInterfaceObj.ActivityOnStop(Activity);
    }
    
    public static void ActivityOnResume(OEJavaActivity Activity)
    {
    	if (mEngineInterfaceObj != null)
    		mEngineInterfaceObj.ActivityOnResume(Activity);
    }
    
    public static void ActivityOnPause(OEJavaActivity Activity)
    {
    	if (mEngineInterfaceObj != null)
    		mEngineInterfaceObj.ActivityOnPause(Activity);
    }
    
    public static boolean ActivityOnBackPressed(OEJavaActivity Activity)
    {
    	// The hook's answer is returned unchanged; with no hook the result is false.
    	if (mEngineInterfaceObj != null)
    	return mEngineInterfaceObj.ActivityOnBackPressed(Activity);
    	
    	return false;
    }
    
    /*
     * Native Java Engine Code
     */
    
	public static void SetExpansionFilePaths()
	{
		// Null below API 8, so the call does nothing there. Otherwise the file list is refreshed
		// first, so the main and patch paths sent to native code reflect the current files.
		if (mExpansionManager != null)
		{
			mExpansionManager.UpdateAPKExpansionFiles();
			
			String mainFilePath = mExpansionManager.GetMainFilePath();
			String patchFilePath = mExpansionManager.GetPatchFilePath();

			JNIApplicationSetExpansionFilePaths(mainFilePath, patchFilePath);
		}
	}

	/*
	 * IAP
	 */
	public static void IAPCreateManager(String [] Products)
	{
		// Creates at most one Google manager: once it exists, later product lists are ignored
		// until Destroy clears the field.
		if (m_bIAPTypeGoogle && mGoogleIAPManager == null) //Using Google IAP
			mGoogleIAPManager = new GoogleIAPManager(Products); 
	}
	
	
	/*
	 * Java Native Interface Methods
	 */
	
	@Override
	public int OnCreateSound(String AssetName)
	{
		// The sound callbacks call mJavaSoundManager directly, relying on it being set, which
		// holds from the constructor until Destroy.
		return mJavaSoundManager.createSoundWithAsset(mAppContext, AssetName);
	}
	
	@Override
	public void OnDestroySound(int SoundHandle)
	{
		mJavaSoundManager.releaseSound(SoundHandle);
	}
	
	@Override
	public void OnPlaySound(int SoundHandle)
	{
		mJavaSoundManager.playSound(SoundHandle);
	}

	@Override
	public void OnPauseSound(int SoundHandle)
	{
		mJavaSoundManager.pauseSound(SoundHandle);
	}

	@Override
	public void OnStopSound(int SoundHandle)
	{
		mJavaSoundManager.stopSound(SoundHandle);
	}

	@Override
	public void OnSetSoundPitch(int SoundHandle, float Pitch)
	{
		mJavaSoundManager.setSoundPitch(SoundHandle, Pitch);
	}

	@Override
	public void OnSetSoundVolume(int SoundHandle, float Volume)
	{
		mJavaSoundManager.setSoundVolume(SoundHandle, Volume);
	}

	@Override
	public void OnSetSoundLoop(int SoundHandle, boolean bLooping)
	{
		mJavaSoundManager.setSoundLoop(SoundHandle, bLooping);
	}

	@Override
	public boolean OnIsSoundPlaying(int SoundHandle)
	{
		return mJavaSoundManager.isSoundPlaying(SoundHandle);
	}

	@Override
	public boolean OnIsSoundPaused(int SoundHandle)
	{
		return mJavaSoundManager.isSoundPaused(SoundHandle);
	}

	@Override
	public void OnSetSFXMasterVolume(float Volume)
	{
		mJavaSoundManager.setSFXMasterVolume(Volume);
	}

	@Override
	public float OnGetSFXMasterVolume()
	{
		return mJavaSoundManager.getSFXMasterVolume();
	}

	@Override
	public void OnPlayMusic(String AssetName, boolean bLooping)
	{
		mJavaSoundManager.playMusic(mAppContext, AssetName, bLooping);
	}

	@Override
	public void OnStopMusic()
	{
		mJavaSoundManager.stopMusic();
	}

	@Override
	public void OnSetMusicVolume(float Volume)
	{
		mJavaSoundManager.setMusicVolume(Volume);
	}

	@Override
	public float OnGetMusicVolume()
	{
		return mJavaSoundManager.getMusicVolume();
	}

	@Override
	public void OnPauseMusic()
	{
		mJavaSoundManager.pauseMusic();
	}

	@Override
	public void OnResumeMusic()
	{
		mJavaSoundManager.resumeMusic();
	}

	@Override
	public void OnTerminateApp()
	{
		// finish() must run on the activity's thread, so it is posted. Clearing MainOEActivity
		// afterwards makes the web view callbacks return early.
		mMainThreadHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (MainOEActivity != null)
				{
					MainOEActivity.finish();
					MainOEActivity = null;
				}
			}
		});
	}
	
	/*
	 * Data Download Library Interface
	 */
	@Override
	public boolean OnDDLIsRequiredDataInstalled()
	{
		return mJavaDataDownloadManager.IsRequiredDataInstalled();
	}

	@Override
	public int OnDDLGetNumRegisteredPacks()
	{
		return mJavaDataDownloadManager.GetNumRegisteredDatapacks();
	}

	@Override
	public void OnDDLCommsPost(final String URL, final String Post, final String ProtocolID)
	{
		// Unlike the other download calls, which run on the caller's thread, the post request is
		// handed to the main thread; the parameters are final so the Runnable can capture them.
		mMainThreadHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mJavaDataDownloadManager.CommsPost(URL, Post, ProtocolID);
			}
		});
	}

	@Override
	public void OnDDLStartPackDownload(int PackID)
	{
		mJavaDataDownloadManager.StartDatapackDownload(PackID);
	}

	@Override
	public float OnDDLGetPackDownloadProgress(int PackID)
	{
		return mJavaDataDownloadManager.GetDatapackDownloadProgress(PackID);
	}

	@Override
	public void OnDDLDeleteDatapack(int PackID)
	{
		mJavaDataDownloadManager.DeleteDatapack(PackID);
	}

	@Override
	public int OnDDLGetDatapackID(String DatapackName)
	{
		return mJavaDataDownloadManager.GetDatapackID(DatapackName);
	}

	@Override
	public String OnDDLGetDatapackName(int PackID)
	{
		return mJavaDataDownloadManager.GetDatapackName(PackID);
	}

	@Override
	public int OnDDLGetDatapackFileSize(int PackID)
	{
		return mJavaDataDownloadManager.GetDatapackFileSize(PackID);
	}

	@Override
	public boolean OnDDLGetDatapackIsRequired(int PackID)
	{
		return mJavaDataDownloadManager.GetDatapackIsRequired(PackID);
	}

	@Override
	public String OnDDLGetDatapackDescription(int PackID)
	{
		return mJavaDataDownloadManager.GetDatapackDescription(PackID);
	}

	@Override
	public String OnDDLGetDatapackFileName(int PackID)
	{
		return mJavaDataDownloadManager.GetDatapackFileName(PackID);
	}

	@Override
	public boolean OnDDLGetDatapackIsInstalled(int PackID)
	{
		return mJavaDataDownloadManager.IsDatapackInstalled(PackID);
	}
	
	/*
	 *  IAP
	 */

	@Override
	public void OnIAPSetProductList(final String[] Products)
	{
		// Manager creation is deferred to the main thread; with no handler the product list is
		// dropped.
		if (mMainThreadHandler != null)
		{
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					IAPCreateManager(Products);
				}
			});
		}
	}

	@Override
	public void OnIAPActivatePurchase(final String ProductID)
	{
		Log.i("OEJavaEngine", "Engine Received Purchase Activate for " + ProductID);
		// Google takes precedence over Amazon. The field is checked again inside the Runnable
		// because Destroy may clear it before the post runs. The Amazon call is made directly on
		// the caller's thread.
		if (mGoogleIAPManager != null)
		{
			if (mMainThreadHandler != null)
			{
				mMainThreadHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (mGoogleIAPManager != null)
							mGoogleIAPManager.ActivatePurchase(ProductID);
					}
				});
			}
		}
		else if (mAmazonIAPManager != null)
		{
			mAmazonIAPManager.ActivatePurchase(ProductID);
		}
	}

	@Override
	public void OnIAPConsumePurchase(final String ProductID)
	{
		Log.i("OEJavaEngine", "Engine Received Purchase Consume for " + ProductID);
		// Only the Google manager is asked to consume; with only an Amazon manager the request is
		// logged and nothing else happens.
		if (mGoogleIAPManager != null)
		{
			if (mMainThreadHandler != null)
			{
				mMainThreadHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (mGoogleIAPManager != null)
							mGoogleIAPManager.ConsumePurchase(ProductID);
					}
				});
			}
		}
	}
	
	@Override
	public boolean OnIAPIsStoreAvailable()
	{
		// Checked in the same order as purchases: Google readiness, then Amazon billing support,
		// then false.
		if (mGoogleIAPManager != null)
			return mGoogleIAPManager.IsReady();
		
		if (mAmazonIAPManager != null)
		{
			return mAmazonIAPManager.IsBillingSupported();
		}
		
		return false;
	}

	@Override
	public int OnIAPGetProductPurchaseState(String ProductID)
	{
		if (mGoogleIAPManager != null)
		{
			// The Google manager's boolean becomes an enum ordinal, so reordering
			// IAPDefines.PurchaseState changes the numbers native code receives. Amazon returns
			// its own int, and with no manager the CANCELED ordinal is returned.
			if (mGoogleIAPManager.NativeIsPurchased(ProductID))
				return IAPDefines.PurchaseState.PURCHASED.ordinal();
			else
				return IAPDefines.PurchaseState.CANCELED.ordinal();
		}
		else if (mAmazonIAPManager != null)
		{			
			return mAmazonIAPManager.GetPurchaseState(ProductID);
		}
		
		return IAPDefines.PurchaseState.CANCELED.ordinal();
	}
	
	@Override
	public int OnIAPGetProductPurchaseCount(String ProductID)
	{
		// The Google branch always reports 0; only the Amazon manager supplies a real count.
		if (mGoogleIAPManager != null)
		{
			return 0; 		
		}
		else if (mAmazonIAPManager != null)
		{			
			return mAmazonIAPManager.GetPurchaseCount(ProductID);
		}
		
		return 0;
	}
	
	/*
	 *  Licensing
	 */
	
	@Override
	public int OnLicensingGetState()
	{
		if (mLicenseManager != null)
			return mLicenseManager.GetLicenseState().ordinal();
		
		// With no license manager, native code receives the LICENSE_MODULE_MISSING ordinal rather
		// than an error.
		return MLDefines.LicenseState.LICENSE_MODULE_MISSING.ordinal();
	}
	
	/*
	 *  Expansion Files
	 */

	@Override
	public int OnExpansionGetState()
	{
		if (mExpansionManager != null)
			return mExpansionManager.GetExpansionState().ordinal();
		
		// Below API 8 no expansion manager exists, so native code sees EXPANSION_MODULE_MISSING
		// and 0 percent.
		return ExpansionManager.ExpansionState.EXPANSION_MODULE_MISSING.ordinal();
	}

	@Override
	public int OnExpansionGetPercentage()
	{
		if (mExpansionManager != null)
			return mExpansionManager.GetExpansionPercentage();
		
		return 0;
	}

	@Override
	public void OnExpansionStartDownload(boolean bStart)
	{
		if (mExpansionManager != null)
			mExpansionManager.StartDownload(bStart);
	}

	@Override
	public boolean OnExpansionDoesFileExist(boolean bMain)
	{
		// The single-argument overload is used here, unlike the constructor's check.
		if (mExpansionManager != null)
			return mExpansionManager.DoesFileExist(bMain);
				
		return false;
	}

	@Override
	public boolean OnExpansionIsFileNeeded()
	{
		if (mExpansionManager != null)
			return mExpansionManager.IsFileNeeded();
						
		return false;
	}
	
	/*
	 *  Social Gaming
	 */

	@Override
	public boolean OnSocialCanSupportAPI(int APIType)
	{
		// Social calls are forwarded only when the manager exists; queries return false and
		// actions do nothing otherwise.
		if (mSocialManager != null)
			return mSocialManager.CanSupportAPI(APIType);
		
		return false;
	}
	
	@Override
	public void OnSocialInit()
	{
		if (mSocialManager != null)
			mSocialManager.Initialise();
	}
	
	@Override
	public boolean OnSocialIsInit()
	{
		if (mSocialManager != null)
			return mSocialManager.IsInitialised();
		
		return false;
	}
	
	@Override
	public void OnSocialSignIn()
	{
		if (mSocialManager != null)
			mSocialManager.SignIn();
	}

	@Override
	public void OnSocialShowOverlay(int OverlayType, int APIType, String ID)
	{
		if (mSocialManager != null)
			mSocialManager.ShowOverlay(OverlayType, APIType, ID);
	}

	@Override
	public void OnSocialUnlockAchievement(int APIType, String ID, float Progress)
	{
		if (mSocialManager != null)
			mSocialManager.UnlockAchievement(APIType, ID, Progress);	
	}

	@Override
	public void OnSocialSubmitLeaderboard(int APIType, String ID, long Score)
	{
		if (mSocialManager != null)
			mSocialManager.SubmitLeaderboard(APIType, ID, Score);	
	}
	
	
	/*
	 *  Cloud Save
	 */
	@Override
	public boolean OnCloudIsSupported()
	{
		// Cloud calls follow the same pattern: false for queries and no action when the manager is
		// absent below API 8 or after Destroy.
		if (mCloudManager != null)
			return mCloudManager.IsSupported();
		
		return false;
	}
	
	@Override
	public boolean OnCloudIsOnNetwork()
	{
		if (mCloudManager != null)
			return mCloudManager.IsOnNetwork();
		
		return false;
	}
	
	@Override
	public void OnCloudSignIn()
	{		
		if (mCloudManager != null)
			mCloudManager.SignIn();
	}
	
	@Override
	public void OnCloudSignOut()
	{		
		if (mCloudManager != null)
			mCloudManager.SignOut();
	}
	
	@Override
	public boolean OnCloudIsSignedIn()
	{
		if (mCloudManager != null)
			return mCloudManager.IsSignedIn();
		
		return false;
	}
	
	@Override
	public void OnCloudReset()
	{
		if (mCloudManager != null)
			mCloudManager.Reset();
	}
	
	@Override
	public void OnCloudAddDocumentInfo(String FilePath, String MIMEType)
	{
		if (mCloudManager != null)
			mCloudManager.AddDocumentInfo(FilePath, MIMEType);
	}
	
	@Override
	public void OnCloudSaveToCloud()
	{
		if (mCloudManager != null)
			mCloudManager.SaveToCloud();
	}
	
	@Override
	public void OnCloudLoadFromCloud()
	{
		if (mCloudManager != null)
			mCloudManager.LoadFromCloud();
	}
	
	/*
	 * WebView
	 */
	
	@Override
	public boolean OnIsWebViewShown()
	{
		// One read, so a finish on the main thread can't clear it between the check and the call
		OEJavaActivity MainActivity = MainOEActivity;
		if (MainActivity != null)
			return MainActivity.IsWebViewShown();
		
		return false;
	}
	
	@Override
	public void OnShowWebView(final String Url, final String Script)
	{
		// The same single read as above; ShowWebView is called on the caller's thread, not posted.
		OEJavaActivity MainActivity = MainOEActivity;
		if (MainActivity != null)
			MainActivity.ShowWebView(Url, Script);
	}
	
	/*
	 * JNI Interface
	 */
	private static native void JNIApplicationOnCreate();
	private static native void JNIApplicationOnTerminate();
	private static native void JNIApplicationSetVersionString(String VersionString);
	private static native void JNIApplicationSetCurrentISOLanguage(String ISOLanguage);
	private static native void JNIApplicationSetAPKPath(String APKPath);
	private static native void JNIApplicationSetSaveDataPath(String SaveDataPath);
	private static native void JNIApplicationSetExternalDataPath(String ExternalDataPath);
	private static native void JNIApplicationSetExternalBackupPath(String ExternalBackupPath);
	private static native void JNIApplicationSetExpansionFilePaths(String MainFilePath, String PatchFilePath);
	
	
	/*
	 * Parent Activity Hook
	 */
	public void SetEngineInterfaceObject(OEJavaEngineInterface obj)
	{
		// The field is static, so the hook applies to every instance and replaces any earlier one;
		// passing null turns the relays off.
		mEngineInterfaceObj = obj;
	}
	
}

/*
 * Bridges a DriveHandler to the engine's main activity. DriveHandler reports sign-in, network and
 * transfer outcomes through the listener callbacks. Each outcome is forwarded to
 * OEJavaEngine.MainOEActivity.CloudOnEvent as a CloudEventType ordinal. Sign-in success and
 * failure only set flags, which OnResume later sends and clears. Most commands reach DriveHandler
 * only after SetEnable(true) and while the handler exists. After Destroy, every call that needs
 * the handler does nothing or returns false.
 */
package com.Lanberex.OEJavaLib.Cloud;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;

public class CloudManager
        implements DriveHandler.DriveHandlerListener
{
	/**
	 * Created in the constructor and nulled by Destroy, so every use checks it for null first.
	 */
	private DriveHandler mDriveHandler = null;

    /**
     * Set by the sign-in callbacks and consumed by OnResume, which delays these two events until
     * the next resume.
     */
    boolean mSendSignInEvent = false;
    boolean mSendSignInFailEvent = false;

    /**
     * Starts false, so the gated commands are no-ops until SetEnable(true) is called.
     */
    boolean mEnabled = false;

    /**
     * DebugLog writes only while this is true; it starts false.
     */
    boolean mCanDebugLog = false;

	public void Destroy()
	{
		if (mDriveHandler != null)
		{
			mDriveHandler.Destroy();
			mDriveHandler = null;
		}
	}
	
	public CloudManager()
	{
		mDriveHandler = new DriveHandler(this);
	}
	
	public void OnCreate(Activity activity)
	{
	}

    public void OnResume(Activity activity)
    {
        // Each flag is cleared before sending, so one sign-in result yields at most one event. If
        // MainOEActivity is null at that moment, the event is dropped, not kept for a later
        // resume.
        if (mSendSignInEvent == true)
        {
            mSendSignInEvent = false;

            if (OEJavaEngine.MainOEActivity != null)
            {
                OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_SIGN_IN.ordinal());
            }
        }

        if (mSendSignInFailEvent == true)
        {
            mSendSignInFailEvent = false;

            if (OEJavaEngine.MainOEActivity != null)
            {
                OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_SIGN_IN_FAIL.ordinal());
            }
        }
    }
	
	/**
	 * Passes every request code through unfiltered; DriveHandler decides which results it handles.
	 */
	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (null != mDriveHandler)
			mDriveHandler.onActivityResult(requestCode, resultCode, data);	
	}
	
	@Override
	public void OnDidSignIn()
	{
        DebugLog("OnDidSignIn");
		// No event is sent here; OnResume delivers it.
		mSendSignInEvent = true;
	}

	@Override
	public void OnDidSignInFail()
	{
        DebugLog("OnDidSignInFail");
	    mSendSignInFailEvent = true;
	}

	
	@Override
	public void OnDidSignOut()
	{
        DebugLog("OnDidSignOut");
		// Unlike sign-in, this and the later callbacks send their event immediately, and drop it
		// when there is no main activity.
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_SIGN_OUT.ordinal());
		}
	}
	
	@Override
	public void OnNoNetworkConnection()
	{
        DebugLog("OnNoNetworkConnection");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_NO_NETWORK_CONNECTION.ordinal());
		}
	}
	
	@Override
	public void OnDidFindNoFiles()
	{
        DebugLog("OnDidFindNoFiles");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_FIND_NO_FILES.ordinal());
		}
	}
	
	
	@Override
	public void OnWillStartUpload()
	{
        DebugLog("OnWillStartUpload");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_WILL_START_UPLOAD.ordinal());
		}
	}
	
	@Override
	public void OnDidUploadFail()
	{
        DebugLog("OnDidUploadFail");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_UPLOAD_FAIL.ordinal());
		}
	}
	
	@Override
	public void OnDidUploadFile()
	{
        DebugLog("OnDidUploadFile");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_UPLOAD_FILE.ordinal());
		}
	}
	
	@Override
	public void OnDidFinishUpload()
	{
        DebugLog("OnDidFinishUpload");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_FINISH_UPLOAD.ordinal());
		}
	}
	
	
	@Override
	public void OnWillStartDownload()
	{
        DebugLog("OnWillStartDownload");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_WILL_START_DOWNLOAD.ordinal());
		}
	}

	@Override
	public void OnDidDownloadFail()
	{
        DebugLog("OnDidDownloadFail");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_DOWNLOAD_FAIL.ordinal());
		}
	}
	
	@Override
	public void OnDidDownloadFile()
	{
        DebugLog("OnDidDownloadFile");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_DOWNLOAD_FILE.ordinal());
		}
	}
	
	@Override
	public void OnDidFinishDownload()
	{
        DebugLog("OnDidFinishDownload");
		if (OEJavaEngine.MainOEActivity != null)
		{
			OEJavaEngine.MainOEActivity.CloudOnEvent(CloudEventType.CLOUD_EVENT_DID_FINISH_DOWNLOAD.ordinal());
		}
	}
	
	
	public void SetEnable(boolean e)
	{
		mEnabled = e;
	}
	
	/**
	 * Reports only the enable flag; it stays true even after Destroy has dropped the handler.
	 */
	public boolean IsSupported()
	{
		return mEnabled;
	}
	
	public boolean IsOnNetwork()
	{
		// Returns false when disabled or destroyed, whatever the real connectivity is.
		if(mEnabled && null != mDriveHandler)
			return mDriveHandler.isNetworkAvailable();
		return false;
	}
	
	public void SignIn()
	{
		// Silently does nothing when disabled, destroyed, or when no main activity is set to pass
		// to DriveHandler.
		if(mEnabled && null != mDriveHandler && null != OEJavaEngine.MainOEActivity)
		    mDriveHandler.SignIn(OEJavaEngine.MainOEActivity);
	}
	
	public void SignOut()
	{
		if(mEnabled && null != mDriveHandler && null != OEJavaEngine.MainOEActivity)
		    mDriveHandler.SignOut(OEJavaEngine.MainOEActivity);
	}
	
	public boolean IsSignedIn()
	{
	    // Not gated by mEnabled, so this still asks DriveHandler while cloud support is disabled.
	    if (null != mDriveHandler)
	        return mDriveHandler.IsSignedIn();
	    return false;
	}
	
	public void Reset()
	{
		// Also ignores mEnabled; only a destroyed handler stops it.
		if (mDriveHandler != null)
		{
			mDriveHandler.Reset();
		}
	}
	
	public void AddDocumentInfo(String filePath, String MIMEType)
	{
		// Calls made before SetEnable(true) are discarded, not queued.
		if(mEnabled && null != mDriveHandler)
		    mDriveHandler.AddDocumentInfo(filePath, MIMEType);
	}

    //--------------------------------
    // Save To Cloud
    //--------------------------------
    public void SaveToCloud()
    {
		// Gated like the other commands; without enable or a handler, nothing runs and no event is
		// sent.
		if(mEnabled && null != mDriveHandler)
		    mDriveHandler.SaveToCloud();
    }
	
	public void LoadFromCloud()
	{
		if(mEnabled && null != mDriveHandler)
		    mDriveHandler.LoadFromCloud();
	}

    public void DebugLog(String strLog)
    {
        if (mCanDebugLog)
        {
            // All messages share the "CloudManager" tag at verbose level.
            Log.v("CloudManager", strLog);
        }
    }

	/* Passed to CloudOnEvent by ordinal */
	enum CloudEventType
	{
		/**
		 * The receiver gets the position, not the name. For example, CLOUD_EVENT_DID_SIGN_OUT is
		 * sent as 2, so inserting or reordering constants changes the numbers the receiver sees.
		 */
		CLOUD_EVENT_DID_SIGN_IN,
		CLOUD_EVENT_DID_SIGN_IN_FAIL,
		CLOUD_EVENT_DID_SIGN_OUT,
		CLOUD_EVENT_NO_NETWORK_CONNECTION,
		CLOUD_EVENT_DID_FIND_NO_FILES,
		CLOUD_EVENT_WILL_START_UPLOAD,
		CLOUD_EVENT_DID_UPLOAD_FAIL,
		CLOUD_EVENT_DID_UPLOAD_FILE,
		CLOUD_EVENT_DID_FINISH_UPLOAD,
		CLOUD_EVENT_WILL_START_DOWNLOAD,
		CLOUD_EVENT_DID_DOWNLOAD_FAIL,
		CLOUD_EVENT_DID_DOWNLOAD_FILE,
		CLOUD_EVENT_DID_FINISH_DOWNLOAD
	};
}

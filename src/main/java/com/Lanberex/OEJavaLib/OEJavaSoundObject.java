/*
 * Wraps one sample in the pool shared through OEJavaSoundManager, keeping the sample handle from
 * load and the stream handle from its latest play. Playback calls act only after the manager has
 * called SetLoaded, and each play overwrites mStreamHandle, so pause, stop and the setters reach
 * only the most recent stream. Effective volume is mVolume times the global effects volume, so 0.5
 * at a master of 0.8 plays at 0.4.
 */
package com.Lanberex.OEJavaLib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

public class OEJavaSoundObject 
{
	final static String TAG = "OEJavaSoundObject";
	
	/**
	 * Pool sample id; 0 means nothing is loaded, which blocks play.
	 */
	private int mSndHandle = 0;
	/**
	 * Set only by play; the pause, stop and setter methods act on it.
	 */
	private int mStreamHandle = 0;
	
	private String mAssetFilename;
	
	private float mVolume = 1.0f;
	private boolean mLoop = false;
	private float mPitch = 1.0f;
	
	private boolean mIsLoaded = false;
	
	public OEJavaSoundObject ()
	{
		
	}
	
	public OEJavaSoundObject (Context ctx, String AssetFilename)
	{
		createWithAsset(ctx, AssetFilename);
	}
	
	/**
	 * Tries the APK assets first, then the expansion files, and returns false when neither yields
	 * a descriptor or the handle is not positive.
	 */
	public boolean createWithAsset (Context ctx, String AssetFilename)
	{
		boolean success = true;
		// A reload drops the previous sample, so a failed one can't leave the old sound playing
		release();
		mIsLoaded = false;
		mAssetFilename = AssetFilename;
		
		AssetManager am = ctx.getAssets();
		AssetFileDescriptor afd = null;
		try 
		{
			afd = am.openFd(AssetFilename);	
		}
		catch (Exception e)
		{
			// Not in the APK assets, try the expansion files
			if (OEJavaEngine.mExpansionManager != null)
			{
				afd = OEJavaEngine.mExpansionManager.GetExpansionFileDescriptor(AssetFilename);
			}
		}
		if (afd != null)
		{
			mSndHandle = OEJavaSoundManager.mSFXPlayer.load(afd, 1);
			// The pool keeps its own copy of the descriptor
			try
			{
				afd.close();
			}
			catch (Exception e)
			{
			}
		}
	
		if (mSndHandle <= 0)
		{
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Zeroing the handle makes a repeated call do nothing and stops play on a released object.
	 */
	public void release ()
	{
		if (mSndHandle > 0)
		{
			OEJavaSoundManager.mSFXPlayer.unload(mSndHandle);
		}
		mSndHandle = 0;
	}
	
	public void SetLoaded ()
	{
		mIsLoaded = true;
	}
	
	public int GetSndHandle ()
	{
		return mSndHandle;
	}
	
	public String GetFileName ()
	{
		return mAssetFilename;
	}
	
	/// Playback functions /////////////////////////////////////////////////////////////////////////
	public synchronized void play ()
	{
		// Plays at priority 0 with the same scaled volume on left and right, using the stored loop
		// flag and pitch as the rate.
		if (mSndHandle > 0 && mIsLoaded)
		{
			int Loop = 0;
			if (mLoop) 
			{
				Loop = -1;  // -1 loops forever
			}
			
			mStreamHandle = OEJavaSoundManager.mSFXPlayer.play(mSndHandle, (mVolume * OEJavaSoundManager.GlobalSFXVolume), (mVolume * OEJavaSoundManager.GlobalSFXVolume), 0, Loop, mPitch);
		}
	}
	
	public synchronized void pause ()
	{
		if (mStreamHandle > 0 && mIsLoaded)
		{
			OEJavaSoundManager.mSFXPlayer.pause(mStreamHandle);
		}
	}
	
	public synchronized void stop ()
	{
		if (mStreamHandle > 0 && mIsLoaded)
		{
			OEJavaSoundManager.mSFXPlayer.stop(mStreamHandle);
		}
	}
	
	/**
	 * A new pitch applies to the current stream right away and to every later play.
	 */
	public void setPitch (float pitch)
	{
		mPitch = pitch;
		if (mStreamHandle > 0 && mIsLoaded)
		{
			OEJavaSoundManager.mSFXPlayer.setRate(mStreamHandle, mPitch);
		}
	}
	
	public void setVolume (float volume)
	{
		mVolume = volume;
		if (mStreamHandle > 0 && mIsLoaded)
		{
			OEJavaSoundManager.mSFXPlayer.setVolume(mStreamHandle, (mVolume * OEJavaSoundManager.GlobalSFXVolume), (mVolume * OEJavaSoundManager.GlobalSFXVolume));
		}
	}
	
	public void updateGlobalSFXVolume ()
	{
		if (mStreamHandle > 0 && mIsLoaded)
		{
			OEJavaSoundManager.mSFXPlayer.setVolume(mStreamHandle, (mVolume * OEJavaSoundManager.GlobalSFXVolume), (mVolume * OEJavaSoundManager.GlobalSFXVolume));
		}
	}
	
	public float getVolume ()
	{
		return mVolume;
	}
	
	/**
	 * The loop setting is stored for later plays and also applied to the stream already running.
	 */
	public void setLoop (boolean bLoop)
	{
		mLoop = bLoop;
		if (mStreamHandle > 0 && mIsLoaded)
		{
			int Loop = 0;
			if (mLoop) 
			{
				Loop = -1;  // -1 loops forever
			}
			
			// Sets the loop mode for a specific stream.
			OEJavaSoundManager.mSFXPlayer.setLoop(mStreamHandle, Loop);	
		}
	}

	public boolean isSoundPlaying ()
	{
		return false;
	}
	
	public boolean isSoundPaused ()
	{
		return false;
	}
}//~OEJavaSoundObject

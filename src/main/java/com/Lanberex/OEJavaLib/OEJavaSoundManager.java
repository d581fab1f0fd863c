/*
 * Plays short effects through one SoundPool shared by every OEJavaSoundObject, and one streamed
 * track through an OEJavaMusicObject. Callers get each effect as an index into a 256-slot table
 * and pass that index to every later call; indices out of range or pointing at an empty slot are
 * ignored. Loading is asynchronous: the pool's load callback finds the slot by its sample handle
 * and marks it loaded, and only then will it play. The master volumes are static so that sound
 * objects can scale their own volume by GlobalSFXVolume.
 */
package com.Lanberex.OEJavaLib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class OEJavaSoundManager 
{
	final static String TAG = "OEJavaSoundManager";
	
	/**
	 * Caps the number of effects sounding at once and sets the slot-table size, so valid indices
	 * run from 0 to 255.
	 */
	final static int NUM_SIMULTANEOUS_SFX_MAX = 12;
	final static int NUM_SOUNDOBJECTS_MAX = 256;
	
	/*
	 * 	    SoundPool(int maxStreams, int streamType, int srcQuality)
	 *      Constructs a SoundPool object with the following characteristics:
				maxStreams: the maximum number of simultaneous streams for this SoundPool object
				streamType: the audio stream type as described in AudioManager For example, game applications will normally use STREAM_MUSIC.
				srcQuality: the sample-rate converter quality. Use 0 for the default.
	 */
	public static SoundPool mSFXPlayer; 
	private OEJavaSoundObject mSoundObject[] = new OEJavaSoundObject[NUM_SOUNDOBJECTS_MAX];
	private OEJavaMusicObject mMusicObject;
	
	/**
	 * Static so that OEJavaSoundObject can read the effects level when it computes stream volume.
	 */
	public static float GlobalMusicVolume = 1.0f;
	public static float GlobalSFXVolume = 1.0f;
	
	public OEJavaSoundManager ()
	{
		// The pool is static and shared with every OEJavaSoundObject, so building a second manager
		// releases and replaces the pool that sounds were loaded into. At most 12 effects sound at
		// once.
		if (mSFXPlayer != null)
		{
			mSFXPlayer.release();
		}
		mSFXPlayer = new SoundPool(NUM_SIMULTANEOUS_SFX_MAX, AudioManager.STREAM_MUSIC, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			// Loads finish asynchronously. play() ignores a sound until this callback marks its
			// handle loaded; a failed load (nonzero status) is never marked.
			mSFXPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
			{
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
				{
					if (status == 0)
					{
						SetSoundHandleLoaded(sampleId);
					}
				}	
			});
		}
	}
	
	/**
	 * Frees every slot and the music before releasing the pool itself.
	 */
	public void releaseAll ()
	{
		for (int i = 0; i < NUM_SOUNDOBJECTS_MAX; ++i)
		{
			if (mSoundObject[i] != null)
			{
				mSoundObject[i].release();
				mSoundObject[i] = null;
			}
		}
		
		if (mMusicObject != null)
		{
			mMusicObject.release();
			mMusicObject = null;
		}
		
		mSFXPlayer.release();
	}
	
	public void reloadAll ()
	{
	}
	
	/// Sound functions ////////////////////////////////////////////////////////////////////////////
	public int createSoundWithAsset (Context ctx, String AssetFilename)
	{
		// Returns the lowest free slot, now holding the new sound, or -1 when all 256 slots are
		// taken or the asset loads from neither the APK nor the expansion files; a failed load
		// frees its slot again. With slots 0 to 2 used and slot 1 released, the next call returns
		// 1.
		int SndIndex = GetFreeSlotIndex(); 
		if (SndIndex >= 0)
		{
			mSoundObject[SndIndex] = new OEJavaSoundObject();
			
			if (mSoundObject[SndIndex].createWithAsset(ctx, AssetFilename))
			{
				// Without a load-complete listener, treat the sound as loaded right away
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				{
					SetSoundHandleLoaded(mSoundObject[SndIndex].GetSndHandle());
				}
			}
			else
			{
				mSoundObject[SndIndex].release();
				mSoundObject[SndIndex] = null;
				SndIndex = -1;
			}
		}
	
		return SndIndex;
	}
	
	public void releaseSound (int index)
	{
		if ((index >= 0) && (index < NUM_SOUNDOBJECTS_MAX) && (mSoundObject[index] != null))
		{
			mSoundObject[index].release();
			mSoundObject[index] = null;
		}
	}
	
	public void playSound (int index)
	{
		if ((index >= 0) && (index < NUM_SOUNDOBJECTS_MAX) && (mSoundObject[index] != null))
		{
			mSoundObject[index].play();
			
		}
	}
	
	public void pauseSound (int index)
	{
		if ((index >= 0) && (index < NUM_SOUNDOBJECTS_MAX) && (mSoundObject[index] != null))
		{
			mSoundObject[index].pause();
		}
	}
	
	public void stopSound (int index)
	{
		if ((index >= 0) && (index < NUM_SOUNDOBJECTS_MAX) && (mSoundObject[index] != null))
		{
			mSoundObject[index].stop();
		}
	}
	
	public void setSoundPitch (int index, float pitch)
	{
		if ((index >= 0) && (index < NUM_SOUNDOBJECTS_MAX) && (mSoundObject[index] != null))
		{
			mSoundObject[index].setPitch(pitch);
		}
	}
	
	public void setSoundVolume (int index, float volume)
	{
		if ((index >= 0) && (index < NUM_SOUNDOBJECTS_MAX) && (mSoundObject[index] != null))
		{
			mSoundObject[index].setVolume(volume);
			mSoundObject[index].updateGlobalSFXVolume();
			
		}
	}
	
	
	public void setSoundLoop (int index, boolean bLoop)
	{
		if ((index >= 0) && (index < NUM_SOUNDOBJECTS_MAX) && (mSoundObject[index] != null))
		{
			mSoundObject[index].setLoop(bLoop);
		}
	}
	
	public boolean isSoundPlaying (int index)
	{
		boolean isPlaying = false;
		if ((index >= 0) && (index < NUM_SOUNDOBJECTS_MAX) && (mSoundObject[index] != null))
		{
			isPlaying = mSoundObject[index].isSoundPlaying();
		}
		return isPlaying;
	}

	public boolean isSoundPaused (int index)
	{
		boolean isPaused = false;
		if ((index >= 0) && (index < NUM_SOUNDOBJECTS_MAX) && (mSoundObject[index] != null))
		{
			isPaused = mSoundObject[index].isSoundPaused();
		}
		return isPaused;
	}
	
	/**
	 * Stores the new master level and rescales every stream already started; sounds played later
	 * pick it up in play.
	 */
	public void setSFXMasterVolume (float volume)
	{
		GlobalSFXVolume = volume;
		
		for (int i = 0; i < NUM_SOUNDOBJECTS_MAX; ++i)
		{
			if (mSoundObject[i] != null)
			{
				mSoundObject[i].updateGlobalSFXVolume();
			}
		}
	}
	
	public float getSFXMasterVolume ()
	{
		return GlobalSFXVolume;
	}
	
	/// Music functions ////////////////////////////////////////////////////////////////////////////
	public void playMusic (Context ctx, String AssetFilename, boolean bLoop)
	{
		// Replaces any current track; a track that fails to load leaves no music playing. The
		// stored master level is applied right after play.
		if (mMusicObject != null)
		{
			mMusicObject.release();
			mMusicObject = null;
		}
		
		mMusicObject = new OEJavaMusicObject();
		if (mMusicObject.createWithAsset(ctx, AssetFilename))
		{
			mMusicObject.setLoop(bLoop);
			mMusicObject.play();
			mMusicObject.setVolume(GlobalMusicVolume);
		}
		else
		{
			mMusicObject.release();
			mMusicObject = null;
		}
	}
	
	public void stopMusic ()
	{
		if (mMusicObject != null)
		{
			mMusicObject.release();
			mMusicObject = null;
		}
	}
	
	/**
	 * Stored even when no music is loaded, so the next playMusic uses it.
	 */
	public void setMusicVolume (float volume)
	{
		GlobalMusicVolume = volume;
		if (mMusicObject != null)
		{
			mMusicObject.setVolume(volume);
		}
	}
	
	public float getMusicVolume ()
	{
		return GlobalMusicVolume;
	}
	
	public void pauseMusic ()
	{
		if (mMusicObject != null)
		{
			mMusicObject.pause();
		}
	}
	
	public void resumeMusic ()
	{
		if (mMusicObject != null)
		{
			mMusicObject.play();
		}
	}
	
	/// Helper functions ///////////////////////////////////////////////////////////////////////////
	private int GetFreeSlotIndex ()
	{
		// A linear scan where the first empty slot wins.
		int FreeSlotIndex = -1;
		for (int i = 0; i < NUM_SOUNDOBJECTS_MAX; ++i)
		{
			if (mSoundObject[i] == null)
			{
				FreeSlotIndex = i;
				break;
			}
		}
		
		return FreeSlotIndex;
	}
	
	/**
	 * Matches the pool's sample id against each slot's handle and marks the first match; an id
	 * with no matching slot is ignored.
	 */
	private void SetSoundHandleLoaded (int sndHandle)
	{
		for (int i = 0; i < NUM_SOUNDOBJECTS_MAX; ++i)
		{
			if ((mSoundObject[i] != null) && (mSoundObject[i].GetSndHandle() == sndHandle))
			{
				mSoundObject[i].SetLoaded();
				break;
			}
		}
	}
}//~OEJavaSoundManager

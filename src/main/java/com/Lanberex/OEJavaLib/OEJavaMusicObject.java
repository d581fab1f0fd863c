package com.Lanberex.OEJavaLib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

/**
 * Wraps one MediaPlayer. mPlaying is this object's own record of state and is only cleared by
 * pause, stop, release, a failed start or a non-looping completion.
 */
public class OEJavaMusicObject {
     
    static final String TAG = "OEJavaMusicObject";
  
    private MediaPlayer mPlayer;
    private boolean mPlaying = false;
    private boolean mLoop = false;
    private String name;
    
    /**
     * mPlayer stays null until createWithAsset. Every method checks for null, so an unloaded
     * object does nothing.
     */
    public OEJavaMusicObject() {
       // Do nothing.  The caller will set the source of the object
    }
   
    public OEJavaMusicObject(Context ctx, int resID) {
        name = ctx.getResources().getResourceName(resID);
        mPlayer = MediaPlayer.create(ctx, resID);
        SetCompletionListener();
    }
    
    public OEJavaMusicObject(Context ctx, String AssetFilename) {
        createWithAsset(ctx, AssetFilename);
    }
    
    /**
     * Releases any previous player first, so one object can be reloaded. Looks in the .apk first,
     * then in the expansion file. Returns false, leaving mPlayer null, if neither source opened or
     * prepare failed.
     */
    public boolean createWithAsset(Context ctx, String AssetFilename) {
        release();
        
        name = AssetFilename;
        mPlayer = new MediaPlayer();
        AssetManager am = ctx.getAssets();
        AssetFileDescriptor afd = null;
        
        
        // first try to open file from the .apk
        try {               
            afd = am.openFd(AssetFilename);
        } catch (Exception ex) {
            // if there is not one,
            // try looking in main resource expansion file
            if (OEJavaEngine.mExpansionManager != null) {
                // Reached only when openFd throws, not when it returns normally.
                afd = OEJavaEngine.mExpansionManager.GetExpansionFileDescriptor(AssetFilename);
            }          
        } 
        
        // only set a data source if the asset was found
        if (afd != null) {
        
            try {
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } catch (Exception ex) {
                ex.printStackTrace();
                mPlayer.release();
                mPlayer = null; 
            } finally {
                try {
                    afd.close();
                } catch (Exception ex) {
                }
            }
        }
        
        if (mPlayer != null) {
            try {
                // prepare is synchronous, so this call blocks until the player is ready.
                mPlayer.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
                mPlayer.release();
                mPlayer = null;
            }
        }
        
        SetCompletionListener();
        // A newly loaded player always starts at the shared global music volume.
        updateGlobalVolume();
        return(mPlayer != null);
    }
    
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlaying = false;
    }
    
    
    public String getName() {
        return name;
    }

    public synchronized void play() {
        if ((!mPlaying) && (mPlayer != null)) { 
            mPlaying = true;
            try {
                mPlayer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                mPlaying = false;
            }
        }
    }
    
    public synchronized void pause() {
        if ((mPlaying) && (mPlayer != null)) {
            mPlaying = false;
            mPlayer.pause();
        }
    }
    
    public synchronized void stop() {
        if ((mPlaying) && (mPlayer != null)) {
            mPlaying = false;
            mPlayer.stop();
            // A stopped player must be prepared again before the next start
            try {
                mPlayer.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public void setPitch(float pitch) {    
    }
    
    public void setVolume(float volume) {
        if (mPlayer != null) {
            // Changes the volume shared by every music object, but only this player is updated at
            // once. Others take it on their next updateGlobalVolume.
            OEJavaSoundManager.GlobalMusicVolume = volume;
            mPlayer.setVolume(volume, volume);
        }
    }
    
    public void updateGlobalVolume() {
        if (mPlayer != null) {
            mPlayer.setVolume(OEJavaSoundManager.GlobalMusicVolume, OEJavaSoundManager.GlobalMusicVolume);
        }
    }
    
    public float getVolume() {
        //  Only volume returned is the global music volume to which all music objects are set.
        return OEJavaSoundManager.GlobalMusicVolume;
    }
    
    public void setLoop(boolean bLoop) {
        mLoop = bLoop;
    }
    
    public boolean isSoundPlaying() {
        return mPlaying;
    }
    
    public boolean isSoundPaused() {
        // Also true for a stopped or never-started object, because it is simply the negation of
        // mPlaying.
        return !mPlaying;
    }
    
    private void SetCompletionListener() {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Looping is done by restarting here, so a setLoop change takes effect at the
                    // next completion.
                    if (mLoop) {
                        mp.start();
                    } else {
                        mPlaying = false;
                    }
                }    
            });
        }
    }
}

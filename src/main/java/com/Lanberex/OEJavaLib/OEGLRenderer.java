/*
 * Bridges an OpenGL surface to native code: the GL callbacks and the onJNI* wrappers each pass
 * their arguments unchanged to a matching static native method. OEGLSurfaceView calls every
 * wrapper from a runnable it hands to queueEvent, so the native surface, touch and activity calls
 * arrive on the GL thread in posting order, interleaved with frame drawing. The one piece of
 * shared state is OEJavaActivity.m_bNativePauseInProgress, which the pause wrapper clears to
 * release the activity's main thread.
 */
package com.Lanberex.OEJavaLib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class OEGLRenderer implements GLSurfaceView.Renderer
{
	// Native Methods
	// Renderer
    private static native void JNIRendererOnCreate();
    /**
     * Receives the surface size in pixels; GLSurfaceView calls onSurfaceChanged after
     * onSurfaceCreated and again on each resize or rotation.
     */
    private static native void JNIRendererOnSurfaceChanged(int w, int h);
    private static native void JNIRendererOnDrawFrame();
    // Surface
    private static native void JNISurfaceOnTouchAdd(int PtrIndex, float X, float Y);
    /**
     * PtrIndex carries a MotionEvent pointer id, not a pointer index, so one finger keeps the same
     * value across its add, move and remove calls.
     */
    private static native void JNISurfaceOnTouchRemove(int PtrIndex, float X, float Y);
    private static native void JNISurfaceOnTouchMove(int PtrIndex, float X, float Y);
    private static native void JNISurfacePause();
    private static native void JNISurfaceResume();
    private static native void JNISurfaceDestroyed();
    // Activity
    private static native void JNIActivityOnCreate();
    private static native void JNIActivityBeforePause();
    private static native void JNIActivityResume();
    private static native void JNIActivityWindowFocusChanged(boolean bHasFocus);
    private static native void JNIActivityHardwareBackPressed();
    private static native void JNIActivityIAPProductChangedState(String ProductID, int NewState);
    private static native void JNIActivityIAPError(String ProductID, int RequestType, int ErrorCode);
    private static native void JNIActivityExpansionChangedState(int State, long CurrentSize, long TotalSize);
    private static native void JNIActivitySocialOnEvent(int Event);
    private static native void JNIActivitySocialPlayerChanged(String PlayerName, String PlayerID);
    private static native void JNIActivityCloudOnEvent(int Event);
	
	// Renderer
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// GLSurfaceView calls this on the GL thread whenever a new EGL surface is created,
		// including after the context is lost, so the native side can be told more than once per
		// process.
		JNIRendererOnCreate();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		JNIRendererOnSurfaceChanged(w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		JNIRendererOnDrawFrame();
	}
	
	// Surface
	public void onJNISurfaceOnTouchAdd(int PtrIndex, float X, float Y)
	{
		JNISurfaceOnTouchAdd(PtrIndex, X, Y);
	}

	public void onJNISurfaceOnTouchRemove(int PtrIndex, float X, float Y)
	{
		JNISurfaceOnTouchRemove(PtrIndex, X, Y);
	}
	
	public void onJNISurfaceOnTouchMove(int PtrIndex, float X, float Y)
	{
		JNISurfaceOnTouchMove(PtrIndex, X, Y);
	}
	
	public void onJNISurfacePause()
	{
		JNISurfacePause();
	}

	public void onJNISurfaceResume()
	{
		JNISurfaceResume();
	}
	
	public void onJNISurfaceDestroyed()
	{
		JNISurfaceDestroyed();
	}
	
	// Activity
	public void onJNIActivityOnCreate()
	{
		JNIActivityOnCreate();
	}

	public void onJNIActivityBeforePause()
	{
		JNIActivityBeforePause();
		// The flag is cleared only after the native call returns; the activity's main thread
		// busy-waits on it, so clearing it earlier would let the activity finish pausing while
		// native pause code is still running.
		OEJavaActivity.m_bNativePauseInProgress = false;	// Lets main thread know pause is complete
	}

	public void onJNIActivityResume()
	{
		JNIActivityResume();
	}
	
	public void onJNIActivityWindowFocusChanged(boolean bHasFocus)
	{
		JNIActivityWindowFocusChanged(bHasFocus);
	}
	
	public void onJNIActivityHardwareBackPressed()
	{
		JNIActivityHardwareBackPressed();
	}

	public void onJNIActivityIAPProductChangedState(String ProductID, int NewState)
	{
		JNIActivityIAPProductChangedState(ProductID, NewState);
	}

	public void onJNIActivityIAPError(String ProductID, int RequestType, int ErrorCode)
	{
		JNIActivityIAPError(ProductID, RequestType, ErrorCode);
	}
	
	public void onJNIActivityExpansionChangedState(int State, long CurrentSize, long TotalSize)
	{
		JNIActivityExpansionChangedState(State, CurrentSize, TotalSize);
	}
	
	public void onJNIActivitySocialOnEvent(int Event)
	{
		JNIActivitySocialOnEvent(Event);
	}

	public void onJNIActivitySocialPlayerChanged(String PlayerName, String PlayerID)
	{
		JNIActivitySocialPlayerChanged(PlayerName, PlayerID);
	}

	public void onJNIActivityCloudOnEvent(int Event)
	{
		JNIActivityCloudOnEvent(Event);
	}
}

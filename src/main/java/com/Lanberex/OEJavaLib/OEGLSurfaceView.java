/*
 * Hosts the GL surface and moves all input and lifecycle traffic onto the GL thread: touches,
 * surface pause, resume and destroy, and the activity callbacks are each wrapped in a runnable and
 * posted with queueEvent to the single OEGLRenderer it owns. Touch handling turns MotionEvent
 * actions into add, remove and move calls keyed by pointer id.
 */
package com.Lanberex.OEJavaLib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class OEGLSurfaceView extends GLSurfaceView
{
	OEGLRenderer m_Renderer = new OEGLRenderer();

	public OEGLSurfaceView(Context context)
	{
		super(context);
		// setRenderer starts the GL thread that queueEvent posts to, so it must run here before
		// any forwarding method is called.
		setRenderer(m_Renderer);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Grab the number of pointers and compare event action, see if we need to create queue event
		
	        int Action = event.getAction();
	        int PointerCount = event.getPointerCount();
	        
		// getAction returns the action with the pointer index bits included, so each constant
		// matches one index: 0 for ACTION_DOWN or ACTION_POINTER_DOWN, 1 and 2 for the numbered
		// forms; a down for a higher index matches no branch and nothing is queued.
		if (Action == MotionEvent.ACTION_DOWN ||
			Action == MotionEvent.ACTION_POINTER_DOWN ||
			Action == MotionEvent.ACTION_POINTER_2_DOWN ||
			Action == MotionEvent.ACTION_POINTER_3_DOWN)
		{
			// Example: with one finger held, a second finger gives ACTION_POINTER_2_DOWN, so Ptr
			// is 1 and that finger's id and position are read at index 1.
			int Ptr = (Action == MotionEvent.ACTION_DOWN) ? 0
				: (Action == MotionEvent.ACTION_POINTER_DOWN) ? 0
				: (Action == MotionEvent.ACTION_POINTER_2_DOWN) ? 1
				: (Action == MotionEvent.ACTION_POINTER_3_DOWN) ? 2
				: 0;
			// Values are copied into finals before posting because the MotionEvent may be recycled
			// once onTouchEvent returns, before the runnable runs.
			final int PtrIndex = event.getPointerId(Ptr);
			final float X = event.getX(Ptr);
			final float Y = event.getY(Ptr);

			queueEvent(new Runnable(){
				public void run() {
					m_Renderer.onJNISurfaceOnTouchAdd(PtrIndex, X, Y);
				}});
		}
		else if (Action == MotionEvent.ACTION_UP ||
			Action == MotionEvent.ACTION_CANCEL ||
			Action == MotionEvent.ACTION_POINTER_UP ||
			Action == MotionEvent.ACTION_POINTER_2_UP ||
			Action == MotionEvent.ACTION_POINTER_3_UP)
		{
			// ACTION_CANCEL is treated as a release of index 0 only, so a single remove is queued
			// for it.
			int Ptr = (Action == MotionEvent.ACTION_UP) ? 0
				: (Action == MotionEvent.ACTION_CANCEL) ? 0
				: (Action == MotionEvent.ACTION_POINTER_UP) ? 0
				: (Action == MotionEvent.ACTION_POINTER_2_UP) ? 1
				: (Action == MotionEvent.ACTION_POINTER_3_UP) ? 2
				: 0;
			final int PtrIndex = event.getPointerId(Ptr);
			final float X = event.getX(Ptr);
			final float Y = event.getY(Ptr);

			queueEvent(new Runnable(){
				public void run() {
					m_Renderer.onJNISurfaceOnTouchRemove(PtrIndex, X, Y);
				}});
		}
		else if (Action == MotionEvent.ACTION_MOVE)
		{
			// A move reports all pointers together, so one move is queued per pointer with its
			// current position; historical samples are not forwarded.
			for (int j = 0; j < PointerCount; j++)
			{
				final int PtrIndex = event.getPointerId(j);
				final float X = event.getX(j);
				final float Y = event.getY(j);

				queueEvent(new Runnable(){
					public void run() {
						m_Renderer.onJNISurfaceOnTouchMove(PtrIndex, X, Y);
					}});
			}
		}
		
		// Returning true claims the gesture so later move and up events keep coming to this view.
		return true;
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNISurfacePause();
			}});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (OEJavaEngine.mGoogleIAPManager != null)
			OEJavaEngine.mGoogleIAPManager.OnResume();
		
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNISurfaceResume();
			}});
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Queued before super.surfaceDestroyed, which blocks until the GL thread has released the
		// surface.
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNISurfaceDestroyed();
			}});
		
		super.surfaceDestroyed(holder);
	}
	
	public void onJNIActivityOnCreate()
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivityOnCreate();
			}});
	}
	
	
	/**
	 * OEJavaActivity spins on the main thread until this runnable clears its pause flag, so the
	 * main thread stays blocked until the GL thread reaches it.
	 */
	public void onJNIActivityBeforePause()
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivityBeforePause();
			}});
	}
		
	public void onJNIActivityResume()
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivityResume();
			}});
	}
	
	public void onJNIActivityWindowFocusChanged(final boolean bHasFocus)
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivityWindowFocusChanged(bHasFocus);
			}});
	}
	
	public void onJNIActivityHardwareBackPressed()
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivityHardwareBackPressed();
			}});
	}
	
	public void onJNIActivityIAPProductChangedState(final String ProductID, final int NewState)
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivityIAPProductChangedState(ProductID, NewState);
			}});
	}

	public void onJNIActivityIAPError(final String ProductID, final int RequestType, final int ErrorCode)
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivityIAPError(ProductID, RequestType, ErrorCode);
			}});
	}
	
	public void onJNIActivityExpansionChangedState(final int State, final long CurrentSize, final long TotalSize)
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivityExpansionChangedState(State, CurrentSize, TotalSize);
			}});
	}
	
	public void onJNIActivitySocialOnEvent(final int Event)
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivitySocialOnEvent(Event);
			}});
	}

	public void onJNIActivitySocialPlayerChanged(final String PlayerName, final String PlayerID)
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivitySocialPlayerChanged(PlayerName, PlayerID);
			}});
	}

	public void onJNIActivityCloudOnEvent(final int Event)
	{
		queueEvent(new Runnable(){
			public void run() {
				m_Renderer.onJNIActivityCloudOnEvent(Event);
			}});
	}
}

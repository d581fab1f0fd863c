package com.Lanberex.OEJavaLib.Social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.GamesClient;

/**
 * Keeps the Play games client connected while the activity is started and tells its listener when
 * the player signs in, fails to sign in or signs out. After a sign-out the client connects again
 * only when the user asks to sign in.
 */
public class PlayServiceHandler implements GamesClient.ConnectionCallbacks, GamesClient.OnConnectionFailedListener
{
	private Activity					mActivity = null;
	private GamesClient					mGamesClient = null;
	private PlayServiceHandlerListener	mListener = null;
	private boolean						mConnectOnStart = true;
	
	// Debug
	private boolean			mCanDebugLog = false;
	
	public interface PlayServiceHandlerListener
	{
		void	OnPlayServiceDidSignIn();
		void	OnPlayServiceDidSignInFail();
		void	OnPlayServiceDidSignOut();
	}
	
	public PlayServiceHandler(Activity activity)
	{
		mActivity = activity;
	}
	
	public void setup(PlayServiceHandlerListener listener)
	{
		mListener = listener;
		mGamesClient = new GamesClient(mActivity, this, this);
	}
	
	public void Destroy()
	{
		if(mGamesClient != null)
		{
			mGamesClient.disconnect();
			mGamesClient = null;
		}
		mListener = null;
	}
	
	public void onStart(Activity activity)
	{
		if(mConnectOnStart == true)
		{
			DebugLog("Connect on start");
			mGamesClient.connect();
		}
	}
	
	public void onStop()
	{
		mGamesClient.disconnect();
	}
	
	public void onActivityResult(int request, int response, Intent data)
	{
		// Sign-in opens no screen of its own, so no result is awaited; the client reconnects in
		// onStart when an overlay closes.
		DebugLog("onActivityResult " + request + " " + response);
	}
	
	public void beginUserInitiatedSignIn()
	{
		mConnectOnStart = true;
		if(isSignedIn() == true)
		{
			onConnected(null);
		}
		else
		{
			mGamesClient.connect();
		}
	}
	
	public GamesClient getGamesClient()
	{
		return mGamesClient;
	}
	
	public boolean isSignedIn()
	{
		return mGamesClient != null && mGamesClient.isConnected();
	}
	
	@Override
	public void onConnected(Bundle connectionHint)
	{
		DebugLog("Signed in");
		if(mListener != null)
		{
			mListener.OnPlayServiceDidSignIn();
		}
	}
	
	@Override
	public void onConnectionFailed(int statusCode)
	{
		DebugLog("Sign in failed " + statusCode);
		if(mListener != null)
		{
			mListener.OnPlayServiceDidSignInFail();
		}
	}
	
	@Override
	public void onDisconnected()
	{
		// Signed out: stay signed out until the user signs in again
		DebugLog("Signed out");
		mConnectOnStart = false;
		if(mListener != null)
		{
			mListener.OnPlayServiceDidSignOut();
		}
	}
	
	public void DebugLog(String text)
	{
		if(mCanDebugLog == true)
		{
			Log.v("PlayServiceHandler",text);
		}
	}
}

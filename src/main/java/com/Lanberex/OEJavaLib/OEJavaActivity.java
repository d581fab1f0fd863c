package com.Lanberex.OEJavaLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Hosts the GL view and drives native start and pause. Native code runs only while the activity is
 * resumed and the window has focus. mNativeCodeRunning records which state it is in, so each
 * native resume is matched by exactly one native pause.
 */
public class OEJavaActivity extends Activity
{
	/**
	 * Set by the main thread before the native pause is queued, and cleared by the GL thread when
	 * that pause returns. It is volatile so the spinning loops see the clear.
	 */
	public static volatile boolean m_bNativePauseInProgress = false;
	
	private OEGLSurfaceView m_GLView;
	
	private PowerManager.WakeLock m_wl;
	
	private WebView m_webView;
	private String m_webScript = null;
	private boolean m_bCopiedWebViewFiles = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		OEJavaEngine.MainOEActivity = this;
		m_GLView = new OEGLSurfaceView(this);
		setContentView(m_GLView);
		m_GLView.onJNIActivityOnCreate();
		
		if (OEJavaEngine.mExpansionManager != null)
			OEJavaEngine.mExpansionManager.OnCreate(this);
		
		if (OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnCreate(this);
		if (OEJavaEngine.mCloudManager != null)
			OEJavaEngine.mCloudManager.OnCreate(this);
			
		OEJavaEngine.ActivityOnCreate(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		OEJavaEngine.ActivityOnStart(this);
		
		if (OEJavaEngine.mAmazonIAPManager != null)
			OEJavaEngine.mAmazonIAPManager.ActivityOnStart(this);
		
		if (OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		OEJavaEngine.ActivityOnStop(this);
		
		if (OEJavaEngine.mExpansionManager != null)
			OEJavaEngine.mExpansionManager.OnStop(this);
		
		if (OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnStop(this);
	}

	@Override
	protected void onResume()
	{
		OEJavaEngine.ActivityOnResume(this);
		
		if (OEJavaEngine.mAmazonIAPManager != null)
			OEJavaEngine.mAmazonIAPManager.ActivityOnResume();
		
		if (OEJavaEngine.mExpansionManager != null)
			OEJavaEngine.mExpansionManager.OnResume(this);
		
		if (OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnResume();
		
		if (OEJavaEngine.mCloudManager != null)
			OEJavaEngine.mCloudManager.OnResume(this);
		
		// Create power manager wake lock
		if (m_wl == null)
		{
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		    // At most one lock is held. onPause and onDestroy release it and null the field, so
		    // the next resume takes a fresh one.
		    m_wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "OETag");
		    m_wl.acquire();
		}
		
		super.onResume();
		m_GLView.onResume();
		
		// If native code has not started yet meaning first creation of program, and has focus
		if (OEJavaEngine.mNativeCodeRunning == false && hasWindowFocus() == true)
		{
			// Go ahead and run native code
			m_GLView.onJNIActivityResume();
			// Only whichever of onResume and onWindowFocusChanged comes second passes this check.
			// Setting the flag straight away stops the other one from queuing a second native
			// resume.
			OEJavaEngine.mNativeCodeRunning = true;
		}
		
		// For Marketplace
		if (OEJavaEngine.mLicenseManager != null)
			OEJavaEngine.mLicenseManager.UpdateLicenseAccessState();
	}

	@Override
	protected void onPause()
	{
		OEJavaEngine.ActivityOnPause(this);
		
		// Release wake lock
		if (m_wl != null)
		{
			m_wl.release();
		    m_wl = null;
		}
		
		super.onPause();
		m_GLView.onPause();

		if (OEJavaEngine.mExpansionManager != null)
			OEJavaEngine.mExpansionManager.OnPause(this);
		
		if (OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnPause();
		
		// If native code has already started running
		if (OEJavaEngine.mNativeCodeRunning == true)
		{
			// Set global flag, cleared by the render thread once the native pause is done
			m_bNativePauseInProgress = true;
			// The flag must already be true when this is queued. If it were set afterwards, the GL
			// thread could clear it first and the loop below would never end.
			m_GLView.onJNIActivityBeforePause();
			
			// Spin on this thread until the native pause finishes on the render thread
			while (m_bNativePauseInProgress)
			{
			}
			
			OEJavaEngine.mNativeCodeRunning = false;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cleared before ActivityOnDestroy runs.
		OEJavaEngine.MainOEActivity = null;
		OEJavaEngine.ActivityOnDestroy(this);
		
		// Release wake lock
		if (m_wl != null)
		{
			m_wl.release();
	        m_wl = null;
	    }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		m_GLView.onJNIActivityWindowFocusChanged(hasFocus);
		
		super.onWindowFocusChanged(hasFocus);
		
		// If native code has not started yet meaning first creation of program, and has focus
		if (OEJavaEngine.mNativeCodeRunning == false && hasFocus == true)
		{
			// Go ahead and run native code
			m_GLView.onJNIActivityResume();
			OEJavaEngine.mNativeCodeRunning = true;
		}
		
		// If native code has already started running, and no focus
		if (OEJavaEngine.mNativeCodeRunning == true && hasFocus == false)
		{
			// Set global flag, cleared by the render thread once the native pause is done
			m_bNativePauseInProgress = true;
			// Same ordering rule as in onPause: the flag is set before queuing, and the spin waits
			// for the GL thread.
			m_GLView.onJNIActivityBeforePause();
			
			// Spin on this thread until the native pause finishes on the render thread
			while (m_bNativePauseInProgress)
			{
			}
			
			OEJavaEngine.mNativeCodeRunning = false;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open web view. Otherwise the engine gets it, and native code gets
		// it only if the engine returns false. super.onBackPressed() is never called, so back
		// never finishes the activity by itself.
		if (m_webView != null)
		{
			ViewManager vm = (ViewManager) m_webView.getParent();
			vm.removeView(m_webView);
			m_webView = null;
		}
		else if (!OEJavaEngine.ActivityOnBackPressed(this))
		{
			m_GLView.onJNIActivityHardwareBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("OEJavaActivity", "requestCode=" + requestCode);

		if (OEJavaEngine.mSocialManager != null)
			OEJavaEngine.mSocialManager.OnActivityResult(requestCode, resultCode, data);
		
		if (OEJavaEngine.mCloudManager != null)
			OEJavaEngine.mCloudManager.OnActivityResult(requestCode, resultCode, data);
		
		if (OEJavaEngine.mGoogleIAPManager != null)
			OEJavaEngine.mGoogleIAPManager.OnActivityResult(requestCode, resultCode, data);
	}
	
	public void ShowLicenseFailedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("License Failure");
		// Not cancelable, so the only ways out are the two buttons, and both finish the activity.
		builder.setCancelable(false);
		builder.setPositiveButton("Store", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				// Redirect to Market
				Intent marketIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://market.android.com/details?id=" + getPackageName()));
				
				startActivity(marketIntent);
				finish();
			}});
		builder.setNegativeButton("Quit", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}});
		builder.setMessage("A valid purchase license could not be obtained from the Market. Please ensure you are connected to the internet and try again.");
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public boolean IsWebViewShown()
	{
		return m_webView != null;
	}
	
	public void ShowWebView(final String url, final String script)
	{
		// The copy runs once per activity instance. Existing files are overwritten; the exists
		// check only decides whether to create the directory.
		if (!m_bCopiedWebViewFiles)
		{
			AssetManager        assetManager;
			assetManager = getAssets();
			
			// Copy web files
			String[] fileList = null;
			try {
				// Get list of files that are needed
				fileList = assetManager.list("WebView");
			} catch (IOException e) {
				Log.e("OEJavaActivity", "Failed to get asset file list.", e);
			}
			
			// Copy each file to the app's private storage
			
			for (String filename : fileList)
			{
				InputStream in = null;
				OutputStream out = null;
				try {
					in = assetManager.open("WebView/" + filename);
					
					File outFile = new File(OEJavaEngine.mAppContext.getFilesDir() + "/WebView/", filename);
					if (!outFile.exists())
					{
						// Create directory and file
						File dir = new File(OEJavaEngine.mAppContext.getFilesDir() + "/WebView");
						dir.mkdir();

						outFile.createNewFile();
					}
					
					out = new FileOutputStream(outFile);
					copyFile(in, out);
					in.close();
					out.flush();
					out.close();
				} catch(IOException e) {
					Log.e("OEJavaActivity", "Failed to copy asset file: " + filename, e);
				}       
			}
			
			m_bCopiedWebViewFiles = true;
		}
			
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isLocal = true;
				
				// Split URL to determine if local or web
				String[] separated = url.split(":");

				if (separated.length >= 1)
				{
					if (separated[0].equals("http") || separated[0].equals("https"))
						isLocal = false;
				}
				
				// The web view is created and sized once, then reused; later calls only replace
				// the client and load a new URL.
				if (m_webView == null)
				{
					m_webView = new WebView(OEJavaEngine.MainOEActivity);
					m_webView.getSettings().setJavaScriptEnabled(true);
					m_webView.getSettings().setLoadWithOverviewMode(true);
					m_webView.getSettings().setUseWideViewPort(true);
					
					Display display = getWindowManager().getDefaultDisplay();
					
					int width = display.getWidth();
					int height = display.getHeight();
					
					// Use the raw display size where available
					try {
						Method getRawWidth = Display.class.getMethod("getRawWidth");
						Method getRawHeight = Display.class.getMethod("getRawHeight");
						width = (Integer) getRawWidth.invoke(display);
						height = (Integer) getRawHeight.invoke(display);
					}
					catch (Exception e) {
						// Keep current values if unavailable
					}
					
					// Use the real screen size where available
					try {
						Point realSize = new Point();
						Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
						
						width = realSize.x;
						height = realSize.y;
					}
					catch (Exception e) {
						// Keep current values if unavailable
					}
					
					// Take the navigation bar out of the height, using the system navigation bar resources
					// Determine device orientation
					int obstructionHeight = 0;
					int resId = 0;
					// If height is greater than width, we're in portrait
					if (height >= width)
						resId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
					else
						resId = getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
						
					if (resId > 0)
						obstructionHeight = getResources().getDimensionPixelSize(resId);
					
					// Adjust height for navigation bar
					height -= obstructionHeight;
					
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
					
					OEJavaEngine.MainOEActivity.addContentView(m_webView, params);
				}
			
				WebViewClient client = new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Keeps link navigation inside the web view instead of handing it to
						// another app. A remote page gets no Java bridge.
						if (url.startsWith("http:") || url.startsWith("https:"))
							view.removeJavascriptInterface("AndroidFunction");
						view.loadUrl(url);
						return true;
					}
					
					@Override
					public void onLoadResource(WebView view, String url)
					{
					}

					@Override
					public void onPageFinished(WebView view, String url)
					{
						if (m_webScript != null)
						{
							// The script runs on the first page finish after a local load, then is
							// cleared so later navigations do not repeat it. Remote loads never
							// set it, so their script is ignored.
							view.loadUrl("javascript: " + m_webScript);
							m_webScript = null;
						}
					}};
					
				m_webView.setWebViewClient(client);
					
				if (isLocal)
				{
					String fullPath = "file:///" + OEJavaEngine.mAppContext.getFilesDir() + "/WebView/" + url;
					
					// Do javascript set after webview is loaded
					m_webScript = script;
					
					// Only local pages get the Java bridge
					JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface();
					m_webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
					
					// Load URL
					m_webView.loadUrl(fullPath);
				}
				else
				{
					m_webView.removeJavascriptInterface("AndroidFunction");
					m_webView.loadUrl(url);
				}
			}});
		
	}
	
	private void copyFile(InputStream in, OutputStream out) throws IOException
	{
		// Copies in 1024-byte chunks until read returns -1. Closing the streams is left to the
		// caller.
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}
	
	class JavaScriptInterface
	{
	}
	
	public void IAPProductChangedState(String ProductID, int NewState)
	{
		// m_GLView is null until onCreate sets it, and events arriving before then are dropped.
		// Otherwise the event is queued to the GL thread.
		if (m_GLView != null)
			m_GLView.onJNIActivityIAPProductChangedState(ProductID, NewState);
	}
	
	public void IAPError(String ProductID, int RequestType, int ErrorCode)
	{
		if (m_GLView != null)
			m_GLView.onJNIActivityIAPError(ProductID, RequestType, ErrorCode);
	}
	
	public void ExpansionChangedState(int State, long CurrentSize, long TotalSize)
	{
		if (m_GLView != null)
			m_GLView.onJNIActivityExpansionChangedState(State, CurrentSize, TotalSize);
	}
	
	public void SocialOnEvent(int Event)
	{
		if (m_GLView != null)
			m_GLView.onJNIActivitySocialOnEvent(Event);
	}
	
	public void SocialPlayerChanged(String PlayerName, String PlayerID)
	{
		if (m_GLView != null)
			m_GLView.onJNIActivitySocialPlayerChanged(PlayerName, PlayerID);
	}
	
	public void CloudOnEvent(int Event)
	{
		if (m_GLView != null)
			m_GLView.onJNIActivityCloudOnEvent(Event);
	}
}

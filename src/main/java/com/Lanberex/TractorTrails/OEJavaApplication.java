/*
 * Loads the native library and, once per process, creates the engine and the ad, analytics and
 * system handlers. It relays activity lifecycle callbacks to the handlers that have the matching
 * hook. This object is registered with the engine as its OEJavaEngineInterface. Each ActivityOn
 * method null-checks every handler before forwarding.
 */
package com.Lanberex.TractorTrails;

import android.app.Application;
import android.content.res.Configuration;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;

public class OEJavaApplication extends Application implements OEJavaEngine.OEJavaEngineInterface {

	public static final boolean BUILD_DEBUG = false;

	public static final StoreType BUILD_STORE = StoreType.GETJAR;

	protected FlurryHandler	m_flurryHandler	= null;
	protected SystemHandler m_systemHandler = null;
	protected ChartboostHandler m_CBHandler = null;
	protected MobclixHandler m_mobclixHandler = null;

	OEJavaEngine		mEngine			= null;

	public enum StoreType {
		MARKET,
		AMAZON,
		GETJAR,
		TENCENT,
	};

	/**
	 * Maps BUILD_STORE to a display name, with a fallback string for any value not listed.
	 */
	private String GetStoreTypeString()
	{
		return(BUILD_STORE == StoreType.MARKET)?"Market"
				:((BUILD_STORE == StoreType.AMAZON)?"Amazon"
				:((BUILD_STORE == StoreType.GETJAR)?"GetJar"
				:((BUILD_STORE == StoreType.TENCENT)?"Tencent"
				:("UndefinedStore"))));
	}

	static
	{
		// Runs when the class is initialized, before onCreate, so native code is loaded first. A
		// missing library throws UnsatisfiedLinkError.
		System.loadLibrary("Farm");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mEngine = new OEJavaEngine( getApplicationContext(), 0, null ) ;
		mEngine.SetEngineInterfaceObject(this);

		m_CBHandler = new ChartboostHandler();
		m_CBHandler.appID = "YOUR_CHARTBOOST_APP_ID";
		m_CBHandler.appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

		m_flurryHandler = new FlurryHandler();
		m_systemHandler = new SystemHandler();
		// Construction registers MobclixHandler's static instance and binds its Handler to the
		// thread running onCreate.
		m_mobclixHandler = new MobclixHandler();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android only calls onTerminate in emulated processes, so on devices this release may not
		// run.
		if( mEngine != null )
		{
			mEngine.Destroy() ;
			mEngine = null ;
		}
	}

	@Override
	public void ActivityOnCreate( OEJavaActivity Activity )
	{
		if(m_CBHandler != null)
		{
			m_CBHandler.OnCreate(Activity);
		}
		if(m_mobclixHandler != null)
		{
			m_mobclixHandler.OnCreate(Activity);
		}
	}

	@Override
	public void ActivityOnDestroy( OEJavaActivity Activity )
	{
		if(m_CBHandler != null)
		{
			m_CBHandler.OnDestroy(Activity);
		}
		if(m_mobclixHandler != null)
		{
			m_mobclixHandler.OnDestroy(Activity);
		}
	}

	@Override
	public void ActivityOnStart( OEJavaActivity Activity )
	{
		if(m_CBHandler != null)
		{
			m_CBHandler.OnStart(Activity);
		}
		if(m_mobclixHandler != null)
		{
			m_mobclixHandler.OnStart(Activity);
		}

		if(m_flurryHandler != null)
		{
			m_flurryHandler.OnStart(Activity);
		}
	}

	/**
	 * MobclixHandler has no stop hook, so only Chartboost and Flurry are told.
	 */
	@Override
	public void ActivityOnStop( OEJavaActivity Activity )
	{
		if(m_CBHandler != null)
		{
			m_CBHandler.OnStop(Activity);
		}
		if(m_flurryHandler != null)
		{
			m_flurryHandler.OnStop(Activity);
		}
	}

	@Override
	public void ActivityOnResume( OEJavaActivity Activity )
	{
		if(m_CBHandler != null)
		{
			m_CBHandler.OnResume(Activity);
		}
		if(m_mobclixHandler != null)
		{
			m_mobclixHandler.OnResume(Activity);
		}
	}

	@Override
	public void ActivityOnPause( OEJavaActivity Activity )
	{
		if(m_CBHandler != null)
		{
			m_CBHandler.OnPause(Activity);
		}
		if(m_mobclixHandler != null)
		{
			m_mobclixHandler.OnPause(Activity);
		}
	}

	@Override
	public boolean ActivityOnBackPressed(OEJavaActivity Activity)
	{
		// The back-press result comes from the Chartboost handler and is false when there is none.
		return (m_CBHandler != null) ? m_CBHandler.OnBackPressed(Activity) : false;
	}
}

/*
 * Checks the app's Chartboost and Flurry handlers against the activity's lifecycle. The back test
 * swaps the application's Chartboost handler for one that consumes the press, and shows native
 * code never hears it. It then restores the real handler, which passes the press on to native
 * code. The Flurry test reads session calls from Robolectric's log under the "FlurryAgent" tag.
 */
package com.Lanberex.TractorTrails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.Lanberex.OEJavaLib.FarmLog;
import com.Lanberex.OEJavaLib.OEJavaActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The app's Chartboost and Flurry handlers following the activity. */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest
{
	@Test
	public void BackReachesChartboostBeforeNative() throws InterruptedException
	{
		OEJavaActivity Activity = Robolectric.buildActivity(OEJavaActivity.class).setup().get();
		OEJavaApplication App = (OEJavaApplication) Activity.getApplication();
		// The real handler is kept so the second half of the test can restore it.
		ChartboostHandler Real = App.m_CBHandler;
		final List<OEJavaActivity> Asked = new ArrayList<OEJavaActivity>();
		// Returning true claims the press, so the activity must not forward it to the GL thread.
		App.m_CBHandler = new ChartboostHandler()
		{
			@Override
			public boolean OnBackPressed(OEJavaActivity Activity)
			{
				Asked.add(Activity);
				return true;
			}
		};
		FarmLog.Clear();
		Activity.onBackPressed();
		assertEquals(1, Asked.size());
		// Everything queued for the GL thread before this has run once the latch opens.
		final CountDownLatch Done = new CountDownLatch(1);
		GLSurfaceView View = (GLSurfaceView) ((ViewGroup) Activity.findViewById(android.R.id.content)).getChildAt(0);
		View.queueEvent(new Runnable()
		{
			public void run()
			{
				Done.countDown();
			}
		});
		Done.await(5, TimeUnit.SECONDS);
		assertFalse(FarmLog.Lines().contains("JNIActivityHardwareBackPressed"));

		// Chartboost (its stand-in shows nothing) leaves the press to native.
		App.m_CBHandler = Real;
		Activity.onBackPressed();
		FarmLog.Await("JNIActivityHardwareBackPressed");
	}

	@Test
	public void FlurrySessionFollowsStartAndStop()
	{
		ShadowLog.clear();
		ActivityController<OEJavaActivity> Controller = Robolectric.buildActivity(OEJavaActivity.class).setup();
		// The session starts with the key string the app passes, and stop ends it.
		assertEquals("[onStartSession YOUR_FLURRY_API_KEY]", Flurry());
		Controller.pause().stop();
		assertEquals("[onStartSession YOUR_FLURRY_API_KEY, onEndSession]", Flurry());
	}

	private static String Flurry()
	{
		List<String> Calls = new ArrayList<String>();
		// Joins just the messages, in order, to compare the calls as one string.
		for (ShadowLog.LogItem Item : ShadowLog.getLogsForTag("FlurryAgent"))
			Calls.add(Item.msg);
		return Calls.toString();
	}
}

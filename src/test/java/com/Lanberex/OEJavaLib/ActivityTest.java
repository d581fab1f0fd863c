/*
 * Each test gets a newly created, started and resumed OEJavaActivity and its content view. The
 * test drives it through views and FarmLog.CallNative and checks native-facing calls as FarmLog
 * lines, and Close takes the activity down afterwards.
 */
package com.Lanberex.OEJavaLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Touch, back, terminate and the web view, on the started activity */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest
{
	/**
	 * JUnit makes a new instance for each test, so these initializers give each test its own
	 * activity.
	 */
	private ActivityController<OEJavaActivity> mController = Robolectric.buildActivity(OEJavaActivity.class).setup();
	private ViewGroup mContent = mController.get().findViewById(android.R.id.content);

	@After
	public void Close()
	{
		// Pause, stop and destroy run in lifecycle order.
		mController.pause().stop().destroy();
	}

	/** Pointer i has the id 4 * i and the coordinates XY[2i], XY[2i + 1] */
	private static MotionEvent Event(int Action, float... XY)
	{
		MotionEvent.PointerCoords[] Coords = new MotionEvent.PointerCoords[XY.length / 2];
		for (int i = 0; i < Coords.length; i++)
		{
			Coords[i] = new MotionEvent.PointerCoords();
			Coords[i].x = XY[2 * i];
			Coords[i].y = XY[2 * i + 1];
		}
		// The id array always has two entries and only the first Coords.length are used, so a
		// one-pointer event carries id 0; both precisions are 1 and the remaining fields are 0.
		return MotionEvent.obtain(0, 0, Action, Coords.length, new int[] { 0, 4 }, Coords, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void TouchesReachNativeWithPointerIdsAndCoordinates()
	{
		OEGLSurfaceView View = (OEGLSurfaceView) mContent.getChildAt(0);
		FarmLog.Clear();
		View.onTouchEvent(Event(MotionEvent.ACTION_DOWN, 10, 20));
		// The low byte 5 is ACTION_POINTER_DOWN and 0x100 puts pointer index 1 in the index bits;
		// 0x106 is the matching pointer up.
		View.onTouchEvent(Event(0x105, 10, 20, 30, 40));	// second pointer down
		View.onTouchEvent(Event(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		View.onTouchEvent(Event(0x106, 11, 21, 31, 41));	// second pointer up
		View.onTouchEvent(Event(MotionEvent.ACTION_UP, 12, 22));
		// Waiting for the last remove makes sure every touch before it has been logged.
		FarmLog.Await("JNISurfaceOnTouchRemove 0");
		List<String> Touches = new ArrayList<String>();
		// 17 is the length of JNISurfaceOnTouch, so "JNISurfaceOnTouchAdd 0 10 20" becomes "Add 0
		// 10 20".
		for (String Line : FarmLog.Lines())
			if (Line.startsWith("JNISurfaceOnTouch"))
				Touches.add(Line.substring(17));
		// A move reports every pointer, while a pointer up reports only the lifted pointer, with
		// its last coordinates.
		assertEquals(Arrays.asList("Add 0 10 20", "Add 4 30 40", "Move 0 11 21", "Move 4 31 41", "Remove 4 31 41",
			"Remove 0 12 22"), Touches);
	}

	@Test
	public void LocalPageRunsItsScriptOnceFinishedAndRemotePageNone()
	{
		FarmLog.CallNative("ShowWebView", "index.html", "ShowMessage('Hi')");
		assertTrue((Boolean) FarmLog.CallNative("IsWebViewShown"));
		// The page and its script are copied from assets/WebView to the app's files
		File Page = new File(mController.get().getFilesDir(), "WebView/index.html");
		assertTrue(new File(Page.getParent(), "WebView.js").isFile());
		WebView View = (WebView) mContent.getChildAt(mContent.getChildCount() - 1);
		ShadowWebView Web = shadowOf(View);
		// The page is loaded from the copy in the app's files directory, not from the assets.
		assertEquals("file:///" + Page, Web.getLastLoadedUrl());
		// Robolectric loads no page, so the finish callback is called by hand; it runs the script
		// as a javascript: URL.
		Web.getWebViewClient().onPageFinished(View, Web.getLastLoadedUrl());
		assertEquals("javascript: ShowMessage('Hi')", Web.getLastLoadedUrl());
		// Only local pages get the AndroidFunction bridge.
		assertNotNull(Web.getJavascriptInterface("AndroidFunction"));

		// A remote page reuses the view, runs no script and gets no Java bridge
		FarmLog.CallNative("ShowWebView", "http://127.0.0.1:1/news", "ShowMessage('Hi')");
		Web.getWebViewClient().onPageFinished(View, "http://127.0.0.1:1/news");
		// The remote URL stays the last one loaded, so no script ran, and the reused view has lost
		// its bridge.
		assertEquals("http://127.0.0.1:1/news", Web.getLastLoadedUrl());
		assertNull(Web.getJavascriptInterface("AndroidFunction"));

		// Nor does a remote page that a local one links to
		FarmLog.CallNative("ShowWebView", "index.html", null);
		// True means the client has taken the link and loaded it itself, as the next line shows.
		assertTrue(Web.getWebViewClient().shouldOverrideUrlLoading(View, "https://127.0.0.1:1/link"));
		assertEquals("https://127.0.0.1:1/link", Web.getLastLoadedUrl());
		assertNull(Web.getJavascriptInterface("AndroidFunction"));
	}

	@Test
	public void BackClosesTheWebViewFirstThenReachesNative()
	{
		FarmLog.CallNative("ShowWebView", "index.html", null);
		FarmLog.Clear();
		// The first press only closes the web view.
		mController.get().onBackPressed();
		assertFalse((Boolean) FarmLog.CallNative("IsWebViewShown"));
		// The app's handler (Chartboost) leaves the second press to native
		mController.get().onBackPressed();
		FarmLog.Await("JNIActivityHardwareBackPressed");
		// There is exactly one native back call, so the first press never reached native code.
		assertEquals(1, Collections.frequency(FarmLog.Lines(), "JNIActivityHardwareBackPressed"));
		// Native code decides what back does, so the activity keeps running.
		assertFalse(mController.get().isFinishing());
	}

	@Test
	public void TerminateFinishesTheActivityOnce()
	{
		FarmLog.CallNative("TerminateApp");
		// The second call must not finish the activity again.
		FarmLog.CallNative("TerminateApp");
		// The finish takes effect once the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mController.get().isFinishing());
		// Terminating also clears OEJavaEngine.MainOEActivity.
		assertNull(OEJavaEngine.MainOEActivity);
	}
}

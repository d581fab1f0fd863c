package com.Lanberex.OEJavaLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;

import com.Lanberex.TractorTrails.OEJavaApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Starts the game as Android does from the manifest: the application builds the engine, then the
 * launcher activity runs through its lifecycle, and each step reaches the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLifecycleTest
{
	@Test
	public void StartHandsNativeThePathsVersionAndLanguage()
	{
		// Robolectric has created the manifest's application, whose onCreate built the engine
		assertTrue(RuntimeEnvironment.getApplication() instanceof OEJavaApplication);
		// The log holds every start of this run: read what followed the last one, this test's
		List<String> Lines = FarmLog.Lines();
		String Start = String.join("\n", Lines.subList(Lines.lastIndexOf("JNIApplicationOnCreate"), Lines.size()));
		assertTrue(Start, Start.contains("\nJNIApplicationSetVersionString 1.0\n"));
		assertTrue(Start, Start.matches("(?s).*\nJNIApplicationSetAPKPath [^\n]+\n.*"));
		assertTrue(Start, Start.matches("(?s).*\nJNIApplicationSetSaveDataPath [^\n]*OEAppSaveData\n.*"));
		assertTrue(Start, Start.matches("(?s).*\nJNIApplicationSetExternalDataPath [^\n]+/\n.*"));
		assertTrue(Start, Start.matches("(?s).*\nJNIApplicationSetExternalBackupPath [^\n]+/Origin8\n.*"));
		assertTrue(Start, Start.contains("\nJNIApplicationSetCurrentISOLanguage en\n"));
	}

	@Test
	public void LifecycleReachesNativeAndHoldsTheWakeLockOnlyWhileResumed()
	{
		FarmLog.Clear();
		ActivityController<OEJavaActivity> Controller = Robolectric.buildActivity(OEJavaActivity.class).setup().windowFocusChanged(true);
		assertSame(Controller.get(), OEJavaEngine.MainOEActivity);
		FarmLog.Await("JNIActivityOnCreate");
		FarmLog.Await("JNISurfaceResume");
		FarmLog.Await("JNIActivityWindowFocusChanged true");
		PowerManager.WakeLock Lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(Lock.isHeld());

		// The pause handshake ends only once the GL thread has run the native pause
		Controller.pause();
		assertTrue(FarmLog.Lines().contains("JNIActivityBeforePause"));
		assertFalse(OEJavaActivity.m_bNativePauseInProgress);
		assertFalse(OEJavaEngine.mNativeCodeRunning);
		assertFalse(Lock.isHeld());

		// With the window still focused, the next resume starts native code again
		FarmLog.Clear();
		Controller.resume();
		FarmLog.Await("JNIActivityResume");
		assertTrue(OEJavaEngine.mNativeCodeRunning);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		Controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNull(OEJavaEngine.MainOEActivity);
		assertTrue(Controller.get().isDestroyed());
	}
}

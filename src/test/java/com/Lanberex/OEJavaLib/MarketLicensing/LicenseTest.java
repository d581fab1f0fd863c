/*
 * Checks the licensing state that native code reads through the engine's "LicensingGetState" call.
 * With no LicenseManager the state is LICENSE_MODULE_MISSING. A manager created before any
 * activity reports LICENSE_CHECKING until the main looper runs, and then LICENSE_NOT_ALLOWED. The
 * refusal dialog waits for the activity, is shown only once, and its negative button finishes the
 * activity.
 */
package com.Lanberex.OEJavaLib.MarketLicensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.Lanberex.OEJavaLib.FarmLog;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest
{
	@Before
	public void SetUp()
	{
		// Both engine fields are static, so each test clears them and no manager or activity
		// carries over from a test run before it.
		OEJavaEngine.mLicenseManager = null;
		OEJavaEngine.MainOEActivity = null;
	}

	@After
	public void TearDown()
	{
		OEJavaEngine.mLicenseManager = null;
	}

	@Test
	public void RefusedCheckEndsInDialogWhoseQuitFinishes()
	{
		// As a Market build would, before its activity starts; no key is given
		OEJavaEngine.mLicenseManager = new LicenseManager(RuntimeEnvironment.getApplication(), null);
		// The check has only been posted so far, so the state still reads as checking.
		assertEquals(MLDefines.LicenseState.LICENSE_CHECKING.ordinal(), FarmLog.CallNative("LicensingGetState"));
		// Running the main looper delivers the refusal, which needs no key to fail.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MLDefines.LicenseState.LICENSE_NOT_ALLOWED.ordinal(), FarmLog.CallNative("LicensingGetState"));
		// With no activity yet there is nothing to show a dialog on, so none exists.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		ActivityController<OEJavaActivity> Controller = Robolectric.buildActivity(OEJavaActivity.class).setup();
		AlertDialog Dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Dialog.isShowing());
		// A later resume shows no second dialog
		Controller.pause().resume();
		// Still the same dialog object after the resume, so resuming does not build a new one.
		assertEquals(Dialog, ShadowAlertDialog.getLatestAlertDialog());

		Dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's effect is posted, so the looper must run before the activity reports
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Controller.get().isFinishing());
	}

	@Test
	public void NoLicenseManagerGivesModuleMissing()
	{
		assertEquals(MLDefines.LicenseState.LICENSE_MODULE_MISSING.ordinal(), FarmLog.CallNative("LicensingGetState"));
	}
}

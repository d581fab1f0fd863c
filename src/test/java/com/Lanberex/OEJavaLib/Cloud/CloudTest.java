/*
 * Robolectric tests of cloud saves on Drive, run through the engine's native entry points against
 * a local Drive server that counts requests and stores file contents. SetUp gives that server's
 * address to the "oe.drive.url" property, adds a Google account, resets the static folder id,
 * enables the cloud manager, builds the activity and clears the log. Helpers sign in through the
 * account picker, write and queue local files, wait for an exact request count, and check the
 * exact sequence of cloud event codes that reached native. mBreakOff makes the next matching
 * request end early, to show that broken transfers neither overwrite local files nor create a
 * second folder.
 */
package com.Lanberex.OEJavaLib.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.Lanberex.OEJavaLib.FarmLog;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.Stubs.Drive.DriveServer;
import com.google.api.services.drive.model.File;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudTest
{
	/** The next request whose path starts with this breaks off after 3 of its 10 bytes */
	private volatile String mBreakOff = null;
	/**
	 * A DriveServer subclass that hands each request to the normal handler unless its path starts
	 * with mBreakOff.
	 */
	private final DriveServer mDrive = new DriveServer()
	{
		@Override
		public void handle(HttpExchange Exchange) throws IOException
		{
			// mBreakOff is read once into a local, so the test thread cannot change it between the
			// check and its use.
			String Path = mBreakOff;
			if (Path == null || !Exchange.getRequestURI().getPath().startsWith(Path))
			{
				super.handle(Exchange);
				return;
			}
			// Clearing it before answering makes exactly one request break off.
			mBreakOff = null;
			// The response declares 10 bytes but writes only 3 before closing, so the client sees
			// a truncated body.
			Exchange.sendResponseHeaders(200, 10);
			Exchange.getResponseBody().write("abc".getBytes());
			Exchange.close();
		}
	};
	private ActivityController<OEJavaActivity> mController;

	@Before
	public void SetUp() throws Exception
	{
		System.setProperty("oe.drive.url", mDrive.Start());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(context)).addAccount(new Account("player@example.com", "com.google"));
		// The folder id is static and outlives a test instance, so it is reset before each test.
		DriveHandler.mDrivefolderID = "";
		OEJavaEngine.mCloudManager.SetEnable(true);
		mController = Robolectric.buildActivity(OEJavaActivity.class).setup();
		// Clearing after setup keeps the activity's startup calls out of every AwaitEvents check.
		FarmLog.Clear();
	}

	@After
	public void TearDown()
	{
		mDrive.Stop();
		GoogleAuthUtilShadow.AskConsent = false;
		System.clearProperty("oe.drive.url");
	}

	@Test
	public void SaveAndLoadRoundTrip() throws Exception
	{
		// Afterwards Drive holds one folder with save1.dat ("first") and save2.dat ("second"),
		// while the local copies read "changed".
		java.io.File[] local = SaveThenChangeLocally("changed");
		List<File> folders = mDrive.List("title='" + DriveHandler.FOLDER_NAME + "' and trashed=false");
		assertEquals(1, folders.size());
		List<File> files = mDrive.List("'" + folders.get(0).getId() + "' in parents and trashed=false");
		assertEquals(2, files.size());
		for (File file : files)
			assertEquals(file.getTitle().equals("save1.dat") ? "first" : "second", new String(mDrive.Content(file.getId())));

		// The local copies changed in a later session; loading brings back the Drive copies
		FarmLog.CallNative("CloudLoadFromCloud");
		// The event codes must arrive exactly in this order; any extra or missing event fails the
		// list comparison.
		AwaitEvents(9, 11, 11, 12);
		assertEquals("first", new String(Files.readAllBytes(local[0].toPath())));
		assertEquals("second", new String(Files.readAllBytes(local[1].toPath())));
	}

	@Test
	public void RetrieveConsentListsAgainAndUploadsNothing() throws Exception
	{
		// A later session: the local copies are stale; at the download step sign-in asks for Drive consent
		SaveThenChangeLocally("stale");
		// This Drive file is kept so its content can be checked after consent, proving it was not
		// overwritten.
		File onDrive = mDrive.List("title='save1.dat' and trashed=false").get(0);
		GoogleAuthUtilShadow.AskConsent = true;
		FarmLog.CallNative("CloudLoadFromCloud");
		AwaitEvents(9);
		ShadowActivity activity = shadowOf(mController.get());
		// The consent request is started off the test thread, so Settle pumps the main looper
		// until the started activity appears.
		FarmLog.Settle(() -> activity.peekNextStartedActivityForResult() != null);
		// The flag is lowered before consent is granted, so the retried token request succeeds.
		GoogleAuthUtilShadow.AskConsent = false;
		ShadowActivity.IntentForResult consent = activity.getNextStartedActivityForResult();
		assertEquals(DriveHandler.REQUEST_AUTHORIZATION_RETRIEVE, consent.requestCode);

		// Granted: the Drive is listed again, and nothing is uploaded over the Drive copies
		int requests = mDrive.Requests();
		activity.receiveResult(consent.intent, Activity.RESULT_OK, null);
		// Granting must cause exactly two more requests. The half-second sleep and the second
		// count check catch any late upload.
		AwaitRequests(requests + 2);
		Thread.sleep(500);
		assertEquals(requests + 2, mDrive.Requests());
		assertEquals("first", new String(mDrive.Content(onDrive.getId())));
	}

	@Test
	public void TransfersThatBreakOffLoseNothing() throws Exception
	{
		java.io.File[] local = SaveThenChangeLocally("local");
		// A download breaks off: the load fails and the local files stay whole
		mBreakOff = "/download/";
		FarmLog.CallNative("CloudLoadFromCloud");
		AwaitEvents(9, 10, 12);
		assertEquals("local", new String(Files.readAllBytes(local[0].toPath())));
		assertEquals("local", new String(Files.readAllBytes(local[1].toPath())));

		// The listing at a save's start breaks off: the save fails and makes no second folder
		mBreakOff = "/drive/v2/files";
		FarmLog.CallNative("CloudSaveToCloud");
		AwaitEvents(5, 6, 8);
		assertEquals(1, mDrive.List("title='" + DriveHandler.FOLDER_NAME + "' and trashed=false").size());
	}

	@Test
	public void NoNetwork() throws Exception
	{
		SignIn(1);
		Queue(Write("save1.dat", "local"));
		Context context = RuntimeEnvironment.getApplication();
		// With no active network, CloudIsOnNetwork reports false, and both the save and the load
		// must end without a request. The count stays at the 1 made during sign-in.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse((Boolean) FarmLog.CallNative("CloudIsOnNetwork"));
		FarmLog.CallNative("CloudSaveToCloud");
		AwaitEvents(5, 3, 8);
		FarmLog.CallNative("CloudLoadFromCloud");
		AwaitEvents(9, 3, 12);
		assertEquals(1, mDrive.Requests());
	}

	@Test
	public void LoadWithNoFolderFindsNoFiles() throws Exception
	{
		// The Drive starts empty here, so no save folder exists when the load looks for one.
		SignIn(1);
		java.io.File a = Write("save1.dat", "local");
		Queue(a);
		FarmLog.CallNative("CloudLoadFromCloud");
		AwaitEvents(9, 4, 12);
		assertEquals("local", new String(Files.readAllBytes(a.toPath())));
	}

	@Test
	public void AuthorizationResults() throws Exception
	{
		// A cancelled pick: the sign-in fails, told on the next resume
		FarmLog.CallNative("CloudSignIn");
		ShadowActivity activity = shadowOf(mController.get());
		// Cancelling the picker fails the sign-in, but the event only reaches native after the
		// pause and resume below.
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		mController.pause().resume();
		AwaitEvents(1);
		assertFalse((Boolean) FarmLog.CallNative("CloudIsSignedIn"));

		SignIn(1);
		CloudManager cloud = OEJavaEngine.mCloudManager;
		// Listing authorised: the Drive is listed again; declined: the account picker opens again
		cloud.OnActivityResult(DriveHandler.REQUEST_AUTHORIZATION_RETRIEVE, Activity.RESULT_OK, null);
		// Requests are cumulative: 1 from sign-in plus 1 for the new listing makes 2.
		AwaitRequests(2);
		cloud.OnActivityResult(DriveHandler.REQUEST_AUTHORIZATION_RETRIEVE, Activity.RESULT_CANCELED, null);
		// Declining the listing consent opens the account picker again.
		assertEquals(DriveHandler.REQUEST_ACCOUNT_PICKER, activity.getNextStartedActivityForResult().requestCode);
		// Saving authorised: the save runs again
		Queue(Write("save1.dat", "local"));
		cloud.OnActivityResult(DriveHandler.REQUEST_AUTHORIZATION_SAVE, Activity.RESULT_OK, null);
		AwaitEvents(5, 7, 8);
	}

	/** Signs in through the account picker, waits for the Drive listing (Requests answered) and the event. */
	private void SignIn(int Requests) throws Exception
	{
		FarmLog.CallNative("CloudSignIn");
		ShadowActivity activity = shadowOf(mController.get());
		ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
		assertEquals(DriveHandler.REQUEST_ACCOUNT_PICKER, picker.requestCode);
		// The picker's answer carries the account name that SetUp registered with the
		// AccountManager.
		activity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
		AwaitRequests(Requests);
		// The sign-in event is delivered on resume, so the activity is paused and resumed before
		// waiting for it.
		mController.pause().resume();
		AwaitEvents(0);
		assertTrue((Boolean) FarmLog.CallNative("CloudIsSignedIn"));
	}

	/** Saves save1.dat ("first") and save2.dat ("second") to Drive; in a later session the local copies read Local and are queued again. */
	private java.io.File[] SaveThenChangeLocally(String Local) throws Exception
	{
		SignIn(1);
		java.io.File a = Write("save1.dat", "first"), b = Write("save2.dat", "second");
		Queue(a, b);
		FarmLog.CallNative("CloudSaveToCloud");
		AwaitEvents(5, 7, 7, 8);
		FarmLog.CallNative("CloudSignOut");
		AwaitEvents(2);
		assertFalse((Boolean) FarmLog.CallNative("CloudIsSignedIn"));
		// The server's count is cumulative, so the second sign-in expects exactly two requests
		// beyond those made so far.
		SignIn(mDrive.Requests() + 2);
		Write("save1.dat", Local);
		Write("save2.dat", Local);
		Queue(a, b);
		return new java.io.File[] { a, b };
	}

	private void AwaitRequests(int Requests)
	{
		FarmLog.Settle(() -> mDrive.Requests() >= Requests);
		// Settle waits for at least the given count, then the equality check fails if any extra
		// request arrived.
		assertEquals(Requests, mDrive.Requests());
	}

	/** Waits until the cloud events that reached native are Expected, in order, then clears the log. */
	private static void AwaitEvents(Integer... Expected)
	{
		// Only the last expected event is awaited. Every logged cloud event is then compared in
		// order, and substring(24) strips the 24-character "JNIActivityCloudOnEvent " prefix.
		FarmLog.Await("JNIActivityCloudOnEvent " + Expected[Expected.length - 1]);
		List<Integer> events = new ArrayList<Integer>();
		for (String line : FarmLog.Lines())
			if (line.startsWith("JNIActivityCloudOnEvent "))
				events.add(Integer.valueOf(line.substring(24)));
		assertEquals(Arrays.asList(Expected), events);
		// Clearing the log means the next AwaitEvents sees only events logged after this point.
		FarmLog.Clear();
	}

	private static java.io.File Write(String Name, String Text) throws Exception
	{
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), Name);
		Files.write(file.toPath(), Text.getBytes());
		return file;
	}

	private static void Queue(java.io.File... Files)
	{
		for (java.io.File file : Files)
			FarmLog.CallNative("CloudAddDocumentInfo", file.getPath(), "application/octet-stream");
	}
}

/*
 * Robolectric tests drive the shared OEJavaEngine.mExpansionManager as native code would, through
 * FarmLog.CallNative, and check the lines that reach native code with FarmLog.Await. They cover
 * assets read from the patch obb before the main one, how download states and progress are
 * reported, and a download that the service starts and that ends failed without a licence. Each
 * test starts with an empty log and no main activity, and TearDown destroys the manager
 * afterwards.
 */
package com.Lanberex.OEJavaLib.APKExpansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;

import com.Lanberex.OEJavaLib.FarmLog;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.android.vending.expansion.downloader.DownloadProgressInfo;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest
{
	private ExpansionManager mManager;

	@Before
	public void SetUp()
	{
		FarmLog.Clear();
		OEJavaEngine.MainOEActivity = null;
		mManager = OEJavaEngine.mExpansionManager;
	}

	@After
	public void TearDown()
	{
		mManager.Destroy();
	}

	private static File WriteObb(String Kind, String... NamesAndData) throws IOException
	{
		String Pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Builds <external storage>/Android/obb/<package>/<Kind>.1.<package>.obb, version 1 of the
		// main or patch file.
		File Obb = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + Pkg + "/" + Kind + ".1." + Pkg + ".obb");
		Obb.getParentFile().mkdirs();
		try (ZipArchiveOutputStream Zip = new ZipArchiveOutputStream(Obb))
		{
			// Entries are stored uncompressed, since ZipResourceFile gives no descriptor for
			// compressed entries.
			Zip.setMethod(ZipEntry.STORED);
			// Arguments come in name and content pairs, e.g. "sfx/b.ogg", "main b" becomes the
			// 6-byte entry assets/sfx/b.ogg.
			for (int i = 0; i < NamesAndData.length; i += 2)
			{
				Zip.putArchiveEntry(new ZipArchiveEntry("assets/" + NamesAndData[i]));
				Zip.write(NamesAndData[i + 1].getBytes());
				Zip.closeArchiveEntry();
			}
		}
		return Obb;
	}

	private String Read(String Asset) throws IOException
	{
		try (AssetFileDescriptor Afd = mManager.GetExpansionFileDescriptor(Asset))
		{
			// The descriptor covers only the entry's bytes: the read starts at the entry's offset
			// in the obb and fills exactly its length, e.g. 7 bytes for "patch a".
			ByteBuffer Data = ByteBuffer.allocate((int) Afd.getLength());
			new FileInputStream(Afd.getFileDescriptor()).getChannel().read(Data, Afd.getStartOffset());
			return new String(Data.array());
		}
	}

	@Test
	public void AssetsComeFromPatchThenMainObb() throws IOException
	{
		// External storage is reported as mounted before the files are written and looked up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File Main = WriteObb("main", "sfx/a.ogg", "main a", "sfx/b.ogg", "main b");
		File Patch = WriteObb("patch", "sfx/a.ogg", "patch a");
		assertEquals(true, FarmLog.CallNative("ExpansionDoesFileExist", true));
		assertEquals(true, FarmLog.CallNative("ExpansionDoesFileExist", false));

		OEJavaEngine.SetExpansionFilePaths();
		FarmLog.Await("JNIApplicationSetExpansionFilePaths " + Main + " " + Patch);
		// sfx/a.ogg is in both files and the patch copy wins; sfx/b.ogg is only in main; sfx/c.ogg
		// is in neither, which gives null.
		assertEquals("patch a", Read("sfx/a.ogg"));
		assertEquals("main b", Read("sfx/b.ogg"));
		assertNull(mManager.GetExpansionFileDescriptor("sfx/c.ogg"));
		assertTrue((Integer) FarmLog.CallNative("CreateSound", "sfx/b.ogg") >= 0);
		// Deleting the files leaves later tests with no expansion files, which the download test
		// relies on.
		assertTrue(Main.delete() && Patch.delete());
	}

	@Test
	public void DownloadStatesAndPercentageReachNative()
	{
		Robolectric.buildActivity(OEJavaActivity.class).setup();
		mManager.SetEnable(true);
		// Downloader state code 3 reaches native code as state 1, with no progress yet.
		mManager.onDownloadStateChanged(3);
		FarmLog.Await("JNIActivityExpansionChangedState 1 0 0");
		DownloadProgressInfo Progress = new DownloadProgressInfo();
		// Both values exceed the int range, so the report must carry them as longs; 3000000000 of
		// 6000000000 is 50 percent.
		Progress.mOverallProgress = 3000000000L;
		Progress.mOverallTotal = 6000000000L;
		mManager.onDownloadProgress(Progress);
		FarmLog.Await("JNIActivityExpansionChangedState 1 3000000000 6000000000");
		assertEquals(50, FarmLog.CallNative("ExpansionGetPercentage"));

		// Each pair is a downloader state code and the ordinal that ExpansionGetState must then
		// return.
		int[][] CodeToState = { { 6, 1 }, { 4, 2 }, { 12, 3 }, { 1, 0 }, { 5, 5 } };
		for (int[] Pair : CodeToState)
		{
			mManager.onDownloadStateChanged(Pair[0]);
			assertEquals(Pair[1], FarmLog.CallNative("ExpansionGetState"));
		}
		// After the last code, 5, the percentage is 100 even though no progress report said so.
		assertEquals(100, FarmLog.CallNative("ExpansionGetPercentage"));
	}

	@Test
	public void StartedDownloadEndsFailedUnlicensed()
	{
		Application App = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(App)).addAccount(new Account("player@example.com", "com.google"));
		ServiceController<ExpansionFileDownloaderService> Service = Robolectric.buildService(ExpansionFileDownloaderService.class).create();
		// Binding to the downloader service returns the binder of this controlled instance, so the
		// manager talks to it.
		shadowOf(App).setComponentNameAndServiceForBindService(new ComponentName(App, ExpansionFileDownloaderService.class), Service.get().onBind(null));
		mManager.SetEnable(true);
		// With no obb files present, the expansion file is needed.
		assertEquals(true, FarmLog.CallNative("ExpansionIsFileNeeded"));

		Robolectric.buildActivity(OEJavaActivity.class).setup();
		Intent Started = shadowOf(App).getNextStartedService();
		assertEquals(ExpansionFileDownloaderService.class.getName(), Started.getComponent().getClassName());
		// Robolectric records the start instead of running it, so the start command is delivered
		// by hand.
		Service.withIntent(Started).startCommand(0, 1);
		// Idling the main looper delivers the callbacks posted during the start.
		shadowOf(Looper.getMainLooper()).idle();
		FarmLog.Await("JNIActivityExpansionChangedState 1 0 0");
		// States 1 and then 4 reach native code, and the final state is the failed one.
		FarmLog.Await("JNIActivityExpansionChangedState 4 0 0");
		assertEquals(ExpansionManager.ExpansionState.EXPANSION_DOWNLOAD_FAILED.ordinal(), FarmLog.CallNative("ExpansionGetState"));
		Service.destroy();
	}
}

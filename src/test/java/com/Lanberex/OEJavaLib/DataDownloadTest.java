/*
 * Tests of the file downloader, the data pack manager and the comms post, all run against a local
 * HTTP server. The server answers by path, can fail in several ways, and records each POST.
 * Download builds a downloader whose callback releases a latch, waits for it, and returns the
 * downloader's error. ShadowStatFs registers the free space of the pack folder, so a test can make
 * the disk full. Stop releases any stalled handler before stopping the server.
 */
package com.Lanberex.OEJavaLib;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Lanberex.OEJavaLib.OEJavaFileDownloader.Error;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest
{
	private HttpServer mServer;
	private String mURL;
	private final BlockingQueue<String> mPosts = new LinkedBlockingQueue<String>();
	private final File mFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Packs/pack.zip");
	/**
	 * This latch is counted down only in Stop, so a /stall request hangs until the test ends (30
	 * seconds at most).
	 */
	private final CountDownLatch mStall = new CountDownLatch(1);

	@Before
	public void Start() throws Exception
	{
		// Answers "pack data" (9 bytes); keeps each POST's path and body. /missing is not found,
		// /short breaks off after 3 bytes, /stall answers nothing until the test ends.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool keeps a stalled handler from blocking the requests that follow it.
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", Exchange -> {
			String Path = Exchange.getRequestURI().getPath();
			// The body is read before the response is sent, and the URI includes any query.
			String Post = Exchange.getRequestURI() + " " + new String(Exchange.getRequestBody().readAllBytes());
			if (Path.equals("/stall"))
				Await(mStall);
			// Nine bytes are declared even for /short, which writes only 3, so the client gets a
			// truncated body. A 404 still sends a body.
			Exchange.sendResponseHeaders(Path.equals("/missing") ? 404 : 200, 9);
			Exchange.getResponseBody().write((Path.equals("/short") ? "pac" : "pack data").getBytes());
			Exchange.close();
			// A POST is recorded only after the exchange closes, so a poll returns only finished
			// requests.
			if (Exchange.getRequestMethod().equals("POST"))
				mPosts.add(Post);
		});
		mServer.start();
		mURL = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		// Registers 100 total, 100 free and 100 available blocks for the pack folder.
		ShadowStatFs.registerStats(mFile.getParent(), 100, 100, 100);
	}

	@After
	public void Stop()
	{
		mStall.countDown();
		mServer.stop(0);
	}

	private static void Await(CountDownLatch Latch)
	{
		try
		{
			Latch.await(30, SECONDS);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	private Error Download(String Name, int Size) throws Exception
	{
		CountDownLatch Done = new CountDownLatch(1);
		// The downloader's callback releases the latch when the download ends, whether it
		// succeeded or failed.
		OEJavaFileDownloader Downloader = new OEJavaFileDownloader(D -> Done.countDown(), mURL + Name, mFile.getPath(), Size);
		assertTrue(Done.await(15, SECONDS));
		return Downloader.GetError();
	}

	@Test
	public void FileDownloaderSavesTheURLToTheFile() throws Exception
	{
		assertEquals(Error.OE_FILEDOWNLOAD_ERROR_NONE, Download("pack.zip", 9));
		assertEquals("pack data", new String(Files.readAllBytes(mFile.toPath())));
	}

	@Test
	public void FileDownloaderReportsWrongSizeNoSpaceAndNoConnection() throws Exception
	{
		// The server sends 9 bytes against an expected 5, which gives INCORRECT_FILESIZE.
		assertEquals(Error.OE_FILEDOWNLOAD_ERROR_INCORRECT_FILESIZE, Download("pack.zip", 5));
		// With zero free and zero available blocks the download reports NO_DISK_SPACE and must
		// leave no file behind.
		ShadowStatFs.registerStats(mFile.getParent(), 100, 0, 0);
		assertEquals(Error.OE_FILEDOWNLOAD_ERROR_NO_DISK_SPACE, Download("pack.zip", 9));
		assertFalse(mFile.exists());
		mURL = "http://127.0.0.1:1/";	// no server (a stopped one may leave a kept-alive connection)
		assertEquals(Error.OE_FILEDOWNLOAD_ERROR_CANNOT_CONNECT, Download("pack.zip", 9));
	}

	@Test
	public void FileDownloaderFailsOnAnErrorStatusAShortBodyOrAStalledServer() throws Exception
	{
		// An error status leaves the file already there as it was
		mFile.getParentFile().mkdirs();
		Files.write(mFile.toPath(), "old pack".getBytes());
		// A 404 with size -1 reports the connection error and leaves the existing "old pack" file
		// untouched.
		assertEquals(Error.OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT, Download("missing", -1));
		assertEquals("old pack", new String(Files.readAllBytes(mFile.toPath())));
		assertEquals(Error.OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT, Download("short", 9));
		// The stalled request must fail within the 15 seconds Download waits, well before the
		// latch frees the handler.
		assertEquals(Error.OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT, Download("stall", 9));
	}

	@Test
	public void PackDownloadReachesNativeAndInstallsThePack() throws Exception
	{
		// The app registers no pack list: a pack is put in slot 0 as the XML reader would
		OEJavaDataDownloadManager Manager = new OEJavaDataDownloadManager(mFile.getParent() + "/", 0, mURL);
		OEJavaDataDownloadManager.OEDataPack Pack = Manager.new OEDataPack();
		Pack.mFilename = "pack.zip";
		Pack.mFileSize = 9;
		Pack.mIsRequired = true;
		// Reflection writes the pack into slot 0 of the private mDataPack array.
		Field Packs = OEJavaDataDownloadManager.class.getDeclaredField("mDataPack");
		Packs.setAccessible(true);
		((Object[]) Packs.get(Manager))[0] = Pack;
		assertFalse(Manager.IsRequiredDataInstalled());

		FarmLog.Clear();
		Manager.StartDatapackDownload(0);
		// Progress is read straight after the start and must already be at least 0.1.
		assertTrue(Manager.GetDatapackDownloadProgress(0) >= 0.1f);
		// Await returns the whole line, so this checks every field after the prefix.
		assertEquals("JNIDDLDownloadThreadFinished 0 0", FarmLog.Await("JNIDDLDownloadThreadFinished"));
		assertTrue(Manager.IsDatapackInstalled(0));
		assertTrue(Manager.IsRequiredDataInstalled());
		assertEquals(100f, Manager.GetDatapackDownloadProgress(0), 0);

		Manager.DeleteDatapack(0);
		assertFalse(Manager.IsDatapackInstalled(0));
		assertFalse(mFile.exists());
	}

	@Test
	public void WithNoPacksRegisteredNothingIsInstalledOrDownloading()
	{
		assertEquals(0, FarmLog.CallNative("DDLGetNumRegisteredPacks"));
		assertTrue((Boolean) FarmLog.CallNative("DDLIsRequiredDataInstalled"));
		FarmLog.CallNative("DDLDeleteDatapack", 0);
		// Index 0 is used with no packs registered and must not throw: progress reads 0, and the
		// pack reads as not installed.
		assertEquals(0f, (Float) FarmLog.CallNative("DDLGetPackDownloadProgress", 0), 0);
		assertFalse((Boolean) FarmLog.CallNative("DDLGetDatapackIsInstalled", 0));
	}

	@Test
	public void CommsPostSendsItsXMLPacket() throws Exception
	{
		// The third argument ends up both as the last path segment and in the PHP header. The XML
		// is wrapped in a Packet with Header and Body.
		FarmLog.CallNative("DDLCommsPost", mURL + "comms", "<Score>5</Score>", "7");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("/comms/7 <Packet><Header><PHP>7</PHP></Header><Body><Score>5</Score></Body></Packet>", mPosts.poll(5, SECONDS));
	}
}

/*
 * Robolectric tests of the Amazon in-app purchase path, driven through the engine's native entry
 * points and the purchase observer, with a local HTTP server answering receipt verification
 * requests. SetUp starts that server on a free port and puts its address in the "oe.amazoniap.url"
 * property. It then launches the activity and waits until the manager knows the user and the
 * purchase-updates offset is saved in that user's preferences. Each test hands the observer a
 * purchase or update response, then checks three things: the native calls written to the farm log,
 * the purchase state or count read back through native calls, and the query string each
 * verification request carried.
 */
package com.Lanberex.OEJavaLib.AmazonIAP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.Lanberex.OEJavaLib.FarmLog;
import com.Lanberex.OEJavaLib.IAP.IAPDefines.PurchaseState;
import com.Lanberex.OEJavaLib.IAP.IAPDefines.ResponseCode;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonIAPTest
{
	/**
	 * The purchase state ordinal is appended after the trailing space, so the full line names both
	 * the product and its new state.
	 */
	private static final String CHANGED = "JNIActivityIAPProductChangedState gold ";
	/**
	 * The server thread fills this queue and the tests drain it with a five-second poll. The query
	 * is added only after the exchange is closed, so a polled entry is always a finished request.
	 */
	private final BlockingQueue<String> mVerified = new LinkedBlockingQueue<String>();
	private HttpServer mServer;
	private OEJavaActivity mActivity;
	private String mUser;

	@Before
	public void SetUp() throws Exception
	{
		// The engine keeps its managers in static fields that outlive a test instance, so a Google
		// manager left by another test class is dropped first.
		OEJavaEngine.mGoogleIAPManager = null;
		// Clearing the log first means that a line left by an earlier test cannot satisfy a later
		// Await.
		FarmLog.Clear();
		// Port 0 lets the system pick a free port, which is read back for the property below.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/verify", Exchange ->
		{
			// A length of -1 sends the 200 status with no body.
			Exchange.sendResponseHeaders(200, -1);
			Exchange.close();
			mVerified.add(Exchange.getRequestURI().getRawQuery());
		});
		mServer.start();
		System.setProperty("oe.amazoniap.url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/verify");
		// The start registers the observer; the resume asks for the user id, then for purchase updates,
		// which store their offset in the user's preferences.
		mActivity = Robolectric.buildActivity(OEJavaActivity.class).setup().get();
		// The user check comes first because Prefs() names the preferences file after the current
		// user, and && stops before it is read while the user is still null.
		FarmLog.Settle(() -> OEJavaEngine.mAmazonIAPManager.getCurrentUser() != null && Prefs().contains("offset"));
		mUser = OEJavaEngine.mAmazonIAPManager.getCurrentUser();
	}

	@After
	public void TearDown()
	{
		System.clearProperty("oe.amazoniap.url");
		mServer.stop(0);
	}

	@Test
	public void UnpaidPurchaseEndsInError()
	{
		assertEquals(true, FarmLog.CallNative("IAPIsStoreAvailable"));
		FarmLog.CallNative("IAPActivatePurchase", "gold");
		shadowOf(Looper.getMainLooper()).idle();
		// The purchase is never paid, so the error line carries the RESULT_ERROR ordinal and the
		// product falls back to CANCELED.
		FarmLog.Await("JNIActivityIAPError gold 0 " + ResponseCode.RESULT_ERROR.ordinal());
		assertEquals(PurchaseState.CANCELED.ordinal(), FarmLog.CallNative("IAPGetProductPurchaseState", "gold"));
	}

	@Test
	public void EntitledReceiptIsVerifiedStoredAndPurchased() throws Exception
	{
		Hand(ItemType.ENTITLED);
		FarmLog.Await(CHANGED + PurchaseState.PURCHASED.ordinal());
		// The log line can be written before the state is readable, so Settle keeps pumping the
		// main looper until the state reads PURCHASED.
		FarmLog.Settle(() -> FarmLog.CallNative("IAPGetProductPurchaseState", "gold").equals(PurchaseState.PURCHASED.ordinal()));
		assertEquals("user=" + mUser + "&sku=gold&token=token1", mVerified.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void ConsumableReceiptsRaiseTheCount() throws Exception
	{
		Hand(ItemType.CONSUMABLE);
		Hand(ItemType.CONSUMABLE);
		// Two consumable receipts give a count of 2 and two PURCHASED lines. The state itself
		// stays CANCELED, and each receipt is verified on its own, hence the two polls.
		FarmLog.Settle(() -> FarmLog.CallNative("IAPGetProductPurchaseCount", "gold").equals(2)
				&& FarmLog.Lines().stream().filter(L -> L.equals(CHANGED + PurchaseState.PURCHASED.ordinal())).count() == 2);
		assertEquals(PurchaseState.CANCELED.ordinal(), FarmLog.CallNative("IAPGetProductPurchaseState", "gold"));
		for (int i = 0; i < 2; ++i)
			assertEquals("user=" + mUser + "&sku=gold&token=token1", mVerified.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void UpdatesRevokeAndRestore() throws Exception
	{
		// Marking gold as owned in the user's preferences is what lets the revoked-SKU entry for
		// gold turn into a REFUNDED change.
		Prefs().edit().putBoolean("gold", true).commit();
		// The response carries one receipt for silver, one revoked SKU (gold), offset "7" and no
		// further pages. Gold must end CANCELED, and silver must end PURCHASED and be verified
		// with token2.
		new AmazonIAPObserver(mActivity).onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(mUser, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				Collections.singleton(new Receipt("silver", ItemType.ENTITLED, "token2", null)), Collections.singleton("gold"), Offset.fromString("7"), false));
		FarmLog.Await(CHANGED + PurchaseState.REFUNDED.ordinal());
		FarmLog.Await("JNIActivityIAPProductChangedState silver " + PurchaseState.PURCHASED.ordinal());
		assertEquals(PurchaseState.CANCELED.ordinal(), FarmLog.CallNative("IAPGetProductPurchaseState", "gold"));
		assertEquals(PurchaseState.PURCHASED.ordinal(), FarmLog.CallNative("IAPGetProductPurchaseState", "silver"));
		assertEquals("user=" + mUser + "&sku=silver&token=token2", mVerified.poll(5, TimeUnit.SECONDS));
	}

	/** Hands the observer a successful purchase of gold, as the store would after payment. */
	private void Hand(ItemType Type)
	{
		// Each call builds a fresh observer on the same activity, reusing request id "request1"
		// and token "token1", so repeated calls differ only in item type.
		new AmazonIAPObserver(mActivity).onPurchaseResponse(new PurchaseResponse("request1", mUser, new Receipt("gold", Type, "token1", null),
				PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL));
	}

	private SharedPreferences Prefs()
	{
		// Mode 0 opens the private preferences file named after the current user.
		return mActivity.getSharedPreferences(OEJavaEngine.mAmazonIAPManager.getCurrentUser(), 0);
	}
}

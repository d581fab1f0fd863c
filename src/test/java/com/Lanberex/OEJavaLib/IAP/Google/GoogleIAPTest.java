/*
 * Robolectric tests of Google Play purchases made through the engine's native calls. Robolectric
 * binds the billing intent to either the plain InAppBillingService or a PaidService that can own
 * and sell items. The verification server at "oe.googleiap.url" returns result 1 only when the
 * query contains "good". Start binds the service, sets the product list and waits until the store
 * is available. Buy starts a purchase, waits for the buy intent to be sent, then returns purchase
 * data through onActivityResult. Tests check the native log lines and the state read back through
 * IAPGetProductPurchaseState.
 */
package com.Lanberex.OEJavaLib.IAP.Google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.Lanberex.OEJavaLib.FarmLog;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google Play purchases through the engine's calls; the verification server approves only "good". */
@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest
{
	private HttpServer mServer;
	private OEJavaActivity mActivity;

	/** Paid answers, from test code only: owned items, a buy intent, consumption. */
	static class PaidService extends InAppBillingService
	{
		/**
		 * The SKUs this service owns. Data uses the SKU as the purchase token, so consumePurchase
		 * can remove an item by its token.
		 */
		final ArrayList<String> mOwned = new ArrayList<String>();

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
		{
			Bundle b = new Bundle();
			// Play billing answers 7 (item already owned) for an owned SKU and 0 otherwise.
			b.putInt("RESPONSE_CODE", mOwned.contains(sku) ? 7 : 0);
			// An immutable PendingIntent with an empty intent is enough, because Robolectric only
			// records the intent sender request.
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token)
		{
			// Starts from the base service's answer and appends one purchase and signature for
			// each owned SKU.
			Bundle b = super.getPurchases(apiVersion, packageName, type, token);
			for (String Sku : mOwned)
			{
				b.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(Data(Sku));
				b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("sig");
			}
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String token)
		{
			// Play billing answers 0 when the token was owned and removed, and 8 (item not owned)
			// when it was not.
			return mOwned.remove(token) ? 0 : 8;
		}
	}

	static String Data(String Sku)
	{
		// For example, "good" gives {"productId":"good","purchaseToken":"good"}.
		return "{\"productId\":\"" + Sku + "\",\"purchaseToken\":\"" + Sku + "\"}";
	}

	@Before
	public void SetUp() throws Exception
	{
		OEJavaEngine.mGoogleIAPManager = null;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", Ex ->
		{
			// For a query containing "good" the body is {"result":1,"message":"m"}; for any other
			// query it is {"result":0,"message":"m"}.
			byte[] Body = ("{\"result\":" + (Ex.getRequestURI().getQuery().contains("good") ? 1 : 0) + ",\"message\":\"m\"}").getBytes();
			Ex.sendResponseHeaders(200, Body.length);
			Ex.getResponseBody().write(Body);
			Ex.close();
		});
		mServer.start();
		System.setProperty("oe.googleiap.url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/verify");
		mActivity = Robolectric.buildActivity(OEJavaActivity.class).setup().get();
		FarmLog.Clear();
	}

	@After
	public void TearDown()
	{
		// The manager is static, so it is destroyed and cleared, letting the next test start
		// without one.
		if (OEJavaEngine.mGoogleIAPManager != null)
			OEJavaEngine.mGoogleIAPManager.OnDestroy();
		OEJavaEngine.mGoogleIAPManager = null;
		mServer.stop(0);
		System.clearProperty("oe.googleiap.url");
	}

	static void UntilNative(String Line) throws Exception
	{
		// Needs an exact line match. Settle pumps the main looper, where answers from other
		// threads are posted.
		FarmLog.Settle(() -> FarmLog.Lines().contains(Line));
	}

	static int State(String Sku)
	{
		return (Integer) FarmLog.CallNative("IAPGetProductPurchaseState", Sku);
	}

	void Start(IInAppBillingService.Stub Service) throws Exception
	{
		Intent Bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Binding the billing intent now yields the given service, so the manager talks to it in
		// place of Play.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(Bind, new ComponentName("com.android.vending", "Billing"), Service);
		// The cast to Object passes the array as one argument and keeps it from being spread as
		// the varargs list.
		FarmLog.CallNative("IAPSetProductList", (Object) new String[] { "good", "bad" });
		FarmLog.Settle(() -> (Boolean) FarmLog.CallNative("IAPIsStoreAvailable"));
	}

	/** Buys Sku: the billing flow returns it as paid, and the server verifies it. */
	void Buy(String Sku) throws Exception
	{
		FarmLog.CallNative("IAPActivatePurchase", Sku);
		// Waits until the manager has sent the buy intent, so its request code can be read.
		FarmLog.Settle(() -> shadowOf(mActivity).getLastIntentSenderRequest() != null);
		Intent Data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", Data(Sku)).putExtra("INAPP_DATA_SIGNATURE", "sig");
		// Answers with the request code the manager used, so the result reaches its purchase
		// handler.
		shadowOf(mActivity).callOnActivityResult(shadowOf(mActivity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, Data);
	}

	@Test
	public void UnpaidStoreOwnsNothingAndRefusesPurchase() throws Exception
	{
		Start(new InAppBillingService());
		// The plain service owns nothing, and the refused purchase must leave the state unchanged.
		assertEquals(1, State("good"));
		FarmLog.CallNative("IAPActivatePurchase", "good");
		// No purchase comes with a refusal, so the manager sends an empty product id.
		UntilNative("JNIActivityIAPError  0 1");
		assertEquals(1, State("good"));
	}

	@Test
	public void VerifiedPurchaseReachesPurchased() throws Exception
	{
		Start(new PaidService());
		Buy("good");
		UntilNative("JNIActivityIAPProductChangedState good 0");
		assertEquals(0, State("good"));
	}

	@Test
	public void PurchaseFailingVerificationReachesError() throws Exception
	{
		Start(new PaidService());
		Buy("bad");
		// "bad" fails verification, so an error is logged and the state stays at 1.
		UntilNative("JNIActivityIAPError bad 0 1");
		assertEquals(1, State("bad"));
	}

	@Test
	public void OwnedItemsAreVerifiedAndConsumed() throws Exception
	{
		PaidService Service = new PaidService();
		// Both items are owned from the start. Only "good" passes verification, so only it reads 0
		// after Start.
		Service.mOwned.add("good");
		Service.mOwned.add("bad");
		Start(Service);
		assertEquals(0, State("good"));
		assertEquals(1, State("bad"));
		FarmLog.CallNative("IAPActivatePurchase", "good");
		// Buying an item already owned gets response code 7 from the service, and the error line
		// carries an empty product id.
		UntilNative("JNIActivityIAPError  0 4");
		FarmLog.CallNative("IAPConsumePurchase", "good");
		// Consuming removes "good" from mOwned, and its state returns to 1.
		UntilNative("JNIActivityIAPProductChangedState good 2");
		assertEquals(1, State("good"));
	}
}

/*
 * startSetup must run first: it binds the billing service and sets mSetupDone only when in-app
 * billing version 3 is reported as supported, and the purchase, query and consume calls check that
 * flag. launchPurchaseFlow stores the request code and listener that handleActivityResult later
 * matches, so the activity has to forward its results there. queryInventoryAsync and consumeAsync
 * each make their service calls on a new thread and post the listener call through mHandler.
 * dispose unbinds and drops the purchase listener, after which handleActivityResult returns false.
 */
package com.Lanberex.OEJavaLib.IAP.Google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.Lanberex.OEJavaLib.Utils.GeneralUtils;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3) through IInAppBillingService: binds it,
 * reads the products and what the user owns, runs the purchase flow and consumes. Purchases are
 * verified by the server (ServerComms), not with the public key: an owned purchase enters the
 * inventory only when the server approves it, and a new purchase from handleActivityResult goes to
 * ServerComms.VerifyPurchaseASync, whose answer GoogleIAPManager passes on through mPurchaseListener.
 * Listeners are called on the thread that created the helper.
 */
public class IabHelper
{
	/**
	 * Codes 0 and 3 come from the billing service; the negative ones are raised here: -1001 when a
	 * service call throws RemoteException, -1002 for missing result data or unparsable JSON, -1004
	 * when the purchase screen cannot be sent, -1005 for RESULT_CANCELED, -1006 for any other
	 * result code and -1008 for a result without purchase data or signature.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Sent with every service call; only the in-app item type is checked for support, queried,
	 * bought or consumed.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	boolean mDebugLog = false;
	/**
	 * Set in onServiceConnected only when isBillingSupported answers 0, and reset by dispose.
	 */
	boolean mSetupDone = false;
	Context mContext;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * helper; the async listeners run there, and constructing the helper on a thread without a
	 * looper throws.
	 */
	Handler mHandler = new Handler();
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Only one purchase flow is tracked: a new launchPurchaseFlow replaces the request code and
	 * listener of the one before.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// The public key is not used: purchases are verified by the server.
	public IabHelper(Context ctx, String base64PublicKey)
	{
		// The application context keeps the service binding independent of any single activity's
		// lifetime.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	void logDebug(String msg)
	{
		if (mDebugLog) GeneralUtils.Log("IabHelper: " + msg);
	}

	/**
	 * When the bind succeeds this returns before the outcome is known, and the listener is called
	 * later from onServiceConnected; if bindService refuses, the listener is called at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starting as unavailable makes a null binder end setup as a failure without any
				// service call.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Only 0 counts as success, and the result keeps the service's own code: e.g. an
				// answer of 3 gives a failed result with code 3 and leaves mSetupDone false.
				mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
				logDebug("Billing v3 supported: " + mSetupDone);
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing v3 unavailable."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the Play Store package makes the intent explicit, which recent Android releases
		// require for bindService, and keeps any other app from answering it.
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			// Cleared so that dispose does not unbind a connection that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		mSetupDone = false;
		// A second dispose finds mServiceConn null and skips the unbind.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Returns once the purchase screen is started, and the outcome comes through
	 * handleActivityResult; extraData goes to the service as the developer payload.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		if (!mSetupDone)
		{
			// Without setup, the listener is called synchronously with code 3 and no purchase.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."), null);
			return;
		}
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts, since handleActivityResult matches the request code
			// against mRequestCode and answers through mPurchaseListener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The three zeros are the flag mask, flag values and extra flags, all left unset.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (SendIntentException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	// Takes the result of the purchase flow started by launchPurchaseFlow; false if it is not ours.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A different request code, or no pending flow, returns false so that the caller can
		// handle the result elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;

		if (data == null)
		{
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// Extras without a response code count as OK through getResponseCode.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Success needs both the activity result and the service's code; in that case nothing is
		// reported here, because the answer comes from the server check.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			if (purchaseData == null || dataSignature == null)
			{
				mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchase data or signature"), null);
				return true;
			}
			try
			{
				// The Purchase is built before the call, so malformed purchase JSON throws
				// JSONException and no verification starts.
				ServerComms.VerifyPurchaseASync(new Purchase(purchaseData, dataSignature), purchaseData, dataSignature);
			}
			catch (JSONException e)
			{
				mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		else if (resultCode == Activity.RESULT_OK)
			mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		else if (resultCode == Activity.RESULT_CANCELED)
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		else
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		return true;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		// mSetupDone is read on the calling thread, and the worker uses that copy.
		final boolean setupDone = mSetupDone;
		new Thread(new Runnable()
		{
			public void run()
			{
				// The inventory goes to the listener even on failure and may be partly filled: if
				// the second page of owned items fails, the first page's verified purchases stay
				// in it.
				final Inventory inv = new Inventory();
				IabResult result;
				try
				{
					result = setupDone ? queryInventory(inv, querySkuDetails, moreSkus) : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				// Posting through mHandler runs the listener on the thread that created the
				// helper, not on this worker.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}, "IabQueryInventory").start();
	}

	// Owned purchases (each verified by the server before it is added) and, if asked, the products' details.
	IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException
	{
		// Owned items come in pages; a continuation token asks for the next page, and a missing or
		// empty token ends the loop.
		String continueToken = null;
		do
		{
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems);
			// An error on any page ends the query with that code, and purchases already added stay
			// in the inventory.
			if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying owned items).");
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Signature i belongs to purchase i, so both lists must share their order and length.
			for (int i = 0; i < purchaseDataList.size(); ++i)
			{
				// The boolean from ServerComms.VerifyPurchase decides each purchase. Inventory
				// keys purchases by product id, so two purchases of one product keep only the
				// later one.
				if (ServerComms.VerifyPurchase(purchaseDataList.get(i), signatureList.get(i)))
					inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				else
					logDebug("Purchase not verified: " + purchaseDataList.get(i));
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (!TextUtils.isEmpty(continueToken));

		if (querySkuDetails)
		{
			Bundle querySkus = new Bundle();
			// The product ids are copied into the ArrayList that the bundle requires.
			querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
			Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
			int response = getResponseCode(skuDetails);
			if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying prices of items).");
			// Each JSON entry becomes a SkuDetails keyed by its product id, and a repeated id
			// keeps the last entry.
			for (String json : skuDetails.getStringArrayList("DETAILS_LIST"))
			{
				SkuDetails d = new SkuDetails(json);
				inv.mSkuMap.put(d.getSku(), d);
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		final boolean setupDone = mSetupDone;
		new Thread(new Runnable()
		{
			public void run()
			{
				IabResult result;
				try
				{
					// Without setup, the service is not called and code 3 is reported; otherwise
					// the purchase is consumed by its token.
					int response = setupDone ? mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken()) : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
				final IabResult finalResult = result;
				// The listener gets the same Purchase object back with the result, on the thread
				// that created the helper.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}, "IabConsume").start();
	}

	// A missing response code means OK; the service sends it as an int (some versions as a long).
	static int getResponseCode(Bundle b)
	{
		// A null bundle is also treated as OK.
		Object o = (b == null) ? null : b.get("RESPONSE_CODE");
		// Casting to Number accepts both Integer and Long, e.g. a Long 0 gives 0; any other type
		// throws ClassCastException.
		return (o == null) ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}
}

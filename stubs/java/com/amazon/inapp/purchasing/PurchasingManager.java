package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.UUID;

/**
 * Stand-in for the Amazon In-App Purchasing SDK's PurchasingManager. No store is behind it: each
 * request gets an id and its answer is posted to the registered observer on the main thread,
 * unpaid: the device's user id, every purchase FAILED, purchase updates with no receipts.
 */
public final class PurchasingManager
{
	private static final String DEVICE_USER_ID = "DeviceUser";
	private static BasePurchasingObserver mObserver;

	public static void registerObserver(BasePurchasingObserver observer)
	{
		mObserver = observer;
		Post(() -> observer.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest()
	{
		String id = UUID.randomUUID().toString();
		Post(() -> mObserver.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, DEVICE_USER_ID)));
		return id;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		String id = UUID.randomUUID().toString();
		Post(() -> mObserver.onPurchaseResponse(new PurchaseResponse(id, DEVICE_USER_ID, null, PurchaseResponse.PurchaseRequestStatus.FAILED)));
		return id;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset)
	{
		String id = UUID.randomUUID().toString();
		Post(() -> mObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(DEVICE_USER_ID, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				new HashSet<Receipt>(), new HashSet<String>(), offset, false)));
		return id;
	}

	private static void Post(Runnable answer)
	{
		if (mObserver != null)
			new Handler(Looper.getMainLooper()).post(answer);
	}
}

package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK's Receipt: a purchased sku, its item type, its
 * purchase token and, for subscriptions, its period.
 */
public class Receipt
{
	private final String mSku;
	private final Item.ItemType mItemType;
	private final String mPurchaseToken;
	private final SubscriptionPeriod mSubscriptionPeriod;

	public Receipt(String sku, Item.ItemType itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod)
	{
		mSku = sku;
		mItemType = itemType;
		mPurchaseToken = purchaseToken;
		mSubscriptionPeriod = subscriptionPeriod;
	}

	public String getSku()
	{
		return mSku;
	}

	public Item.ItemType getItemType()
	{
		return mItemType;
	}

	public String getPurchaseToken()
	{
		return mPurchaseToken;
	}

	public SubscriptionPeriod getSubscriptionPeriod()
	{
		return mSubscriptionPeriod;
	}
}

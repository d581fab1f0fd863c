package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon In-App Purchasing SDK's ItemDataResponse: item data by sku and the skus
 * the store does not offer. The stand-in store never sends one.
 */
public class ItemDataResponse
{
	public enum ItemDataRequestStatus
	{
		SUCCESSFUL,
		SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
		FAILED
	}

	private final ItemDataRequestStatus mStatus;
	private final Map<String, Item> mItemData;
	private final Set<String> mUnavailableSkus;

	public ItemDataResponse(ItemDataRequestStatus status, Map<String, Item> itemData, Set<String> unavailableSkus)
	{
		mStatus = status;
		mItemData = itemData;
		mUnavailableSkus = unavailableSkus;
	}

	public ItemDataRequestStatus getItemDataRequestStatus()
	{
		return mStatus;
	}

	public Map<String, Item> getItemData()
	{
		return mItemData;
	}

	public Set<String> getUnavailableSkus()
	{
		return mUnavailableSkus;
	}
}

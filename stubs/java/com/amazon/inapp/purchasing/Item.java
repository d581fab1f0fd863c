package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK's Item: an item of the store, and the item types
 * that a Receipt names.
 */
public class Item
{
	public enum ItemType
	{
		CONSUMABLE,
		ENTITLED,
		SUBSCRIPTION
	}
}

package com.Lanberex.OEJavaLib.IAP.Google;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the products' details and the verified purchases, by product id.
 */
public class Inventory
{
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	public void addPurchase(Purchase p)
	{
		mPurchaseMap.put(p.getSku(), p);
	}

	public void erasePurchase(String sku)
	{
		mPurchaseMap.remove(sku);
	}
}

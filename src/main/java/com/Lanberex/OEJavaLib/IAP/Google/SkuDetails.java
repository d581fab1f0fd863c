/*
 * Parses one product's JSON once. optString turns a missing key into an empty string, so only
 * malformed JSON throws, and the getters return the stored strings.
 */
package com.Lanberex.OEJavaLib.IAP.Google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service lists them (one JSON object per product).
 */
public class SkuDetails
{
	String mSku;
	String mTitle;
	String mDescription;
	String mPrice;
	String mPriceMicro;
	String mCurrencyCode;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
		// Kept as a string: the price in millionths of the currency unit, e.g. "1990000" for 1.99.
		mPriceMicro = o.optString("price_amount_micros");
		mCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getPriceMicro()
	{
		return mPriceMicro;
	}

	public String getCurrencyCode()
	{
		return mCurrencyCode;
	}
}

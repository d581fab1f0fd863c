package com.Lanberex.OEJavaLib.IAP;

/**
 * Purchase states and store response codes. Their ordinals are what native code receives, so the
 * order of the constants must stay as it is.
 */
public class IAPDefines
{
	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED;
	}

	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;
	}
}

package com.Lanberex.OEJavaLib.IAP.Google;

/**
 * The outcome of an IabHelper operation: a billing response code (0 is success, negative codes are
 * IabHelper's own errors) and a message.
 */
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}

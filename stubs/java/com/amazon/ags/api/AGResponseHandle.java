package com.amazon.ags.api;

/**
 * Stand-in for Amazon GameCircle's AGResponseHandle: the handle of a request whose response is
 * already there, so a callback hears it as soon as it is set.
 */
public class AGResponseHandle<T extends RequestResponse>
{
	private final T mResponse;

	public AGResponseHandle(T response)
	{
		mResponse = response;
	}

	public void setCallback(AGResponseCallback<T> callback)
	{
		callback.onComplete(mResponse);
	}
}

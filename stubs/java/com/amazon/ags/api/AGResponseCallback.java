package com.amazon.ags.api;

/**
 * Stand-in for Amazon GameCircle's AGResponseCallback: hears a request's response.
 */
public interface AGResponseCallback<T extends RequestResponse>
{
	void onComplete(T result);
}

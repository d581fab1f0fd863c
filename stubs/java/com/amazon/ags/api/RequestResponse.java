package com.amazon.ags.api;

/**
 * Stand-in for Amazon GameCircle's RequestResponse: every request succeeds.
 */
public class RequestResponse
{
	public boolean isError()
	{
		return false;
	}
}

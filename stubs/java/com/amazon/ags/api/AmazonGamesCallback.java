package com.amazon.ags.api;

/**
 * Stand-in for Amazon GameCircle's AmazonGamesCallback: hears whether the service is ready.
 */
public interface AmazonGamesCallback
{
	void onServiceNotReady(AmazonGamesStatus status);
	void onServiceReady(AmazonGamesClient amazonGamesClient);
}

// Stand-in for the AdMob SDK's AdRequest (com.google.ads): one request for an ad.
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
	}
}

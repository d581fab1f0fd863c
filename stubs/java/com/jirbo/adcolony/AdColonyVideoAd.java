// Stand-in for the AdColony SDK's AdColonyVideoAd (com.jirbo.adcolony): showing a video reports it
// started, then finished.
package com.jirbo.adcolony;

public class AdColonyVideoAd
{
	public void show(AdColonyVideoListener listener)
	{
		listener.onAdColonyVideoStarted();
		listener.onAdColonyVideoFinished();
	}
}

// Stand-in for the AdColony SDK's AdColonyVideoListener (com.jirbo.adcolony): a video's progress.
package com.jirbo.adcolony;

public interface AdColonyVideoListener
{
	void onAdColonyVideoStarted();

	void onAdColonyVideoFinished();
}

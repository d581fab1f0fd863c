// Stand-in for the AdMob SDK's AdSize (com.google.ads): the size of a banner.
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize();
}

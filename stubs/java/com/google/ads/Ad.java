// Stand-in for the AdMob SDK's Ad (com.google.ads): an ad that listeners are told about.
package com.google.ads;

public interface Ad
{
}

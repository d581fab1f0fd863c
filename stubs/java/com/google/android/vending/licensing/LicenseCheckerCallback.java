package com.google.android.vending.licensing;

/** Stand-in for the License Verification Library's LicenseCheckerCallback: the check's answer. */
public interface LicenseCheckerCallback
{
	void allow(int reason);

	void dontAllow(int reason);
}

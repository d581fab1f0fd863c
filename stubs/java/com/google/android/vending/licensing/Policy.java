package com.google.android.vending.licensing;

/** Stand-in for the License Verification Library's Policy: only the refusal's reason. */
public interface Policy
{
	int NOT_LICENSED = 1;
}

package com.google.android.vending.licensing;

/** Stand-in for the License Verification Library's StrictPolicy: allows only a server's licensed answer. */
public class StrictPolicy implements Policy
{
}

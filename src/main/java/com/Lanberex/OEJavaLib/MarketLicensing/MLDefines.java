package com.Lanberex.OEJavaLib.MarketLicensing;

public class MLDefines
{
	/**
	 * The ordinal is passed to native code by LicensingGetState, so reordering these values
	 * changes what native code receives.
	 */
	public enum LicenseState
	{
		LICENSE_CHECKING,
		LICENSE_ALLOWED,
		LICENSE_NOT_ALLOWED,
		LICENSE_MODULE_MISSING
	}
}

package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK's Offset: the point in the purchase history from
 * which purchase updates are asked for, kept as a string.
 */
public class Offset
{
	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String mValue;

	private Offset(String value)
	{
		mValue = value;
	}

	public static Offset fromString(String value)
	{
		return new Offset(value);
	}

	@Override
	public String toString()
	{
		return mValue;
	}
}

package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * Stand-in for the Amazon In-App Purchasing SDK's SubscriptionPeriod: a subscription's start and end
 * (no end while it runs).
 */
public class SubscriptionPeriod
{
	private final Date mStartDate;
	private final Date mEndDate;

	public SubscriptionPeriod(Date startDate, Date endDate)
	{
		mStartDate = startDate;
		mEndDate = endDate;
	}

	public Date getStartDate()
	{
		return mStartDate;
	}

	public Date getEndDate()
	{
		return mEndDate;
	}
}

/*
 * Holds the period, start day, warning threshold and reached flags shared by data and voice
 * limits, and derives each period's last millisecond from them. LimitManager compares usage
 * between getStartTime and getEndTime and moves the start forward once the end has passed.
 * Subclasses supply the amount and what reset clears.
 */
package com.tm.limits;

import com.tm.util.time.TimeUtils;

import java.util.Calendar;
import java.util.Random;

/**
 * Base class for any type of limit. It can be Data, Voice... Base class
 */
public abstract class Limit
{
	public enum LimitType
	{
		DATA, VOICE
	}

	/**
	 * Specifies the location
	 */
	public enum Location2
	{
		TOTAL, NON_ROAMING, ROAMING
	}

	/**
	 * Defines the Period
	 */
	public enum Period
	{
		NUMBER_OF_DAYS, MONTH, WEEK, DISABLED
	}

	private long startTime;
	private int  numberOfDays;

	/**
	 * -1 unless set; LimitManager passes it when fetching app traces for data limits.
	 */
	private int subscriptionId = -1;

	private Location2 location = Location2.NON_ROAMING;

	private Period period = Period.MONTH;

	// default - no warning limit
	private int warnPercent = -1;

	private boolean warnReached = false;
	private boolean limitReached = false;

	/**
	 * Random unless setId restores a stored value, as LimitJsonMapper does.
	 */
	private long		id	= new Random().nextLong();

	private LimitType   type;

	public Limit(LimitType type)
	{
		this.type = type;
	}

	/**
	 * A MONTH period starting on day 10 ends at 23:59:59.999 on day 9 of the next month. A WEEK
	 * ends six days after the start day, and any other period, DISABLED included, ends
	 * numberOfDays - 1 days after it.
	 */
	public long getEndTime()
	{
		final Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(getStartTime());
		if (period == Period.MONTH)
		{
			// next month
			calendar.add(Calendar.MONTH, 1);
			// previous day
			calendar.add(Calendar.DAY_OF_YEAR, -1);
		}
		else if(period == Period.WEEK)
		{
			calendar.add(Calendar.DAY_OF_YEAR,6);
		}
		else
		{
			calendar.add(Calendar.DAY_OF_YEAR, numberOfDays - 1);
		}

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar.getTimeInMillis();
	}

	public int getNumberOfDays()
	{
		if (period == Period.NUMBER_OF_DAYS)
		{
			return numberOfDays;
		}
		else
		{
			// Rounds the span to whole days: a week spans seven days less one millisecond and
			// yields 7.
			return Math.round(((float)(getEndTime() - getStartTime()))/(1000*60*60*24));
		}
	}

	public LimitType getType()
	{
		return type;
	}

	public boolean isLimitReached()
	{
		return limitReached;
	}

	public void setStartTime(final long timeInMillis)
	{
		// Floored to the start of that day, which getEndTime relies on for whole-day periods.
		startTime = TimeUtils.startOfDay(timeInMillis);
	}

	public void setNumberOfDays(int numberOfDays)
	{
		this.numberOfDays = numberOfDays;
	}

	public Location2 getLocation()
	{
		return location;
	}

	public void setLocation(Location2 location)
	{
		this.location = location;
	}

	public Period getPeriod()
	{
		return period;
	}

	public void setPeriod(Period period)
	{
		this.period = period;
	}

	public int getWarnPercent()
	{
		return warnPercent;
	}

	public void setWarnPercent(int warnPercent)
	{
		this.warnPercent = warnPercent;
	}

	public boolean isWarnReached()
	{
		return warnReached;
	}

	public long getId()
	{
		return id;
	}

	public void setLimitReached(boolean limitReached)
	{
		this.limitReached = limitReached;
	}

	public abstract void reset();

	public abstract boolean isExhausted();

	public void setWarnReached(final boolean warnReached)
	{
		this.warnReached = warnReached;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public int getSubscriptionId()
	{
		return subscriptionId;
	}

	public void setSubscriptionId(int subscriptionId)
	{
		this.subscriptionId = subscriptionId;
	}
}

/*
 * Adds a call direction, amount and offset to the base limit, plus the counter rounding that is
 * stored with it and handed to the call aggregator. LimitManager compares the summed call minutes
 * against getRemaining.
 */
package com.tm.limits;

import androidx.annotation.NonNull;

import com.tm.monitoring.calls.counter.CounterRounding;

/**
 * Class which defines voice limits.
 */
public class VoiceLimit extends Limit
{
	public enum CallDirection
	{
		MO, MT, SUMOF
	}

	private CallDirection		direction	= CallDirection.MO;

	@NonNull
	private CounterRounding		counter		= new CounterRounding();

	/**
	 * -1 unless set; a stored voice limit without the limit key loads as 0, which counts as
	 * exhausted.
	 */
	private long				limit = -1;
	private long				offset = 0;

	public VoiceLimit()
	{
		super(LimitType.VOICE);
	}

	public CallDirection getDirection()
	{
		return direction;
	}

	public long getLimit()
	{
		return limit;
	}

	public long getOffset()
	{
		return offset;
	}

	public long getRemaining()
	{
		return Math.max(limit - offset, 0);
	}

	@NonNull
	public CounterRounding getCounter()
	{
		return counter;
	}

	@Override
	public boolean isExhausted()
	{
		return limit == 0;
	}

	@Override
	public void reset()
	{
		offset = 0;
	}

	public void setDirection(CallDirection direction)
	{
		this.direction = direction;
	}

	public void setLimit(long limit)
	{
		this.limit = limit;
	}

	public void setOffset(long offset)
	{
		this.offset = offset;
	}
}

/*
 * Adds a traffic amount for one direction and connection to the base limit, with an offset
 * subtracted from it that reset clears when a period rolls over.
 */
package com.tm.limits;

/**
 * Used to specify limits for different data counters used by
 * {@link com.tm.limits.LimitManager}.
 **/
public class DataLimit extends Limit
{

	public enum Connection
	{
		MOBILE, WIFI
	}

	public enum DataDirection
	{
		RX, TX, SUMOF
	}

	private DataDirection	direction	= DataDirection.SUMOF;

	private Connection		connection		= Connection.MOBILE;

	/**
	 * -1 unless set; isExhausted is true only at exactly 0.
	 */
	private long			limit			= -1;

	private long			offset			= 0;

	public DataLimit()
	{
		super(LimitType.DATA);
	}

	public Connection getConnection()
	{
		return connection;
	}

	public DataDirection getDirection()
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
		// A limit of 500 with offset 200 gives 300; the default -1 gives 0, never a negative
		// value.
		return Math.max(limit - offset, 0);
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


	public void setConnection(Connection connection)
	{
		this.connection = connection;
	}

	public void setDirection(DataDirection direction)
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

/*
 * Accumulates received and sent byte totals for Wi-Fi and mobile, using -1 in each field to mean
 * no data yet. The add methods ignore negative inputs and replace the -1 marker on the first real
 * value, and the getters report the marker as 0.
 */
package com.tm.device;

public class TrafficCounters
{
	/**
	 * The public fields expose the raw values, including -1; the getters clamp it to 0.
	 */
	public long wifiRx;
	public long wifiTx;
	public long mobileRx;
	public long mobileTx;
	
	/**
	 * Type codes NetworkCounters uses to route an interface's counters to addMobile or addWifi.
	 */
	public final static int TYPE_MOBILE = 20;
	public final static int TYPE_WIFI = 10;

	public TrafficCounters()
	{
		reset();
	}
	
	public long getMobileRx()
	{
		return mobileRx < 0 ? 0 : mobileRx;
	}
	
	/**
	 * Example after reset: addMobile(100, -1) then addMobile(50, 20) leave mobileRx at 150 and
	 * mobileTx at 20.
	 */
	public void addMobile(long bytesRx, long bytesTx)
	{
		if (bytesRx >= 0)
		{
			if (mobileRx >= 0)
			{
				mobileRx += bytesRx;
			}
			else
			{
				mobileRx = bytesRx;
			}				
		}
		if (bytesTx >= 0)
		{
			if (mobileTx >= 0)
			{
				mobileTx += bytesTx;
			}
			else
			{
				mobileTx = bytesTx;
			}				
		}
	}

	public long getMobileTx()
	{
		return mobileTx < 0 ? 0 : mobileTx;
	}
	
	public void addWifi(long bytesRx, long bytesTx)
	{
		if (bytesRx >= 0)
		{
			if (wifiRx >= 0)
			{
				wifiRx += bytesRx;
			}
			else
			{
				wifiRx = bytesRx;
			}				
		}
		if (bytesTx >= 0)
		{
			if (wifiTx >= 0)
			{
				wifiTx += bytesTx;
			}
			else
			{
				wifiTx = bytesTx;
			}				
		}
	}
	
	public long getTotalRx()
	{
		return getWifiRx() + getMobileRx();
	}

	public long getTotalTx()
	{
		return getWifiTx() + getMobileTx();
	}

	public long getWifiRx()
	{
		return wifiRx < 0 ? 0 : wifiRx;
	}

	public long getWifiTx()
	{
		return wifiTx < 0 ? 0 : wifiTx;
	}

	public void reset()
	{
		wifiRx = wifiTx = mobileRx = mobileTx = -1;
	}
}

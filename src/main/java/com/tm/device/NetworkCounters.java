/*
 * Reads byte counters from Linux kernel files: for all interfaces at once from /proc/net/dev into
 * a TrafficCounters split into mobile and Wi-Fi totals, or for one interface from its sysfs
 * statistics files. Failures are reported to MonitorManager and produce zero or partial results
 * instead of exceptions.
 */
package com.tm.device;

import com.tm.monitoring.MonitorManager;
import com.tm.util.Codec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public abstract class NetworkCounters
{

	/**
	 * Joins lines with the platform line separator and drops the final line ending; a null,
	 * missing or unreadable file gives "", and a read error keeps the text read up to that point.
	 */
	private static String readFileText(File file)
	{
		String ret;

		if (file == null)
		{
			ret = "";
		}
		else
		{

			StringBuilder sb = new StringBuilder();

			if (file.exists() && file.canRead())
			{
				FileReader fr = null;
				BufferedReader br = null;
				try
				{
					fr = new FileReader(file);
					br = new BufferedReader(fr);

					String line;
					boolean first = true;
					while ((line = br.readLine()) != null)
					{
						if (!first)
						{
							sb.append(System.getProperty("line.separator"));
						}
						else
						{
							first = false;
						}
						sb.append(line);
					}
				}
				catch (Exception e)
				{
					MonitorManager.reportException(e);
				}
				finally
				{
					Codec.closeQuietly(fr);
					Codec.closeQuietly(br);
				}
			}

			ret = sb.toString();
		}
		return ret;
	}

	/**
	 * Parses the whole file text as one number; readLine already strips the line ending, so a
	 * single line "1234" parses, while a second line or any extra text fails, is reported and
	 * gives 0, as does a missing file.
	 */
	private static long readCounter(File file)
	{
		long ret = 0;
		try
		{
			if (file.exists())
			{
				String txt = readFileText(file);
				if (txt != null && txt.length() > 0)
				{
					ret = Long.parseLong(txt);
				}
			}
		}
		catch (Exception e)
		{
			MonitorManager.reportException(e);
		}
		return ret;
	}

	/**
	 * Resets the target first, so each field stays -1 unless a matching interface supplies it;
	 * after an exception the sums gathered before it remain.
	 */
	public static void readProcNetDev(TrafficCounters ret)
	{
		BufferedReader br = null;
		try
		{
			ret.reset();
			br = new BufferedReader(new FileReader("/proc/net/dev"));
			String line = null;
			int lineCount = 0;
			while ((line = br.readLine()) != null)
			{
				// The first two lines of /proc/net/dev are column headers.
				if (lineCount >= 2)
				{
					int typeIdx = -1;
					int colonIdx = line.indexOf(":");
					if (colonIdx > 0)
					{
						String name = line.substring(0, colonIdx).trim();
						// rmnet names and pdp0 count as mobile, eth0 and names ending in wlan0 as
						// Wi-Fi; all other interfaces are skipped.
						if (name.startsWith("rmnet"))
						{
							typeIdx = TrafficCounters.TYPE_MOBILE;
						}
						else if (name.contentEquals("eth0") || name.endsWith("wlan0"))
						{
							typeIdx = TrafficCounters.TYPE_WIFI;
						}
						else if (name.contentEquals("pdp0"))
						{
							typeIdx = TrafficCounters.TYPE_MOBILE;
						}

						if (typeIdx >= 0)
						{
							String counters = line.substring(colonIdx + 1).trim();
							// With a limit of 10 the last element holds all remaining fields, and
							// at least ten elements are needed. Field 0 is received bytes and
							// field 8 transmitted bytes, so "wlan0: 1234 10 0 0 0 0 0 0 5678 20 0
							// 0 0 0 0 0" adds rx 1234 and tx 5678 to Wi-Fi.
							String[] values = counters.split("\\s+", 10);
							if (values != null && values.length >= 10)
							{
								long rx = Long.parseLong(values[0]);
								long tx = Long.parseLong(values[8]);

								switch (typeIdx)
								{
									case TrafficCounters.TYPE_MOBILE:
									{
										ret.addMobile(rx, tx);
										break;
									}
									case TrafficCounters.TYPE_WIFI:
									{
										ret.addWifi(rx, tx);
										break;
									}
								}
							}
						}
					}
				}
				lineCount++;
			}
		}
		catch (Exception e)
		{
			MonitorManager.reportException(e);
		}
		finally
		{
			Codec.closeQuietly(br);
		}
	}

	private static long readRxBytes(String netInterface)
	{
		return readCounter(new File("/sys/class/net/" + netInterface + "/statistics/rx_bytes"));
	}

	public static long getRxBytes(String netInterface)
	{
		return readRxBytes(netInterface);
	}

	private static long readTxBytes(String netInterface)
	{
		return readCounter(new File("/sys/class/net/" + netInterface + "/statistics/tx_bytes"));		
	}

	public static long getTxBytes(String netInterface)
	{
		return readTxBytes(netInterface);
	}
}

/*
 * Accumulates device mobile-data byte counts per hour of day and per cell state, then writes them
 * as a BGCT report. Each sampleTraffic call adds the rx and tx growth since the previous call to
 * the current hour's counter under currentKey, which onCell keeps in line with the data cell and
 * roaming state. When traffic lands on a new day of year, the finished day's map moves onto
 * pastDays. appendAndClear writes today and then each stored day, reporting only the busiest cell
 * for each hour.
 */
package com.tm.bgtraffic;

import android.net.TrafficStats;
import android.util.Pair;
import android.util.SparseArray;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.cell.CellSnapshot;
import com.tm.cell.CellSnapshot2;
import com.tm.monitoring.MonitorManager;
import com.tm.observer.RadioListener;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.util.CellState;
import com.tm.util.time.TimeUtils;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Stack;

public class HourlyTrafficTracker implements RadioListener
{
    /**
     * Today's counters: cell state mapped to hour of day (0 to 23) mapped to a byte counter.
     */
    private HashMap<CellState, SparseArray<TrafficCounter>> trafficByCell = new HashMap<>();
    /**
     * Finished days paired with the time of their last recorded traffic; popping the stack writes
     * them newest first.
     */
    private Stack<Pair<Long, HashMap<CellState, SparseArray<TrafficCounter>>>> pastDays = new Stack<>();
    private GregorianCalendar currentCalendar = new GregorianCalendar();
    private GregorianCalendar lastCalendar = new GregorianCalendar();
    /**
     * Previous mobile counter readings, starting at construction, so the first sample measures
     * growth since then.
     */
    private long lastRxBytes = TrafficStats.getMobileRxBytes();
    private long lastTxBytes = TrafficStats.getMobileTxBytes();
    /**
     * Changed in place by onCell, never replaced.
     */
    private CellState currentKey = new CellState();

    public HourlyTrafficTracker()
    {
        MonitorManager.getInstance().getObserverManager().addSignalListener(this);
    }

    /**
     * Stores a copy rather than currentKey itself, because currentKey changes in place later and a
     * key that changes after insertion could no longer be found in the HashMap.
     */
    private SparseArray<TrafficCounter> getOrCreateHourlyMap(CellState key)
    {
        SparseArray<TrafficCounter> hourly = trafficByCell.get(key);
        if (hourly != null)
        {
            return hourly;
        }

        CellState keyClone = new CellState();
        keyClone.copyFrom(key);

        hourly = new SparseArray<>();
        trafficByCell.put(keyClone, hourly);

        return hourly;
    }

    private void rollDayIfNeeded()
    {
        if (currentCalendar.get(GregorianCalendar.DAY_OF_YEAR) != lastCalendar.get(GregorianCalendar.DAY_OF_YEAR))
        {
            Pair<Long, HashMap<CellState, SparseArray<TrafficCounter>>> pastDay = new Pair<>(lastCalendar.getTimeInMillis(), trafficByCell);
            pastDays.push(pastDay);

            trafficByCell = new HashMap<>();
        }
    }

    /**
     * For each hour, keeps the cell whose counter isBusierThan the current pick and writes
     * e{h{hour}t{rx#tx}c{cell}}; hours with no counter under any cell are skipped.
     */
    private void appendHourlyTraffic(StringBuilder sb, HashMap<CellState, SparseArray<TrafficCounter>> hourly)
    {
        for (int hour = 0; hour < 24; ++hour)
        {
            TrafficCounter maxHourlyTraffic = null;
            CellState maxHourlyCellKey = null;

            for (CellState cellKey : hourly.keySet())
            {
                TrafficCounter hourlytraffic = hourly.get(cellKey).get(hour);

                if ((maxHourlyTraffic == null && hourlytraffic != null) || (hourlytraffic != null && hourlytraffic.isBusierThan(maxHourlyTraffic)))
                {
                    maxHourlyCellKey = cellKey;
                    maxHourlyTraffic = hourlytraffic;
                }
            }

            if (maxHourlyTraffic != null && maxHourlyCellKey != null)
            {
                sb.append("e{");
                {
                    sb.append("h{");
                    sb.append(hour);
                    sb.append("}");
                    sb.append("t{");
                    sb.append(maxHourlyTraffic.rxCount);
                    sb.append("#");
                    sb.append(maxHourlyTraffic.txCount);
                    sb.append("}");
                    sb.append("c{");
                    sb.append(maxHourlyCellKey.toString());
                    sb.append("}");
                }
                sb.append("}");
            }
        }
    }

    @Override
    public void onCell(CellSnapshot2 cellInfo, int source)
    {
        try
        {
            if (cellInfo.hasCellType(CellSnapshot.ServiceDomain.DATA))
            {
                boolean isRoaming = NetworkHelper.isRoamingNow();
                currentKey.update(cellInfo, isRoaming);
            }
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Does nothing when today's map is empty, leaving past days stacked for a later call.
     * Otherwise writes today under the current time, then pops past days newest first, and clears
     * today's counters while keeping the previous readings so counting carries on.
     */
    public void appendAndClear(StringBuilder sb)
    {
        if (sb == null || trafficByCell.size() == 0)
        {
            return;
        }

        sb.append("BGCT{v{3}");
        {
            sb.append("e{");
            {
                sb.append("dt{");
                {
                    long now = SystemInfo.getNowMillis();
                    String todayFormatted = TimeUtils.formatTimeWithOffset(now);
                    sb.append(todayFormatted);
                }
                sb.append("}");

                appendHourlyTraffic(sb, trafficByCell);
            }
            sb.append("}");

            while (!pastDays.isEmpty())
            {
                Pair<Long, HashMap<CellState, SparseArray<TrafficCounter>>> pastDay = pastDays.pop();

                sb.append("e{");
                {
                    sb.append("dt{");
                    {
                        String formatted = TimeUtils.formatTimeWithOffset(pastDay.first);
                        sb.append(formatted);
                    }
                    sb.append("}");

                    appendHourlyTraffic(sb, pastDay.second);
                }
                sb.append("}");
            }
        }
        sb.append("}");

        trafficByCell.clear();
    }

    /**
     * Counts only when either counter grew, but refreshes the readings on every call, so a call
     * without growth records nothing and just moves the reference point. Example: last rx 10,000,
     * now 12,500 adds 2,500 to this hour's counter for the current cell.
     */
    public void sampleTraffic()
    {
        try
        {
            long currentRxBytes = TrafficStats.getMobileRxBytes();
            long rxDiff = currentRxBytes - lastRxBytes;

            long currentTxBytes = TrafficStats.getMobileTxBytes();
            long txDiff = currentTxBytes - lastTxBytes;

            currentCalendar.setTimeInMillis(SystemInfo.getNowMillis());

            if (rxDiff > 0 || txDiff > 0)
            {
                rollDayIfNeeded();

                SparseArray<TrafficCounter> hourly = getOrCreateHourlyMap(currentKey);

                int currentHour = currentCalendar.get(GregorianCalendar.HOUR_OF_DAY);
                TrafficCounter traffic = hourly.get(currentHour);

                if (traffic == null)
                {
                    traffic = new TrafficCounter();
                    hourly.put(currentHour, traffic);
                }

                traffic.rxCount += rxDiff;
                traffic.txCount += txDiff;

                // Updated only when traffic was recorded, so a new day is judged against the last
                // day that had traffic.
                lastCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
            }

            lastRxBytes = currentRxBytes;
            lastTxBytes = currentTxBytes;

        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
        }
    }

    @Override
    public void onSignal(SignalInfo info, int source)
    {
    }
}

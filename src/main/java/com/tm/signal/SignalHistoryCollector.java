/*
 * Builds per-cell signal histograms from radio callbacks and publishes them under the SIGNALHISTO
 * tag. Each signal, cell or data-state callback first closes the current element through tick.
 * tick counts a changed cell, stamps the end time, passes the element to the shared trace and adds
 * its seconds to the histogram for its cell key; the callback then starts or rekeys the element.
 * All data are written and cleared at screen-off once more than 15 minutes have built up, on a day
 * change, or when a report is appended. The lock guards both maps.
 */
package com.tm.signal;

import android.text.format.DateUtils;

import com.network.apis.SystemInfo;
import com.tm.cell.CellSnapshot2;
import com.tm.cell.CellSnapshot.ServiceDomain;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.ReportSource;
import com.tm.observer.ObserverHub;
import com.tm.observer.RadioListener;
import com.tm.observer.ScreenObserver;
import com.tm.observer.ScreenStateListener;
import com.tm.observer.SignalChangeListener;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.signal.rosignal.SignalInfo;

import java.util.HashMap;
import java.util.Map;

public class SignalHistoryCollector implements ReportSource, ScreenStateListener, SignalChangeListener, RadioListener {

    /**
     * Shared trace singleton, set by the constructor and given each closed element.
     */
    private static SignalStrengthTrace trace;
    private SignalStrengthElement currentElement = null;
    /**
     * Per cell key, the number of element periods that began with a change of key.
     */
    final private HashMap<String, Integer> cellCountMap = new HashMap<>(10);
    final private Object lock = new Object();
    /**
     * Histogram per cell key and network type, matched through the element's equals and hashCode.
     */
    final private HashMap<SignalStrengthElement, SignalHistogram> elementMap = new HashMap<>(10);
    /**
     * Milliseconds of closed periods since the last flush; more than 15 minutes makes a flush due.
     */
    private long accumulatedMillis = 0;

    public SignalHistoryCollector() {

        // Only the screen listener is added here; the signal and data listeners follow at
        // screen-on.
        MonitorManager.getInstance().getObserverManager().addScreenListener(SignalHistoryCollector.this);
        currentElement = new SignalStrengthElement();
        SignalHistoryCollector.trace = SignalStrengthTrace.getInstance();
    }

    private void tallyCurrentCell() {
        // Must run before the element is replaced or rekeyed, because isChanged reflects its last
        // start.
        if (currentElement == null || !currentElement.isChanged())
            return;

        final String cellHash = currentElement.getCellHash();

        synchronized (lock) {
            if (cellHash != null) {
                Integer curr;

                if (cellCountMap.containsKey(cellHash)) {
                    curr = cellCountMap.get(cellHash);

                    curr = curr + 1;
                } else {
                    curr = 1;
                }

                cellCountMap.put(cellHash, curr);
            }
        }

    }

    /**
     * When the current element began without a signal and a usable one arrives within 30 seconds
     * of its start, the element adopts it, so the closing period counts at the new level instead
     * of as unavailable.
     */
    private void updateRoSignalOnChange(SignalInfo actSignal) {
        if (actSignal == null || currentElement == null) {
            return;
        }
        SignalInfo oldSignal = currentElement.getRoSignal();
        if (oldSignal == null) {
            return;
        }
        if (!oldSignal.isUnavailable()) {
            return;
        }
        if (actSignal.isUnavailable()) {
            return;
        }
        if (Math.abs(actSignal.getTimestamp() - currentElement.getStartTime()) < 30000) {

            //setting the new signal strength
            currentElement.setRoSignal(actSignal);

        }
    }

    /**
     * Resets the accumulated time before writing; appendData also clears both maps, so each period
     * is published only once.
     */
    private void flush(boolean force) {
        if ((isFlushDue()) || force) {
            accumulatedMillis = 0;
            final StringBuilder strBuilder = new StringBuilder(1024);
            appendData(strBuilder);
            MonitorManager.getInstance().appendMetadataTag(getTag(), strBuilder.toString());
        }
    }

    private void tick() {
        tallyCurrentCell();
        accumulateTime();
    }

    private void appendData(StringBuilder strBuilder) {
        // With no histograms nothing is written and the cell counts are kept.
        if (elementMap.isEmpty()) {
            return;
        }

        synchronized (lock) {
            // add all signal strength histograms to one object
            strBuilder.append(getVersion());
            for (Map.Entry<SignalStrengthElement, SignalHistogram> e : elementMap.entrySet()) {
                strBuilder.append("h{");
                {
                    strBuilder.append("nw{");
                    strBuilder.append(e.getKey().getNetworkType());
                    strBuilder.append("}");
                    strBuilder.append("ch{");
                    strBuilder.append(e.getKey().getCellHash());
                    strBuilder.append("}");
                    e.getValue().appendTo(strBuilder);
                }
                strBuilder.append("}");
            }

            for (Map.Entry<String, Integer> e : cellCountMap.entrySet()) {
                strBuilder.append("cc{")
                        .append("hash{")
                        .append(e.getKey())
                        .append("}")
                        .append("cnt{")
                        .append(e.getValue())
                        .append("}")
                        .append("}");
            }

        }

        // Clearing after writing means both flush and appendReport use up the data.
        clearData();
    }

    private void accumulateTime() {

        try {
            if (currentElement == null) {
                return;
            }

            final long now = SystemInfo.getNowMillis();

            currentElement.setEndTime(now);
            // The trace gets the element before the duration check, so zero-length periods reach
            // it too.
            trace.recordElement(currentElement);
            final int secondsInState = currentElement.getDurationSeconds();
            final SignalHistogram histogram;

            // Periods of zero or negative seconds are not added to the histograms.
            if (secondsInState <= 0 || secondsInState >= 60 * 60 * 1000) {
                return;
            }

            accumulatedMillis += secondsInState * 1000;

            synchronized (lock) {
                // Looking up the histogram also adds this period to it; a histogram started on an
                // earlier day then forces all data to be written and cleared.
                histogram = getOrCreateHistogram(currentElement);
                if (histogram.isDifferentDay(now)) {
                    flush(true);
                }
            }

        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    private boolean isFlushDue() {
        return accumulatedMillis > 15 * DateUtils.MINUTE_IN_MILLIS;
    }

    private void clearData() {
        synchronized (lock) {
            elementMap.clear();
            cellCountMap.clear();
        }
    }

    /**
     * Signal and data listeners are added at screen-on and removed at screen-off.
     */
    private void registerListeners() {
        ObserverHub obs = MonitorManager.getInstance().getObserverManager();
        obs.addSignalListener(SignalHistoryCollector.this);
        obs.addDataListener(SignalHistoryCollector.this);
    }

    private void flushIfDue() {
        flush(false);
    }

    private void unregisterListeners() {
        ObserverHub obs = MonitorManager.getInstance().getObserverManager();
        obs.removeDataListener(SignalHistoryCollector.this);
        obs.removeSignalListener(SignalHistoryCollector.this);
    }

    @Override
    public void onSignal(SignalInfo signal, int simID) {
        // Only signals for the data service domain count; the old element is closed before a new
        // one starts with this signal.
        if (signal.hasCellFlag(ServiceDomain.DATA)) {
            // set ro signal
            updateRoSignalOnChange(signal);

            tick();
            currentElement = new SignalStrengthElement(signal);
        }
    }

    /**
     * Callers hold lock. A new histogram also receives the element's time. It is keyed by a copy,
     * since onCell and onDataConnectionStateChanged update the element to the next cell.
     */
    SignalHistogram getOrCreateHistogram(SignalStrengthElement element) {
        SignalHistogram histogram = elementMap.get(element);
        if (histogram == null) {
            histogram = new SignalHistogram();
            histogram.addElement(element);
            elementMap.put(new SignalStrengthElement(element), histogram);
        } else {
            histogram.addElement(element);
        }
        return histogram;
    }

    @Override
    public void onCell(CellSnapshot2 cellSnapshot, int simID) {
        // tick closes the period on the old cell; update then restarts the element's times and key
        // from the snapshot and marks it changed if the key differs.
        if (cellSnapshot.hasCellType(ServiceDomain.DATA)) {
            tick();
            if (currentElement != null) {
                currentElement.update(cellSnapshot);
            }
        }
    }

    @Override
    public void onDataConnectionStateChanged(int ignoredActive, int ignoredFailed, int ignoredRadio) {
        // Acts only while the signal provider is not multi-SIM, then restarts the element on the
        // current cell key.
        if (DeviceRuntime.getSignalProvider().isMultiSim()) {
            return;
        }
        // Closes the period, then update(null) rekeys the element from the current cell state.
        tick();
        if (currentElement != null) {
            currentElement.update(null);
        }
    }

    @Override
    public void onScreenOn(ScreenObserver.DisplayState newState) {
        registerListeners();
        // A fresh element starts now, so time spent with the screen off is not counted.
        currentElement = new SignalStrengthElement();
    }

    @Override
    public void onScreenOff(ScreenObserver.DisplayState newState) {
        // Listeners go first, then the last period is closed and the data are written only if more
        // than 15 minutes have built up.
        unregisterListeners();
        tick();
        flushIfDue();
    }

    /**
     * Writes SIGNALHISTO{...} with the version and data, which are then cleared; a null builder is
     * ignored.
     */
    public void appendReport(StringBuilder strBuilder) {
        if (strBuilder == null) {
            return;
        }
        strBuilder.append(getTag());
        strBuilder.append("{");
        appendData(strBuilder);
        strBuilder.append("}");
    }

    public SignalStrengthTrace getTrace() {
        return trace;
    }

    @Override
    public String getVersion() {
        return "v{2}";
    }

    @Override
    public ReportSource.ReportBuilder getBuilder() {
        return null;
    }

    @Override
    public String getTag() {
        return "SIGNALHISTO";
    }
}

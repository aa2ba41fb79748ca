package com.tm.location;

import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import com.network.apis.NetworkHelper;
import com.tm.cell.CellSnapshot2;
import com.tm.configuration.CoreConfig;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.ReportSource;
import com.tm.monitoring.TmMonitor;
import com.tm.observer.RadioListener;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.util.CellState;
import com.tm.wifi.WifiMonitor;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Filters incoming fixes and either tags them straight onto monitor metadata or buffers them for
 * appendBuffer. It also keeps the latest fix per provider.
 */
public class LocationBuffer implements ReportSource.ReportBuilder, ReportSource, RadioListener {


    /**
     * Defaults that loadConfiguration replaces. They are static, so every instance shares the last
     * loaded values.
     */
    private static long minTimeDeltaMs = 40000;
    private static double minDistance = 10;
    private static long maxTimeDeltaMs = 300000;
    private static int accuracyDivisor = 2;
    private static int maxAccuracy = 1600;

    private final WifiMonitor wifiMonitor;
    private final MonitorManager monitorManager;
    private int maxEntries;
    private boolean isActive = false;
    private ArrayList<LocationRecord> buffer = null;
    private ReentrantLock lock = null;
    private Location gpsLocation;
    private Location networkLocation;
    private Location otherLocation;
    private boolean wifiEnabled = true;
    private int sampleCount;
    private boolean throttle = false;
    private Location lastLocation;
    private SignalInfo lastSignal = null;

    public LocationBuffer(WifiMonitor wifiProvider, MonitorManager monitorComponent) {
        this.monitorManager = monitorComponent;
        this.wifiMonitor = wifiProvider;
        CoreConfig config = MonitorManager.getConfig();
        // Without config nothing is set up. maxEntries stays 0, so no fix is ever stored, but the
        // latest fix per provider is still tracked.
        if (config != null) {
            loadConfiguration(config);
            this.isActive = config.isLocationsPersistent();
            // Enabled means records go straight to metadata and no buffer or lock exists.
            // Otherwise records are kept in the buffer.
            if (isEnabled()) {
                this.buffer = null;
                this.lock = null;
                this.sampleCount = 0;
                monitorComponent.addHeader(this);
            } else {
                this.buffer = new ArrayList<>(config.getLocationsMax());
                this.lock = new ReentrantLock();
            }
            monitorComponent.getObserverManager().addSignalListener(this);
        }
    }

    private void loadConfiguration(CoreConfig settings) {
        wifiEnabled = settings.isWifiScanEnabled();
        throttle = settings.isCritForce();
        maxEntries = MonitorManager.getConfig().getLocationsMax();
        maxAccuracy = settings.getCritAccMin();

        minTimeDeltaMs = settings.getCritDur();
        minDistance = settings.getCritDist();
        maxTimeDeltaMs = settings.getCritDistShort();
        accuracyDivisor = settings.getCritAcc();
    }

    /**
     * Either appends the formatted location to the monitor's metadata right away
     * or keeps it in the buffer until the next report.
     */
    private void storeLocation(LocationRecord locData) {
        // Skip if record is null
        if (locData == null) {
            return;
        }

        // Only this immediate path increments sampleCount toward maxEntries.
        if (isEnabled()) {
            StringBuilder buffer = new StringBuilder();
            locData.appendTo(buffer);
            String content = buffer.toString();
            if (content.length() > 0) {
                monitorManager.appendMetadataTag(getTag(), content);
                sampleCount++;
            }
        } else {
            lock.lock();
            try {
                this.buffer.add(locData);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Resets the count so the next report period can take maxEntries fixes again. Content travels
     * through metadata tags, so the builder is empty.
     */
    @Override
    public StringBuilder buildReport() {
        this.sampleCount = 0;
        return new StringBuilder();
    }

    public synchronized void addLocation(Location loc) {
        String providerName = loc.getProvider();

        if (sampleCount < maxEntries) {
            float accuracyValue = loc.getAccuracy();
            float distance = 0f;
            long timeDifference = 0;

            if (lastLocation != null) {
                distance = loc.distanceTo(lastLocation);
                // Absolute difference, so out-of-order fixes are compared too.
                timeDifference = Math.abs(loc.getTime() - lastLocation.getTime());
            }

            boolean shouldStore = true;

            // A forced location at least two seconds after the last one is always stored. Otherwise it must be
            // accurate enough and differ enough in time, distance or accuracy from the last stored location.
            if (!throttle || timeDifference < 2000) {
                // Written as a negation so NaN accuracy is rejected. With the defaults, a fix 20 s
                // and 50 m from the last one is still stored if its accuracy is 30 against a
                // previous 100, because 30 < 100 / 2.
                if (!(accuracyValue <= maxAccuracy)) {
                    shouldStore = false;
                } else if (lastLocation != null
                        && (timeDifference < minTimeDeltaMs || !(distance >= minDistance))
                        && timeDifference < maxTimeDeltaMs
                        && !(accuracyValue < lastLocation.getAccuracy() / accuracyDivisor)) {
                    shouldStore = false;
                }
            }

            if (shouldStore) {
                // Only stored fixes become the reference for the next time and distance checks.
                lastLocation = loc;
                StringBuilder wifiStatus = null;
                if (wifiEnabled && providerName.equals("network")) {
                    wifiStatus = wifiMonitor.getStatusText();
                }
                LocationRecord locData;
                TmMonitor monitor = MonitorManager.getCore();
                // A signal is attached only if its timestamp is within 120000 of the fix time.
                // Without a core monitor nothing is stored.
                if (monitor != null && lastSignal != null && (lastSignal.getTimestamp() > 0)&&(	Math.abs(lastSignal.getTimestamp()-loc.getTime())	<= 120000 )) {
                    locData = new LocationRecord(loc, CellState.getCurrentKey(),
                            monitorManager.getQosInfo(), NetworkHelper.getNetworkType().getType(), lastSignal, lastSignal.getTimestamp(), wifiStatus);
                } else if (monitor != null) {
                    locData = new LocationRecord(loc, CellState.getCurrentKey(),
                            monitorManager.getQosInfo(), wifiStatus);

                } else {
                    locData = null;
                }
                storeLocation(locData);
            }
        }

        // Tracked for every fix, whether or not it was stored or the limit was reached.
        if (providerName.equals(LocationManager.GPS_PROVIDER)) {
            gpsLocation = loc;
        } else if (providerName.equals("network")) {
            networkLocation = loc;
        } else {
            otherLocation = loc;
        }
    }

    /**
     * Writes LocT{v{5} followed by the records and a closing brace. An empty or absent buffer
     * writes nothing. With clear set, the buffer is emptied even after a failure.
     */
    public void appendBuffer(StringBuilder str, boolean clear) {
        if (str == null) {
            return;
        }
        if (buffer != null && buffer.size() > 0) {
            lock.lock();
            try {
                str.append("LocT{");
                str.append(getVersion());
                for (LocationRecord ld : buffer) {
                    ld.appendTo(str);
                }
            } catch (Exception e) {
                // the block is still closed below
            } finally {
                str.append("}");
                if (clear) {
                    buffer.clear();
                }
                lock.unlock();
            }
        }
    }


    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Returns the fix with the largest getTime() among other, network and gps. On a tie the one
     * checked earlier in that order wins. Returns null if none exist.
     */
    @Nullable
    public Location getBestLocation() {
        Location bestLocation = otherLocation != null ? otherLocation : null;
        if (networkLocation != null) {
            if (bestLocation == null) {
                bestLocation = networkLocation;
            } else if (networkLocation.getTime() > bestLocation.getTime()) {
                bestLocation = networkLocation;
            }
        }
        if (gpsLocation != null) {
            if (bestLocation == null) {
                bestLocation = gpsLocation;
            } else if (gpsLocation.getTime() > bestLocation.getTime()) {
                bestLocation = gpsLocation;
            }
        }
        return bestLocation;
    }

    public boolean isEnabled() {
        return isActive;
    }

    /**
     * Keeps the latest signal; a null signal stops it being attached to later fixes.
     */
    @Override
    public void onSignal(SignalInfo signals, int status) {
        lastSignal = signals;
    }

    @Override
    public String getVersion() {
        return "v{5}";
    }

    @Override
    public void onCell(CellSnapshot2 loc, int status) {
    }

    @Override
    public String getTag() {
        return "LocT";
    }

    @Override
    public ReportSource.ReportBuilder getBuilder() {
        return this;
    }

}

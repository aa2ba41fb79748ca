package com.tm.location;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.cell.CellSnapshot2;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.observer.ObserverHub;
import com.tm.observer.RadioListener;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.NetworkInfoProvider;
import com.tm.runtime.interfaces.SensorProvider;
import com.tm.scheduling.Schedulers;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records proximity, light, signal, network type and battery level over a 10 second session, then
 * sends a summary string to the handler registered for the session key.
 */
public class SensorCollector implements SensorEventListener,
        Handler.Callback, RadioListener {

    private long lastLightTime;
    private long lastProximityTime;
    private final Object lock = new Object();
    private List<SensorSample> samples = new ArrayList<>();
    private int proximity = 0;
    private int max_range_distance = 0;
    private int light = 0;
    private int networkType = -1;
    private int signalLevel = 99;
    boolean recording = false;
    /**
     * All handleMessage work runs on the event scheduler's thread, so sessions are started and
     * finished one message at a time.
     */
    private Handler handler = new Handler(Schedulers.getEventScheduler2().getHandler().getLooper(), this);
    private ConcurrentHashMap<String, Handler> propertyHandlers = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Integer> propertyHandlerMessageIds = new ConcurrentHashMap<>();
    private NetworkInfoProvider sysInterface = DeviceRuntime.getNetworkInfoProvider();

    /**
     * Battery level, stored in each sample.
     */
    private int getBatteryLevel() {
        return MonitorManager.getInstance().getBatteryState().getLevel();
    }

    /**
     * An empty report stays empty. Otherwise it is wrapped as "io" holding version 1 and the
     * report under "det".
     */
    private String prepareReport(String report) {
        if (TextUtils.isEmpty(report)) {
            return "";
        }
        Message2 msg = new Message2().putInt("v", 1).putString("det", report);

        Message2 outerMsg = new Message2().putMessage("io", msg);
        return outerMsg.toString();
    }

    /**
     * Each sample's values are weighted by the time until the next sample, so the last sample only
     * closes the final interval. Output is seven comma-separated ints: intervals starting on
     * network type 1, time-weighted proximity, light and signal, unweighted battery level sum,
     * total duration and maximum range. Example: samples at 0 with proximity 5, at 100 with
     * proximity 0 and at 300 give proximity sum 5*100 + 0*200 = 500 and duration 300.
     */
    private String generateSensorReport(List<SensorSample> samples) {
        if (samples == null) {
            return "";
        }
        // No samples gives an empty string, which prepareReport passes on unchanged.
        if (samples.size() < 1) {
            return "";
        }

        SensorSample previousSample = samples.get(0);
        long timestamp = previousSample.getTimestamp();
        int prox = previousSample.getProximity();
        double maxDistance = max_range_distance;
        int lightVal = previousSample.getLight();
        int networkSignal = previousSample.getSignal();
        int netType = previousSample.getNetworkType();
        int batteryLevel = previousSample.getBatteryLevel();

        int[] sums = new int[7];

        for (int i = 1; i < samples.size(); i++) {
            SensorSample currentSample = samples.get(i);
            int duration = (int) (currentSample.getTimestamp() - timestamp);
            // ConnectivityManager.TYPE_WIFI is 1.
            int wifiIndicator = netType == 1 ? 1 : 0;

            sums[0] += wifiIndicator;
            sums[1] += prox * duration;
            sums[2] += lightVal * duration;
            sums[3] += networkSignal * duration;
            sums[4] += batteryLevel;
            sums[5] += duration;

            timestamp = currentSample.getTimestamp();
            prox = currentSample.getProximity();
            lightVal = currentSample.getLight();
            networkSignal = currentSample.getSignal();
            netType = currentSample.getNetworkType();
            batteryLevel = currentSample.getBatteryLevel();
        }

        // The maximum range is reported as is, not weighted; -9999 means there is no proximity
        // sensor.
        sums[6] = (int) maxDistance;

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < sums.length; i++) {
            if (i > 0) result.append(",");
            result.append(String.format("%d", sums[i]));
        }

        return result.toString();
    }

    /**
     * A missing sensor sets its value to -9999 so the report can tell "no sensor" apart from a
     * reading. Proximity starts at the maximum range until the first event arrives.
     */
    private void initSensors(SensorProvider sensorSub) {
        Sensor proxSensor = sensorSub.getSensor(Sensor.TYPE_PROXIMITY);
        if (proxSensor == null) {
            proximity = -9999;
            max_range_distance = -9999;
        } else {
            sensorSub.registerListener(this, proxSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            // Resetting to 0 lets the first event pass the 0.2 s gate, because event timestamps
            // are nanoseconds since boot.
            lastProximityTime = 0;
            proximity = (int) proxSensor.getMaximumRange();
            max_range_distance = (int) proxSensor.getMaximumRange();
        }

        Sensor lightSensorInstance = sensorSub.getSensor(Sensor.TYPE_LIGHT);
        if (lightSensorInstance == null) {
            light = -9999;
        } else {
            sensorSub.registerListener(this, lightSensorInstance,
                    SensorManager.SENSOR_DELAY_NORMAL);
            lastLightTime = 0;
            lightSensorInstance.getMaximumRange();
        }
    }

    /**
     * Copies under the lock so the report can be built while sensor callbacks keep adding samples.
     */
    private ArrayList<SensorSample> copySamples() {
        if (samples == null) {
            return null;
        }
        synchronized (lock) {
            ArrayList<SensorSample> sampleCopy = new ArrayList<>(
                    samples.size());
            for (SensorSample sample : samples) {
                SensorSample newSample = new SensorSample(sample);
                sampleCopy.add(newSample);
            }

            return sampleCopy;
        }
    }

    /**
     * Snapshots the latest held values. This runs on every sensor event and every signal, so
     * samples accumulate for the whole session.
     */
    private void recordSample() {
        long timestamp = SystemInfo.getNowMillis();
        SensorSample newSample = new SensorSample(timestamp, proximity, light,
                signalLevel, networkType, getBatteryLevel());
        synchronized (lock) {
            samples.add(newSample);
        }
    }

    /**
     * A null signal only clears the flag. While one sample is being taken, further calls are
     * skipped, and finally always clears the flag.
     */
    @Override
    public void onSignal(SignalInfo signalInfo, int cellbefore) {
        if (signalInfo == null) {
            recording = false;
            return;
        }
        try {
            if (recording)
                return;
            recording = true;
            signalLevel = signalInfo.getLevel();
            NetworkInfo activeNetwork = sysInterface.getActiveNetworkInfo();
            networkType = activeNetwork == null ? -1 : activeNetwork
                    .getType();
            recordSample();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            recording = false;
        }
    }

    /**
     * A null key or null handler is ignored. A later registration for the same key replaces the
     * earlier one.
     */
    public synchronized void registerHandler(String propKey, Handler handler, int messageId) {
        if (propKey != null && handler != null) {
            propertyHandlers.put(propKey, handler);
            propertyHandlerMessageIds.put(propKey, messageId);
        }
    }

    /**
     * Message 1 starts a session and schedules message 2 after 10000 ms with the same key. Message
     * 2 stops listening and delivers the report. Always returns false.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {

        try {
            SensorProvider sensorSub = DeviceRuntime.getSensorProvider();
            ObserverHub om = MonitorManager.getInstance().getObserverManager();
            switch (msg.what) {
                case 1:
                    // Cleared before the sensors are registered so that a new session starts with
                    // no samples.
                    synchronized (lock) {
                        if (samples == null)
                            samples = new ArrayList<>(10);
                        samples.clear();
                    }
                    initSensors(sensorSub);
                    om.addSignalListener(this);

                    Message msg2 = SensorCollector.this.handler
                            .obtainMessage(2);
                    msg2.obj = msg.obj;
                    SensorCollector.this.handler.sendMessageDelayed(msg2,
                            10000);
                    break;
                case 2:
                    // Listening stops before the copy is taken, so the report covers only the
                    // session window.
                    sensorSub.unregisterListener(this);
                    om.removeSignalListener(this);
                    ArrayList<SensorSample> lsamples = copySamples();
                    String report = generateSensorReport(lsamples);

                    report = prepareReport(report);

                    String propKey2 = (String) msg.obj;
                    Handler propHandler2 = propertyHandlers.get(propKey2);
                    // If no handler is registered for the key, the report is dropped.
                    if (propHandler2 != null
                            && propertyHandlerMessageIds.containsKey(propKey2)) {
                        Message m = propHandler2
                                .obtainMessage(propertyHandlerMessageIds.get(propKey2));
                        m.obj = report;
                        propHandler2.sendMessage(m);
                    }

                    break;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

        return false;
    }

    /**
     * The key must match one given to registerHandler for the report to be delivered, about 10 s
     * later.
     */
    public void startSession(String propKey) {
        Message msg = handler.obtainMessage(1);
        msg.obj = propKey;
        handler.sendMessage(msg);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // 200000000 ns is 0.2 s; faster updates are ignored, but a sample is still
                // recorded with the values already held.
                if ((event.timestamp - lastProximityTime) > 200000000) {
                    proximity = (int) event.values[0];
                    lastProximityTime = event.timestamp;
                }
            } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                if ((event.timestamp - lastLightTime) > 200000000) {
                    light = (int) event.values[0];
                    lastLightTime = event.timestamp;
                }
            }

            // Runs for every event, including throttled ones and other sensor types.
            recordSample();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @Override
    public void onCell(CellSnapshot2 cellLocation, int eventType) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Immutable snapshot of one moment's readings.
     */
    private class SensorSample {
        private final long timestamp;
        private final int proximity;
        private final int light;
        private final int signal;
        private final int networkType;
        private final int batteryLevel;

        SensorSample(long timestamp, int proximity, int light, int signal,
                     int networkType, int batteryLevel) {

            this.timestamp = timestamp;
            this.proximity = proximity;
            this.light = light;
            this.signal = signal;
            this.networkType = networkType;
            this.batteryLevel = batteryLevel;
        }

        int getBatteryLevel() {
            return batteryLevel;
        }

        int getLight() {
            return light;
        }

        int getNetworkType() {
            return networkType;
        }

        int getProximity() {
            return proximity;
        }

        int getSignal() {
            return signal;
        }

        long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return TimeUtils.formatTimestamp(this.timestamp)
                    + " | " + proximity + " | " + light + " | " + signal
                    + " | " + networkType + " | " + batteryLevel;
        }

        SensorSample(SensorSample copy) {
            this.timestamp = copy.getTimestamp();
            this.proximity = copy.getProximity();
            this.light = copy.getLight();
            this.signal = copy.getSignal();
            this.networkType = copy.getNetworkType();
            this.batteryLevel = copy.getBatteryLevel();
        }
    }
}

/*
 * Samples this process's memory through ActivityManagerAccess and keeps a running min, max and
 * average for total PSS, private dirty and shared dirty, each summed over the returned MemoryInfo
 * entries in kB. handleMessage writes the three stats under mem with version 2, each serialised by
 * its own handleMessage as min, max and avg.
 */
package com.tm.tracing;

import android.os.Debug;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.ActivityManagerAccess;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.monitoring.MonitorManager;

public class MemoryTracer implements MessageListener {
    private final RunningStats pssStats = new RunningStats();
    private final RunningStats privateDirtyStats = new RunningStats();
    private final RunningStats sharedDirtyStats = new RunningStats();

    /**
     * Holds int stats; a min of 0 means no sample yet, so a recorded 0 leaves min at 0 and the
     * next sample replaces it.
     */
    public class RunningStats implements MessageListener {
        int min = 0;
        int max = 0;
        int average = 0;
        int count = 0;

        /**
         * Incremental mean, rounded at each step. Example: average 10 after one sample and a new
         * value of 15 gives count 2, 10*0.5+7.5 = 12.5, rounded to 13; the stored int carries that
         * rounding into later samples.
         */
        private int updateAverage(double val) {
            count += 1;
            double total = count;
            return (int) Math.round(average * ((count - 1) / total) + val / total);
        }

        @Override
        public void handleMessage(Message2 msg) {
            msg.putInt("min", min).putInt("max", max).putInt("avg",
                    average);
        }
        public int getAverage() {
            return average;
        }


        void record(int value) {
            min = min == 0 ? value : Math.min(min, value);
            max = Math.max(max, value);
            average = updateAverage(value);
        }
    }

    @Override
    public void handleMessage(Message2 msg) {
        msg.putMessage(
                "mem",
                new Message2().putInt("v", 2)
                        .putElement("pss", pssStats)
                        .putElement("pd", privateDirtyStats)
                        .putElement("sd", sharedDirtyStats));
    }

    public RunningStats getPrivateDirtyStats() {
        return privateDirtyStats;
    }

    public RunningStats getPssStats() {
        return pssStats;
    }

    public RunningStats getSharedDirtyStats() {
        return sharedDirtyStats;
    }

    public void sampleMemory() {
        // Without an activity manager access the array is empty and all three stats record 0; a
        // failure before recording is reported and leaves the stats unchanged.
        try {
            ActivityManagerAccess service = DeviceRuntime.getActivityManagerAccess();
            Debug.MemoryInfo[] memoryInfo;
            if (service != null) {
                memoryInfo = service.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            } else {
                memoryInfo = new Debug.MemoryInfo[0];
            }
            int dirtyTotal = 0;
            int sharedTotal = 0;
            int memTotal = 0;
            for (Debug.MemoryInfo info : memoryInfo) {
                dirtyTotal += info.getTotalPrivateDirty();
                sharedTotal += info.getTotalSharedDirty();
                memTotal += info.getTotalPss();
            }
            pssStats.record(memTotal);
            privateDirtyStats.record(dirtyTotal);
            sharedDirtyStats.record(sharedTotal);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }
}

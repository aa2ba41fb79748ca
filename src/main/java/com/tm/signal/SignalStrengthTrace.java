/*
 * Keeps one shared tally of connection time per network label, weighting each second by a sigmoid
 * of the signal level to get a QoNC percentage. recordElement adds closed elements to the running
 * sums and to live per-label histograms. As a Job, canRun turns those histograms into samples,
 * execute writes them to the stats database and afterExecute clears them. reset reloads up to two
 * days of stored histograms and rebuilds the sums from them; the constructor also schedules it to
 * run again after two hours.
 */
package com.tm.signal;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.scheduling.Schedulers;
import com.tm.util.ErrorLogger;
import com.tm.util.Job;
import com.tm.util.StatsDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SignalStrengthTrace implements Job {

    /**
     * When set, receives the new QoNC after each recorded element.
     */
    private static QoncListener listener;
    private static SignalStrengthTrace instance;
    @NonNull
    private List<SignalSample> samples = new ArrayList<>();
    /**
     * Per label, the sum of seconds times the sigmoid weight; off stays at zero.
     */
    private HashMap<String, Double> weightedSums;
    /**
     * Per label, the total seconds, off included.
     */
    private HashMap<String, Double> timeTotals;
    /**
     * Sigmoid slope and offset per label; their keys are the only labels recordElement accepts.
     */
    private HashMap<String, Double> slopes = new HashMap<>(5);
    private HashMap<String, Double> offsets = new HashMap<>(5);
    /**
     * Histograms loaded from the database by reset, used only to rebuild the sums.
     */
    private HashMap<String, SignalHistogram> savedHistograms;
    /**
     * Histograms of recorded seconds not yet saved, cleared after each job run.
     */
    private HashMap<String, SignalHistogram> histograms;

    private SignalStrengthTrace() {
        slopes.put("mobile GSM", -0.2);
        slopes.put("mobile LTE", -0.17);
        slopes.put("wifi GSM", -0.2);
        slopes.put("wifi LTE", -0.17);
        slopes.put("off", 0d);

        offsets.put("mobile GSM", -19.0);
        offsets.put("mobile LTE", -18.0);
        offsets.put("wifi GSM", -19.0);
        offsets.put("wifi LTE", -18.0);
        offsets.put("off", 0.0);

        savedHistograms = new HashMap<>(3);
        histograms = new HashMap<>(3);
        // reset needs the histogram maps created above.
        reset();
        scheduleReset();
    }

    private void accumulate(String networkLabel,
                            double duration, int signalLevel, double slope, double offset) {

        Double sum = weightedSums.get(networkLabel);

        // Labels without an entry are not summed; off adds time but no weight.
        if (sum != null && !networkLabel.equals("off")) {
            weightedSums.put(networkLabel, sum + sigmoid(signalLevel, slope, offset) * duration);
        }

        final Double weightedDuration = timeTotals.get(networkLabel);
        if (weightedDuration != null) {
            timeTotals.put(networkLabel, weightedDuration + duration);
        }
    }


    private void recomputeTotals() {
        if (savedHistograms == null) {
            return;
        }
        if (savedHistograms.isEmpty()) {
            return;
        }
        final Set<String> keySet = savedHistograms.keySet();
        if (keySet == null) {
            return;
        }

        for (String nwlabel : keySet) {
            ErrorLogger.debug("RO.SignalStrengthTrace", "Full histogram on service state: " + nwlabel);

            double slope = slopes.get(nwlabel);
            double offset = offsets.get(nwlabel);

            // Each label's sums are rebuilt from zero and replace the zeros that reset put in.
            double sum = 0.0d;
            double weightedConnectionTime = 0.0d;

            final Set<Integer> signalStrengths = savedHistograms.get(nwlabel).counts.keySet();
            if (signalStrengths != null) {

                for (Integer signalLevel : signalStrengths) {

                    final int duration = savedHistograms.get(nwlabel).counts.get(signalLevel);
                    sum = sum + duration;
                    // Example for mobile LTE at -100 for 600 s: z = -0.17 times -100 minus 18 =
                    // -1, the weight is 1/(1+e^-1), about 0.73, and about 439 is added.
                    final double rawQoNC = nwlabel.equals("off")
                            ? 0
                            : duration * sigmoid(signalLevel, slope, offset);
                    weightedConnectionTime = weightedConnectionTime + rawQoNC;
                    ErrorLogger.debug("RO.SignalStrengthTrace", "SignalLevel " + signalLevel + " [dBm] occurs " + duration + " [s].");
                }

            }

            weightedSums.put(nwlabel, weightedConnectionTime);
            timeTotals.put(nwlabel, sum);
        }
    }

    private void clearOldData(StatsDatabase db) {
        try {

            //5days
            final long ts = SystemInfo.getNowMillis() - (5 * 24 * 3600 * 1000);
            db.deleteOldSignalStrengths(ts);
        } catch (Exception e) {
            MonitorManager.reportException(e);
            ErrorLogger.report("RO.SignalStrengthTrace", e, "clear SignalStrengthTrace database");
        }
    }

    private void restoreFromDatabase(StatsDatabase db) {
        try {
            //2 days old
            final long ts = SystemInfo.getNowMillis() - (2 * 24 * 3600 * 1000);
            // Errors are reported rather than thrown, so reset carries on.
            db.loadSignalStrengths(savedHistograms, ts);
        } catch (Exception e) {
            MonitorManager.reportException(e);
            ErrorLogger.report("RO.SignalStrengthTrace", e, "restore from database: SignalStrengthTrace");
        }
    }

    /**
     * Creates the single instance on first use, which also loads from the database and schedules a
     * reset.
     */
    public static SignalStrengthTrace getInstance() {
        if (instance == null) {
            instance = new SignalStrengthTrace();
        }

        return instance;
    }

    private void reset() {
        // Live histograms not yet saved are cleared as well, so afterwards the sums reflect only
        // what the database returns.
        savedHistograms.clear();
        histograms.clear();
        restoreFromDatabase(MonitorManager.getFileStorage());

        weightedSums = new HashMap<>(5);
        weightedSums.put("mobile GSM", 0.0d);
        weightedSums.put("mobile LTE", 0.0d);
        weightedSums.put("wifi GSM", 0.0d);
        weightedSums.put("wifi LTE", 0.0d);
        weightedSums.put("off", 0.0d);

        timeTotals = new HashMap<>(5);
        timeTotals.put("mobile GSM", 0.0d);
        timeTotals.put("mobile LTE", 0.0d);
        timeTotals.put("wifi GSM", 0.0d);
        timeTotals.put("wifi LTE", 0.0d);
        timeTotals.put("off", 0.0d);

        recomputeTotals();
    }

    private void scheduleReset() {
        // Asks the event scheduler to run reset after two hours.
        Schedulers.getEventScheduler2().scheduleDelayed(2, TimeUnit.HOURS, () -> reset());
    }

    @Override
    public boolean canRun() {

        // Rebuilds the rows from scratch and always returns true, so the job runs even with
        // nothing to save; execute then does nothing.
        samples.clear();

        final Set<String> keySet = histograms.keySet();
        if (keySet != null) {
            int nwid = 0;
            for (String nwlabel : keySet) {
                switch (nwlabel) {
                    case "mobile GSM":
                        nwid = 1;
                        break;
                    case "mobile LTE":
                        nwid = 2;
                        break;
                    case "wifi GSM":
                        nwid = 3;
                        break;
                    case "wifi LTE":
                        nwid = 4;
                        break;
                    // off and any other label get id 0.
                    default:
                        nwid = 0;
                }
                Set<Integer> signalStrengths = histograms.get(nwlabel).counts.keySet();

                if (signalStrengths != null) {

                    for (Integer signalLevel : signalStrengths) {
                        final int duration = histograms.get(nwlabel).counts.get(signalLevel);

                        // Every row gets the current time, with the level as strength and the
                        // seconds as count.
                        SignalSample signal = new SignalSample(
                                SystemInfo.getNowMillis(),
                                nwid,
                                signalLevel,
                                duration);

                        samples.add(signal);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void execute(@NonNull StatsDatabase database) throws Exception {
        // Nothing is deleted or written when there are no samples.
        if (samples.size() > 0) {
            clearOldData(database);
            database.saveSignalStrengths(samples);
        }
    }

    @Override
    public void afterExecute() {
        // Clearing the live histograms after a save keeps a recorded second from being written
        // twice.
        samples.clear();
        histograms.clear();
    }

    void recordElement(SignalStrengthElement el) {
        if (el == null || el.getRoSignal() == null) {
            return;
        }

        final String networkLabel = el.getNetworkLabel();

        // Only the five known labels are recorded; elements with any other label change nothing.
        if (!slopes.containsKey(networkLabel) || !offsets.containsKey(networkLabel)) {
            return;
        }

        final int secondsInState = el.getDurationSeconds();
        final int signalLevel = el.getRoSignal().getLevel();
        final double slope = slopes.get(networkLabel);
        final double offset = offsets.get(networkLabel);

        accumulate(networkLabel, secondsInState, signalLevel, slope, offset);

        SignalHistogram histo = histograms.get(networkLabel);
        if (histo == null) {
            final SignalHistogram newhisto = new SignalHistogram();
            // Timestamp 0 is passed, so these histograms carry no real last time.
            newhisto.addSample(signalLevel, secondsInState, 0L);
            histograms.put(networkLabel, newhisto);
        } else {
            histo.addSample(signalLevel, secondsInState, 0L);
        }

        if (listener != null) {
            listener.onQoncChanged(computeQoNC());
        }
    }

    public void clearSamples() {
        samples.clear();
        if (histograms != null) {
            histograms.clear();
        }
    }

    /**
     * Weighted seconds over all seconds, as a percentage. Example: 600 s of mobile LTE worth 439,
     * plus 400 s off, gives 100 times 439 over 1000, about 43.9.
     */
    public Double computeQoNC() {
        Double qoncCurrent = 0.0;
        Double totalTimeCurrent = 0.0;

        final Set<String> keys = timeTotals.keySet();
        if (keys != null) {
            for (String nwlabel : keys) {
                ErrorLogger.debug("RO.SignalStrengthTrace", "Transmission mode: " + nwlabel + "|| "
                        + "QoNC: " + weightedSums.get(nwlabel) + "|| "
                        + "Time: " + timeTotals.get(nwlabel));

                qoncCurrent = qoncCurrent + weightedSums.get(nwlabel);
                totalTimeCurrent = totalTimeCurrent + timeTotals.get(nwlabel);
            }
        }

        //returning qonc
        Double qonc = 0d;
        // A near-zero total leaves the result at 0 before the off check.
        if (totalTimeCurrent > 1e-5) {
            qonc = 100 * qoncCurrent / totalTimeCurrent;
        }

        //no service state
        if (totalTimeCurrent == timeTotals.get("off").doubleValue() && qoncCurrent == 0) {
            // -99 marks time spent only off, and also no time at all, since a total of 0 equals
            // the off total of 0.
            qonc = -99d;
        }
        return qonc;
    }

    /**
     * Returns 1/(1+e^(slope times x plus offset)); with negative slopes, weaker levels score
     * lower. For example, mobile GSM at -95 gives z = 0 and weight 0.5, and at -110 gives z = 3
     * and about 0.05.
     */
    private double sigmoid(int x, double slope, double offset) {
        final double z = slope * ((double) x) + offset;
        final double W = 1.0 / (1.0 + Math.exp(z));
        return W;
    }

    /**
     * Receives the updated QoNC value.
     */
    public interface QoncListener {
        void onQoncChanged(Double qonc);
    }
}

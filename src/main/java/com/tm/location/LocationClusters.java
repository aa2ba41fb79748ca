/*
 * Finds stretches of a time-to-value sample series in which many distinct values turn up close
 * together, scores each stretch and appends the list as a metadata tag. report drives a fixed
 * order. findDenseWindows cuts short windows holding enough distinct values, and buildClusters
 * merges overlapping windows. fillClusterData then copies each cluster's samples,
 * removeSparseClusters drops clusters with too few distinct values for their rank, and
 * computeScores caches the scores. Filtering and scoring must come after fillClusterData because
 * both read the copied timeline. Cluster computes its occurrence maps, distinct count and score
 * lazily and keeps them, so changing start or end afterwards does not refresh them.
 */
package com.tm.location;

import com.tm.monitoring.MonitorManager;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class LocationClusters  {

    private String tag = null;

    public LocationClusters(String tag) {
        this.tag = tag;
    }

    /**
     * A span from start to end built from merged dense windows, with rank counting how many
     * windows were merged into it.
     */
    private class Cluster {

        /**
         * Set once by initTimeline; while it is null the occurrence maps and the distinct count
         * stay null.
         */
        private TreeMap<Long, Integer> interval = null;

        private long start = 0;

        private long end = 0;

        private int rank = 0;

        private Integer distinctValue = null;

        private HashMap<Integer, Long> firstValue = null;

        private HashMap<Integer, Long> lastValue = null;

        private Double medianFirst = null;

        private Double medianLast = null;

        /**
         * Filled only as a side effect of medianGap and read by regularity, so the medians must be
         * computed before regularity is used.
         */
        private ArrayList<Long> listFirstDiffToMax = null;

        private ArrayList<Long> listLastDiffToMax = null;

        private Double cluster = null;

        public Cluster(long start, long stop, int rank) {
            this.start = start;
            this.end = stop;
            this.rank = rank;
        }

        // trapezoidal membership over the cluster's duration
        private double membership(double x) {
            // Corners sit at 10%, 25%, 75% and 90% of the duration. For a duration of 1000, a=100,
            // b=250, c=750 and d=900. Then x=175 gives 0.5, any x in (250,750] gives 1 and x=825
            // gives 0.5. Any x at or below 100 or at or above 900 gives 0.
            double a = 10 / 100.0 * (getDuration());
            double b = 25 / 100.0 * (getDuration());
            double c = 75 / 100.0 * (getDuration());
            double d = 90 / 100.0 * (getDuration());

            if (a < x && x <= b) {
                return 1 / (b - a) * (x - a) + 0;
            }
            if (b < x && x <= c) {
                return 1;
            }
            if (c <= x && x < d) {
                return -1 / (d - c) * (x - c) + 1;
            }
            return 0;
        }

        /**
         * Compares the summed first-occurrence gaps with the summed last-occurrence gaps, scaled
         * by half the first sum. insA=100 and insB=80 give 1-20/50=0.6, equal sums give 1, and
         * insB=0 gives -1, so the result can fall below zero. A first sum of zero gives 0, and a
         * list not yet filled counts as a sum of zero.
         */
        private double regularity() {
            long insA = 0;
            if (listFirstDiffToMax != null) {
                for (Iterator<Long> i = listFirstDiffToMax.iterator(); i.hasNext(); ) {
                    insA += i.next();
                }
            }
            long insB = 0;
            if (listLastDiffToMax != null) {
                for (Iterator<Long> i = listLastDiffToMax.iterator(); i.hasNext(); ) {
                    insB += i.next();
                }
            }
            long delta = insA - insB;
            double base = insA / 2.0;
            if (base > 0) {
                return 1 - (Math.abs(delta) / base);
            }
            return 0;
        }

        public long getDuration() {
            return end - start;
        }

        /**
         * Measures how far each timestamp in the map lies before the largest one and returns the
         * median of those gaps. flag 1 or 2 also keeps the gap list for regularity; other flags
         * keep nothing. A null map gives null, and an empty map makes Collections.max throw
         * NoSuchElementException.
         */
        public Double medianGap(HashMap<Integer, Long> values, int flag) {

            if (values == null) {
                return null;
            }

            List<Long> validlist = new ArrayList<Long>(values.size());
            for (Iterator<Integer> i = values.keySet().iterator(); i.hasNext(); ) {
                Integer key = i.next();
                validlist.add(values.get(key));
            }

            Long max = Collections.max(validlist);
            ArrayList<Long> gaps = new ArrayList<Long>(values.size());
            for (Iterator<Long> i = validlist.iterator(); i.hasNext(); ) {
                gaps.add(max - i.next());
            }

            if (flag == 1) {
                listFirstDiffToMax = gaps;
            }
            if (flag == 2) {
                listLastDiffToMax = gaps;
            }

            // Sorting the kept list in place only reorders it, and regularity uses sums, so the
            // order does not matter.
            Collections.sort(gaps);

            // An odd size takes the middle element, so [0,10,30] gives 10. An even size averages
            // the two middle ones, so [0,10,20,40] gives 15.
            int half = gaps.size() / 2;
            if (gaps.size() % 2 == 1) {
                return (double) gaps.get(half);
            } else {
                return (gaps.get(half - 1) + gaps.get(half)) / 2.0;
            }
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setStart(long start) {
            this.start = start;
        }

        /**
         * Copies the timeline once and then adds the entry at end, because the subMap passed by
         * fillClusterData excludes its upper bound. Returns true only for that first copy, and
         * false for a null timeline or any repeat call.
         */
        public boolean initTimeline(SortedMap<Long, Integer> timeline, Integer last) {
            if (timeline == null) {
                return false;
            }
            if (interval == null) {
                interval = new TreeMap<Long, Integer>();
                for (Long ts : timeline.keySet()) {
                    interval.put(ts, timeline.get(ts));
                }
                interval.put(end, last);
                return true;
            }
            return false;
        }

        /**
         * Walks the copy in ascending time and keeps only the first timestamp seen for each value,
         * so each value maps to its earliest sample.
         */
        public HashMap<Integer, Long> firstOccurrences() {

            if (firstValue == null) {
                if (interval != null) {
                    firstValue = new HashMap<Integer, Long>();
                    for (Long ts : interval.keySet()) {
                        if (!firstValue.containsKey(interval.get(ts))) {
                            firstValue.put(interval.get(ts), ts);
                        }
                    }
                }
            }
            return firstValue;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        /**
         * Overwrites the entry on every sample, so each value ends up mapped to its latest
         * timestamp in the span.
         */
        public HashMap<Integer, Long> lastOccurrences() {

            if (lastValue == null) {
                if (interval != null) {
                    lastValue = new HashMap<Integer, Long>();
                    for (Long ts : interval.keySet()) {
                        lastValue.put(interval.get(ts), ts);
                    }
                }
            }
            return lastValue;
        }

        /**
         * Averages the memberships of the two median gaps with the regularity and caches the
         * result. For example, memberships of 1 and 0.5 with a regularity of 0.6 give 2.1/3 = 0.7,
         * which report prints as 70.
         */
        public double getScore() {
            if (cluster == null) {
                if (medianFirst == null || listFirstDiffToMax == null) {
                    medianFirst = medianGap(firstOccurrences(), 1);
                }
                if (medianLast == null || listLastDiffToMax == null) {
                    medianLast = medianGap(lastOccurrences(), 2);
                }
                cluster = (membership(medianFirst) + membership(medianLast) + regularity()) / 3;
            }
            return cluster;
        }

        public int getRank() {
            return rank;
        }

        /**
         * Counts distinct values as the size of the last-occurrence map; it stays null until
         * initTimeline has run.
         */
        public Integer getDistinctCount() {
            if (distinctValue == null) {
                if (lastOccurrences() != null) {
                    distinctValue = lastValue.size();
                }
            }
            return distinctValue;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }

    // finds time windows in which at least n distinct values occur
    private TreeMap<Long, Long> findDenseWindows(TreeMap<Long, Integer> shortTerm, int window, int n) {

        // Slides over the samples in time order, keeping in subMap those within window of the
        // current timestamp. On reaching n distinct values it drops the oldest samples until fewer
        // than n remain, then records the last dropped timestamp as start and the current one as
        // end. Example with n=5 and values A,B,C,D,A,E at t0..t5: at t5, dropping t0 still leaves
        // 5 values and dropping t1 leaves 4, so [t1, t5] is recorded.
        TreeMap<Long, Long> sequences = new TreeMap<Long, Long>();

        TreeMap<Long, Integer> subMap = new TreeMap<Long, Integer>();
        HashSet<Integer> locations = new HashSet<Integer>(n);

        for (Iterator<Long> i = shortTerm.keySet().iterator(); i.hasNext(); ) {
            Long ts = i.next();

            subMap.put(ts, shortTerm.get(ts));
            locations.add(shortTerm.get(ts));
            Long t1 = ts - subMap.firstKey();
            // Computed before trimming, so update is true exactly when the loop below drops
            // samples and locations must be rebuilt instead of grown.
            boolean update = t1 > window;

            while ((ts - subMap.firstKey()) > window) {
                subMap.remove(subMap.firstKey());
            }

            if (update) {
                locations = distinctValues(subMap);
            }

            if (locations.size() >= n) {
                Long st;
                while (true) {
                    st = subMap.firstKey();
                    subMap.remove(st);
                    locations = distinctValues(subMap);
                    if (locations.size() < n)
                        break;
                }
                // Starts are unique because dropped samples never return. The remaining samples,
                // holding fewer than n values, carry over to the next step.
                sequences.put(st, subMap.lastKey());
            }
        }
        return sequences;
    }

    /**
     * Needs fillClusterData to have run first, since every score is computed from the copied
     * timeline.
     */
    private void computeScores(TreeMap<Integer, Cluster> clusters) {

        if (clusters == null) {
            return;
        }

        for (Iterator<Integer> i = clusters.keySet().iterator(); i.hasNext(); ) {
            Cluster c = clusters.get(i.next());
            c.getScore();
        }
    }

    private void fillClusterData(TreeMap<Integer, Cluster> map, TreeMap<Long, Integer> samples) {
        for (Iterator<Integer> i = map.keySet().iterator(); i.hasNext(); ) {
            int idx = i.next();
            Cluster clst = map.get(idx);
            Long end = clst.getEnd();
            // Each cluster gets the samples from start up to but not including end, plus the
            // sample at end.
            clst.initTimeline(samples.subMap(clst.getStart(), end), samples.get(end));
            // Putting the same object back under an existing key is not a structural change, so
            // the key iteration is not disturbed.
            map.put(idx, clst);
        }
    }

    private void removeSparseClusters(TreeMap<Integer, Cluster> clusters) {

        if (clusters == null) {
            return;
        }

        // Keys are collected first and removed after the loop, because removing from the TreeMap
        // while iterating its key set would throw ConcurrentModificationException. Surviving keys
        // are not renumbered.
        List<Integer> invalidKeys = new ArrayList<Integer>();

        for (Iterator<Integer> k = clusters.keySet().iterator(); k.hasNext(); ) {
            Integer key = k.next();
            Cluster c = clusters.get(key);

            // required number of distinct values grows linearly with the rank
            long th = Math.round((c.getRank() - 2.0) * 0.5714285714285714 + 6.0);

            if (c.getDistinctCount() < th) {
                invalidKeys.add(key);
            }
        }

        for (Iterator<Integer> i = invalidKeys.iterator(); i.hasNext(); ) {
            Integer key = i.next();
            if (clusters.containsKey(key)) {
                clusters.remove(key);
            }
        }
    }

    // merges overlapping windows into clusters, counting merged windows as rank
    private TreeMap<Integer, Cluster> buildClusters(TreeMap<Long, Long> shortTerm) {

        TreeMap<Integer, Cluster> clusters = new TreeMap<Integer, Cluster>();

        // Windows arrive in ascending start order. Each joins the first cluster it overlaps,
        // widening that cluster's start or end as needed or leaving it unchanged when it lies
        // inside, and raises its rank by one. A window that matches no case opens a new cluster of
        // rank 1.
        for (Iterator<Long> i = shortTerm.keySet().iterator(); i.hasNext(); ) {
            Long st = i.next();
            Long en = shortTerm.get(st);

            Cluster c = null;

            int key = -1;
            for (Iterator<Integer> k = clusters.keySet().iterator(); k.hasNext(); ) {
                int idx = k.next();
                c = clusters.get(idx);
                if (
                        st < c.getStart() && c.getEnd() < en) {
                    key = idx;
                    c.setStart(st);
                    c.setEnd(en);
                    break;
                } else if (
                        c.getStart() < st && st <= c.getEnd() && c.getEnd() < en) {
                    key = idx;
                    c.setEnd(en);
                    break;
                } else if (
                        st < c.getStart() && c.getStart() <= en && en < c.getEnd()) {
                    key = idx;
                    c.setStart(st);
                    break;
                } else if (
                        c.getStart() <= st && en <= c.getEnd()) {
                    key = idx;
                    break;
                }
            }
            if (key >= 0) {
                if (c != null) {
                    c.setRank(c.getRank() + 1);
                    clusters.put(key, c);
                }
            } else if (key == -1) {
                // New keys are clusters.size(), which stays 0,1,2 and so on because nothing is
                // removed here.
                clusters.put(clusters.size(), new Cluster(st, en, 1));
            }
        }
        return clusters;
    }

    private HashSet<Integer> distinctValues(
            TreeMap<Long, Integer> subMap) {
        HashSet<Integer> locations = new HashSet<Integer>();
        for (Iterator<Long> l = subMap.keySet().iterator(); l.hasNext(); ) {
            Long t = l.next();
            locations.add(subMap.get(t));
        }

        return locations;
    }

    /**
     * Output looks like mobC{start,end,percent|start,end,percent|}, with a trailing bar. It is
     * appended under tag only when some cluster survives, and any exception goes to
     * reportException instead of the caller.
     */
    public void report(TreeMap<Long, Integer> samples) {
        if (samples == null) {
            return;
        }
        try {
            // 30 minutes
            final long interval = 0x1B7740;
            TreeMap<Long, Long> sequences = findDenseWindows(samples, (int) interval, 5);
            TreeMap<Integer, Cluster> clusters = buildClusters(sequences);
            fillClusterData(clusters, samples);
            removeSparseClusters(clusters);
            computeScores(clusters);

            StringBuilder clusterstring = new StringBuilder();
            for (Iterator<Integer> i = clusters.keySet().iterator(); i.hasNext(); ) {
                int index = i.next();
                long scoreForPercentage = Math.round(clusters.get(index).getScore() * 100.0);
                clusterstring.append(TimeUtils.formatTimeWithOffset(clusters.get(index).getStart()));
                clusterstring.append(',');
                clusterstring.append(TimeUtils.formatTimeWithOffset(clusters.get(index).getEnd()));
                clusterstring.append(',');
                clusterstring.append(scoreForPercentage);
                clusterstring.append('|');
            }
            if (clusterstring.length() > 0) {
                final String report = "mobC{" + clusterstring.toString() + "}";

                if (report != null) {
                    MonitorManager.getInstance().appendMetadataTag(tag, report);
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }
}

/*
 * Stores monitoring records in one SQLite database: a nested SQLiteOpenHelper creates the schema
 * or migrates it one version at a time, prepareStatements opens the connection and compiles
 * reusable statements, and public methods save, read, prune or clear individual tables. Many
 * writers bind values into shared precompiled statements, often inside a transaction that first
 * deletes the rows being replaced, while readers walk a Cursor by column index to rebuild model
 * objects. Most failures go to MonitorManager.reportException and become false, -1, 0, null or an
 * empty result rather than an exception. The statements live in fields, so one caller's
 * bind-and-execute sequence must finish before another caller binds the same statement.
 */
package com.tm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.android.NetworkTypes;
import com.network.apis.SystemInfo;
import com.tm.configuration.CoreConfig;
import com.tm.monitoring.CdrData;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.battery.BatteryOptimizationState;
import com.tm.monitoring.battery.BatteryStatus;
import com.tm.monitoring.battery.DozeMode;
import com.tm.monitoring.battery.PowerSaveMode;
import com.tm.monitoring.connectiontest.ConnectionTestResult;
import com.tm.prefs.local.PrefsEditor;
import com.tm.qos.QosSeconds;
import com.tm.qos.service.ServiceStateTrace;
import com.tm.signal.SignalHistogram;
import com.tm.signal.SignalSample;
import com.tm.speedtest.history.HistoryEntry;
import com.tm.speedtest.history.TestTrigger;
import com.tm.speedtest.results.QueryResult;
import com.tm.tasks.TaskParser;
import com.tm.tasks.config.TaskConfig;
import com.tm.tasks.id.RemoteTaskId;
import com.tm.tracing.DataUsageRecord;
import com.tm.tracing.apps.TrafficCounters;
import com.tm.tracing.apps.AppEntry;
import com.tm.tracing.apps.NetworkDataUsage;
import com.tm.tracing.facetime.FaceTimeSession;
import com.tm.transmission.TransmissionRequest;
import com.tm.transmission.TxFlags;
import com.tm.util.time.TimeUtils;
import com.ixvoza.netperform.speedtest.SpeedTestAveragingMode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONObject;

public class StatsDatabase {

    /**
     * Used only when openDatabase builds the DatabaseHelper.
     */
    private final Context context;

    /**
     * Supplies the database file name in openDatabase and the number of speed tests that
     * trimSpeedtests keeps.
     */
    private final CoreConfig configuration;

    /**
     * Stays null until openDatabase succeeds. A few methods test for null or read-only first, but
     * most use it directly, so it must be open before they run.
     */
    private SQLiteDatabase database;

    /**
     * Eleven-parameter insert into TraceEntries. No method of this class executes it; being
     * public, it is reachable by code holding this object, such as the AppEntry.writeTo call in
     * saveTraceApps that receives this instance.
     */
    public SQLiteStatement traceEntryInsert;

    /**
     * Seven-parameter insert into TraceAggregations; like traceEntryInsert it is public and is not
     * executed by any method of this class.
     */
    public SQLiteStatement traceAggregationInsert;

    /**
     * The remaining statements are compiled once by prepareStatements and reused. A binding stays
     * set until it is rebound, so each user binds the parameters it fills before executing;
     * parameters that are never bound insert NULL.
     */
    private SQLiteStatement iadQueryInsert;
    private SQLiteStatement speedtestInsert;
    private SQLiteStatement tracePackageQuery;
    private SQLiteStatement traceAppNameQuery;
    private SQLiteStatement traceFlagsQuery;
    private SQLiteStatement traceUidQuery;
    private SQLiteStatement traceInsert;
    private SQLiteStatement txMessageInsert;
    private SQLiteStatement traceCountStatement;
    private SQLiteStatement speedtestCountStatement;
    private SQLiteStatement totalTrafficInsert;
    private SQLiteStatement traceAggregationUidUpdate;
    private SQLiteStatement traceEntryUidUpdate;
    private SQLiteStatement txMessageCountStatement;
    private SQLiteStatement traceUidUpdate;
    private SQLiteStatement connectTestInsert;
    private SQLiteStatement qosInsert;
    private SQLiteStatement signalStrengthInsert;
    private SQLiteStatement facetimeInsert;
    private SQLiteStatement batteryInsert;
    private SQLiteStatement ratDurationInsert;
    private SQLiteStatement appDataBucketInsert;
    private SQLiteStatement remoteTaskIdInsert;
    private SQLiteStatement networkServiceStateInsert;

    /**
     * prepareStatements runs here, so the database is opened and every statement compiled during
     * construction. If openDatabase catches a failure, database stays null and the
     * compileStatement calls that follow throw out of this constructor.
     */
    public StatsDatabase(Context context, CoreConfig configuration) {
        this.context = context;
        this.configuration = configuration;
        prepareStatements();
    }

    /**
     * Returns true when there is nothing to do (no database, read-only database or null table
     * name) as well as after a successful delete; false only when the delete throws.
     * clearSpeedtestData relies on this result to decide whether to clear its second table.
     */
    private boolean clearTable(final String table) {
        if (database == null || database.isReadOnly() || table == null) {
            return true;
        }
        try {
            this.database.delete(table, null, null);
            return true;
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return false;
    }

    /**
     * Splits a packed delay pair into its HTTP and ICMP values and returns an array
     * holding both values. To save the pair into the database function
     * packDelayPair should be used
     */
    private double[] unpackDelayPair(final Double packedPair) {
        // A null packed pair yields {0.0, 0.0}.
        double[] delayPair = new double[]{0.0, 0.0};

        // readSpeedtests passes a value auto-boxed from a primitive, so the null branch is not
        // reached from there.
        if (packedPair != null) {
            // The cast truncates toward zero. 5200013.4 / 100000 = 52.000134, so the HTTP value becomes 52
            // and the ICMP value becomes 13.4, up to floating-point rounding.
            int httpValue = (int) (packedPair / 100000.0);
            // For a negative packed value both parts keep the sign: -5200013.4 yields -52 and
            // -13.4.
            double icmpValue = packedPair - httpValue * 100000;

            delayPair[0] = httpValue;
            delayPair[1] = icmpValue;
        }

        return delayPair;
    }

    /**
     * Adds the record's value to the existing row for the same day start, type and direction, and
     * returns the number of rows changed. A result of 0 means no such row or an SQLException, and
     * upsertCdrStatistic treats both as a signal to insert instead.
     */
    private int updateCdrStatistic(@NonNull CdrData cdrData) {
        int rowsAffected = 0;
        try {
            final String sql = "UPDATE OR ABORT CdrStatistics " +
                    "SET iValue = iValue + " + cdrData.getValue() +
                    " WHERE dtTs = ? AND iType = ? AND iDir = ?";
            // Because the amount is part of the SQL text, the statement differs for each value and
            // is compiled and closed on every call instead of living in a field.
            final SQLiteStatement statement = database.compileStatement(sql);
            statement.bindLong(1, TimeUtils.startOfDay(cdrData.getTimestamp()));
            statement.bindLong(2, cdrData.getType());
            statement.bindLong(3, cdrData.getDirection());
            rowsAffected = statement.executeUpdateDelete();
            statement.close();
        } catch (final SQLException sqlException) {
            MonitorManager.reportException(sqlException);
        }
        return rowsAffected;
    }

    /**
     * Reverses the encoding done in upsertSchedTask: column 6 (sData) is Base64-decoded, passed
     * through Codec.scrambleInPlace with the same key, turned back into a String with the platform
     * charset, and parsed as JSON. Column 7 (iState) becomes the retry count. A bad Base64 string
     * or bad JSON throws, and readSchedTasks then stops reading further rows.
     */
    private TaskConfig parseSchedTask(final Cursor cursor) throws Exception {
        final byte[] taskBytes = Base64.decode(cursor.getString(6).getBytes(), Base64.NO_WRAP);
        Codec.scrambleInPlace(taskBytes, 0, taskBytes.length, -8526607216885045059L);
        final String taskData = new String(taskBytes);
        final JSONObject task = new JSONObject(taskData);
        final TaskParser taskParser = new TaskParser();
        final TaskConfig taskConfig = taskParser.parseTask(task);
        taskConfig.setRetryCount(cursor.getInt(7));
        return taskConfig;
    }

    /**
     * Packs two values into one double as first * 100000 + second. For example, (52, 13.4) gives
     * 5200013.4. unpackDelayPair restores the pair only when the first value is whole and the
     * second lies in [0, 100000). With (52.5, 3) the packed value 5250003 unpacks as (52, 50003),
     * and with (52, 150000) it unpacks as (53, 50000).
     */
    private Double packDelayPair(double httpValue, double icmpValue) {
        return httpValue * 100000 + icmpValue;
    }

    /**
     * Returns the speed tests whose type column holds the trigger's code, newest date first.
     * Column indices follow the Speedtest column order of the CREATE statement (0 id, 1 filesize,
     * 2 speed, 3 network, 4 date, and so on); columns 0, 3 and 19 are not read. An exception ends
     * the loop and the entries built so far are returned.
     */
    @NonNull
    private List<HistoryEntry> readSpeedtests(TestTrigger trigger) {
        final List<HistoryEntry> speedtests = new ArrayList<>();
        Cursor cr = null;
        final String whereClause = " type = "+trigger.getCode();
        try {
            cr = queryTable("Speedtest", null, whereClause, null, null, null,
                    "date DESC", null);
            if (cr.getCount() > 0) {
                cr.moveToFirst();
                do {
                    // The date column (4) is the entry's timestamp, which is also the key under
                    // which saveSpeedtest stored the IAD query result.
                    HistoryEntry entry = new HistoryEntry(cr.getLong(4));
                    entry.setDownloadSize(cr.getInt(1));
                    entry.setDownloadSpeed(cr.getInt(2));
                    final double[] minDelays = unpackDelayPair(cr.getDouble(5));
                    entry.setHttpMinDelay(minDelays[0]);
                    entry.setIcmpMinDelay(minDelays[1]);
                    final double[] avgDelays = unpackDelayPair(cr.getDouble(6));
                    entry.setHttpAvgDelay(avgDelays[0]);
                    entry.setIcmpAvgDelay(avgDelays[1]);
                    final double[] maxDelays = unpackDelayPair(cr.getDouble(7));
                    entry.setHttpMaxDelay(maxDelays[0]);
                    entry.setIcmpMaxDelay(maxDelays[1]);
                    // Column 8 holds the HTTP standard deviation packed together with the ICMP
                    // packet loss, the same pairing bindSpeedtest writes.
                    final double[] stdDevAndPacketLoss = unpackDelayPair(cr.getDouble(8));
                    entry.setHttpStdDev(stdDevAndPacketLoss[0]);
                    entry.setIcmpPacketLoss(stdDevAndPacketLoss[1]);
                    entry.setLongitude(cr.getDouble(9));
                    entry.setLatitude(cr.getDouble(10));
                    entry.setUploadSize(cr.getInt(11));
                    entry.setUploadSpeed(cr.getInt(12));
                    entry.setWebsite(cr.getString(13));
                    entry.setWebsiteSize(cr.getInt(14));
                    entry.setWebsiteTime(cr.getInt(15));
                    entry.setFeedbackDownload(cr.getInt(16));
                    entry.setFeedbackUpload(cr.getInt(17));
                    entry.setFeedbackPing(cr.getInt(18));
                    entry.setNetworkType(cr.getInt(20));
                    entry.setNetworkSubType(cr.getInt(21));
                    entry.setNetworkProvider(cr.getString(22));
                    entry.setVideoTitle(cr.getString(23));
                    entry.setVideoQuality(cr.getString(24));
                    entry.setVideoResolution(cr.getString(25));
                    entry.setVideoPlayTime(cr.getLong(26));
                    entry.setVideoLoadTime(cr.getLong(27));
                    entry.setVideoThroughput(cr.getLong(28));
                    entry.setVideoBytes(cr.getLong(29));
                    entry.setVideoStallCount(cr.getInt(30));
                    entry.setVideoStallTime(cr.getLong(31));
                    entry.setVideoFeedbackStallTime(cr.getInt(32));
                    entry.setVideoFeedbackLoadTime(cr.getInt(33));
                    entry.setFlags(cr.getInt(34));
                    entry.setVideoFeedbackThroughput(cr.getInt(35));
                    entry.setAggregation(SpeedTestAveragingMode.fromCode(cr.getInt(36)));
                    entry.setTrigger(TestTrigger.fromCode(cr.getInt(37)));
                    // Runs one extra query per row; the result is null when no IADQueryResults row
                    // carries this timestamp.
                    entry.setQueryResult(readIadQueryResult(entry.getTimestamp()));
                    speedtests.add(entry);
                } while (cr.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return speedtests;
    }

    /**
     * The id passed in is the speed test timestamp (see saveSpeedtest), which becomes the
     * speedtest_id primary key. The parameters must be bound before each executeInsert.
     */
    private void bindIadQueryResult(long id, QueryResult queryResult) {
        iadQueryInsert.bindLong(1, id);
        iadQueryInsert.bindString(2, queryResult.getDeviceModel());
        iadQueryInsert.bindLong(3, queryResult.getDownlinkBitrate());
        iadQueryInsert.bindLong(4, queryResult.getUplinkBitrate());
        iadQueryInsert.bindLong(5, queryResult.getQueryType().getCode());
    }

    /**
     * Returns -1 when the count query fails. trimSpeedtests then compares -1 with the limit, finds
     * it not larger, and deletes nothing.
     */
    private int getSpeedtestCount() {
        long count;
        try {
            count = speedtestCountStatement.simpleQueryForLong();
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return -1;
        }
        return (int) count;
    }

    /**
     * Parameter numbers follow the column list of speedtestInsert. Parameters 3 (network) and 19
     * (networkdetail) are never bound and are stored as NULL. Sizes, speeds and feedback values
     * are bound as text into INTEGER columns, and SQLite's type affinity stores numeric text as
     * integers. Null strings become "" because SQLiteStatement.bindString rejects null.
     */
    private void bindSpeedtest(HistoryEntry entry) {
        speedtestInsert.bindString(1, String.valueOf(entry.getDownloadSize()));
        speedtestInsert.bindString(2, String.valueOf(entry.getDownloadSpeed()));

        speedtestInsert.bindLong(4, entry.getTimestamp());
        speedtestInsert.bindDouble(5, packDelayPair(entry.getHttpMinDelay(), entry.getIcmpMinDelay()));
        speedtestInsert.bindDouble(6, packDelayPair(entry.getHttpAvgDelay(), entry.getIcmpAvgDelay()));
        speedtestInsert.bindDouble(7, packDelayPair(entry.getHttpMaxDelay(), entry.getIcmpMaxDelay()));
        speedtestInsert.bindDouble(8, packDelayPair(entry.getHttpStdDev(), entry.getIcmpPacketLoss()));
        speedtestInsert.bindDouble(9, entry.getLongitude());
        speedtestInsert.bindDouble(10, entry.getLatitude());
        speedtestInsert.bindString(11, String.valueOf(entry.getUploadSize()));
        speedtestInsert.bindString(12, String.valueOf(entry.getUploadSpeed()));
        speedtestInsert.bindString(13, (entry.getWebsite() != null ? entry.getWebsite() : ""));
        speedtestInsert.bindString(14, String.valueOf(entry.getWebsiteSize()));
        speedtestInsert.bindString(15, String.valueOf(entry.getWebsiteTime()));
        speedtestInsert.bindString(16, String.valueOf(entry.getFeedbackDownload()));
        speedtestInsert.bindString(17, String.valueOf(entry.getFeedbackUpload()));
        speedtestInsert.bindString(18, String.valueOf(entry.getFeedbackPing()));
        speedtestInsert.bindLong(20, entry.getNetworkType());
        speedtestInsert.bindLong(21, entry.getNetworkSubType());
        speedtestInsert.bindString(22, (entry.getNetworkProvider() != null ? entry.getNetworkProvider() : ""));
        speedtestInsert.bindString(23, (entry.getVideoTitle() != null ? entry.getVideoTitle() : ""));
        speedtestInsert.bindString(24, (entry.getVideoQuality() != null ? entry.getVideoQuality() : ""));
        speedtestInsert.bindString(25, (entry.getVideoResolution() != null ? entry.getVideoResolution() : ""));
        speedtestInsert.bindLong(26, entry.getVideoPlayTime());
        speedtestInsert.bindLong(27, entry.getVideoLoadTime());
        speedtestInsert.bindDouble(28, entry.getVideoThroughput());
        speedtestInsert.bindLong(29, entry.getVideoBytes());
        speedtestInsert.bindLong(30, entry.getVideoStallCount());
        speedtestInsert.bindLong(31, entry.getVideoStallTime());
        speedtestInsert.bindLong(32, entry.getVideoFeedbackStallTime());
        speedtestInsert.bindLong(33, entry.getVideoFeedbackLoadTime());
        speedtestInsert.bindLong(34, entry.getFlags());
        speedtestInsert.bindLong(35, entry.getVideoFeedbackThroughput());
        speedtestInsert.bindLong(36, entry.getAggregation().getCode());
        speedtestInsert.bindLong(37, entry.getTrigger().getCode());
    }

    /**
     * Counts speed tests of every trigger type together. With a limit of 20 and 23 rows, the
     * subquery keeps the 20 highest ids and the 3 lowest ids are deleted. Returns the number
     * removed, or 0 on error or when within the limit.
     */
    private int trimSpeedtests() {
        int removed = 0;
        try {
            final int keepSpeedtests = configuration.getSpeedTestSettings().getDbSize();
            if (getSpeedtestCount() > keepSpeedtests) {
                removed = database.delete(
                        "Speedtest",
                        "id not in ( select id from Speedtest order by id desc limit ? )",
                        new String[]{String.valueOf(keepSpeedtests)});
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return removed;
    }

    /**
     * Keeps a window of validPeriods days in the QOS table, where days run 1 to 365 and wrap, then
     * writes dayInPeriod's row. The delete, which also removes any earlier row for the same day,
     * and the insert share a transaction, so on failure the old rows remain and false is returned.
     */
    public boolean replaceQosData(QosSeconds qosData, int dayInPeriod, int validPeriods) {
        if (qosData == null) {
            return false;
        }

        try {
            long delBefore = dayInPeriod - validPeriods;
            database.beginTransaction();
            try {
                String sWhere = null;
                // Wrap case: day 10 with validPeriods 30 gives -20, shifted to 345, so days 11 to
                // 345 are deleted and days 346 to 365 and 1 to 9 stay. Without a wrap, day 100
                // with 30 periods deletes days up to 70 and keeps 71 to 99.
                if (delBefore < 1) {
                    delBefore = delBefore + 365;
                    sWhere = "(dtDay <= " + delBefore + " and dtDay > " + dayInPeriod + ")";
                } else {
                    sWhere = "(dtDay <= " + delBefore + ")";
                }
                if (sWhere != null) {
                    sWhere = sWhere + " or ( " + "dtDay" + " = " + dayInPeriod + ")";
                }
                database.delete("QOS", sWhere, null);

                qosInsert.bindLong(1, dayInPeriod);
                qosInsert.bindLong(2, qosData.getFullServiceSeconds());
                qosInsert.bindLong(3, qosData.getNoServiceSeconds());
                qosInsert.bindLong(4, qosData.getLimitedServiceSeconds());
                qosInsert.bindLong(5, qosData.getPowerOffSeconds());
                qosInsert.execute();
                database.setTransactionSuccessful();
            } catch (Exception e) {
                MonitorManager.reportException(e);
                return false;
            } finally {
                database.endTransaction();
            }
            return true;
        } catch (Exception e3) {
            MonitorManager.reportException(e3);
            return false;
        }
    }

    /**
     * Fills request from one TxMessages row and returns true, or returns false and leaves request
     * untouched when the table is empty. With no ORDER BY, the row is whichever SQLite returns
     * first. Columns map by position: iIdService to mode, sMessageGzipped to data, iZone to
     * priority code, the reverse of insertTxMessage.
     */
    public boolean readFirstTxMessage(TransmissionRequest request) {
        final Cursor c = queryTable("TxMessages", null, null, null, null, null, null, "1");
        boolean firstFound = false;
        if (c.moveToFirst()) {
            firstFound = true;
            request.setRecordId(c.getInt(0))
                    .setTimestamp(c.getLong(1))
                    .setRetryPolicy(TxFlags.fromPacked(c.getInt(2)))
                    .setMode(c.getInt(3))
                    .setData(c.getString(4))
                    .setPriorityCode(c.getInt(5))
                    .setType(TransmissionRequest.TransmissionType.fromValue(c.getInt(6)));

        }
        c.close();
        return firstFound;
    }

    /**
     * Replaces every trace table: clearTraces empties Trace, TraceEntries and TraceAggregations,
     * and each non-null entry then writes itself back through this object. Everything runs in one
     * transaction, so a failure also undoes the clearing. A null map leaves the tables empty.
     * Hashtable enumeration order is unspecified, so the insertion order is too.
     */
    public boolean saveTraceApps(Hashtable<Integer, AppEntry> results) {
        boolean success = true;
        try {
            database.beginTransaction();
            try {
                clearTraces();
                if (results != null) {
                    final Enumeration<Integer> e = results.keys();
                    while (e.hasMoreElements()) {
                        final AppEntry entry = results.get(e.nextElement());
                        if (entry != null) {
							entry.writeTo(this);
                        }
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                MonitorManager.reportException(e);
                success = false;
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
            success = false;
        }
        return success;
    }

    /**
     * Purges rows at or before the start of the day validPeriods days before today, then writes
     * each record. ratDurationInsert uses INSERT OR REPLACE, so a record with the same (ts, rat,
     * display) key overwrites the stored one. Returns false and rolls back on any failure.
     */
    public boolean replaceRatDurations(List<DataUsageRecord> usageRecords, int validPeriods) {
        if (usageRecords == null) {
            return false;
        }

        final long todayStartTs = TimeUtils.startOfDay(SystemInfo.getNowMillis());
        // The 24L makes the product long: 25 periods give 2,160,000,000 ms, which would overflow
        // an int. For 7 periods the cutoff is 604,800,000 ms before today's start.
        final long validMillis = validPeriods * 24L * 3600 * 1000;
        try {
            final long delBeforeTs = todayStartTs - validMillis;
            database.beginTransaction();
            try {
                String sWhere = "(ts <= " + delBeforeTs + ")";
                database.delete("RATDuration", sWhere, null);

                for (DataUsageRecord record : usageRecords) {
                    ratDurationInsert.bindLong(1, record.day);
                    ratDurationInsert.bindLong(2, record.networkType);
                    ratDurationInsert.bindLong(3, record.mobileEnabled ? 1 : 0);
                    ratDurationInsert.bindLong(4, record.duration);
                    ratDurationInsert.execute();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                MonitorManager.reportException(e);
                return false;
            } finally {
                database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return false;
        }
    }

    /**
     * Replaces the buckets of one connectivity type only; rows of the other type are left as they
     * are. The primary key covers uid, startTs, roaming, state, technology and synthetic, so two
     * buckets matching on all of these make the plain INSERT throw, the transaction is rolled back
     * and false is returned.
     */
    public boolean saveAppDataBuckets(List<NetworkDataUsage.UsageBucket2> usageBuckets, ConnectivityType connectivityType) {
        if (usageBuckets == null) {
            return false;
        }
        try {
            database.beginTransaction();
            String sWhere = "technology = " + connectivityType.code;
            database.delete("AppDataBuckets", sWhere, null);
            for (NetworkDataUsage.UsageBucket2 usageBucket : usageBuckets) {
                appDataBucketInsert.bindLong(1, usageBucket.getUid());
                appDataBucketInsert.bindLong(2, usageBucket.getStartTime());
                appDataBucketInsert.bindLong(3, usageBucket.getEndTime());
                appDataBucketInsert.bindLong(4, usageBucket.getRxBytes());
                appDataBucketInsert.bindLong(5, usageBucket.getTxBytes());
                appDataBucketInsert.bindLong(6, usageBucket.getRoaming());
                appDataBucketInsert.bindLong(7, usageBucket.getState());
                appDataBucketInsert.bindLong(8, connectivityType.code);
                appDataBucketInsert.bindLong(9, usageBucket.getSynthetic() ? 1 : 0);
                appDataBucketInsert.execute();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * The cutoff is counted from the current time, not from the start of the day as in
     * replaceRatDurations. Rows newer than the cutoff stay, so the map must contain only
     * timestamps not yet stored: a repeated ts violates the primary key, the insert throws, and
     * the whole save, purge included, is rolled back with false. TreeMap iteration inserts in
     * ascending key order.
     */
    public boolean saveBatteryStats(TreeMap<Long, BatteryStatus> batteryStats, int validPeriods) {
        if (batteryStats == null) {
            return false;
        }

        final long nowTs = SystemInfo.getNowMillis();
        final long validMillis = validPeriods * 24L * 3600 * 1000;
        try {
            final long delBeforeTs = nowTs - validMillis;
            database.beginTransaction();
            try {
                String sWhere = "(ts <= " + delBeforeTs + ")";
                database.delete("Battery", sWhere, null);

                for (BatteryStatus batteryStatus : batteryStats.values()) {
                    batteryInsert.bindLong(1, batteryStatus.getTimestampMs());
                    batteryInsert.bindLong(2, batteryStatus.getLevel());
                    batteryInsert.bindLong(3, batteryStatus.getStatus());
                    batteryInsert.bindLong(4, batteryStatus.getVoltage());
                    batteryInsert.bindLong(5, batteryStatus.getTemperature());
                    batteryInsert.bindLong(6, batteryStatus.getDisplayState());
                    batteryInsert.bindLong(7, batteryStatus.getDozeMode().getCode());
                    batteryInsert.bindLong(8, batteryStatus.getPowerSaveMode().getCode());
                    batteryInsert.bindLong(9, batteryStatus.getBatteryOptimizationState().getCode());
                    batteryInsert.execute();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                MonitorManager.reportException(e);
                return false;
            } finally {
                database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return false;
        }
    }

    /**
     * Counts connection tests after startDate. MOBILE keeps rows whose iNwTypePre is above -1,
     * WIFI rows where it equals -1, and any other filter counts every row. The stored iNwTypePre
     * value is whatever saveConnectTest bound from getTransport.
     */
    public int countConnectTests(long startDate, NetworkTypes.NetworkFilter networkFilter) {
        long ctc = 0;
        try {
            String sQuery = "select count(*) from ConnectTest where dtTs > ?";
            if (networkFilter == NetworkTypes.NetworkFilter.MOBILE) {
                sQuery += " AND iNwTypePre > -1 ";
            } else if (networkFilter == NetworkTypes.NetworkFilter.WIFI) {
                sQuery += " AND iNwTypePre == -1";
            }

            SQLiteStatement statement = database.compileStatement(sQuery);
            statement.bindLong(1, startDate);
            ctc = statement.simpleQueryForLong();
            statement.close();
        } catch (SQLiteDoneException ex) {
            // do not report
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return (int) ctc;
    }

    /**
     * Unlike most methods here it does not catch: a duplicate speedtest_id or a null string makes
     * it throw, and saveSpeedtest catches that. Returns the new row id.
     */
    long insertIadQueryResult(long id, QueryResult queryResult) {
        bindIadQueryResult(id, queryResult);
        return iadQueryInsert.executeInsert();
    }

    /**
     * Every value is bound as text; the INTEGER columns store numeric text as integers. Mode goes
     * to iIdService and the priority value to iZone, matching the positions readFirstTxMessage
     * reads. A null data string makes bindString throw, and -1 is returned.
     */
    public long insertTxMessage(final TransmissionRequest request) {
        try {
            txMessageInsert.bindString(1, Long.toString(request.getTimestamp()));
            txMessageInsert.bindString(2, String.valueOf(request.getRetryPolicy().encode()));
            txMessageInsert.bindString(3, Integer.toString(request.getMode()));
            txMessageInsert.bindString(4, request.getData());
            txMessageInsert.bindString(5, Integer.toString(request.getPriorityValue()));
            txMessageInsert.bindString(6, Integer.toString(request.getType().getValue()));
            return txMessageInsert.executeInsert();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return -1;
    }

    public void clearBattery() {
        clearTable("Battery");
    }

    /**
     * Deletes service state rows at or before the start of today minus validPeriods days; with
     * validPeriods 2, rows up to the start of the day before yesterday go.
     */
    public void deleteOldServiceStates(int validPeriods) {
        try {
            database.beginTransaction();
            final long todayStartTs = TimeUtils.startOfDay(SystemInfo.getNowMillis());
            final long validMillis = validPeriods * 24L * 60 * 60 * 1000;
            final long expiredTs = todayStartTs - validMillis;
            database.delete("NetworkServiceStates", "ts <= ?",
                    new String[]{String.valueOf(expiredTs)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * No exception handling: failures reach the caller. The comparison is strict, so a row dated
     * exactly expiredTs stays.
     */
    public void deleteOldSignalStrengths(long expiredTs) {
        database.delete("SignalStrength", "date < ?", new String[]{String.valueOf(expiredTs)});
    }

    /**
     * A failing sample is reported and skipped, yet the transaction is still marked successful, so
     * the other samples commit. The primary key (date, id, dBm_value) makes a repeated sample fail
     * on its own. A null list throws at the loop, is caught by the middle handler and nothing is
     * written.
     */
    public void saveSignalStrengths(List<SignalSample> samples) {
        try {
            database.beginTransaction();
            try {
                for (SignalSample sample : samples) {
                    try {
                        signalStrengthInsert.bindLong(1, sample.getTimestamp());
                        signalStrengthInsert.bindLong(2, sample.getId());
                        signalStrengthInsert.bindLong(3, sample.getStrength());
                        signalStrengthInsert.bindLong(4, sample.getCount());
                        signalStrengthInsert.executeInsert();
                    } catch (Exception e) {
                        MonitorManager.reportException(e);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                MonitorManager.reportException(e);
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Returns true whenever no exception occurs, even if no row has this id.
     */
    public boolean updateTxMessageFlags(int rowId, int flags) {
        try {
            final ContentValues cv = new ContentValues();
            cv.put("iTxFlags", flags);
            this.database.update("TxMessages", cv, "id=" + rowId, null);
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return false;
        }
        return true;
    }

    /**
     * A timestamp of 0 or less, or a missing or read-only database, deletes nothing and still
     * returns true. The speed test and its IAD result are removed by the same timestamp, which is
     * the date column in one table and speedtest_id in the other; the two deletes are not in a
     * transaction.
     */
    public boolean deleteSpeedtest(@NonNull HistoryEntry historyEntry) {
        try {
            if (historyEntry.getTimestamp() > 0) {
                long timestamp = historyEntry.getTimestamp();
                if (database != null && !database.isReadOnly()) {
                    String strTs = String.valueOf(timestamp);
                    database.delete("Speedtest", "date = ?", new String[]{strTs});
                    database.delete("IADQueryResults", "speedtest_id = ?", new String[]{strTs});
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return false;
        }
        return true;
    }

    @Nullable
    QueryResult readIadQueryResult(long timestamp) {
        Cursor cr = null;
        try {
            final String whereClause = "speedtest_id =?";
            final String[] whereArgs = new String[]{Long.toString(timestamp)};
            cr = database.query("IADQueryResults", null, whereClause, whereArgs, null, null, null);
            if (cr.getCount() > 0) {
                cr.moveToNext();
                return QueryResult.create(
                        QueryResult.QueryType.fromCode(cr.getInt(4)),
                        cr.getString(1),
                        cr.getLong(2),
                        cr.getLong(3));
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return null;
    }

    /**
     * Uses validPeriods - 1 so today counts as one period: with 7, rows from the start of the day
     * six days before today onward are returned, seven days in all. Column order is ts, rat,
     * display, duration; display is read as mobileEnabled, true when above 0.
     */
    public List<DataUsageRecord> readRatDurations(int validPeriods) {
        final List<DataUsageRecord> ratDurations = new ArrayList<>();
        Cursor cr = null;
        final long todayStartTs = TimeUtils.startOfDay(SystemInfo.getNowMillis());
        final long validMillis = (validPeriods - 1) * 24L * 3600 * 1000;
        final long delBeforeTs = todayStartTs - validMillis;
        final String whereClause = "(ts >= " + delBeforeTs + ")";
        try {
            cr = queryTable("RATDuration", null, whereClause, null, null, null, null, null);
            if (cr.getCount() > 0) {
                cr.moveToFirst();
                do {
                    final DataUsageRecord durationEntry = new DataUsageRecord();
                    durationEntry.day = cr.getLong(0);
                    durationEntry.networkType = cr.getInt(1);
                    durationEntry.mobileEnabled = cr.getInt(2) > 0;
                    durationEntry.duration = cr.getLong(3);
                    ratDurations.add(durationEntry);
                } while (cr.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return ratDurations;
    }

    public void clearConnectTests() {
        clearTable("ConnectTest");
    }

    public void saveCdrStatistic(@NonNull CdrData cdrData) {
        upsertCdrStatistic(cdrData);
    }

    /**
     * The IAD result is stored under the entry's timestamp, the same key deleteSpeedtest and
     * readIadQueryResult use. If the speed test insert throws, the IAD insert is skipped;
     * trimSpeedtests runs after the try in every case.
     */
    public void saveSpeedtest(HistoryEntry entry) {
        try {
            bindSpeedtest(entry);
            speedtestInsert.executeInsert();

            if (entry.getQueryResult() != null) {
                insertIadQueryResult(entry.getTimestamp(), entry.getQueryResult());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        trimSpeedtests();
    }

    /**
     * A null or empty list returns before the table is touched, so it cannot be used to empty
     * RemoteTaskIds; clearSchedTasks does that. Otherwise the table is replaced inside one
     * transaction, and a failure rolls the replacement back.
     */
    public void saveRemoteTaskIds(List<RemoteTaskId> remoteTaskIds) {
        if (remoteTaskIds == null || remoteTaskIds.isEmpty()) {
            return;
        }
        try {
            database.beginTransaction();
            try {
                database.delete("RemoteTaskIds", null, null);
                for (RemoteTaskId remoteTaskId : remoteTaskIds) {
                    remoteTaskIdInsert.bindLong(1, remoteTaskId.getTaskId());
                    remoteTaskIdInsert.bindLong(2, remoteTaskId.getMaxAgeSec());
                    remoteTaskIdInsert.bindLong(3, remoteTaskId.getLastTimeProcessed());
                    remoteTaskIdInsert.execute();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                MonitorManager.reportException(e);
            } finally {
               database.endTransaction();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Returns the number of deleted rows, or -1 on error. The cutoff is the local start of today
     * minus validPeriods whole days.
     */
    public int deleteOldCdrStatistics(int validPeriods) {
        int rowsAffected = 0;
        try {
            final long nowTimestampMs = SystemInfo.getNowMillis();
            final long localTimezoneOffset = TimeZone.getDefault().getOffset(nowTimestampMs);
            final long localTimestampMs = nowTimestampMs + localTimezoneOffset;
            // The offset is added but not subtracted again, so the cutoff is local wall-clock
            // midnight read as UTC epoch time. With an offset of +2 h and the clock at 23:30 UTC,
            // local time is 01:30 of the next day, so the start of that next day is used; 7
            // periods then put the cutoff 7 days earlier.
            final long startOfTodayMs = localTimestampMs - (localTimestampMs % 86400000L);
            final long expiredTs = startOfTodayMs - (validPeriods * 86400000L);
            rowsAffected +=
                    database.delete("CdrStatistics", "dtTs < ? ", new String[]{String.valueOf(expiredTs)});
        } catch (Exception e) {
            MonitorManager.reportException(e);
            rowsAffected = -1;
        }
        return rowsAffected;
    }

    /**
     * threeWeeks is compared directly with dtEnd, so callers pass an absolute timestamp; tasks
     * ending strictly before it are deleted.
     */
    public int deleteOldSchedTasks(long threeWeeks) {
        int rowsAffected = 0;
        try {
            rowsAffected +=
                    database.delete("SchedTasks", "dtEnd < ? ", new String[]{String.valueOf(threeWeeks)});
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return rowsAffected;
    }

    /**
     * Keeps only messages created within expirationTime of now on either side. With a one-day
     * expiration, rows older than a day and rows dated more than a day ahead are both deleted. The
     * two deletes are not in a transaction; -1 is returned on error.
     */
    public int deleteOldTxMessages(long expirationTime) {
        int rowsAffected = 0;
        try {
            final long currentTimeStamp = SystemInfo.getCurrentDate().getTime();
            rowsAffected +=
                    database.delete(
                        "TxMessages",
                        "dtCreated < " + (currentTimeStamp - expirationTime), null);
            rowsAffected +=
                    database.delete(
                        "TxMessages",
                        "dtCreated > " + (currentTimeStamp + expirationTime), null);
        } catch (Exception e) {
            MonitorManager.reportException(e);
            rowsAffected = -1;
        }
        return rowsAffected;
    }

    public void clearFacetime() {
        clearTable("FT");
    }

	/**
	 * Counts connection tests after startDate that failed, with the same network filter as
	 * countConnectTests. The iResponseCode and iErrorCode columns hold whatever saveConnectTest
	 * bound from getQuality and getSampleCount.
	 */
	public int countFailedConnectTests(final long startDate, final NetworkTypes.NetworkFilter networkFilter) {
        long ctc = 0;
        try {
            // A row counts when its response code is none of 200, 304, -1 and its error code is
            // not -1, or when the error code is above 0. Examples: 500 with error 0 counts, 200
            // with error 5 counts, -1 with error 0 does not, 404 with error -1 does not.
            String sQuery = "select count(*) from ConnectTest where dtTs > ? "
                    + "AND ((iResponseCode != 200 AND iResponseCode != 304 AND iResponseCode != -1 AND iErrorCode != -1) OR iErrorCode > 0)";
			if (networkFilter == NetworkTypes.NetworkFilter.MOBILE) {
				sQuery += " AND iNwTypePre > -1 ";
			} else if (networkFilter == NetworkTypes.NetworkFilter.WIFI) {
				sQuery += " AND iNwTypePre == -1";
			}
			final SQLiteStatement statement = database.compileStatement(sQuery);
            statement.bindLong(1, startDate);
            ctc = statement.simpleQueryForLong();
            statement.close();
        } catch (final SQLiteDoneException ex) {
            // do not report
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return (int) ctc;
    }

    /**
     * Appends rows without deleting any; pruning is left to deleteOldServiceStates. Values go in
     * by position: builder to state, cell type to mcc, category to mnc, payload to nwtype. There
     * is no per-row handler, so a repeated (ts, subscriptionId) key rolls back the whole batch.
     */
    public void saveNetworkServiceStates(final List<ServiceStateTrace.RecordBase> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        try {
            database.beginTransaction();
            try {
                for (final ServiceStateTrace.RecordBase record : records) {
                    networkServiceStateInsert.bindLong(1, record.getTimestamp());
                    networkServiceStateInsert.bindLong(2, record.getBuilder());
                    networkServiceStateInsert.bindLong(3, record.getSubscriptionId());
                    networkServiceStateInsert.bindLong(4, record.getCellType());
                    networkServiceStateInsert.bindLong(5, record.getCategory());
                    networkServiceStateInsert.bindLong(6, record.getPayload());
                    networkServiceStateInsert.execute();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                MonitorManager.reportException(e);
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * The number passed as uid is compared with the Trace id column by all four queries, so it
     * must be a Trace row id; the method returns that row's uid column. If any query finds no row,
     * simpleQueryForString or simpleQueryForLong throws and -1 is returned, possibly after the
     * names were already set on entry.
     */
    public int loadTraceApp(final AppEntry entry, int uid) {
        long rowId;
        try {
            final String uidString = Integer.toString(uid);
            tracePackageQuery.bindString(1, uidString);
            final String pkgName = tracePackageQuery.simpleQueryForString();
            traceAppNameQuery.bindString(1, uidString);
            final String appName = traceAppNameQuery.simpleQueryForString();
            entry.setNames(pkgName, appName);
            traceFlagsQuery.bindString(1, uidString);
            final int newflags = Integer.parseInt(traceFlagsQuery.simpleQueryForString());
            entry.speedTestTarget = (newflags & 1) != 0;
            entry.blocked = (newflags & 2) != 0;
            entry.internet = (newflags & 4) != 0;
            // Same bit layout as insertTrace: stored flags 5 give speedTestTarget, internet and
            // noWifiOnly all true and blocked false; flags 7 also set blocked.
            entry.noWifiOnly = (newflags & 5) == 5;
            traceUidQuery.bindString(1, uidString);
            rowId = traceUidQuery.simpleQueryForLong();
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return -1;
        }
        return (int) rowId;
    }

    /**
     * Same local-midnight cutoff as deleteOldCdrStatistics, applied to ConnectTest; returns the
     * rows deleted or -1.
     */
    public int deleteOldConnectTests(int validPeriods) {
        int rowsAffected = 0;
        try {
            final long nowTimestampMs = SystemInfo.getNowMillis();
            final long localTimezoneOffset = TimeZone.getDefault().getOffset(nowTimestampMs);
            final long localTimestampMs = nowTimestampMs + localTimezoneOffset;
            final long startOfTodayMs = localTimestampMs - (localTimestampMs % 86400000L);
            final long expiredTs = startOfTodayMs - (validPeriods * 86400000L);
            rowsAffected +=
                    database.delete("ConnectTest", "dtTs < ? ", new String[]{String.valueOf(expiredTs)});
        } catch (Exception e) {
            MonitorManager.reportException(e);
            rowsAffected = -1;
        }
        return rowsAffected;
    }

    /**
     * Sets the given values on every row with this identifier and returns the count. Exceptions
     * propagate; upsertSchedTask catches them.
     */
    public int updateSchedTask(
            final String identifier,
            final ContentValues contentValues) {
        return database.update(
                "SchedTasks",
                contentValues,
                "sIdentifier = ?",
                new String[]{identifier});
    }

    public void clearQos() {
        clearTable("QOS");
    }

    /**
     * Each argument adds a condition only when set: non-empty strings, positive times and a state
     * other than -1. For example sType "A" with iState 2 produces "sType = ? AND iState = ?" with
     * arguments {"A", "2"}. A null string throws before the try and reaches the caller.
     */
    public int deleteSchedTasks(
            String sType,
            String sName,
            String sIdentifier,
            long earliestStart,
            long latestEnd,
            int iState) {
        int rowsAffected = 0;
        final List<String[]> where = new ArrayList<>();
        if (sType.length() > 0) {
            where.add(new String[]{"sType = ?", sType});
        }
        if (sName.length() > 0) {
            where.add(new String[]{"sName = ?", sName});
        }
        if (sIdentifier.length() > 0) {
            where.add(new String[]{"sIdentifier = ?", sIdentifier});
        }
        if (earliestStart > 0) {
            where.add(new String[]{"dtStart > ?", String.valueOf(earliestStart)});
        }
        if (latestEnd > 0) {
            where.add(new String[]{"dtEnd < ?", String.valueOf(latestEnd)});
        }
        if (iState != -1) {
            where.add(new String[]{"iState = ?", String.valueOf(iState)});
        }
        // Conditions and arguments stay in the same order, so the i-th ? is matched with
        // arguments[i].
        final String[] arguments = new String[where.size()];
        String query = "";
        for (int i = 0; i < arguments.length; i++) {
            final String[] subQuery = where.get(i);
            if (i == 0) {
                query = subQuery[0];
            } else {
                query += " AND " + subQuery[0];
            }
            arguments[i] = subQuery[1];
        }
        try {
            rowsAffected +=
                    database.delete("SchedTasks", query, arguments);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return rowsAffected;
    }

    public void clearRatDurations() {
        clearTable("RATDuration");
    }

    /**
     * Flags are bit 1 speed test target, bit 2 blocked and bit 4 internet. Returns the new row id,
     * or -1 when the insert fails, for example because pkg or app is null and bindString rejects
     * it.
     */
    public long insertTrace(
            int uid, String pkg, String app, boolean isSpeedTestTarget,
            boolean isBlocked, boolean isInternet, boolean isNoWifiOnly) {

        int newflags = 0;
        if (isSpeedTestTarget) {
            newflags |= 1;
        }

        if (isBlocked) {
            newflags |= 2;
        }
        if (isInternet) {
            newflags |= 4;
        }
        // noWifiOnly is stored as bits 1 and 4 together, which loadTraceApp reads back through
        // (flags & 5) == 5; blocked plus noWifiOnly therefore stores 2|1|4 = 7.
        if (isNoWifiOnly) {
            newflags |= 1;
            newflags |= 4;
        }

        try {
            traceInsert.bindString(1, Integer.toString(uid));
            traceInsert.bindString(2, pkg);
            traceInsert.bindString(3, app);
            traceInsert.bindString(4, Integer.toString(newflags));
            return traceInsert.executeInsert();
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return -1;
        }
    }

    public void clearSchedTasks() {
        clearTable("SchedTasks");
        clearTable("RemoteTaskIds");
    }

    /**
     * A direct pass-through with no exception handling; the caller owns the returned Cursor and
     * must close it.
     */
    public Cursor queryTable(
            String table,
            String[] columns,
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String orderBy,
            String limit) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public void clearNetworkServiceStates() {
        clearTable("NetworkServiceStates");
    }

    public void clearSignalStrengths() {
        clearTable("SignalStrength");
    }

    /**
     * The && short-circuits, so IADQueryResults is cleared only when clearing Speedtest returned
     * true.
     */
    public boolean clearSpeedtestData() {
        return clearTable("Speedtest") &&
                clearTable("IADQueryResults");
    }

    /**
     * Selects tasks that overlap the window: dtEnd at or after start and dtStart before end. For a
     * window from 100 to 200, a task from 50 to 100 is included and a task from 200 to 300 is not.
     * The bounds are concatenated as numbers; a row that fails to parse stops the loop, and the
     * tasks read so far are returned.
     */
    @NonNull
    public List<TaskConfig> readSchedTasks(long start, long end) {
        final List<TaskConfig> tasks = new ArrayList<>();
        Cursor cursor = null;
        final String sql = "SELECT * FROM SchedTasks " +
                "WHERE dtEnd >= " + start + " AND dtStart < " + end;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    tasks.add(parseSchedTask(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    public void clearTotalTraffic() {
        clearTable("TotalTraffic");
    }

    /**
     * Deletes only the types 0, 1 and 2 that readCdrStatistics reads; rows of any other type stay.
     */
    public void clearCdrStatistics() {
        try {
            if (database == null || database.isReadOnly()) {
                return;
            }
            database.delete("CdrStatistics", "iType = 0 or iType = 1 or iType = 2", null);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Column order is uid, startTs, endTs, rxBytes, txBytes, roaming, state, technology,
     * synthetic. An error stops the loop and the buckets read so far are returned.
     */
    public List<NetworkDataUsage.UsageBucket2> readAppDataBuckets(ConnectivityType connectivityType) {
        List<NetworkDataUsage.UsageBucket2> usageBuckets = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sWhere = "technology = ?";
            String[] sWhereArgs = new String[]{String.valueOf(connectivityType.code)};
            cursor = queryTable(
                    "AppDataBuckets", null, sWhere, sWhereArgs, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    final int uid = cursor.getInt(0);
                    final long startTime = cursor.getLong(1);
                    final long endTime = cursor.getLong(2);
                    final long rxBytes = cursor.getLong(3);
                    final long txBytes = cursor.getLong(4);
                    final int roaming = cursor.getInt(5);
                    final int state = cursor.getInt(6);
                    // Column 7 (technology) is skipped because the query already fixes it;
                    // synthetic is true only for the stored value 1.
                    final boolean synthetic = cursor.getInt(8) == 1;
                    NetworkDataUsage.UsageBucket2 usageBucket = new NetworkDataUsage.UsageBucket2(
                            uid,
                            startTime,
                            endTime,
                            rxBytes,
                            txBytes,
                            roaming,
                            state,
                            synthetic
                    );
                    usageBuckets.add(usageBucket);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return usageBuckets;
    }

    /**
     * Reads every row with no age filter, keyed by ts, which is the primary key, so each key
     * appears once. Columns follow the Battery column order; stored codes are turned back into
     * enums through each fromCode.
     */
    public TreeMap<Long, BatteryStatus> readBatteryStats() {
        final TreeMap<Long, BatteryStatus> batteryStats = new TreeMap<>();
        Cursor cursor = null;
        try {
            cursor = queryTable("Battery", null, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    final long timestampMillis = cursor.getLong(0);
                    final int level = cursor.getInt(1);
                    final int status = cursor.getInt(2);
                    final int voltage = cursor.getInt(3);
                    final int temperature = cursor.getInt(4);
                    final int displayState = cursor.getInt(5);
                    final int dozeModValue = cursor.getInt(6);
                    final int powerSaveValue = cursor.getInt(7);
                    final int batteryOptimizationValue = cursor.getInt(8);
                    final DozeMode dozeMode = DozeMode.fromCode(dozeModValue);
                    final PowerSaveMode powerSaveMode = PowerSaveMode.fromCode(powerSaveValue);
                    final BatteryOptimizationState batteryOptimization =
                            BatteryOptimizationState.fromCode(batteryOptimizationValue);
                    final BatteryStatus batteryStatus = new BatteryStatus(timestampMillis,
                            level, status, voltage, temperature, displayState, dozeMode, powerSaveMode, batteryOptimization);
                    batteryStats.put(timestampMillis, batteryStatus);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return batteryStats;
    }

    /**
     * There is no exception handling, so a failing delete reaches the caller; inside saveTraceApps
     * that rolls back the whole transaction.
     */
    public void clearTraces() {
        if (database == null || database.isReadOnly()) {
            return;
        }
        this.database.delete("Trace", null, null);
        this.database.delete("TraceEntries", null, null);
        this.database.delete("TraceAggregations", null, null);
    }

    /**
     * Groups FT rows by name into one session each, adding one hour slot per row; the uid column
     * is read but not used. Column 1 (starts) holds HourSlot.duration and column 2 (duration)
     * holds HourSlot.count, as saveFacetime writes them, and setSlot receives column 2 then column
     * 1.
     */
    public HashMap<String, FaceTimeSession> readFacetime() {
        final HashMap<String, FaceTimeSession> ctSlots = new HashMap<>();

        Cursor cr = null;
        try {
            cr = queryTable("FT", null, null, null, null, null, null, null);
            if (cr.moveToFirst()) {
                do {
                    final int startHour = (int) cr.getLong(0);
                    final int duration = (int) cr.getLong(2);
                    final int starts = (int) cr.getLong(1);
                    final String name = cr.getString(3);
                    @SuppressWarnings("unused")
                    final long uid = cr.getLong(4);

                    FaceTimeSession ctSlot = ctSlots.get(name);
                    if (ctSlot == null) {
                        ctSlot = new FaceTimeSession(name);
                        ctSlots.put(name, ctSlot);
                    }
                    ctSlot.setSlot(startHour, duration, starts);

                } while (cr.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return ctSlots;
    }

    /**
     * Moves every trace row from oldUid to newUid in all three tables inside one transaction, so a
     * failure leaves all three unchanged. The Trace update also sets iFlags to 5, which
     * loadTraceApp reads as speed test target, internet and noWifiOnly.
     */
    public void updateTraceUids(int oldUid, int newUid) {
        try {
            database.beginTransaction();

            traceAggregationUidUpdate.bindLong(1, newUid);
            traceAggregationUidUpdate.bindLong(2, oldUid);
            traceAggregationUidUpdate.execute();

            traceEntryUidUpdate.bindLong(1, newUid);
            traceEntryUidUpdate.bindLong(2, oldUid);
            traceEntryUidUpdate.execute();

            traceUidUpdate.bindLong(1, newUid);
            traceUidUpdate.bindLong(2, oldUid);
            traceUidUpdate.execute();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns -1 when the count query fails.
     */
    public int getTxMessageCount() {
        long count;
        try {
            count = txMessageCountStatement.simpleQueryForLong();
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return -1;
        }
        return (int) count;
    }

    /**
     * Columns are 0 id, 1 dtDay, 2 iInService, 3 iOutofService, 4 iEmergencyOnly, 5 iPowerOff,
     * filled in that order by replaceQosData. Rows are keyed by dtDay, so a later row for the same
     * day replaces an earlier one in the map.
     */
    @NonNull
    public TreeMap<Integer, QosSeconds> readQos() {
        final TreeMap<Integer, QosSeconds> qosSeconds = new TreeMap<>();
        Cursor cr = null;
        try {
            cr = queryTable("QOS", null, null, null, null, null, null, null);
            if (cr.getCount() > 0) {
                cr.moveToFirst();
                do {
                    final int dtDay = cr.getInt(1);
                    final int fullServiceSeconds = cr.getInt(2);
                    final int noServiceSeconds = cr.getInt(3);
                    final int limitedServiceSeconds = cr.getInt(4);
                    final int powerOffSeconds = cr.getInt(5);
                    // QosSeconds takes limited service before no service, so the arguments are
                    // columns 2, 4, 3 and 5.
                    final QosSeconds entry = new QosSeconds(fullServiceSeconds, limitedServiceSeconds,
                        noServiceSeconds, powerOffSeconds);
                    qosSeconds.put(dtDay, entry);
                } while (cr.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return qosSeconds;
    }

    /**
     * Adds to the day's row or creates it: saving 5 and then 3 for the same day, type and
     * direction first inserts 5, then updates the row to 8. If the update failed while the row
     * exists, the insert meets the primary key; SQLiteDatabase.insert reports that by returning
     * -1, which is not checked.
     */
    @Deprecated
    public void upsertCdrStatistic(CdrData cdrData) {
        final int rowsAffected = updateCdrStatistic(cdrData);
        if (rowsAffected <= 0) {
            ContentValues contentData = new ContentValues(4);
            contentData.put("dtTs", TimeUtils.startOfDay(cdrData.getTimestamp()));
            contentData.put("iType", cdrData.getType());
            contentData.put("iDir", cdrData.getDirection());
            contentData.put("iValue", cdrData.getValue());
            try {
                database.insert("CdrStatistics", null, contentData);
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }
    }

    /**
     * Values are bound by position: count to iDelay, quality to iResponseCode, sample count to
     * iErrorCode and transport to iNwTypePre, which the two count methods filter on. A null
     * operator name makes bindString throw, and the test is reported and not saved.
     */
    public void saveConnectTest(ConnectionTestResult result) {
        try {
            connectTestInsert.bindLong(1, result.getTimestamp());
            connectTestInsert.bindString(2, result.getOperatorName());
            connectTestInsert.bindLong(3, result.getCellTechnology());
            connectTestInsert.bindString(4, result.getCellInfo().toString());
            connectTestInsert.bindLong(5, result.getLocationCode());
            connectTestInsert.bindLong(6, result.getSignalLevel());
            connectTestInsert.bindLong(7, result.getCount());
            connectTestInsert.bindLong(8, result.getQuality());
            connectTestInsert.bindLong(9, result.getSampleCount());
            connectTestInsert.bindLong(10, result.getTransport());
            connectTestInsert.executeInsert();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @NonNull
    public List<HistoryEntry> readUserInitiatedSpeedtests() {
        return readSpeedtests(TestTrigger.USER_INITIATED);
    }

    /**
     * Column order is id, maxAgeInSec, lastRunTsMs.
     */
    public List<RemoteTaskId> readRemoteTaskIds() {
        List<RemoteTaskId> remoteTaskIds = new ArrayList<>();
        Cursor cr = null;
        try {
            cr = queryTable("RemoteTaskIds", null, null, null, null, null, null, null);
            if (cr.getCount() > 0) {
                cr.moveToFirst();
                do {
                    remoteTaskIds.add(new RemoteTaskId(cr.getLong(0), cr.getLong(1), cr.getLong(2)));
                } while (cr.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return remoteTaskIds;
    }

    /**
     * Despite its name it goes through upsertSchedTask, so an existing row with the same
     * identifier is overwritten and its state reset to 0.
     */
    public void insertSchedTask(
            String sType,
            String sName,
            String sIdentifier,
            long start,
            long end,
            String taskData) {
        upsertSchedTask(sType, sName, sIdentifier, start, end, taskData, 0);
    }

    public int getTraceCount() {
        long nTraceCount;
        try {
            nTraceCount = traceCountStatement.simpleQueryForLong();
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return -1;
        }
        return (int) nTraceCount;
    }

    /**
     * Encodes taskData and writes it under sIdentifier: every row with that identifier is updated,
     * and only when no row changed, or the update threw, is a new row inserted. A null taskData
     * throws before either step and reaches the caller.
     */
    public void upsertSchedTask(
            final String sType,
            final String sName,
            final String sIdentifier,
            long start,
            long end,
            final String taskData,
            int initialState) {
        final ContentValues cv = new ContentValues(7);
        cv.put("sType", sType);
        cv.put("sName", sName);
        cv.put("sIdentifier", sIdentifier);
        cv.put("dtStart", start);
        cv.put("dtEnd", end);
        final byte[] data = taskData.getBytes();
        // The bytes are scrambled with a fixed key and then Base64-encoded without line breaks;
        // parseSchedTask undoes these steps in reverse order.
        Codec.scrambleInPlace(data, 0, data.length, -8526607216885045059L);
        final byte[] encodedTask = Base64.encode(data, Base64.NO_WRAP);
        cv.put("sData", new String(encodedTask));
        cv.put("iState", initialState);

        int rowsAffected = 0;
        try {
            rowsAffected +=
                    updateSchedTask(sIdentifier, cv);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        if (rowsAffected <= 0) {
            try {
                database.insert("SchedTasks", null, cv);
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }
    }

    /**
     * Reads types 0 to 2 with columns dtTs, iType, iDir, iValue. The array is filled from the last
     * index down, so rows come out in reverse cursor order: rows A, B, C become [C, B, A]. No rows
     * give a zero-length array; if reading fails midway, the slots not yet filled stay null.
     */
    @NonNull
    public CdrData[] readCdrStatistics() {
        CdrData[] cdrDataArray = new CdrData[]{};
        Cursor cursor = null;
        try {
            cursor = queryTable(
                            "CdrStatistics", null, "iType = 0 or iType = 1 or iType = 2", null,
                            null, null, null, null);
            final int length = cursor.getCount();
            if (length > 0) {
                cdrDataArray = new CdrData[length];
                cursor.moveToFirst();
                // Starting at length - 1 places the first cursor row at the end of the array.
                int index = length - 1;
                do {
                    CdrData cdrData = new CdrData();
                    cdrData.setTimestamp(cursor.getLong(0));
                    cdrData.setType(cursor.getInt(1));
                    cdrData.setDirection(cursor.getInt(2));
                    cdrData.setValue(cursor.getInt(3));
                    cdrDataArray[index--] = cdrData;
                } while (cursor.moveToNext());
            }
        } catch (Exception e1) {
            MonitorManager.reportException(e1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cdrDataArray;
    }

    /**
     * Replaces the whole FT table in one transaction. A slot that fails to insert is reported and
     * skipped while the rest commit; a null map throws at the loop and the delete is rolled back.
     * The primary key (date, name) allows one row per start hour per session name.
     */
    public void saveFacetime(HashMap<String, FaceTimeSession> ctSlots) {
        try {
            database.beginTransaction();
            try {
                database.delete("FT", null, null);
                for (final FaceTimeSession session : ctSlots.values()) {
                    final SparseArray<FaceTimeSession.HourSlot> slots = session.getSlots();
                    for (int i = 0; i < slots.size(); i++) {
                        final FaceTimeSession.HourSlot ctSlot = slots.valueAt(i);
                        final Integer startHour = slots.keyAt(i);
                        try {
                            facetimeInsert.bindLong(1, startHour);
                            // Parameter 2 fills the column named starts with the slot's duration
                            // and parameter 3 fills the column named duration with its count;
                            // readFacetime reads them back by position.
                            facetimeInsert.bindLong(2, ctSlot.duration);
                            facetimeInsert.bindLong(3, ctSlot.count);
                            facetimeInsert.bindString(4, session.getName());
                            facetimeInsert.bindLong(5, 0);
                            facetimeInsert.executeInsert();
                        } catch (Exception e) {
                            MonitorManager.reportException(e);
                        }
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                MonitorManager.reportException(e);
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    public boolean isDatabaseWritable() {
        return database != null && !database.isReadOnly();
    }

    /**
     * Adds each stored sample with date at or after minDate into the caller's map, creating a
     * histogram per label when needed. Existing histograms are added to, not reset, so loading
     * twice into the same map counts samples twice. Values are read as text and parsed, so a
     * non-numeric value ends the loop.
     */
    public void loadSignalStrengths(HashMap<String, SignalHistogram> data, long minDate) {
        Cursor cursor = null;
        try {
            cursor = queryTable(
                    "SignalStrength", null, "date >= ?",
                    new String[]{String.valueOf(minDate)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    final SignalSample sample = new SignalSample(
                            Long.parseLong(cursor.getString(0)),
                            Integer.parseInt(cursor.getString(1)),
                            Integer.parseInt(cursor.getString(2)),
                            Integer.parseInt(cursor.getString(3)));

                    // Ids 1 to 4 map to the four labels; any other id, including 0, is grouped
                    // under "off".
                    String signalId = "off";
                    if (sample.getId() == 1) {
                        signalId = "mobile GSM";
                    } else if (sample.getId() == 2) {
                        signalId = "mobile LTE";
                    } else if (sample.getId() == 3) {
                        signalId = "wifi GSM";
                    } else if (sample.getId() == 4) {
                        signalId = "wifi LTE";
                    }

                    SignalHistogram histogram = data.get(signalId);
                    if (histogram == null) {
                        histogram = new SignalHistogram();
                        histogram.addSample(sample.getStrength(), sample.getCount(), 0);
                        data.put(signalId, histogram);
                    } else {
                        histogram.addSample(sample.getStrength(), sample.getCount(), 0);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Does nothing when the connection is already open. Otherwise getWritableDatabase creates or
     * upgrades the file through DatabaseHelper; on failure the error is reported and database
     * keeps its previous value.
     */
    public void openDatabase() {
        try {
            if (database != null && database.isOpen()) {
                return;
            }
            DatabaseHelper dbHelper = new DatabaseHelper(context, configuration.getDbName());
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Reads only the iType 1 rows that saveTotalTraffic writes. The iDay column is used as the map
     * key and the four counters come back as rxmobile, txmobile, rxwifi and txwifi in the order
     * saveTotalTraffic binds them; rows with an existing key overwrite entries already in totals.
     */
    public void loadTotalTraffic(Map<Integer, TrafficCounters> totals) {
        Cursor cursor = null;
        try {
            cursor = queryTable("TotalTraffic", null, "iType = 1", null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    final Integer uid = cursor.getInt(0);
                    final TrafficCounters counters = new TrafficCounters();
                    counters.rxBytes = cursor.getLong(1);
                    counters.txBytes = cursor.getLong(2);
                    counters.rxPackets = cursor.getLong(3);
                    counters.txPackets = cursor.getLong(4);
                    totals.put(uid, counters);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces all iType 1 rows inside one transaction; rows of other types are left alone. Each
     * key is bound as text into iDay, where INTEGER affinity stores it as a number. A failure
     * rolls back both delete and inserts.
     */
    public void saveTotalTraffic(TreeMap<Integer, TrafficCounters> totals) {
        if (totals == null) {
            return;
        }

        try {
            database.beginTransaction();
            try {
                database.delete("TotalTraffic", "iType = 1", null);
                for (Map.Entry<Integer, TrafficCounters> entry : totals.entrySet()) {
                    TrafficCounters traffic = entry.getValue();

                    totalTrafficInsert.bindString(1, entry.getKey().toString());
                    totalTrafficInsert.bindLong(2, traffic.rxBytes);
                    totalTrafficInsert.bindLong(3, traffic.txBytes);
                    totalTrafficInsert.bindLong(4, traffic.rxPackets);
                    totalTrafficInsert.bindLong(5, traffic.txPackets);
                    totalTrafficInsert.bindLong(6, 1);
                    totalTrafficInsert.execute();
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                MonitorManager.reportException(e);
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Runs only when there is no open connection: it opens one and compiles every statement
     * against it, so after a reopen all fields refer to the new connection. When the database is
     * already open it does nothing and the existing statements are kept.
     */
    public void prepareStatements() {
        if (database == null || !database.isOpen()) {
            openDatabase();

            // precompile inserts and updates
            this.traceEntryInsert = database
                    .compileStatement("insert into TraceEntries(uid,start,stop,startrxbytes,stoprxbytes"
                            + ",starttxbytes,stoptxbytes,type,usagetime,transfercounter,lasttransfer)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?)");

            this.traceAggregationInsert = database
                    .compileStatement("insert into TraceAggregations(uid,timeperiodtype,timeperiodkey"
                            + ",rxbytesmobile,txbytesmobile,rxbyteswifi,txbyteswifi) values (?,?,?,?,?,?,?)");

            this.traceCountStatement = database.compileStatement("SELECT COUNT(id) FROM Trace");

            this.traceInsert = database
                    .compileStatement("insert into Trace(uid, PackageName, ApplicationName, iFlags) values (?,?,?,?)");

            // These four lookups select by the Trace id column; loadTraceApp binds its argument
            // into each of them.
            this.tracePackageQuery = database.compileStatement("SELECT PackageName FROM Trace where id = ?");

            this.traceAppNameQuery = database
                    .compileStatement("SELECT ApplicationName FROM Trace where id = ?");

            this.traceFlagsQuery = database.compileStatement("SELECT iFlags FROM Trace where id = ?");

            this.traceUidQuery = database.compileStatement("SELECT uid FROM Trace where id = ?");

            this.traceAggregationUidUpdate = database
                    .compileStatement("UPDATE TraceAggregations SET uid = ? where uid = ?");

            this.traceEntryUidUpdate = database
                    .compileStatement("UPDATE TraceEntries SET uid = ? where uid = ?");

            // SQLite column names are case-insensitive, so iFLags refers to the iFlags column.
            this.traceUidUpdate = database
                    .compileStatement("UPDATE Trace SET uid = ?,iFLags = 5 where uid = ?");

            // Thirty-seven columns and thirty-seven placeholders; bindSpeedtest addresses them by
            // these positions.
            this.speedtestInsert = database
                    .compileStatement("INSERT INTO Speedtest(filesize,speed,network, date, min, avg, max, "
                            + "stddev, longitude, latitude,filesize_upload,speed_upload,website,website_size,website_time,"
                            + "feedback_dl, feedback_ul, feedback_ping, networkdetail,networktype,networksubtype,networkprovider,"
                            + "videotitle,videoqual,videores,videolength,videoloadtime,videothroughput,videodata,videostallcnt,videostalltime,"
                            + "videofbstalltime,videofbloadtime,config,videofbthroughput,throughputcalc,type) "
                            + "values (?,?,?,?,?,?,?,?,?,?,"
                            + "?,?,?,?,?,?,?,?,?,?,"
                            + "?,?,?,?,?,?,?,?,?,?,"
                            + "?,?,?,?,?,?,?)");

            this.speedtestCountStatement = database.compileStatement("select count(*) from Speedtest");

            this.iadQueryInsert = database.compileStatement("INSERT INTO IADQueryResults(" +
                    "speedtest_id, device_model, downlink_bitrate, uplink_bitrate, query_type)" +
                    " values (?,?,?,?,?)");

            this.txMessageCountStatement = database
                    .compileStatement("SELECT COUNT(id) FROM TxMessages");

            this.txMessageInsert = database
                    .compileStatement("insert into TxMessages(dtCreated, iTxFlags, iIdService, "
                            + "sMessageGzipped, iZone, iType) values (?,?,?,?,?,?)");

            this.connectTestInsert = database
                    .compileStatement("insert into ConnectTest(dtTs, sNwOp, iNwType, sCell, iLoc, "
                            + "iSignal, iDelay,iResponseCode, iErrorCode, iNwTypePre) values (?,?,?,?,?,?,?,?,?,?)");

            this.qosInsert = database
                    .compileStatement("insert into QOS(dtday, iInService, iOutofService, "
                            + "iEmergencyOnly, iPowerOff) values (?,?,?,?,?)");

            this.totalTrafficInsert = database
                    .compileStatement("insert into TotalTraffic(iDay, rxmobile, txmobile, rxwifi, "
                            + "txwifi, iType) values (?,?,?,?,?,?)");

            this.signalStrengthInsert = database
                    .compileStatement("INSERT INTO SignalStrength(date, id, dBm_value, count) values (?,?,?,?)");

            this.facetimeInsert = database
                    .compileStatement("INSERT INTO FT(date, starts, duration, name, uid ) values (?,?,?,?,? )");

            this.batteryInsert = database
                    .compileStatement("INSERT INTO Battery(ts, level, status, voltage, temperature, display, dozemode, "
                            + "powersavemode, batteryoptimization ) "
                            + "values (?,?,?,?,?,?,?,?,? )");

            // INSERT OR REPLACE lets replaceRatDurations overwrite a row with the same (ts, rat,
            // display) key instead of failing.
            this.ratDurationInsert = database
                    .compileStatement("INSERT OR REPLACE INTO RATDuration(ts, rat, display, duration) values (?,?,?,?)");

            this.appDataBucketInsert = database
                    .compileStatement("INSERT INTO AppDataBuckets(uid, startTs, endTs, "
                            + "rxBytes, txBytes, roaming, state, technology, synthetic "
                            + ") values (?,?,?,?,?,?,?,?,?)");

            this.remoteTaskIdInsert = database.compileStatement("INSERT INTO RemoteTaskIds(id, maxAgeInSec, lastRunTsMs) values (?,?,?)");

            this.networkServiceStateInsert =
                    database.compileStatement("INSERT INTO NetworkServiceStates(ts, state, subscriptionId, mcc, mnc, nwtype) " +
                            "values (?,?,?,?,?,?)");
        }
    }

    /**
     * Only records with a value above 0 are saved; a null or empty array does nothing, and a null
     * element throws to the caller.
     */
    public void saveCdrStatistics(CdrData[] statsCollection) {
        if (statsCollection != null && statsCollection.length > 0) {
            for (CdrData stats : statsCollection) {
                if (stats.getValue() > 0) {
                    saveCdrStatistic(stats);
                }
            }
        }
    }

    /**
     * Returns true whenever no exception occurs, even if no row has this id.
     */
    public boolean deleteTxMessage(final int rowId) {
        try {
            database.delete("TxMessages", "id=" + rowId, null);
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return false;
        }
        return true;
    }

    /**
     * The code is what AppDataBuckets stores in its technology column and what the two bucket
     * methods filter on.
     */
    public enum ConnectivityType {
        MOBILE(0),
        WIFI(1);

        private final int code;

        ConnectivityType(int code) {
            this.code = code;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context ctx, String name) {
            // SQLiteOpenHelper compares version 39 with the file's stored version: a new file goes
            // to onCreate, an older one to onUpgrade.
            super(ctx, name, null, 39);
        }

        /**
         * The name is concatenated into the SQL; callers here pass fixed table names.
         */
        private boolean tableExists(SQLiteDatabase db, String name) {
            boolean exists = false;
            final Cursor cursor = db.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' AND name='" + name + "'",
                    null);
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
            return exists;
        }

        /**
         * Creates the full current schema directly, without running the upgrade steps; each table
         * uses IF NOT EXISTS, so tables that already exist are left unchanged.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS Trace(id INTEGER PRIMARY KEY, uid INTEGER, packagename "
                            + "TEXT, applicationname TEXT, iFlags INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS TraceEntries(id INTEGER PRIMARY KEY, uid INTEGER, "
                    + "start LONG, stop LONG, startrxbytes LONG, stoprxbytes LONG, starttxbytes LONG, "
                    + "stoptxbytes LONG, ismobile BOOLEAN, type INTEGER, usagetime LONG, "
                    + "transfercounter INTEGER, lasttransfer BOOLEAN)");

            db.execSQL("CREATE TABLE IF NOT EXISTS TraceAggregations(id INTEGER PRIMARY KEY, uid INTEGER, "
                    + "timeperiodtype INTEGER, timeperiodkey INTEGER, rxbytesmobile LONG, "
                    + "txbytesmobile LONG, rxbyteswifi LONG, txbyteswifi LONG)");

            db.execSQL("CREATE TABLE IF NOT EXISTS Speedtest(id INTEGER PRIMARY KEY, filesize INTEGER, "
                    + "speed INTEGER, network STRING, date LONG, min REAL, avg REAL, max REAL, stddev REAL, "
                    + "longitude REAL, latitude REAL, filesize_upload INTEGER, speed_upload INTEGER, website STRING, "
                    + "website_size INTEGER, website_time INTEGER, feedback_dl INTEGER, "
                    + "feedback_ul INTEGER, feedback_ping INTEGER, networkdetail STRING, networktype INTEGER, "
                    + "networksubtype INTEGER, networkprovider STRING,"
                    + "videotitle TEXT,videoqual TEXT,videores TEXT,videolength INTEGER,videoloadtime INTEGER,"
                    + "videothroughput REAL,videodata INTEGER,videostallcnt INTEGER,videostalltime INTEGER,"
                    + "videofbstalltime INTEGER,videofbloadtime INTEGER, "
                    + "config INTEGER,videofbthroughput INTEGER,throughputcalc INTEGER, type INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS TxMessages(id INTEGER PRIMARY KEY, "
                    + "dtCreated LONG, iTxFlags INTEGER, iIdService INTEGER, sMessageGzipped STRING, "
                    + "iZone INTEGER, iType INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS ConnectTest(id INTEGER PRIMARY KEY, dtTs LONG, "
                    + "sNwOp STRING, iNwType INTEGER, sCell STRING, iLoc LONG, iSignal INTEGER, "
                    + "iDelay INTEGER, iResponseCode INTEGER, iErrorCode INTEGER, iNwTypePre INTEGER)");

            //Quality of Service per day
            db.execSQL("CREATE TABLE IF NOT EXISTS QOS(id INTEGER PRIMARY KEY, dtDay INTEGER, "
                    + "iInService INTEGER, iOutofService INTEGER, iEmergencyOnly INTEGER, iPowerOff Integer)");

			// The composite key (iDay, iType) lets rows of different types share a day value;
			// saveTotalTraffic uses type 1.
			db.execSQL("CREATE TABLE IF NOT EXISTS TotalTraffic(iDay INTEGER ,rxmobile LONG, txmobile LONG, "
					+ "rxwifi LONG, txwifi LONG, iType INTEGER,  PRIMARY KEY (iDay,iType))");

            // One row per (day, type, direction) is what lets upsertCdrStatistic update an
            // existing total instead of inserting a second row.
            db.execSQL("CREATE TABLE IF NOT EXISTS CdrStatistics(dtTs LONG, "
                    + "iType INTEGER, iDir INTEGER, iValue INTEGER, PRIMARY KEY (dtTs, iType, iDir))");

            db.execSQL("CREATE TABLE IF NOT EXISTS SchedTasks(id INTEGER PRIMARY KEY, "
                    + "sType STRING, sName STRING, sIdentifier STRING, dtStart LONG, dtEnd LONG, sData STRING, iState INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS SignalStrength(date INTEGER, id INTEGER, "
                    + "dBm_value INTEGER, count INTEGER, PRIMARY KEY ( date, id, dBm_value) )");

            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS FT(date INTEGER, starts INTEGER, duration INTEGER, "
                            + "name String, uid INTEGER, PRIMARY KEY (date,name) )");

            db.execSQL("CREATE TABLE IF NOT EXISTS Battery(ts INTEGER, level INTEGER, "
                    + "status INTEGER, voltage INTEGER, temperature INTEGER, display INTEGER, dozemode INTEGER, "
                    + "powersavemode INTEGER, batteryoptimization INTEGER, PRIMARY KEY (ts) )");

            db.execSQL("CREATE TABLE IF NOT EXISTS RATDuration(ts INTEGER, rat INTEGER, "
                    + "display INTEGER, duration INTEGER, PRIMARY KEY (ts,rat,display) )");

            db.execSQL("CREATE TABLE IF NOT EXISTS AppDataBuckets(uid INTEGER, "
                    + "startTs INTEGER, endTs INTEGER, rxBytes INTEGER, txBytes INTEGER, roaming INTEGER, state INTEGER, "
                    + "technology INTEGER, synthetic INTEGER, PRIMARY KEY (uid,startTs,roaming,state,technology,synthetic) )");

            db.execSQL("CREATE TABLE IF NOT EXISTS IADQueryResults(speedtest_id INTEGER, " +
                    "device_model STRING, downlink_bitrate INTEGER, uplink_bitrate INTEGER, " +
                    "query_type INTEGER, PRIMARY KEY (speedtest_id) )");

            db.execSQL("CREATE TABLE IF NOT EXISTS RemoteTaskIds(id LONG, maxAgeInSec LONG, lastRunTsMs LONG, " +
                    "PRIMARY KEY (id) )");

            db.execSQL("CREATE TABLE IF NOT EXISTS NetworkServiceStates(ts LONG, state INTEGER, subscriptionId INTEGER, " +
                    "mcc INTEGER, mnc INTEGER, nwtype INTEGER, PRIMARY KEY (ts, subscriptionId) )");
        }

        /**
         * Applies one step per call: the case for oldVersion migrates to the next version, then
         * the method calls itself with the incremented version. The position of a case in the
         * source does not matter, only its value. From 36 the chain runs 36, 37 (no change), 38,
         * then 39 reaches default and returns. newVersion is not used to stop the chain.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String sql;
            Cursor cr = null;
            String prefix = "";
            switch (oldVersion) {
                case 11:
                    // The primary key changes from iDay to (iDay, iType), which ALTER TABLE cannot
                    // do in SQLite, so the table is copied through a temporary table. The added
                    // column defaults to 1, so migrated rows are the iType 1 rows loadTotalTraffic
                    // reads.
                    db.execSQL("ALTER TABLE TotalTraffic ADD COLUMN iType INTEGER DEFAULT 1; ");
                    db.execSQL("CREATE TABLE TotalTraffic_temp (iDay INTEGER, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER,  PRIMARY KEY (iDay,iType)); ");
                    db.execSQL("INSERT INTO TotalTraffic_temp SELECT * FROM TotalTraffic;");
                    db.execSQL("DROP TABLE TotalTraffic;");
                    db.execSQL("CREATE TABLE TotalTraffic (iDay INTEGER, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER, PRIMARY KEY(iDay,iType));");
                    db.execSQL("INSERT INTO TotalTraffic SELECT * FROM TotalTraffic_temp;");
                    db.execSQL("DROP TABLE TotalTraffic_temp;");
                    break;
                case 12:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS CdrStatistics(dtTs LONG, "
                                    + "iType INTEGER, iDir INTEGER, iValue INTEGER, PRIMARY KEY (dtTs, iType, iDir))");
                    break;
                case 13:
                    prefix = "ALTER TABLE Speedtest ADD COLUMN ";
                    db.execSQL(prefix + "feedback_dl INTEGER DEFAULT 0");
                    db.execSQL(prefix + "feedback_ul INTEGER DEFAULT 0");
                    db.execSQL(prefix + "feedback_ping INTEGER DEFAULT 0");
                    db.execSQL(prefix + "networkdetail STRING");
                    break;
                case 14:
                    prefix = "ALTER TABLE TxMessages ADD COLUMN ";
                    db.execSQL(prefix + "iZone INTEGER");
                    db.execSQL(prefix + "iType INTEGER");
                    break;
                case 16:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS SchedTasks(id INTEGER PRIMARY KEY, "
                                    + "sType STRING, sName STRING, sIdentifier STRING, dtStart LONG, dtEnd LONG, sData STRING)");
                    break;
                case 18:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS SignalStrength(date INTEGER, id INTEGER, "
                                    + "dBm_value INTEGER, count INTEGER, PRIMARY KEY ( date, id, dBm_value) )");
                    break;
                case 19:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS FT(date INTEGER, starts INTEGER, duration INTEGER, "
                                    + "name STRING, uid INTEGER, PRIMARY KEY (date, name) )");
                    break;
                case 20:
                    prefix = "ALTER TABLE SchedTasks ADD COLUMN ";
                    db.execSQL(prefix + "iState INTEGER");
                    break;
                case 4: {
                    PrefsEditor editor = new PrefsEditor();
                    // Each Configuration read has its own try, so a missing table or unparsable
                    // value does not stop the migration, which ends by dropping the Configuration
                    // table.
                    try {
                        sql = "SELECT sValue FROM Configuration WHERE sParameter = 'Traffic_Limit'";
                        cr = db.rawQuery(sql, null);
                        if (cr.moveToFirst()) {
                            Long.parseLong(cr.getString(0));
                        }
                    } catch (Exception e) {
                        // do not report
                    } finally {
                        if (cr != null) {
                            cr.close();
                        }
                    }

                    try {
                        sql = "SELECT sValue FROM Configuration WHERE sParameter = 'Start_Day'";
                        cr = db.rawQuery(sql, null);
                        if (cr.moveToFirst()) {
                            Integer.parseInt(cr.getString(0));
                        }
                    } catch (Exception e) {
                        // do not report
                    } finally {
                        if (cr != null) {
                            cr.close();
                        }
                    }

                    try {
                        sql = "SELECT sValue FROM Configuration WHERE sParameter = 'WarnSpeedtestCellular'";
                        cr = db.rawQuery(sql, null);
                        if (cr.moveToFirst()) {
                            Boolean.parseBoolean(cr.getString(0));
                        }
                    } catch (Exception e) {
                        // do not report
                    } finally {
                        if (cr != null) {
                            cr.close();
                        }
                    }

                    editor.apply();
                    db.execSQL("DROP TABLE IF EXISTS Configuration");
                }
                break;
                case 5:
                    prefix = "ALTER TABLE Speedtest ADD COLUMN ";
                    db.execSQL(prefix + "website STRING");
                    db.execSQL(prefix + "website_size INTEGER DEFAULT 0");
                    db.execSQL(prefix + "website_time INTEGER DEFAULT 0");
                    break;
                case 6:
                    prefix = "ALTER TABLE TraceEntries ADD COLUMN ";
                    db.execSQL(prefix + "usagetime LONG DEFAULT -1");
                    db.execSQL(prefix + "transfercounter INTEGER DEFAULT 0");
                    db.execSQL(prefix + "lasttransfer BOOLEAN DEFAULT false");
                    break;
                case 7:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS ConnectTest(id INTEGER PRIMARY KEY, dtTs LONG, "
                                    + "sNwOp STRING, iNwType INTEGER, sCell STRING, iLoc LONG, iSignal INTEGER, "
                                    + "iDelay INTEGER)");
                    break;
                case 8:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS QOS(id INTEGER PRIMARY KEY, dtDay INTEGER, "
                                    + "iInService INTEGER, iOutofService INTEGER, iEmergencyOnly INTEGER)");
                    break;
                case 9:
                    prefix = "ALTER TABLE QOS ADD COLUMN ";
                    db.execSQL(prefix + "iPowerOff INTEGER DEFAULT 0");
                    break;
                case 10:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS TotalTraffic(iDay INTEGER PRIMARY KEY, "
                                    + "rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG)");
                    break;
                case 3:
                    prefix = "ALTER TABLE TraceEntries ADD COLUMN ";
                    db.execSQL(prefix + "type INTEGER DEFAULT 0");

                    // Rows whose ismobile text is neither 'false' nor 'true' keep the column
                    // default 0.
                    db.execSQL("UPDATE TraceEntries SET type = 1 WHERE ismobile = 'false'");
                    db.execSQL("UPDATE TraceEntries SET type = 3 WHERE ismobile = 'true'");
                    break;
                case 2:
                    db.execSQL("CREATE TABLE IF NOT EXISTS TxMessages(" +
                            "id INTEGER PRIMARY KEY, dtCreated LONG, iTxFlags INTEGER, " +
                            "iIdService INTEGER, sMessageGzipped STRING)");
                    break;
                case 1:
                    prefix = "ALTER TABLE Speedtest ADD COLUMN ";
                    db.execSQL(prefix + "filesize_upload INTEGER DEFAULT 0");
                    db.execSQL(prefix + "speed_upload INTEGER DEFAULT 0");
                    break;
                case 22:
                    prefix = "ALTER TABLE Speedtest ADD COLUMN ";
                    db.execSQL(prefix + "networktype INTEGER DEFAULT 0");
                    db.execSQL(prefix + "networksubtype INTEGER DEFAULT 0");
                    db.execSQL(prefix + "networkprovider STRING");
                    break;
                case 23:
                    prefix = "ALTER TABLE ConnectTest ADD COLUMN ";
                    db.execSQL(prefix + "iResponseCode INTEGER DEFAULT -1");
                    db.execSQL(prefix + "iErrorCode INTEGER DEFAULT 0");
                    break;
                case 24:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS Battery(ts INTEGER, level INTEGER, "
                                    + "status INTEGER, voltage INTEGER, temperature INTEGER, display INTEGER, dozemode INTEGER, "
                                    + "powersavemode INTEGER, PRIMARY KEY (ts) )");
                    break;
                case 25:
                    prefix = "ALTER TABLE Speedtest ADD COLUMN ";
                    db.execSQL(prefix + "videotitle TEXT");
                    db.execSQL(prefix + "videoqual TEXT");
                    db.execSQL(prefix + "videores TEXT");
                    db.execSQL(prefix + "videolength INTEGER DEFAULT -1");
                    db.execSQL(prefix + "videoloadtime INTEGER DEFAULT -1");
                    db.execSQL(prefix + "videothroughput REAL DEFAULT -1");
                    db.execSQL(prefix + "videodata INTEGER DEFAULT -1");
                    db.execSQL(prefix + "videostallcnt INTEGER DEFAULT -1");
                    db.execSQL(prefix + "videostalltime INTEGER DEFAULT -1");
                    db.execSQL(prefix + "videofbstalltime INTEGER DEFAULT -1");
                    db.execSQL(prefix + "videofbloadtime INTEGER DEFAULT -1");
                    // Existing rows get config 31; every other new video column defaults to -1 or
                    // NULL.
                    db.execSQL(prefix + "config INTEGER DEFAULT 31");
                    db.execSQL(prefix + "videofbthroughput INTEGER DEFAULT -1");
                    break;
                case 26:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS RATDuration(ts INTEGER, rat INTEGER, "
                                    + "display INTEGER, duration INTEGER, PRIMARY KEY (ts) )");
                    break;
                case 27:
                    prefix = "ALTER TABLE ConnectTest ADD COLUMN ";
                    db.execSQL(prefix + "iNwTypePre INTEGER DEFAULT 0");
                    break;
                case 28:
                    db.execSQL("DROP TABLE IF EXISTS TraceApps");
                    break;
                case 29:
                    prefix = "ALTER TABLE Battery ADD COLUMN ";
                    db.execSQL(prefix + "batteryoptimization INTEGER DEFAULT 0");
                    break;
                case 30:
                    prefix = "ALTER TABLE Speedtest ADD COLUMN ";
                    db.execSQL(prefix + "throughputcalc INTEGER DEFAULT 0");
                    break;
                case 31:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS AppDataBuckets(uid INTEGER, "
                                    + "startTs INTEGER, endTs INTEGER, rxBytes INTEGER, txBytes INTEGER, roaming INTEGER, state INTEGER, "
                                    + "technology INTEGER, PRIMARY KEY (uid,startTs,roaming,state,technology) )");
                    break;
                case 32:
                    prefix = "ALTER TABLE AppDataBuckets ADD COLUMN ";
                    db.execSQL(prefix + "synthetic INTEGER DEFAULT 1");
                    break;
                case 33:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS IADQueryResults(speedtest_id INTEGER, " +
                                    "device_model STRING, downlink_bitrate INTEGER, uplink_bitrate INTEGER, " +
                                    "query_type INTEGER, PRIMARY KEY (speedtest_id) )");
                    break;
                // Only the rows are removed; the FeedbackTickets table itself stays.
                case 34: {
                    // Remove older feedback tickets
                    if (tableExists(db, "FeedbackTickets")) {
                        db.delete("FeedbackTickets", null, null);
                    }
                    break;
                }
                case 35:
                    db.execSQL("CREATE TABLE IF NOT EXISTS RemoteTaskIds(id LONG, maxAgeInSec LONG, lastRunTsMs LONG, " +
                            "PRIMARY KEY (id) )");
                    break;
                case 36:
                    prefix = "ALTER TABLE Speedtest ADD COLUMN ";
                    // Speed tests already stored get the USER_INITIATED code, so
                    // readUserInitiatedSpeedtests still returns them.
                    db.execSQL(prefix + "type INTEGER DEFAULT " + TestTrigger.USER_INITIATED.getCode());
                    break;
                case 37:
                    break;
                case 38:
                    // If the table already exists, the CREATE IF NOT EXISTS below does nothing, so
                    // this step only discards its rows.
                    if (tableExists(db, "NetworkServiceStates")) {
                        db.delete("NetworkServiceStates", null, null);
                    }
                    db.execSQL("CREATE TABLE IF NOT EXISTS NetworkServiceStates(ts LONG, state INTEGER, subscriptionId INTEGER, " +
                            "mcc INTEGER, mnc INTEGER, nwtype INTEGER, PRIMARY KEY (ts, subscriptionId) )");
                    break;
                case 15:
                case 17:
                case 21:
                    break;
                // Any version without a case, including 39 itself, ends the chain.
                default:
                    return;
            }
            // The pre-increment passes the next version, so each step runs once per upgrade.
            onUpgrade(db, ++oldVersion, newVersion);
        }
    }
}

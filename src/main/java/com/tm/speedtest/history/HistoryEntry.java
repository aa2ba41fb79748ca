/*
 * Holds the outcome and settings of one speed test: download and upload speeds and sizes, ICMP and
 * HTTP delay statistics, website and video measurements, location, feedback values, the trigger,
 * an averaging mode, an optional router query result and a network snapshot. Network provider,
 * type and sub-type have no fields of their own; their accessors write into and read from the
 * current NetworkSnapshot. getMinPingDelay derives one minimum delay from the ICMP and HTTP
 * minima. Setters assign their argument without checks, and SpeedTestHistory matches stored
 * entries by the timestamp alone.
 */
package com.tm.speedtest.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.speedtest.results.QueryResult;
import com.tm.speedtest.utils.NetworkSnapshot;
import com.ixvoza.netperform.speedtest.SpeedTestAveragingMode;

/**
 * One speed test record. The flags of the enabled tests can also be moved as a single bit mask
 * through getFlags and setFlags.
 */
public class HistoryEntry
{
   	/**
   	 * Null until setQueryResult is called with a result, so callers of getQueryResult must handle
   	 * null.
   	 */
   	@Nullable
   	private QueryResult queryResult;
    /**
     * Protected fields are visible to subclasses and the package; the package-private fields below
     * can likewise be assigned by other classes in this package without going through the setters.
     */
    protected long timestamp;
    protected String videoQuality;
    protected String videoResolution;
    protected double longitude;
    protected double latitude;
    double icmpAvgDelay;
    String videoTitle;
    double icmpMaxDelay;
    /**
     * Backs the network provider, type and sub-type; the class has no getter for the snapshot
     * itself, so those three accessors are how other code reaches its contents.
     */
    @NonNull
    private NetworkSnapshot stats;
    int feedbackPing;
    /**
     * Set to USER_INITIATED when the one-argument constructor is used.
     */
    TestTrigger trigger;
    int videoStallCount;
    boolean httpPingEnabled;
    int downloadSpeed;
    int downloadSize;
    int uploadSize;
    double icmpPacketLoss;
    int feedbackUpload;
    boolean icmpPingEnabled;
    double httpMaxDelay;
    long videoBytes;
    double httpAvgDelay;
    long videoStallTime;
    int videoFeedbackStallTime;
    double httpStdDev;
    double httpMinDelay;
    long videoFeedbackThroughput;
    long videoLoadTime;
    boolean uploadEnabled;
    boolean websiteEnabled;
    boolean downloadEnabled;
    boolean videoEnabled;
    /**
     * Starts as AVERAGE and changes through setAggregation or direct package access.
     */
    SpeedTestAveragingMode aggregation;
    String website;
    int websiteTime;
    int uploadSpeed;
    double icmpMinDelay;
    int websiteSize;
    long videoPlayTime;
    long videoThroughput;
    int videoFeedbackLoadTime;
    int feedbackDownload;

    /**
     * Every measurement starts at zero, every string at empty and every enabled flag at false,
     * with a fresh empty snapshot and AVERAGE aggregation; the given timestamp and trigger are
     * assigned last and stored without checks, so a null trigger stays null.
     */
    public HistoryEntry(long ts, TestTrigger trigger) {
        this.downloadSpeed = 0;
        this.uploadSpeed = 0;
        this.icmpMinDelay = 0.0;
        this.httpMinDelay = 0.0;
        this.aggregation = SpeedTestAveragingMode.AVERAGE;
        this.stats = new NetworkSnapshot();
        this.timestamp = 0L;
        this.longitude = 0.0;
        this.latitude = 0.0;
        this.downloadSize = 0;
        this.uploadSize = 0;
        this.icmpAvgDelay = 0.0;
        this.icmpMaxDelay = 0.0;
        this.icmpPacketLoss = 0.0;
        this.httpAvgDelay = 0.0;
        this.httpMaxDelay = 0.0;
        this.httpStdDev = 0.0;
        this.website = "";
        this.websiteSize = 0;
        this.websiteTime = 0;
        this.feedbackDownload = 0;
        this.feedbackUpload = 0;
        this.feedbackPing = 0;
        this.queryResult = null;
        this.videoTitle = "";
        this.videoQuality = "";
        this.videoResolution = "";
        this.videoPlayTime = 0L;
        this.videoThroughput = 0L;
        this.videoBytes = 0L;
        this.videoLoadTime = 0L;
        this.videoStallTime = 0L;
        this.videoStallCount = 0;
        this.videoFeedbackLoadTime = 0;
        this.videoFeedbackStallTime = 0;
        this.videoFeedbackThroughput = 0L;
        this.downloadEnabled = false;
        this.uploadEnabled = false;
        this.httpPingEnabled = false;
        this.icmpPingEnabled = false;
        this.websiteEnabled = false;
        this.videoEnabled = false;
        new Placeholder();
        this.timestamp = ts;
        this.trigger = trigger;
    }

   	/**
   	 * Shortcut for a test started by the user at the given time.
   	 */
   	public HistoryEntry(long ts) {
        this(ts, TestTrigger.USER_INITIATED);
    }

    /**
     * Replacing the snapshot drops any provider, sub-type and type already written through
     * setNetworkProvider, setNetworkSubType or setNetworkType.
     */
    public void setStats(@NonNull NetworkSnapshot stats) {
        this.stats = stats;
    }

    public void setFeedbackPing(int feedbackPing) {
        this.feedbackPing = feedbackPing;
    }

    /**
     * Null is accepted and replaces the AVERAGE default.
     */
    public void setAggregation(SpeedTestAveragingMode aggregation) {
        this.aggregation = aggregation;
    }

    public int getUploadSize() {
        return this.uploadSize;
    }

    /**
     * Stored as the snapshot's name; getNetworkProvider reads it back.
     */
    public void setNetworkProvider(String name) {
        this.stats.setName(name);
    }

    public void setFeedbackUpload(int feedbackUpload) {
        this.feedbackUpload = feedbackUpload;
    }

    /**
     * Reported as bit 0 (value 1) by getFlags and overwritten by the next setFlags call.
     */
    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public double getHttpAvgDelay() {
        return this.httpAvgDelay;
    }

    public boolean isDownloadEnabled() {
        return this.downloadEnabled;
    }

    // Unpacks the six enabled-test flags from their bit positions 0..5
    public void setFlags(int flags) {
        // Example: flags 37 (binary 100101) turns on download, HTTP ping and video and turns off
        // upload, ICMP ping and website; all six flags are overwritten each call, and bits above
        // position 5 are ignored.
        this.downloadEnabled = (flags & 1) > 0;
        this.uploadEnabled = ((flags >> 1) & 1) > 0;
        this.httpPingEnabled = ((flags >> 2) & 1) > 0;
        this.icmpPingEnabled = ((flags >> 3) & 1) > 0;
        this.websiteEnabled = ((flags >> 4) & 1) > 0;
        this.videoEnabled = ((flags >> 5) & 1) > 0;
    }

    public void setHttpMaxDelay(double httpMaxDelay) {
        this.httpMaxDelay = httpMaxDelay;
    }

    public double getHttpMaxDelay() {
        return this.httpMaxDelay;
    }

    public void setVideoFeedbackStallTime(int videoFeedbackStallTime) {
        this.videoFeedbackStallTime = videoFeedbackStallTime;
    }

    public double getHttpMinDelay() {
        return this.httpMinDelay;
    }

    public void setVideoBytes(long videoBytes) {
        this.videoBytes = videoBytes;
    }

    public double getHttpStdDev() {
        return this.httpStdDev;
    }

    /**
     * Null is stored as is, replacing the empty-string default, so getVideoQuality can then return
     * null.
     */
    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    @Nullable
    public QueryResult getQueryResult() {
        return this.queryResult;
    }

    /**
     * Reported as bit 2 (value 4) by getFlags and overwritten by the next setFlags call.
     */
    public void setHttpPingEnabled(boolean httpPingEnabled) {
        this.httpPingEnabled = httpPingEnabled;
    }

    public double getIcmpAvgDelay() {
        return this.icmpAvgDelay;
    }

    public boolean isHttpPingEnabled() {
        return this.httpPingEnabled;
    }

    public double getIcmpMaxDelay() {
        return this.icmpMaxDelay;
    }

    /**
     * Read by getMinPingDelay, where zero or a negative value counts as no HTTP measurement.
     */
    public void setHttpMinDelay(double httpMinDelay) {
        this.httpMinDelay = httpMinDelay;
    }

    public double getIcmpMinDelay() {
        return this.icmpMinDelay;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public double getIcmpPacketLoss() {
        return this.icmpPacketLoss;
    }

    public void setVideoFeedbackThroughput(long videoFeedbackThroughput) {
        this.videoFeedbackThroughput = videoFeedbackThroughput;
    }

    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Null is stored as is, replacing the empty-string default, so getVideoResolution can then
     * return null.
     */
    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public long getVideoLoadTime() {
        return this.videoLoadTime;
    }

    /**
     * Reported as bit 3 (value 8) by getFlags and overwritten by the next setFlags call.
     */
    public void setIcmpPingEnabled(boolean icmpPingEnabled) {
        this.icmpPingEnabled = icmpPingEnabled;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public boolean isIcmpPingEnabled() {
        return this.icmpPingEnabled;
    }

    public void setHttpStdDev(double httpStdDev) {
        this.httpStdDev = httpStdDev;
    }

    public void setUploadSize(int uploadSize) {
        this.uploadSize = uploadSize;
    }

    public void setVideoLoadTime(long videoLoadTime) {
        this.videoLoadTime = videoLoadTime;
    }

    /**
     * Null is stored as is, replacing the empty-string default, so getVideoTitle can then return
     * null.
     */
    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * Reported as bit 1 (value 2) by getFlags and overwritten by the next setFlags call.
     */
    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    public boolean isUploadEnabled() {
        return this.uploadEnabled;
    }

    public void setIcmpAvgDelay(double icmpAvgDelay) {
        this.icmpAvgDelay = icmpAvgDelay;
    }

    /**
     * Stored as the snapshot's sub-type; getNetworkSubType returns this same value.
     */
    public void setNetworkSubType(int networkSubType) {
        this.stats.setSubType(networkSubType);
    }

    public void setVideoStallTime(long videoStallTime) {
        this.videoStallTime = videoStallTime;
    }

    public String getNetworkProvider() {
        return this.stats.getName();
    }

    /**
     * Null is stored as is, replacing the empty-string default, so getWebsite can then return
     * null.
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Returns the value last passed to setNetworkSubType, or the snapshot's own default if none
     * was passed.
     */
    public int getNetworkSubType() {
        return this.stats.getSubType();
    }

    /**
     * Reported as bit 5 (value 32) by getFlags and overwritten by the next setFlags call.
     */
    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    /**
     * Returns the value last passed to setNetworkType.
     */
    public int getNetworkType() {
        return this.stats.getType();
    }

    public boolean isVideoEnabled() {
        return this.videoEnabled;
    }

    /**
     * With both delays positive the smaller one wins, e.g. ICMP 50.0 and HTTP 10.0 give 10.0.
     * A delay of zero or below is skipped. If neither is positive, 0.0 is returned.
     */
    public double getMinPingDelay() {
        // A NaN delay fails every greater-than-zero test, so it is handled the same way as a
        // missing one.
        if (this.icmpMinDelay > 0.0 && this.httpMinDelay > 0.0) {
            return Math.min(this.icmpMinDelay, this.httpMinDelay);
        } else if (this.icmpMinDelay > 0.0) {
            return this.icmpMinDelay;
        } else if (this.httpMinDelay > 0.0) {
            return this.httpMinDelay;
        } else {
            return 0.0;
        }
    }

    public void setIcmpMaxDelay(double icmpMaxDelay) {
        this.icmpMaxDelay = icmpMaxDelay;
    }

    public String getVideoQuality() {
        return this.videoQuality;
    }

    /**
     * Like the provider and sub-type, the type lives in the snapshot rather than in a field of
     * this class.
     */
    public void setNetworkType(int networkType) {
        this.stats.setType(networkType);
    }

    public String getVideoResolution() {
        return this.videoResolution;
    }

    /**
     * Replaces the constructor's timestamp; SpeedTestHistory.contains compares stored entries by
     * this value alone, so changing it changes which stored test counts as the same one.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDownloadSpeed() {
        return this.downloadSpeed;
    }

    /**
     * Reported as bit 4 (value 16) by getFlags and overwritten by the next setFlags call.
     */
    public void setWebsiteEnabled(boolean websiteEnabled) {
        this.websiteEnabled = websiteEnabled;
    }

    public TestTrigger getTrigger() {
        return this.trigger;
    }

    public boolean isWebsiteEnabled() {
        return this.websiteEnabled;
    }

    public int getUploadSpeed() {
        return this.uploadSpeed;
    }

    // Packs the six enabled-test flags into bit positions 0..5
    public int getFlags() {
        // The value stays within 0 to 63, so the byte casts never change it; after setFlags(x),
        // this returns x & 63, e.g. 37 stays 37 and 101 (binary 1100101) comes back as 37.
        byte flags = 0;
        flags |= (byte) (isDownloadEnabled() ? 1 : 0);
        flags = (byte) (flags | (isUploadEnabled() ? 1 : 0) << 1);
        flags = (byte) (flags | (isHttpPingEnabled() ? 1 : 0) << 2);
        flags = (byte) (flags | (isIcmpPingEnabled() ? 1 : 0) << 3);
        flags = (byte) (flags | (isWebsiteEnabled() ? 1 : 0) << 4);
        flags = (byte) (flags | (isVideoEnabled() ? 1 : 0) << 5);
        return flags;
    }

    public int getVideoStallCount() {
        return this.videoStallCount;
    }

    /**
     * Read by getMinPingDelay, where zero or a negative value counts as no ICMP measurement.
     */
    public void setIcmpMinDelay(double icmpMinDelay) {
        this.icmpMinDelay = icmpMinDelay;
    }

    public long getVideoStallTime() {
        return this.videoStallTime;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public SpeedTestAveragingMode getAggregation() {
        return this.aggregation;
    }

    public void setVideoPlayTime(long videoPlayTime) {
        this.videoPlayTime = videoPlayTime;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public long getVideoThroughput() {
        return this.videoThroughput;
    }

    public long getVideoPlayTime() {
        return this.videoPlayTime;
    }

    public void setIcmpPacketLoss(double icmpPacketLoss) {
        this.icmpPacketLoss = icmpPacketLoss;
    }

    public String getVideoTitle() {
        return this.videoTitle;
    }

    public void setUploadSpeed(int uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public int getWebsiteSize() {
        return this.websiteSize;
    }

    public long getVideoBytes() {
        return this.videoBytes;
    }

    public int getWebsiteTime() {
        return this.websiteTime;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getWebsite() {
        return this.website;
    }

    public void setVideoStallCount(int videoStallCount) {
        this.videoStallCount = videoStallCount;
    }

    public int getFeedbackDownload() {
        return this.feedbackDownload;
    }

    public int getVideoFeedbackLoadTime() {
        return this.videoFeedbackLoadTime;
    }

    public int getFeedbackPing() {
        return this.feedbackPing;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getFeedbackUpload() {
        return this.feedbackUpload;
    }

    public void setWebsiteSize(int websiteSize) {
        this.websiteSize = websiteSize;
    }

    public void setHttpAvgDelay(double httpAvgDelay) {
        this.httpAvgDelay = httpAvgDelay;
    }

    public int getVideoFeedbackStallTime() {
        return this.videoFeedbackStallTime;
    }

    public void setVideoFeedbackLoadTime(int videoFeedbackLoadTime) {
        this.videoFeedbackLoadTime = videoFeedbackLoadTime;
    }

    public void setWebsiteTime(int websiteTime) {
        this.websiteTime = websiteTime;
    }

    public void setVideoThroughput(long videoThroughput) {
        this.videoThroughput = videoThroughput;
    }

    public long getVideoFeedbackThroughput() {
        return this.videoFeedbackThroughput;
    }

    /**
     * Null is stored as is; the USER_INITIATED default is not restored.
     */
    public void setTrigger(TestTrigger trigger) {
		this.trigger = trigger;   		
   	}
   		
    public void setFeedbackDownload(int feedbackDownload) {
        this.feedbackDownload = feedbackDownload;
    }

   	/**
   	 * Passing null clears a previously stored result, and getQueryResult then returns null.
   	 */
   	public void setQueryResult(QueryResult queryResult) {
   		this.queryResult = queryResult;
   	}
   	
    public int getDownloadSize() {
        return this.downloadSize;
    }
}

/*
 * Describes one test server target: a range of mobile country codes, a URL that may hold a
 * [SERVER_IDX] placeholder, a server count and a country code. The manager picks a target with
 * inRange, and applyServerIndex then swaps the placeholder in baseUrl for a random server number.
 * originalUrl keeps the configured form, and equals and hashCode compare that form.
 */
package com.tm.speedtest.utils.targets;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.tm.message.Message2;
import com.tm.message.MessageListener;

public class Target2 implements MessageListener {

    private final int mccRange;
    private final String countryCode;
    @VisibleForTesting
    int serverCount;

    private String originalUrl;
    String baseUrl;

    @VisibleForTesting
    final int rangeStart;
    @VisibleForTesting
    final int rangeEnd;

    Target2(int mccRange, @NonNull String url, int serverCount, @NonNull String cc) {
        this.mccRange = mccRange;
        this.originalUrl = url;
        this.baseUrl = url;
        // mccRange encodes the range as start * 1000 + end
        this.rangeStart = mccRange / 1000;
        // For example 262262 gives 262..262, while the no-arg constructor's -1 gives start 0 and
        // end -1, so inRange never matches that target.
        this.rangeEnd = mccRange % 1000;
        // Negative counts, such as the parser's -1 for an unreadable field, become 0, which leaves
        // the placeholder untouched.
        this.serverCount = Math.max(0, serverCount);
        this.countryCode = cc;
    }

    private static int randomInRange(int min, int max) {
        int range = (max - min) + 1;
        // Math.random is in [0,1), so with min 1 and max 3 the cast gives 0..2 and the result
        // 1..3, both ends included.
        return (int) (Math.random() * range) + min;
    }

    @Override
    public void handleMessage(Message2 message) {
        message.putString("baseUrl", baseUrl).
                putInt("serverCount", serverCount).
                putString("cc", countryCode).
                putInt("mccRange", mccRange).
                putString("targetUrl", getTargetUrl());
    }

    void applyServerIndex() {
        String url = baseUrl;
        if (serverCount >= 1) {
            // Every placeholder gets the same number, and because baseUrl is overwritten, a second
            // call finds no placeholder and keeps the first pick.
            url = url.replace("[SERVER_IDX]", String.valueOf(randomInRange(1, serverCount)));
        }
        this.baseUrl = url.trim();
    }

    void setBaseUrl(String url) {
        this.baseUrl = url.trim();
    }

    boolean inRange(int mcc) {
        return mcc >= rangeStart && rangeEnd >= mcc;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Target2)) return false;

        Target2 other = (Target2) obj;
        // Compares originalUrl rather than baseUrl, so filling in the server index does not change
        // equality; hashCode mixes the same four fields.
        return serverCount == other.serverCount &&
                mccRange == other.mccRange &&
                countryCode.equals(other.countryCode) &&
                originalUrl.equals(other.originalUrl);
    }

    public String getTargetUrl() {
        return baseUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    int getMccRange() {
        return mccRange;
    }

    String getOriginalUrl() {
        return originalUrl;
    }

    int getServerCount() {
        return serverCount;
    }

    void setServerCount(int serverCount) {
        this.serverCount = serverCount;
    }

    void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    @Override
    public int hashCode() {
        return (((serverCount + 2) * 3 + countryCode.hashCode()) * 5 + originalUrl.hashCode()) * 7 + mccRange;
    }

    public boolean hasBaseUrl() {
        return baseUrl != null && baseUrl.trim().length() > 0;
    }

    Target2() {
        this(-1, "", 0, "");
    }
}

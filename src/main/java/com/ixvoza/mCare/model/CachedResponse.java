/*
 * Base for responses that track their own freshness. The constructor stamps the creation time in
 * whole seconds, and isStillValidRequest compares the response's age with a lifetime looked up for
 * its runtime class, next to an ok flag and a diagnosis code.
 */
package com.ixvoza.mCare.model;

import com.ixvoza.mCare.storage.cache.CacheLifetime;

public class CachedResponse {
    protected String diagnosisCode;
    protected boolean ok;
    protected long timestamp;


    public CachedResponse() {
        // Integer division drops the milliseconds, so 12,345,678 ms becomes 12,345 s. No setter
        // exists, so only subclasses can change the value.
        timestamp = System.currentTimeMillis() / (long) 1000;
    }

    public String getDiagnosisCode() {
        return diagnosisCode;
    }

    public boolean isOk() {
        return ok;
    }

    /**
     * Example: a response stamped at 1,000 s with a lifetime of 300 is valid through 1,299 s and
     * stale from 1,300 s, because the comparison is strict. getClass() returns the subclass, so an
     * Equipment looks up its own lifetime.
     */
    public boolean isStillValidRequest() {
        // age of this response in seconds, compared with the cache lifetime of its class
        return (System.currentTimeMillis() / (long) 1000) - timestamp < CacheLifetime.getLifetime(getClass());
    }

    public void setDiagnosisCode(String diagnosisCode) {
        this.diagnosisCode = diagnosisCode;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }
}

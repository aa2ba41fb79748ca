/*
 * Wraps one UsageCounter next to the inherited BaseResponse status. The class and its field are
 * open to subclasses.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.UsageCounter;

public class BoltOnCounterResponse extends BaseResponse {

    protected UsageCounter boltOnCounter;

    public UsageCounter getBoltOnCounter() {
        return boltOnCounter;
    }

    public void setBoltOnCounter(UsageCounter boltOnCounter) {
        this.boltOnCounter = boltOnCounter;
    }
}

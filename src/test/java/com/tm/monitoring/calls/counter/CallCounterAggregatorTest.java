package com.tm.monitoring.calls.counter;

import com.tm.limits.VoiceLimit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CallCounterAggregatorTest {

    @Test
    public void sumOfBothDirectionsLeavesTheBucketAsItWas() {
        CallCounterAggregator.CounterBucket bucket = new CallCounterAggregator.CounterBucket();
        bucket.moTotals.total = 60;
        CallCounterAggregator aggregator = new CallCounterAggregator();
        aggregator.selectTotals(bucket, VoiceLimit.CallDirection.SUMOF);
        assertEquals(60, aggregator.selectTotals(bucket, VoiceLimit.CallDirection.SUMOF).getTotal());
        assertEquals(0, bucket.getMtTotals().getTotal());
    }
}

/*
 * Adds no members to MessageListener. Implementations act as Aggregator map keys and write their
 * key fields into a message.
 */
package com.tm.util.aggregation;

import com.tm.message.MessageListener;

public interface AggregationKey extends MessageListener {

}

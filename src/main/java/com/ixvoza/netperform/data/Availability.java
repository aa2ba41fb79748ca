package com.ixvoza.netperform.data;

/**
 * A running availability measurement that can be cancelled by calling
 * {@link Availability#cancel()}.
 * <p>
 */
public interface Availability
{
    /**
     * Cancel the measurement.
     * @return <code>true</code> if cancel was successful.
     * <code>false</code> cancellation failed.
     */
    boolean cancel();
}

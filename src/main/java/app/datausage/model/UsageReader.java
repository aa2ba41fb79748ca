package app.datausage.model;

import com.ixvoza.mvax.time.TimeSpan;

import java.util.List;

/* Defines object for reading data-buckets:
 * the time span covered by a list of buckets,
 * the key of a bucket and
 * its traffic.
 */
public interface UsageReader<K> {

    TimeSpan spanOf(final List<DataBucket> buckets);

    K keyOf(final DataBucket bucket);

    /**
     * Traffic is an int, so a bucket larger than Integer.MAX_VALUE bytes cannot be represented.
     */
    int bytesOf(final DataBucket bucket);
}

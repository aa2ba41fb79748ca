package app.datausage.model;

import com.ixvoza.mvax.time.TimeSpan;

import java.util.List;

/* Defines object for reading data-buckets:
 * the time span covered by a list of buckets,
 * the key of a bucket and
 * the uid of the bucket that sums its group.
 */
public interface UsageReader<K> {

    TimeSpan spanOf(final List<DataBucket> buckets);

    K keyOf(final DataBucket bucket);

    int uidOf(final DataBucket bucket);
}

package app.datausage.android;

import app.datausage.model.DataBucket;

import androidx.annotation.NonNull;

import java.util.List;

/* Source of the traffic buckets of one technology over a time range. */
public interface UsageSource {

    @NonNull List<DataBucket> queryMobile(final long start, final long end);

    @NonNull List<DataBucket> queryWifi(final long start, final long end);
}

package app.datausage.android;

import app.datausage.model.DataBucket;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint({"UseSparseArrays", "WeakerAccess"})
@RequiresApi(api = Build.VERSION_CODES.M)
public class AndroidDataUsage implements UsageSource {

    @NonNull
    public static List<DataBucket> toUsageList(@Nullable NetworkStats stats) {

        // A skipped or failed query gives an empty list, never null.
        if (stats == null) return Collections.emptyList();
        final List<DataBucket> result = new ArrayList<>(64);
        // The same Bucket object is refilled on every pass, so the converter must not keep a
        // reference to it.
        final NetworkStats.Bucket bucket = new NetworkStats.Bucket();

        try {
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                result.add(BucketConverter.INSTANCE.toDataBucket(bucket));
            }
        } finally {
            stats.close();
        }

        return result;
    }

    // Static and shared by every instance. After one SecurityException, later mobile and Wi-Fi
    // queries skip the system call and return empty lists. Nothing in this class resets it.
    public static boolean accessDenied;

    public final Context context;

    public AndroidDataUsage(@NonNull final Context ctx) {
        this.context = ctx;
    }

    public final NetworkStatsManager getNetworkStatsManager() {
        return (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
    }

    public @NonNull List<DataBucket> queryMobile(final long start, final long end) {

        final int build = Build.VERSION.SDK_INT;
        String subscriberId;
        // From API 28 a null subscriber id is passed. Below that, the id is read only when
        // READ_PHONE_STATE is granted; otherwise an empty string is passed.
        if (build >= 28) {
            subscriberId = null;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 24 the id comes from the default data subscription, not from the plain
            // telephony manager.
            subscriberId = (build >= 24 ? telephony.createForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId()) : telephony).getSubscriberId();
        } else {
            subscriberId = "";
        }
        NetworkStats res = null;

        if (!accessDenied) {
            NetworkStatsManager manager = getNetworkStatsManager();
            try {
                res = manager.queryDetails(ConnectivityManager.TYPE_MOBILE, subscriberId, start, end);
            } catch (SecurityException e) {
                accessDenied = true;
            } catch (Exception e) {
                Log.e("DataUsageAndroid", "get", e);
            }
        }

        return toUsageList(res);
    }

    public @NonNull List<DataBucket> queryWifi(final long start, final long end) {

        NetworkStats res = null;
        final NetworkStatsManager manager;

        if (!accessDenied) {
            manager = getNetworkStatsManager();

            try {
                // Wi-Fi stats are queried without a subscriber id.
                res = manager.queryDetails(ConnectivityManager.TYPE_WIFI, "", start, end);
            } catch (SecurityException e) {
                accessDenied = true;
            } catch (Exception e) {
                Log.e("DataUsageAndroid", "get", e);
            }
        }

        return toUsageList(res);
    }
}

/*
 * Builds shadow objects for four shapes: box, oval, inset rounded rectangle and arbitrary path.
 * Each builder reuses the caller's Shadow when it is already of the matching concrete type and
 * allocates a new one otherwise. The builder returns whichever instance it configured, so callers
 * keep the result and pass it back on the next call to avoid allocation. Unless silent is set,
 * each builder logs at verbose level whether it recycled and how many milliseconds the work took.
 * The five-argument box and oval overloads delegate with silent false, so they always log.
 */
package com.ixvoza.mCare.render.shadow;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.utils.debug.AppLogger;

public final class ShadowFactory {

    /**
     * Convenience overload that always logs. The output argument is only a candidate for reuse: a
     * Shadow that is not a RectShadow is ignored, so the caller must keep the returned object
     * rather than the one passed in.
     */
    public static Shadow box(@NonNull final RectF bounds, final int radius,
                             final int elevation, final int emitColor, @Nullable final Shadow output) {
        return box(bounds, radius, elevation, emitColor, output, false);
    }

    public static Shadow box(@NonNull RectF bounds, int radius, int elevation, int emitColor,
                             @Nullable Shadow recycle, boolean silent) {
        // The start time is taken before allocation or configuration so the logged duration covers
        // the whole build. When silent is true it is never turned into an elapsed value.
        long totalTime = System.currentTimeMillis();

        // Reuse applies only to a RectShadow. A Shadow of any other type, such as an OvalShadow
        // returned by oval, is left untouched and a fresh RectShadow is built instead.
        final boolean recycling = recycle != null && recycle instanceof RectShadow;
        final RectShadow output;
        if (recycling) {
            output = (RectShadow) recycle;
            // The recycled instance itself is reconfigured and returned, so any other holder of
            // that same reference shares the result.
            output.configure(bounds, radius, elevation, emitColor);
        } else {
            output = new RectShadow(bounds, radius, elevation, emitColor);
        }

        if (!silent) {
            // Example: a start of 1000 ms and an end of 1003 ms is logged as Total time: 3ms.
            totalTime = System.currentTimeMillis() - totalTime;
            AppLogger.logVerbose(AppLogger.LogCategory.RENDER,
                    "Box shadow generated successfully [Recycled: " + recycling +
                            "] [Radius: " + radius +
                            "px] [Elevation: " + elevation +
                            "px] [Total time: " + totalTime + "ms]");
        }
        return output;
    }

    /**
     * Same contract as the box overload, with OvalShadow as the only reusable type; logging is
     * always on.
     */
    public static Shadow oval(@NonNull final RectF bounds, final int radius,
                              final int elevation, final int emitColor, @Nullable final Shadow output) {
        return oval(bounds, radius, elevation, emitColor, output, false);
    }

    public static Shadow oval(@NonNull RectF bounds, int radius, int elevation, int emitColor, @Nullable Shadow recycle, boolean silent) {
        long totalTime = System.currentTimeMillis();

        // Passing the RectShadow returned by box here yields a new OvalShadow, and the passed
        // object is left as it was.
        final boolean recycling = recycle != null && recycle instanceof OvalShadow;
        final OvalShadow output;
        if (recycling) {
            output = (OvalShadow) recycle;
            output.configure(bounds, radius, elevation, emitColor);
        } else {
            output = new OvalShadow(bounds, radius, elevation, emitColor);
        }

        if (!silent) {
            totalTime = System.currentTimeMillis() - totalTime;
            AppLogger.logVerbose(AppLogger.LogCategory.RENDER,
                    "Oval shadow generated successfully [Recycled: " + recycling +
                            "] [Radius: " + radius +
                            "px] [Elevation: " + elevation +
                            "px] [Total time: " + totalTime + "ms]");
        }
        return output;
    }

    /**
     * Unlike box, this builder takes separate corner and shadow radii and has no overload without
     * silent. The recycle rule matches the other builders, with RoundRectShadow as the reusable
     * type.
     */
    public static Shadow insetRectShadow(@NonNull RectF bounds, int cornerRadius,
                                         int shadowRadius, int elevation, int strokeColor,
                                         @Nullable Shadow recycle, boolean silent) {
        long totalTime = System.currentTimeMillis();

        final boolean recycling = recycle != null && recycle instanceof RoundRectShadow;
        final RoundRectShadow output;
        if (recycling) {
            output = (RoundRectShadow) recycle;
            output.configure(bounds, cornerRadius, shadowRadius, elevation, strokeColor);
        } else {
            output = new RoundRectShadow(bounds, cornerRadius, shadowRadius, elevation, strokeColor);
        }

        if (!silent) {
            totalTime = System.currentTimeMillis() - totalTime;
            AppLogger.logVerbose(AppLogger.LogCategory.RENDER,
                    "Inner box shadow generated successfully [Recycled: " + recycling +
                            "] [Corner radius: " + cornerRadius +
                            "px] [Shadow radius: " + shadowRadius +
                            "px] [Elevation: " + elevation +
                            "px] [Total time: " + totalTime + "ms]");
        }
        return output;
    }

    public static Shadow path(@NonNull Path path, int maxY, int minY,
                              int radius, @NonNull Paint paint,
                              @Nullable Shadow recycle, boolean silent) {
        // Kept final because the elapsed time is computed inline in the log message instead of
        // reassigning this variable.
        final long totalTime = System.currentTimeMillis();

        final boolean recycling = recycle != null && recycle instanceof BlurredShadow;
        final BlurredShadow output;
        if (recycling) {
            output = (BlurredShadow) recycle;
            // silent doubles as the clipOut setting. It is assigned before configure runs, so a
            // recycled shadow gets the same flag a new one receives through its constructor's last
            // argument.
            output.clipOut = silent;
            output.configure(path, maxY, minY, radius, paint);
        } else {
            output = new BlurredShadow(path, maxY, minY, radius, paint, silent);
        }

        if (!silent) {
            AppLogger.logVerbose(AppLogger.LogCategory.RENDER,
                    "Path shadow generated successfully [Recycled: " + recycling +
                            "] [Radius: " + radius +
                            "px] [Total time: " + (System.currentTimeMillis() - totalTime) + "ms]");
        }
        return output;
    }
}

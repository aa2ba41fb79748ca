/*
 * Converts drawables to bitmaps, reads image headers without decoding pixels, and decodes sampled
 * resource images through static caches. decodeSampledResource consults bitmapCache and
 * bitmapSources. When given a bitmap to reuse, it asks canReuse, which estimates the decode size
 * with getBytesPerPixel.
 */
package com.ixvoza.mCare.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.network.HttpResponse;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

public final class BitmapUtils {
    /**
     * Keyed by resId XOR sampleSize; the weak keys let an entry drop once its key object is no
     * longer referenced elsewhere.
     */
    private static final WeakHashMap<Integer, Bitmap> bitmapCache = new WeakHashMap<>();
    private static final WeakHashMap<Integer, BitmapDrawable> bitmapDrawableCache = new WeakHashMap<>();
    /**
     * Records the resId and sampleSize pair each cached bitmap was decoded from, so two pairs that
     * share a cache key can be told apart.
     */
    private static final WeakHashMap<Bitmap, Long> bitmapSources = new WeakHashMap<>();

    /**
     * A BitmapDrawable yields its own bitmap and ignores width, height and config; width and
     * height are used only for a ColorDrawable, and other drawables are drawn at their intrinsic
     * size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height, Bitmap.Config config) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable object cannot be null");
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        Bitmap bitmap;
        if (drawable instanceof ColorDrawable) {
            bitmap = Bitmap.createBitmap(width, height, config);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static String getMimeType(Context context, Uri uri) throws IOException {
        ContentResolver cr = context.getContentResolver();
        InputStream is = cr.openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; outMimeType stays null when
        // the stream cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        String mimeType = options.outMimeType;
        is.close();
        return mimeType;
    }

    private static int getBytesPerPixel(@NonNull Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        return 4;
    }

    public static boolean canReuse(@Nullable Bitmap bitmap, @NonNull BitmapFactory.Options options) {
        if (bitmap == null) {
            return false;
        }
        // Estimates the sampled size from the bounds pass, using the reused bitmap's own config:
        // 1000x800 at inSampleSize 2 with a 4-byte config gives 500*400*4 = 800000 bytes.
        int byteCount = (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) * getBytesPerPixel(bitmap.getConfig());
        try {
            if (byteCount > bitmap.getAllocationByteCount()) {
                return false;
            }
        } catch (NullPointerException ignored) {
            // Used when getAllocationByteCount throws NullPointerException; compares against
            // height times row bytes instead.
            if (byteCount > bitmap.getHeight() * bitmap.getRowBytes()) {
                return false;
            }
        }

        return true;
    }

    public static Bitmap decodeSampledResource(@NonNull Context context, int resId, @IntRange(from = 1) int sampleSize, @Nullable Bitmap outBitmap) {
        // Different pairs can share this key: resId 5 with sample 1 and resId 6 with sample 2 both
        // give 4. The long sourceKey puts resId in the high 32 bits and sampleSize, masked, in the
        // low 32 bits, so it differs for them. The second call therefore decodes again and
        // replaces the entry.
        int cacheId = resId ^ sampleSize;
        long sourceKey = ((long) resId << 32) | (sampleSize & 0xffffffffL);
        Bitmap previouslyDecoded = bitmapCache.get(cacheId);
        // A cache hit returns the shared instance and ignores outBitmap. A recycled entry, or one
        // whose recorded source differs, is decoded again.
        if (previouslyDecoded == null || previouslyDecoded.isRecycled()
                || !Long.valueOf(sourceKey).equals(bitmapSources.get(previouslyDecoded))) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inDither = true;
            options.inPreferQualityOverSpeed = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = sampleSize;
            // A bounds-only pass fills outWidth and outHeight for canReuse. If the target is too
            // small, inBitmap stays null and a new bitmap is allocated. inJustDecodeBounds is then
            // cleared so the next decode produces pixels.
            if (outBitmap != null) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resId, options);
                Bitmap reusable = outBitmap;
                if (!canReuse(outBitmap, options)) {
                    reusable = null;
                }

                options.inBitmap = reusable;
                options.inJustDecodeBounds = false;
            }

            try (InputStream is = context.getResources().openRawResource(resId)) {
                previouslyDecoded = BitmapFactory.decodeStream(is, null, options);
            } catch (IOException ignored) {
            }
            // A null result is cached but not recorded as a source, so the next call for the same
            // key decodes again.
            bitmapCache.put(cacheId, previouslyDecoded);
            if (previouslyDecoded != null) {
                bitmapSources.put(previouslyDecoded, sourceKey);
            }
        }

        return previouslyDecoded;
    }

    public static boolean isValidBitmap(HttpResponse httpResponse) {
        boolean result = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(httpResponse.openStream(), null, options);
            // True when the header reports either dimension as positive; any exception, including
            // one from openStream, is logged and gives false.
            if (options.outHeight > 0 || options.outWidth > 0) {
                result = true;
            }
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "Error validating Bitmap from HttpResponse. ", e);
        }
        return result;
    }
}

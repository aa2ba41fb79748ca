/*
 * Caches images on disk as files named by a numeric id from the metadata store, each described by
 * a metadata row. Saving writes the stream to a temporary file, reads only its bounds to build the
 * row, stores the row, then renames the temporary file to the id-based name. Loading finds the
 * row, builds the same path through imageFile and decodes the bitmap, treating a missing row or
 * file as a miss and returning null. Database errors are logged and handled as a miss. Background
 * loads keep the last decoded bitmap in memory and hand it back when the same id is asked for
 * again.
 */
package com.ixvoza.mCare.storage.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.model.types.MediaType;
import com.ixvoza.mCare.storage.database.DatabaseException;
import com.ixvoza.mCare.storage.database.ImageCacheStore;
import com.ixvoza.mCare.utils.DeviceInfo;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.FileUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class ImageCache {

    /**
     * Id and bitmap of the last background decoded from disk; only loadBackgroundBitmap reads or
     * sets them, giving a one-entry memory cache.
     */
    private long cachedImageId;
    private Bitmap cachedBitmap;
    /**
     * Its low-end flag halves the width and height of decoded backgrounds.
     */
    private final DeviceInfo deviceInfo;

    public ImageCache(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Every save, load and remove builds the path here, so they agree: id 42 with a type whose
     * extension is png gives images/42.png under the cache dir, and a null or unknown type gives
     * images/42.
     */
    private File imageFile(long imageId, MediaType mt) {
        File file = null;
        if (mt == null || mt == MediaType._UNKNOWN) {
            file = new File(FileUtils.getCacheDir(), "images" + File.separator + imageId);
        } else {
            file = new File(FileUtils.getCacheDir(), "images" + File.separator + imageId + "." + mt.getFileExtension());
        }
        return file;
    }

    /**
     * A null stream only logs a warning and returns null instead of a future; otherwise the task
     * is submitted with flag value 31.
     */
    private TaskFuture<Void> saveImageAsync(InputStream inputSream, @NonNull String imageUrl, @Nullable String userId, long lastModifiedDate) {
        TaskFuture<Void> future = null;
        if (inputSream != null) {
            AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Saving image from input stream into cache [User ID: " + userId + "] [Image URL: " + imageUrl + "]");
            SaveImageTask task = new SaveImageTask(inputSream, imageUrl, userId, lastModifiedDate);
            future = CacheExecutorHolder.getExecutor().submitWithFlags(task, 31);
        } else {
            AppLogger.logWarning(AppLogger.LogCategory.STORAGE, "Trying to save an image from an invalid input stream [User ID: " + userId + "] [Image URL: " + imageUrl + "]");
        }
        return future;
    }

    @Nullable
    public MediaCacheEntry removeImage(@NonNull String url, @Nullable String userId, @Nullable Context context) throws IOException {

        MediaCacheEntry md = null;
        try {
            md = ImageCacheStore.findMetadataByUrl(url, userId);
            if (md != null) {
                ImageCacheStore.deleteMetadataByUrl(url, userId);
                File file = imageFile(md.getId(), md.getMediaType());
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        } catch (DatabaseException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.STORAGE, "Error while querying database.", e);
        }

        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Removing bitmap from cache  [User ID: " + userId + "] [Image name: " + url + "] [Cache hit: " + (md == null ? "no" : "yes") + "]");
        return md;
    }

    public void removeImageByTimePeriod(@NonNull String backgroundTimePeriod, @NonNull String accountUserGroup, String description) throws IOException {

        MediaCacheEntry md = null;
        try {
            // The lookup passes no url and matches by period, group and description; only the file
            // of the one entry found is deleted.
            md = ImageCacheStore.findMetadata(null, backgroundTimePeriod, accountUserGroup, description);
            if (md != null) {
                ImageCacheStore.deleteMetadataForPeriod(backgroundTimePeriod, accountUserGroup, description);
                File file = imageFile(md.getId(), md.getMediaType());
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        } catch (DatabaseException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.STORAGE, "Error while querying database.", e);
        }

        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Removing bitmap from cache  [TimePeriod: " + backgroundTimePeriod + "] [Cache hit: " + (md == null ? "no" : "yes") + "]");
    }

    @Nullable
    public MediaCacheEntry loadBackgroundBitmap(String backgroundUrl, String backgroundTimePeriod, String accountUserGroupDescription, String backgroundMVATag) throws IOException {
        MediaCacheEntry md = null;
        try {
            AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "url: " + backgroundUrl + "; backgroundTimePeriod: " + backgroundTimePeriod + "; accountUserGroupDescription: " + accountUserGroupDescription + "; backgroundMVATag: " + backgroundMVATag);
            md = ImageCacheStore.findMetadata(backgroundUrl, backgroundTimePeriod, accountUserGroupDescription, backgroundMVATag);
        } catch (DatabaseException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.STORAGE, "Error while querying database.", e);
        }
        if (md != null) {
            // Same id as the last decoded background: the held bitmap is returned without reading
            // the file.
            if (md.getId() == cachedImageId) {
                md.setBitmapSampleSize(1);
                md.setBitmap(cachedBitmap);
                return md;
            }
        }

        File file = null;
        if (md != null) {
            file = imageFile(md.getId(), md.getMediaType());
        }
        Bitmap b = null;

        if (file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inDither = true;
            options.inPreferQualityOverSpeed = false;
            // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 and drops alpha; with sample
            // size 2 a 1080x1920 image decodes to 540x960, a quarter of the pixels.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = deviceInfo.isLowEndDevice() ? 2 : 1;
            FileInputStream is = new FileInputStream(file);
            md.setBitmapSampleSize(1);
            cachedImageId = md.getId();
            b = BitmapFactory.decodeStream(is, null, options);
            is.close();
            md.setBitmap(b);
            // The new bitmap replaces the held one, so at most one background is held by this
            // class.
            cachedBitmap = b;
        } else {
            // A row whose file is gone counts as a miss and returns null, like a missing row.
            md = null;
        }

        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Loading bitmap from cache  [Background Time Period: " + backgroundTimePeriod + "] [Image url: " + backgroundUrl + "] [Cache hit: " + (md == null ? "no" : "yes") + "]");
        return md;
    }

    @Nullable
    public MediaCacheEntry loadBitmap(@NonNull String url, @Nullable String userId, @Nullable Context context, @FloatRange(from = -1) float maxHeightInDp, @FloatRange(from = -1) float maxWidthInDp) throws IOException {

        MediaCacheEntry md = null;
        try {
            md = ImageCacheStore.findMetadataByUrl(url, userId);
        } catch (DatabaseException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.STORAGE, "Error while querying database.", e);
        }

        File file = null;
        if (md != null) {
            file = imageFile(md.getId(), md.getMediaType());
        }
        Bitmap b = null;

        if (file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inDither = true;
            options.inPreferQualityOverSpeed = false;
            // Full 4-byte color with alpha, unlike background loads.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream is = new FileInputStream(file);
            md.setBitmapSampleSize(1);
            // Downscaling happens only when both limits are positive, a limit of -1 meaning none,
            // so the inner checks then always pass; sizes come from the row stored at save time.
            // Width 1000 px against a 300 px limit gives floor(3.33) = 3, height 800 px against
            // 400 px gives 2, and the smaller, 2, is kept so neither side drops below its limit,
            // giving 500x400.
            if (maxWidthInDp > 0 && maxHeightInDp > 0) {

                int sampleSize = 1;
                if (maxWidthInDp > 0) {
                    float maxWidth = DimensionUtils.dpToPx(context, maxWidthInDp);
                    sampleSize = Math.max(1, (int) (float) Math.floor(md.getWidth() / maxWidth));
                }
                if (maxHeightInDp > 0) {
                    float maxHeight = DimensionUtils.dpToPx(context, maxHeightInDp);
                    sampleSize = Math.min(sampleSize, Math.max(1, (int) (float) Math.floor(md.getHeight() / maxHeight)));
                }
                options.inSampleSize = sampleSize;
                md.setBitmapSampleSize(sampleSize);
            }
            b = BitmapFactory.decodeStream(is, null, options);
            md.setBitmap(b);
            is.close();

        } else {
            md = null;
        }

        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Loading bitmap from cache  [User ID: " + userId + "] [Image name: " + url + "] [Cache hit: " + (md == null ? "no" : "yes") + "]");
        return md;
    }

    /**
     * Blocks until the background save finishes, logging interruption or a failure inside the task
     * instead of throwing.
     */
    public void saveImage(@NonNull InputStream inputStream, @NonNull String imageUrl, @Nullable String userId, long lastModifiedDate) {
        try {
            saveImageAsync(inputStream, imageUrl, userId, lastModifiedDate).get();
        } catch (InterruptedException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.STORAGE, "An exception ocurred while saving image into cache.", e);
        } catch (ExecutionException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.STORAGE, "An exception ocurred while saving image into cache.", e);
        }
    }

    public void saveImageWithGroup(@NonNull InputStream inputStream, @NonNull String imageUrl, @Nullable String backgroundTimePeriod, String accountUserGroupDescription, String backgroundMVATag, long lastModifiedDate) {
        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "imageUrl: " + imageUrl + "; backgroundTimePeriod + accountUserGroupDescription: " + backgroundTimePeriod + accountUserGroupDescription + "; lastModified: " + lastModifiedDate);
        // Backgrounds reuse the url-and-user key by joining period, group and tag into the user id
        // slot: "A", "B", "C" gives "ABC", and a null part adds the text null.
        saveImage(inputStream, imageUrl, backgroundTimePeriod + accountUserGroupDescription + backgroundMVATag, lastModifiedDate);
    }

    public void updateLastChecked(@NonNull String fileName, @Nullable String userId, long time) throws IOException {
        boolean cacheHit = false;
        try {
            // The store reports whether a row matched; that is only logged.
            cacheHit = ImageCacheStore.updateLastChecked(fileName, userId, time);
        } catch (DatabaseException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.STORAGE, "Error while querying database.", e);
        }
        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Updated last checked date for image  [User ID: " + userId + "] [Image name: " + fileName + "] [Last checked date: " + time + "] [Cache hit: " + (cacheHit ? "yes" : "no") + "]");
    }

    private final class SaveImageTask implements Callable<Void> {
        private InputStream stream;
        private String imageUrl;
        private String userId;
        private long lastModified;

        SaveImageTask(InputStream stream, String imageUrl, String userId, long lastModifiedDate) {
            this.stream = stream;
            this.imageUrl = imageUrl;
            this.userId = userId;
            this.lastModified = lastModifiedDate;
        }

        /**
         * Only the header is decoded, so no pixel memory is used; width, height and mime type come
         * from the options the decoder fills in.
         */
        private MediaCacheEntry readImageInfo(@NonNull File file) throws FileNotFoundException {
            MediaCacheEntry result = new MediaCacheEntry();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = false;
            options.inDither = true;
            options.inPreferQualityOverSpeed = false;
            options.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(fis, null, options);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    AppLogger.logWarningWithThrowable(AppLogger.LogCategory.STORAGE, "Error while closing image file.", e);
                }
            }

            result.setUrl(imageUrl);
            result.setUserId(userId);
            result.setWidth(options.outWidth);
            result.setHeight(options.outHeight);
            // The mime type read from the file, not the url, decides the media type and so the
            // final file extension.
            result.setMediaType(MediaType.fromContentTypeId(options.outMimeType));
            result.setLastModified(lastModified);
            result.setLastChecked(System.currentTimeMillis());

            return result;
        }

        @Override
        public Void call() throws Exception {
            // The temp name carries the thread id, so tasks running on different threads don't
            // write the same temp file.
            String tmpFileName = "tmp" + Thread.currentThread().getId();
            File tmpFile = new File(FileUtils.getCacheDir(), "images" + File.separator + tmpFileName);
            FileUtils.writeStream(tmpFile, stream);

            MediaCacheEntry bmi = readImageInfo(tmpFile);

            // The final file name uses bmi's id as read after storeMetadata.
            ImageCacheStore.storeMetadata(bmi);

            // Any older file at the target path is deleted next so the rename can take its place.
            File outFile = imageFile(bmi.getId(), bmi.getMediaType());
            //noinspection ResultOfMethodCallIgnored
            outFile.delete();
            // A failed rename is only logged; the row stays stored, and loads then report a miss
            // because the file does not exist.
            if (!tmpFile.renameTo(outFile)) {
                AppLogger.logWarning(AppLogger.LogCategory.STORAGE, "Could not rename file [Original: " + tmpFile.getAbsolutePath() + "] [Target: " + outFile.getPath() + "]");
            }

            return null;
        }
    }
}

/*
 * Loads bitmaps from a URL either into a view or into a grouped disk cache, on a shared background
 * executor. A caller gets an instance from with(), calls load() to resolve the URL into an
 * ImageRequest, optionally configures it with resize or withFade, and finishes with an into method
 * that submits a LoadTask. Each task looks in a shared in-memory weak cache, then in ImageCache
 * disk storage, then on the network, saves downloads to disk, and keeps the entry with the smaller
 * sample size in memory. Static maps keyed by cache key and view hash, guarded by the class lock,
 * let tasks skip, wait for or cancel overlapping loads. Bitmaps are applied and callbacks fired on
 * the main thread.
 */
package com.ixvoza.mCare.ui.helpers;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.network.HeaderProvider;
import com.ixvoza.mCare.network.HttpCall;
import com.ixvoza.mCare.network.HttpMethod;
import com.ixvoza.mCare.network.HttpResponse;
import com.ixvoza.mCare.network.UrlBuilder;
import com.ixvoza.mCare.storage.cache.ImageCache;
import com.ixvoza.mCare.ui.custom.CircularImageView;
import com.ixvoza.mCare.ui.custom.MenuCompositeButton;
import com.ixvoza.mCare.utils.BitmapUtils;
import com.ixvoza.mCare.utils.DateUtils2;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.MainThreadUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ValueHolder;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/**
 * Utility class for loading images from a specified source.
 */
public final class ImageLoader {
    /**
     * Group in which every LoadTask is submitted; findTask on it locates another running task so
     * it can be cancelled or waited on.
     */
    private final static TaskGroup defaultExecutor = TaskGroup.IMAGE_LOADER_GROUP;
    private final static int poolSize = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * Keyed by the request's cacheKey and guarded by synchronizing on the map itself, separately
     * from the class lock.
     */
    private final static WeakHashMap<String, MediaCacheEntry> bitmapCache = new WeakHashMap<>();
    /**
     * Maps a cache key to the task currently loading it; read and written only while holding the
     * ImageLoader.class lock.
     */
    private final static HashMap<String, LoadTask> pendingTasks = new HashMap<>(32);
    /**
     * Maps a view hash to the task currently targeting that view; guarded by the same class lock
     * as pendingTasks.
     */
    private final static SparseArray<LoadTask> viewTasks = new SparseArray<>(32);
    /**
     * Static, so tasks from every ImageLoader instance share the same threads.
     */
    private final static TaskExecutor loaderExecutor = TaskExecutor.create("IMAGE_LOADER", 32, poolSize);
    /**
     * Used for dp-to-px conversion and passed to the disk cache when loading or removing images.
     */
    protected Context context = null;
    /**
     * Overwritten by with(); its getMsisdn value becomes each request's user id.
     */
    private Session appInstance = Session
            .getInstance();
    private HeaderProvider networkService = KoinJavaComponent.get(HeaderProvider.class);
    private ImageCache cacheStorage = KoinJavaComponent.get(ImageCache.class);

    /**
     * Private so that instances come only from with(), which sets the context.
     */
    private ImageLoader() {

    }

    /**
     * Processes the provided image url and returns the appropriate representation of it.
     *
     * @param uri the initial image url provided by the server.
     * @return String representing the an absolute url used for the ImageLoader operations which does not include the resolution.
     */

    @Deprecated
    /* Use ImageLoader.resolveUrl method */
    private static String resolveUrlDeprecated(String uri) {
        // Absolute http, https, ftp and file URLs pass through unchanged; a relative "images/"
        // path is appended to the base URL, a bare name ending in a known image extension to the
        // icons URL, and anything else is escaped. For example "logo.png" becomes the icons URL
        // followed by "logo.png".
        if (StringUtils.isEmpty(uri)) {
            //No image to load.
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Empty image URI. Nothing will be loaded.");
        } else if (!uri.startsWith("http://") && !uri.startsWith("https://") && !uri.startsWith("ftp://") && !uri.startsWith("file://")) {
            //Some resolving needed here.
            UrlBuilder urlBuilder = KoinJavaComponent.get(UrlBuilder.class);
            if (uri.startsWith("images/")) {
                uri = urlBuilder.getBaseUrl() + uri;
            } else {
                if (uri.endsWith(".png") || uri.endsWith(".jpeg") || uri.endsWith(".jpg") || uri.endsWith(".bmp")) {
                    uri = urlBuilder.getIconsUrl() + uri;
                } else {
                    uri = urlBuilder.buildEscapedUrl(uri);
                }
            }

        }
        //If the url was already provided in a proper format - we will just leave it intact
        return uri;
    }

    public static String resolveUrl(String uri) {
        // Null or empty input is only logged and returned unchanged; startLoad later returns
        // without loading for it.
        if (StringUtils.isEmpty(uri)) {
            //No image to load.
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Empty image URI. Nothing will be loaded.");
        } else if (!uri.startsWith("http://") && !uri.startsWith("https://") && !uri.startsWith("ftp://") && !uri.startsWith("file://")) {

            // Unlike the deprecated variant, every relative path goes through buildEscapedUrl
            // regardless of prefix or extension.
            uri = KoinJavaComponent.<UrlBuilder>get(UrlBuilder.class).buildEscapedUrl(uri);

        }
        //If the url was already provided in a proper format - we will just leave it intact
        return uri;
    }

    /**
     * Constructs a new instance of the {@link ImageLoader} class with the given context.
     *
     * @param context the context to be attached and used by the ImageLoader
     * @return new instance of the {@link ImageLoader} class.
     */
    public static ImageLoader with(@NonNull Context context) {
        // Passing a null session makes the other overload fall back to Session.getInstance().
        return with(context, null);
    }

    /**
     * Constructs a new instance of the {@link ImageLoader} class with the given context.
     *
     * @param context the context to be attached and used by the ImageLoader
     * @param session the application instance that should be used by the image loader (defaults to current {@link Session})}
     * @return new instance of the {@link ImageLoader} class.
     */
    public static ImageLoader with(@NonNull Context context, @Nullable Session session) {
        // Field initializers run here too, fetching the header provider and image cache before
        // appInstance is replaced below.
        ImageLoader ret = new ImageLoader();
        ret.context = context;
        ret.appInstance = session != null ? session : Session.getInstance();
        return ret;
    }

    public ImageRequest load(String uri) {
        // The URL is resolved before the request exists, so the request's cacheKey is built from
        // the resolved form.
        return new ImageRequest(resolveUrl(uri));
    }

    @Deprecated
    /* Use ImageLoader.load method */
    public ImageRequest loadDeprecated(String uri) {
        return new ImageRequest(resolveUrlDeprecated(uri));
    }

    /**
     * Specializes in asynchronous image loading.
     */
    private final class LoadTask implements Callable<MediaCacheEntry> {
        /**
         * Shared with the caller; the task reads url, cacheKey, view, callback and sizing from it
         * when it runs.
         */
        ImageRequest request;
        /**
         * A non-null group selects the grouped download path in call(); the one-argument
         * constructor leaves it null for view loads.
         */
        private String group = null;
        private String subgroup = null;
        private String extra = null;

        LoadTask(ImageRequest request) {
            this.request = request;
        }

        LoadTask(ImageRequest request, String group, String subgroup, String extra) {
            this.request = request;
            this.group = group;
            this.subgroup = subgroup;
            this.extra = extra;
        }

        /**
         * Blocks the worker until the main thread has set the bitmap; returns true only if the
         * view is still alive and is a CircularImageView, ImageView or MenuCompositeButton, and
         * any exception from the main-thread call turns into false.
         */
        private boolean applyBitmap(@NonNull final MediaCacheEntry entry) {
            try {
                return MainThreadUtils.callOnMainThread(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        View view = ValueHolder.resolve(request.targetView);
                        if (view instanceof CircularImageView) {
                            ((CircularImageView) view).setImageBitmap(entry.getBitmap());
                        } else if (view instanceof ImageView) {
                            ((ImageView) view).setImageBitmap(entry.getBitmap());
                        } else if (view instanceof MenuCompositeButton) {
                            ((MenuCompositeButton) view).setLeftIcon(entry.getBitmap());
                        } else {
                            if (view == null) {
                                AppLogger.logDebug(AppLogger.LogCategory.UI, "View was garbage collected. Cancelling task.");
                            } else {
                                AppLogger.logWarning(AppLogger.LogCategory.UI, "Unsupported view type [Class name: " + view.getClass().getName() + "]");
                            }
                            return false;
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Returns how many times the entry's size exceeds the requested bounds in pixels, taking
         * the smaller of the width and height ratios and never less than 1; without both bounds
         * positive it returns 1. Example: an 800x600 entry and a 200x200 px target give
         * floor(4)=4, then min(4, floor(3))=3. Callers reload when this is smaller than the
         * entry's stored sample size, meaning the held copy was downsampled more than this request
         * allows.
         */
        private int calculateSampleSize(@NonNull MediaCacheEntry cached) {
            //Scale bitmap to match resolution.
            int sampleSize = 1;
            if (request.maxHeight > 0 && request.maxWidth > 0) {
                if (request.maxWidth > 0) {
                    float targetWidth = DimensionUtils.dpToPx(context, request.maxWidth);
                    sampleSize = Math.max(1, (int) (float) Math.floor(cached.getWidth() / targetWidth));
                }
                if (request.maxHeight > 0) {
                    float targetHeight = DimensionUtils.dpToPx(context, request.maxHeight);
                    sampleSize = Math.min(sampleSize, Math.max(1, (int) (float) Math.floor(cached.getHeight() / targetHeight)));
                }
            }
            return sampleSize;
        }

        private void notifyResult(boolean success, MediaCacheEntry entry) {
            // With no callback nothing is posted; otherwise the callback runs later on the main
            // thread, after this method returns.
            final ImageLoadCallback callback = ValueHolder.resolve(request.callback);
            if (callback != null) {
                final boolean success1 = success;
                final MediaCacheEntry entry1 = entry;
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(success1, entry1);
                    }
                });
            }
        }

        private boolean isValidBitmap(MediaCacheEntry cached) {
            // A null entry, a null bitmap or a bitmap with zero width or height all count as
            // unusable.
            return cached != null && cached.getBitmap() != null && cached.getBitmap().getHeight() > 0 && cached.getBitmap().getWidth() > 0;
        }

        @Override
        public MediaCacheEntry call() throws Exception {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Loading image [Image URL: " + request.url + "] [User ID: " + request.userId + "]");
            // Grouped requests never have a target view, so they skip all view bookkeeping.
            if (group != null) {
                return downloadOrCache();
            } else {
                return loadFromCacheOrNetwork();
            }
        }


        /**
         * Grouped path: only one task per cache key may run, and a second one fails at once with a
         * callback instead of waiting for the first.
         */
        private MediaCacheEntry downloadOrCache() throws Exception {
            MediaCacheEntry cached;
            synchronized (ImageLoader.class) {
                if (pendingTasks.get(request.cacheKey) != null) {
                    AppLogger.logWarning(AppLogger.LogCategory.UI, "Found another task downloading the same image.");
                    notifyResult(false, null);
                    return null;
                } else {
                    //No existing pending task - let's start working here !
                    pendingTasks.put(request.cacheKey, this);
                }
            }
            try {
                synchronized (bitmapCache) {
                    cached = bitmapCache.get(request.cacheKey);
                }

                MediaCacheEntry bitmap = cached;

                //Resolve resolution-based caching here
                if (!isValidBitmap(cached) || calculateSampleSize(cached) < cached.getBitmapSampleSize()) {
                    HttpCall call = new HttpCall(request.url);
                    call.addHeaders(networkService.buildHeaders());
                    call.setMethod(HttpMethod.GET);
                    HttpResponse response = call.call();
                    // Only a 200-OK response whose body passes BitmapUtils.isValidBitmap is saved;
                    // otherwise bitmap stays the in-memory entry, which may be null.
                    if (response.getResultCode() == HttpResponse.ResultCode.SUCCESS_HTTP_OK && response.isSuccess() && BitmapUtils.isValidBitmap(response)) {
                        long lm = response.getLastModified();
                        // A missing Last-Modified (zero or negative) is replaced by the current
                        // time so the stored timestamp is positive.
                        if (lm <= 0) {
                            lm = System.currentTimeMillis();
                        }
                        InputStream data = response.openStream();

                        cacheStorage.saveImageWithGroup(data, request.url, group, subgroup, extra, lm);
                        bitmap = cacheStorage.loadBackgroundBitmap(request.url, group, subgroup, extra);
                    }
                }
                if (isValidBitmap(bitmap)) {
                    //Keep the version with the smaller sample size in memory
                    if (cached == null || cached.getBitmapSampleSize() > bitmap.getBitmapSampleSize()) {
                        synchronized (bitmapCache) {
                            //Update the cache here
                            bitmapCache.put(request.cacheKey, bitmap);
                        }
                    }
                }

                notifyResult(isValidBitmap(bitmap), bitmap);

                return bitmap;
            } catch (Exception e) {
                // Failure is reported through the callback before rethrowing, so both the callback
                // and the executor see it.
                notifyResult(false, null);
                throw e;
            } finally {
                // Runs on success and failure alike, so later requests for the same key are never
                // blocked by this task's entry.
                synchronized (ImageLoader.class) {
                    pendingTasks.remove(request.cacheKey);
                }
            }
        }


        /**
         * @return cached or remote (according to the adapter logic)bitmap
         * @throws Exception
         */
        private MediaCacheEntry loadFromCacheOrNetwork() throws Exception {
            View view = ValueHolder.resolve(request.targetView);
            MediaCacheEntry cached = null;
            LoadTask queueEntry;
            // The target is held weakly; if it is already gone before any work starts, the task
            // fails without touching the maps.
            if (view == null) {
                AppLogger.logVerbose(AppLogger.LogCategory.UI, "Target View was garbage collected. Cancelling task.");
                notifyResult(false, null);
                return null;
            }


            // Under the class lock the task inspects earlier owners of its key and view, then
            // registers itself for both.
            synchronized (ImageLoader.class) {
                queueEntry = pendingTasks.get(request.cacheKey);
                LoadTask matchingTask = viewTasks.get(request.viewHash);
                // One task owning both the key and the view means an identical request is already
                // running, so this one quits.
                if (matchingTask != null && queueEntry != null && queueEntry == matchingTask) {
                    AppLogger.logWarning(AppLogger.LogCategory.UI, "Found another task loading the same image into the same view - current task will be cancelled. Please check method ImageLoader.cancel() to avoid this issue.");
                    notifyResult(false, null);
                    return null;
                }

                // A different task on the same view is cancelled with interruption, so the view
                // ends up showing the most recent request.
                if (matchingTask != null) {
                    AppLogger.logWarning(AppLogger.LogCategory.UI, "Found another task loading a different image into the same view - other task will be cancelled. Please check method ImageLoader.cancel() to avoid this issue.");
                    TaskFuture matchingFuture = defaultExecutor.findTask(matchingTask);
                    if (matchingFuture != null) {
                        matchingFuture.cancel(true);
                    }
                }
                pendingTasks.put(request.cacheKey, this);
                viewTasks.put(request.viewHash, this);
            }


            TaskFuture queueFuture = null;
            // Another task loading the same key, for another view, is waited on so its result can
            // be found in memory instead of downloading again.
            if (queueEntry != null) {
                queueFuture = defaultExecutor.findTask(queueEntry);
                if (queueFuture != null) {
                    //Wait for the other load task to finish
                    queueFuture.get();
                }
            }

            // If this request has clearOnFail, memory and disk copies are dropped before reading,
            // unless the task waited on also had clearOnFail and so already produced a fresh copy.
            if (request.clearOnFail && (queueFuture == null || !((LoadTask) queueFuture.getCallable()).request.clearOnFail)) {
                //If there is already a pending task that will satisfy our request ('clearOnFail' is set to 'false') we will obey.
                //Otherwise, we need to clear the cached item so we don't use it here.
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Invalidating cached image [Image URI: " + request.url + "]");
                synchronized (bitmapCache) {
                    bitmapCache.remove(request.cacheKey);
                    cacheStorage.removeImage(request.url, request.userId, context);
                }
            }

            synchronized (bitmapCache) {
                cached = bitmapCache.get(request.cacheKey);
            }

            MediaCacheEntry ret = cached;

            //Resolve resolution-based caching here
            if (!isValidBitmap(cached) || calculateSampleSize(cached) < cached.getBitmapSampleSize()) {
                ret = cacheStorage.loadBitmap(request.url, request.userId, context, request.maxHeight, request.maxWidth);
                //Revalidate the stored image with the server every 6 hours
                if (isValidBitmap(ret) && System.currentTimeMillis() - ret.getLastChecked() > 1000 * 60 * 60 * 6) {
                    String lastMod = DateUtils2.formatHttpDate(new Date(ret.getLastModified()));
                    HttpCall call = new HttpCall(request.url);
                    call.addHeaders(networkService.buildHeaders());
                    call.addHeader("If-Modified-Since", lastMod);
                    call.setMethod(HttpMethod.GET);

                    HttpResponse response = call.call();
                    // 304 only refreshes the last-checked time, 200 replaces the stored image, and
                    // any other status keeps the existing disk copy.
                    if (response.getStatusCode() == 304) {
                        //Not modified - we'll just update the cache
                        cacheStorage.updateLastChecked(request.url, request.userId, System.currentTimeMillis());
                    } else if (response.getResultCode() == HttpResponse.ResultCode.SUCCESS_HTTP_OK && response.isSuccess()) {
                        //We'll cache this one for now and check for server change later
                        InputStream data = response.openStream();
                        // Here the response's Last-Modified is stored as given, unlike the
                        // download paths that substitute the current time for a missing value.
                        cacheStorage.saveImage(data, request.url, request.userId, response.getLastModified());
                        ret = cacheStorage.loadBitmap(request.url, request.userId, context, request.maxHeight, request.maxWidth);
                    }
                }
            }
            // Still nothing usable or too coarse after memory and disk, so the image is downloaded
            // unconditionally.
            if (!isValidBitmap(ret) || calculateSampleSize(ret) < ret.getBitmapSampleSize()) {
                //The cache did not provide anything - so we download it
                HttpCall call = new HttpCall(request.url);
                call.addHeaders(networkService.buildHeaders());
                call.setMethod(HttpMethod.GET);
                HttpResponse response = call.call();
                if (response.getResultCode() == HttpResponse.ResultCode.SUCCESS_HTTP_OK && response.isSuccess()) {
                    //We'll cache this one for now and check for server change later
                    long lm = response.getLastModified();
                    if (lm <= 0) {
                        lm = System.currentTimeMillis();
                    }
                    cacheStorage.saveImage(response.openStream(), request.url, request.userId, lm);
                    ret = cacheStorage.loadBitmap(request.url, request.userId, context, request.maxHeight, request.maxWidth);
                }
            }

            // Memory keeps whichever copy has the smaller sample size; a coarser result leaves the
            // existing entry in place.
            if (isValidBitmap(ret)) {
                //Keep the version with the smaller sample size in memory
                if (cached == null || cached.getBitmapSampleSize() > ret.getBitmapSampleSize()) {
                    synchronized (bitmapCache) {
                        //Update the cache here
                        bitmapCache.put(request.cacheKey, ret);
                    }
                }
            }


            // The image is applied only if the session user still matches the user id captured
            // when the request was built; otherwise it is logged and dropped with no callback.
            if (request.userId.equalsIgnoreCase(Session.getInstance().getMsisdn())) {
                if (isValidBitmap(ret)) {
                    notifyResult(applyBitmap(ret), ret);
                } else {
                    // With fade enabled and no image, an ordinary view is set to GONE and its
                    // parent re-laid out, while a MenuCompositeButton only hides its left icon;
                    // without fade the view is left untouched.
                    if (request.fadeIn && (view = ValueHolder.resolve(request.targetView)) != null && !(view instanceof MenuCompositeButton)) {
                        final View targetView = view;
                        MainThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                targetView.setVisibility(View.GONE);
                                if (targetView.getParent() != null) {
                                    targetView.getParent().requestLayout();
                                }
                            }
                        });
                    } else if (request.fadeIn && view != null) {
                        final View targetView = view;
                        MainThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MenuCompositeButton) targetView).setLeftIconVisible(false);
                                targetView.requestLayout();
                            }
                        });
                    }
                    notifyResult(false, null);
                }
            } else {
                AppLogger.logVerbose(AppLogger.LogCategory.UI, "Image came to late " + request.cacheKey);
            }


            //The entries are only cleared if the task was not interrupted.
            if (!Thread.currentThread().isInterrupted()) {
                synchronized (ImageLoader.class) {
                    pendingTasks.remove(request.cacheKey);
                    viewTasks.remove(request.viewHash);
                }
            }


            return ret;
        }

    }

    /**
     * Fired on the main thread through notifyResult; failures usually pass a null result.
     */
    public interface ImageLoadCallback {
        void onResult(boolean success, MediaCacheEntry result);
    }

    /**
     * Inner class so it can read the loader's appInstance; it is mutable, and each into call
     * submits a new task holding this request.
     */
    public final class ImageRequest {
        String url;
        String cacheKey;
        int viewHash;
        ValueHolder<View> targetView;
        ValueHolder<ImageLoadCallback> callback;
        String userId;
        boolean clearOnFail;
        float maxWidth;
        float maxHeight;
        boolean fadeIn;

        ImageRequest(@NonNull String url) {
            this.url = url;
            this.userId = appInstance != null ? appInstance.getMsisdn() : null;
            this.cacheKey = this.userId + "+" + url;
            this.clearOnFail = false;
            this.maxWidth = -1;
            this.maxHeight = -1;
            this.targetView = null;
            // Stays 0 for grouped loads, which never read or write viewTasks.
            this.viewHash = 0;
        }


        private void startLoad() {
            // A collected or missing target throws before the empty URL check, so that check only
            // applies when a view exists.
            if (ValueHolder.resolve(targetView) == null) {
                throw new IllegalArgumentException("Target view must be a valid View object");
            } else if (StringUtils.isEmpty(url)) {
                //Nothing to load for an empty url.
                return;
            }

            // The cache key is used as the task's tag in the executor.
            loaderExecutor.submitInGroupWithTagAndFlags(new LoadTask(this),
                    defaultExecutor, this.cacheKey, 31);
        }

        private void startLoadWithGroup(String group, String subgroup, String extra) {
            // No view or URL checks here, since grouped tasks never touch a view.
            loaderExecutor.submitInGroupWithTagAndFlags(new LoadTask(this, group, subgroup, extra),
                    defaultExecutor, this.cacheKey, 31);
        }


        public ImageRequest withFade() {
            this.fadeIn = true;
            return this;
        }

        public void into(@NonNull View targetView) {
            // The holder returned by ValueHolder.ofWeak is stored, and its hash becomes the key
            // into viewTasks used to detect another task on the same view.
            this.viewHash = (this.targetView = ValueHolder.ofWeak(targetView)).hashCode();
            startLoad();
        }

        /**
         * The Java callers' name of intoWithCallback.
         */
        public void into(@NonNull View targetView, @NonNull ImageLoadCallback callback) {
            intoWithCallback(targetView, callback);
        }

        public void intoWithCallback(@NonNull View targetView, @NonNull ImageLoadCallback callback) {
            // The callback is stored before startLoad so the submitted task can find it.
            this.callback = ValueHolder.of(callback);
            this.viewHash = (this.targetView = ValueHolder.ofWeak(targetView)).hashCode();
            startLoad();
        }

        public void intoGroupWithCallback(@NonNull String group, @NonNull String subgroup, String extra, @NonNull ImageLoadCallback callback) {
            this.callback = ValueHolder.of(callback);
            startLoadWithGroup(group, subgroup, extra);
        }

        /**
         * Bounds are in dp; only when both are positive do they affect sample sizing, and they are
         * also passed to every disk cache load.
         */
        public ImageRequest resize(@FloatRange(from = 0, fromInclusive = false) float width, @FloatRange(from = 0, fromInclusive = false) float height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

    }
}

/*
 * Stores one cached media item: the decoded bitmap with the sample size used to decode it, its
 * width and height, and its media type. It also keeps the source URL, the owning user id, a
 * numeric id, and two timestamps for the last check and the last modification.
 */
package com.ixvoza.mCare.model;

import android.graphics.Bitmap;

import com.ixvoza.mCare.model.types.MediaType;

/**
 * Has setters only and checks nothing on input. Numbers default to 0 and references default to
 * null until set.
 */
public class MediaCacheEntry {
    private Bitmap mBitmap;
    /**
     * Kept beside the bitmap, so the entry records how the stored bitmap was decoded.
     */
    private int mBitmapSampleSize;
    private int mHeight;
    private long mId;
    /**
     * The last-checked and last-modified values are two separate longs. Neither setter derives one
     * from the other.
     */
    private long mLastChecked;
    private long mLastModified;
    private MediaType mMediaType;
    /**
     * The URL and user id are stored as given, with no normalization.
     */
    private String mUrl;
    private String mUserId;
    private int mWidth;

    public MediaCacheEntry() {
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public int getBitmapSampleSize() {
        return this.mBitmapSampleSize;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public long getId() {
        return this.mId;
    }

    public long getLastChecked() {
        return this.mLastChecked;
    }

    public long getLastModified() {
        return this.mLastModified;
    }

    public MediaType getMediaType() {
        return this.mMediaType;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public String getUserId() {
        return this.mUserId;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public void setBitmapSampleSize(int bitmapSampleSize) {
        this.mBitmapSampleSize = bitmapSampleSize;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setLastChecked(long lastChecked) {
        this.mLastChecked = lastChecked;
    }

    public void setLastModified(long lastModified) {
        this.mLastModified = lastModified;
    }

    public void setMediaType(MediaType mediaType) {
        this.mMediaType = mediaType;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }
}

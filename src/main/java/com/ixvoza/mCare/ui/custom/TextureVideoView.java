/*
 * Plays a single video from a raw resource or an asset onto a TextureView surface through one
 * MediaPlayer, and tracks its state in PlaybackStatus. Opening a video prepares the player
 * synchronously and moves the status from IDLE to STOPPED. From there play, pause, stop, seek and
 * loop act only while isVideoReady holds, and otherwise they only log. The surface listener ties
 * the player to the view's surface: when the surface is destroyed it saves the status and position
 * and releases the player, and when a surface becomes available it reopens the video from the kept
 * descriptor and restores that state. Opening, closing and the surface callbacks synchronize on
 * the view, and the optional PlaybackChangedListener hears about start and completion.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.ixvoza.mCare.StyleableResources.Styleable;
import com.ixvoza.mCare.utils.logging.AppLogger;

import java.io.IOException;

/**
 * Video view that uses a {@link TextureView} to play video.
 * This class requires API level 14.
 * This class has to be used inside a hardware-accelerated layout.
 */
@TargetApi(14)
public class TextureVideoView extends TextureView {

    public static final int POSITION_START = 0;
    /**
     * seek treats this value as a request for the video's duration instead of passing it to the
     * player.
     */
    public static final int POSITION_END = Integer.MAX_VALUE;

    protected PlaybackChangedListener mOnVideoPlaybackChangedListener;
    protected AssetFileDescriptor mVideoAssetFd;
    protected Surface mVideoSurface;
    /**
     * IDLE means there is no prepared player. STOPPED, PLAYING and PAUSED are set by opening, the
     * control methods, completion and surface restoration.
     */
    protected volatile PlaybackStatus mStatus;
    protected MediaPlayer mMediaPlayer;

    /**
     * The value -1 means no saved position. The position is recorded only when the surface is
     * destroyed while a video is ready.
     */
    protected int mSavedPostion = -1;
    protected PlaybackStatus mSavedStatus = PlaybackStatus.IDLE;

    /**
     * When true, onMeasure reshapes the view to the video's aspect ratio. The value is read from
     * XML and defaults to false.
     */
    protected boolean mAdjustBoundaries;

    protected MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // This runs at the end of playback. Because onError returns false, MediaPlayer also
            // calls it after an error, so errors end in STOPPED as well.
            mStatus = PlaybackStatus.STOPPED;
            if (mOnVideoPlaybackChangedListener != null) {
                mOnVideoPlaybackChangedListener.onVideoPlaybackStopped(TextureVideoView.this);
            }
        }
    };

    protected MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // From KitKat onward, the started callback fires here, when the first frame is
            // rendered. On older versions play() fires it directly instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        if (mOnVideoPlaybackChangedListener != null) {
                            mOnVideoPlaybackChangedListener.onVideoPlaybackStarted(TextureVideoView.this);
                        }
                        break;
                }
            }
            return false;
        }
    };

    protected MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AppLogger.error(AppLogger.LogCategory.UI, "MediaPlayer error " + "[What: " +  what + "] [Extra: " + extra + "]");
            return false;
        }
    };

    protected SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            synchronized (TextureVideoView.this) {
                // The TextureView's SurfaceTexture is wrapped in a Surface so MediaPlayer can
                // render into it.
                mVideoSurface = new Surface(surface);

                // A null player here means a video was opened and the player was later released
                // when its surface was destroyed. The video is rebuilt from the descriptor kept in
                // mVideoAssetFd.
                if (mMediaPlayer == null) {
                    boolean videoReopened = false;
                    try {
                        if (mVideoAssetFd != null) {
                            openVideo(mVideoAssetFd);
                            videoReopened = true;
                        }
                    } catch (IOException e) {
                        AppLogger.debug(AppLogger.LogCategory.UI, "Could not reopen video file [Asset FD: " + mVideoAssetFd.getFileDescriptor().toString() + "]", e);
                    }

                    if (videoReopened) {
                        // Position 0 is already where a freshly prepared player starts, and -1
                        // means nothing was saved, so only positive positions are sought.
                        if (mSavedPostion > 0) {
                            seek(mSavedPostion);
                        }

                        // The reopened player is prepared, not started, so it cannot be paused;
                        // it already holds still, and only the saved status is restored.
                        if (mSavedStatus == PlaybackStatus.PLAYING) {
                            play();
                        } else if (mSavedStatus == PlaybackStatus.PAUSED) {
                            mStatus = PlaybackStatus.PAUSED;
                        } else if (mSavedStatus == PlaybackStatus.STOPPED) {
                            mStatus = PlaybackStatus.STOPPED;
                        }
                    }
                }
                else {
                    // The video was opened before any surface existed, for example from XML during
                    // construction, so the new surface is only attached.
                    mMediaPlayer.setSurface(mVideoSurface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Required by TextureView
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            synchronized (TextureVideoView.this) {
                mVideoSurface = null;
                // The status is saved before stop() runs, because stop() overwrites a PLAYING or
                // PAUSED status with STOPPED.
                mSavedStatus = mStatus;
                if (isVideoReady()) {
                    mSavedPostion = mMediaPlayer.getCurrentPosition();
                    TextureVideoView.this.stop();
                }

                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }

                mVideoSurface = null;

                return false;
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Required by TextureView
        }
    };

    public TextureVideoView(Context context) {
        super(context);
        initializeView(context, null, 0, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void  initializeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // A failed check only logs an error, and the view is still built.
        if (getLayerType() != View.LAYER_TYPE_HARDWARE) {
            AppLogger.error(AppLogger.LogCategory.UI, "TextureVideoView only supports hardware-accelerated layouts.");
        }

        // Default Values
        mVideoAssetFd = null;
        mStatus = PlaybackStatus.IDLE;
        mAdjustBoundaries = false;
        mOnVideoPlaybackChangedListener = null;

        // Attributes provided on @attrs
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.TextureVideoView, defStyleAttr, defStyleRes);
            // The -1 default together with the > 0 check means a video is opened only when a
            // resource is given. At this point no surface exists yet, so the surface callback
            // attaches it later.
            int resourceId = ta.getResourceId(1, -1);
            mAdjustBoundaries = ta.getBoolean(0, mAdjustBoundaries);
            if (resourceId > 0) {
                openVideo(resourceId);
            }
            ta.recycle();
        }

        setSurfaceTextureListener(mSurfaceTextureListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ready player is required because the video dimensions are only known after preparing.
        if (mAdjustBoundaries && isVideoReady()) {

            // Resize view to keep video aspect ratio. Since either the
            // width or the height is `MATCH_PARENT`, one or the other
            // size will be right.

            int videoHeight = mMediaPlayer.getVideoHeight();
            int videoWidth = mMediaPlayer.getVideoWidth();

            int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
            int containerHeight = MeasureSpec.getSize(heightMeasureSpec);
            int newWidth;
            int newHeight;

            // A zero container side is derived from the other side. When both sides are known, the
            // video is fitted inside them. For example, with a 1080x500 container and 1920x1080
            // video: newHeight = 607, which exceeds 500, so newWidth = 500*1920/1080 = 888 and
            // newHeight = 500. Integer division truncates.
            if (containerHeight == 0) {
                newWidth = containerWidth;
                newHeight = (newWidth * videoHeight) / videoWidth;
            } else if (containerWidth == 0) {
                newHeight = containerHeight;
                newWidth = (newHeight * videoWidth) / videoHeight;
            } else {
                newHeight = (containerWidth * videoHeight) / videoWidth;
                if (newHeight > containerHeight){
                    newWidth = (containerHeight * videoWidth) / videoHeight;
                    newHeight = containerHeight;
                } else {
                    newWidth = containerWidth;
                }
            }

            // Only the sizes change; the original measure modes are kept.
            widthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.getMode(widthMeasureSpec));
            heightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.getMode(heightMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else  {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * @param rawResId raw resource id of the video file
     * */
    public boolean openVideo(@RawRes int rawResId){
        synchronized (this) {
            try {
                AssetFileDescriptor assetFileDescriptor = getContext().getResources().openRawResourceFd(rawResId);
                // A null descriptor is turned into an IOException, so every failure is logged the
                // same way and returns false.
                if (assetFileDescriptor != null) {
                    openVideo(assetFileDescriptor);
                    return true;
                } else {
                    throw new IOException("Could not open video file descriptor. Is the file compressed?");
                }
            } catch (IOException e) {
                AppLogger.warn(AppLogger.LogCategory.UI, "Could not loading video file [Raw Resource Id: " + rawResId + "]", e);
            }
            return false;
        }
    }

    public boolean openVideo(@NonNull String path){
        synchronized (this) {
            try {
                // The path is resolved inside the app's assets and opened as a descriptor, so the
                // file must be readable that way.
                AssetFileDescriptor assetFileDescriptor = getContext().getResources().getAssets().openFd(path);
                if (assetFileDescriptor != null) {
                    openVideo(assetFileDescriptor);
                    return true;
                } else {
                    throw new IOException("Could not open video asset file. Is the file compressed?");
                }

            } catch (IOException e) {
                AppLogger.warn(AppLogger.LogCategory.UI, "Could not loading video file [Asset path: " + path + "]", e);
            }
            return false;
        }
    }

    /**
     * Callers must hold the view's lock; both public overloads and the surface callback call this
     * inside synchronized blocks. Failures from setDataSource or prepare propagate to them.
     */
    private void openVideo(@NonNull AssetFileDescriptor assetFileDescriptor) throws IOException {

        // Any previous player is discarded first, so at most one player exists at a time.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mStatus = PlaybackStatus.IDLE;
        }

        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mediaPlayer.setOnInfoListener(mOnInfoListener);
        mediaPlayer.setOnErrorListener(mOnErrorListener);

        mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
        // prepare blocks until the player is ready. That is why the status can move straight to
        // STOPPED below.
        mediaPlayer.prepare();

        // The descriptor is kept open while it is held, since a new surface reopens the video from
        // it; the one it replaces is closed.
        if (mVideoAssetFd != null && mVideoAssetFd != assetFileDescriptor) {
            mVideoAssetFd.close();
        }
        mVideoAssetFd = assetFileDescriptor;
        mMediaPlayer = mediaPlayer;

        if (mVideoSurface != null) {
            mMediaPlayer.setSurface(mVideoSurface);
        }

        mStatus = PlaybackStatus.STOPPED;

        // A new layout pass lets onMeasure pick up the video dimensions when mAdjustBoundaries is
        // set.
        requestLayout();
    }

    /**
     * Releases the player, the Surface wrapper and the descriptor, and returns to IDLE. Every
     * control method then only logs until a video is opened again.
     */
    public void closeVideo(){
        synchronized (this) {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            if (mVideoSurface != null) {
                mVideoSurface.release();
                mVideoSurface = null;
            }

            if (mVideoAssetFd != null) {
                try {
                    mVideoAssetFd.close();
                } catch (IOException ignored) {
                    // The video is closed either way.
                }
            }

            mVideoAssetFd = null;
            mStatus = PlaybackStatus.IDLE;
        }
    }

    /**
     * Before KitKat there is no rendering-start info event, so the started callback is fired right
     * after start().
     */
    public TextureVideoView play(){
        if (isVideoReady()) {
            mMediaPlayer.start();
            mStatus = PlaybackStatus.PLAYING;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && mOnVideoPlaybackChangedListener != null) {
                mOnVideoPlaybackChangedListener.onVideoPlaybackStarted(this);
            }
        } else {
            AppLogger.debug(AppLogger.LogCategory.UI, "Trying to play video but MediaPlayer is not ready.");
        }
        return this;
    }

    public TextureVideoView pause(){
        if (isVideoReady()) {
            mMediaPlayer.pause();
            mStatus = PlaybackStatus.PAUSED;
        } else {
            AppLogger.debug(AppLogger.LogCategory.UI, "Trying to pause video but MediaPlayer is not ready.");
        }
        return this;
    }

    /**
     * If re-preparing fails, the status becomes IDLE, and isVideoReady then rejects every further
     * call.
     */
    public TextureVideoView stop(){
        if (isVideoReady()) {
            mMediaPlayer.stop();
            try {
                // A stopped player must be prepared again before it can start, pause or seek.
                mMediaPlayer.prepare();
                mStatus = PlaybackStatus.STOPPED;
            } catch (IOException e) {
                mStatus = PlaybackStatus.IDLE;
            }
        } else {
            AppLogger.debug(AppLogger.LogCategory.UI, "Trying to stop video but MediaPlayer is not ready.");
        }
        return this;
    }

    /**
     * Any value other than POSITION_END is passed to seekTo unchanged as milliseconds.
     */
    public TextureVideoView seek(@IntRange int milliseconds) {
        if (isVideoReady()) {
            if (milliseconds == POSITION_END) {
                mMediaPlayer.seekTo(mMediaPlayer.getDuration());
            } else {
                mMediaPlayer.seekTo(milliseconds);
            }
        } else {
            AppLogger.debug(AppLogger.LogCategory.UI, "Trying to seek video but MediaPlayer is not ready.");
        }
        return this;
    }

    /**
     * The looping flag is set on the current player only. A player rebuilt after the surface is
     * recreated does not keep it.
     */
    public TextureVideoView loop(boolean looping){
        if (isVideoReady()) {
            mMediaPlayer.setLooping(looping);
        } else {
            AppLogger.debug(AppLogger.LogCategory.UI, "Trying to set looping but MediaPlayer is not ready.");
        }
        return this;
    }

    public PlaybackStatus getStatus() {
        return mStatus;
    }

    /**
     * Both checks are needed: the player can exist while the status is IDLE, for example after
     * re-preparing fails in stop().
     */
    public boolean isVideoReady() {
        return mMediaPlayer != null && mStatus != PlaybackStatus.IDLE;
    }

    public PlaybackChangedListener getOnVideoPlaybackChangedListener() {
        return mOnVideoPlaybackChangedListener;
    }

    public void setOnVideoPlaybackChangedListener(PlaybackChangedListener listener) {
        mOnVideoPlaybackChangedListener = listener;
    }

    /**
     * Interface definition of a callback to be invoked when some changes
     * have been made to the playback of this video.
     *
     * @see #setOnVideoPlaybackChangedListener(PlaybackChangedListener)
     */
    public interface PlaybackChangedListener {
        /**
         * Called when this videos starts playing. The view is rendering the video after this method is called.
         *
         * @param textureVideoView The TextureVideoView that started playing the video.
         */
        void onVideoPlaybackStarted (TextureVideoView textureVideoView);

        /**
         *  Called when the end of the video has been reached.
         *
         * @param textureVideoView The TextureVideoView that has stopped the playback.
         */
        void onVideoPlaybackStopped (TextureVideoView textureVideoView);
    }

    public enum PlaybackStatus {
        IDLE, STOPPED, PLAYING, PAUSED;
    }
}

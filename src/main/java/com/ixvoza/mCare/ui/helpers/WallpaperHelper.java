/*
 * Picks and applies a background bitmap to a parallax scroll container. setUserWallpaper compares
 * the current hour with the DisplayProfile's period start hours to choose the day or night image.
 * It serves that image from ImageCache when present; otherwise it shows the default drawable while
 * ImageLoader fetches the remote image and applies it in a callback. setDefaultWallpaper keeps one
 * decoded default bitmap per isMva10 value in static fields and decodes again only when the
 * requested drawable changes. Any exception in the selection path falls back to the default
 * wallpaper.
 */
package com.ixvoza.mCare.ui.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.DisplayProfile;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.network.UrlBuilder;
import com.ixvoza.mCare.storage.cache.ImageCache;
import com.ixvoza.mCare.ui.custom.ParallaxBackgroundScrollView;
import com.ixvoza.mCare.ui.custom.ParallaxRecyclerScrollView;
import com.ixvoza.mCare.utils.BitmapUtils;
import com.ixvoza.mCare.utils.DeviceInfo;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.util.Calendar;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE;
import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI;

/**
 * General utility class for background wallpaper resources management.
 */
public class WallpaperHelper {

    /**
     * Decoded default bitmap used when isMva10 is true, paired with its drawable id. The id -1
     * means nothing has been decoded yet, so the first call always decodes. The secondary pair
     * plays the same role when isMva10 is false.
     */
    private static Bitmap primaryWallpaper;
    private static int primaryWallpaperRes = -1;
    private static Bitmap secondaryWallpaper;
    private static int secondaryWallpaperRes = -1;

    private static int getDayStartHour(DisplayProfile displayProfile) {
        return parseHour(displayProfile.getDayPeriodStart());
    }

    private static int getNightStartHour(DisplayProfile displayProfile) {
        return parseHour(displayProfile.getNightPeriodStart());
    }
    
    /**
     * A null, empty or non-integer string yields 0 after logging, so the caller keeps running.
     */
    private static int parseHour(String value) {
        int hour = 0;
    
        if (!TextUtils.isEmpty(value)) {
            try {
                hour = Integer.valueOf(value);
            } catch (Exception e) {
            
                AppLogger.logErrorWithThrowable(MCARE, "Error getting hour period. ", e);
            }
        }
        
        return hour;
    }

    /**
     * Triggers the proper behavior in order to set a bitmap as a wallpaper
     * to the given ViewGroup.
     *
     * @param bitmap Bitmap to be applied as wallpaper
     * @param viewGroup The given ViewGroup
     * @param animate If animate is true, the bitmap will be set with an animation.
     */
    private static void applyBackground(@NonNull Bitmap bitmap, @NonNull ViewGroup viewGroup, boolean animate){
        AppLogger.logDebug(UI, "Setting background " + bitmap );
        // Only the two parallax container types can take the bitmap; any other ViewGroup is left
        // unchanged apart from a warning.
        if (viewGroup instanceof ParallaxRecyclerScrollView){
            ((ParallaxRecyclerScrollView) viewGroup).setBackgroundBitmap(bitmap, animate);
        } else if (viewGroup instanceof ParallaxBackgroundScrollView){
            ((ParallaxBackgroundScrollView)viewGroup).setBackgroundBitmap(bitmap, animate);
        } else {
            AppLogger.logWarning(UI,"Not implemented yet.");
        }
    }

    /**
     * Sets the wallpaper of the given <code>viewGroup</code> based on the given <code>displayProfile</code>.<br/>
     * This method ensures that if an error occurs while getting the right wallpaper, the default one will be set.
     * 
     * @param context <code>Context</code> used for resource manipulation
     * @param viewGroup <code>ViewGroup</code> to apply the wallpaper to
     * @param displayProfile <code>DisplayProfile</code> containing information on the Backgrounds and periods
     * @param defaultResource Resource (drawable) to use as default wallpaper
     * @param animate <b>true</b> if the sets have to be animated, <b>false</b> otherwise
     * @param isMva10 <b>true</b> to use the MVA10 backgrounds
     */
    public static <T extends ViewGroup> void setUserWallpaper(
        @NonNull Context context,
        @NonNull final  T viewGroup,
        DisplayProfile displayProfile,
        int defaultResource,
        final boolean animate,
        final boolean isMva10
    ) {
        try {
            String mva;
            // This key goes to ImageCache and ImageLoader along with the period key and profile
            // description, so the two image sets are stored apart.
            if (isMva10) { mva = "mva10"; } else { mva = "mva2"; }

            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            String backgroundLocalUrl;
            String jsonKey;
            // Day is the half-open range [day start, night start). Example: starts 7 and 20 give
            // day at 19, and night at 20 and at 3. If day start is not below night start, as with
            // two unparsed 0s, every hour counts as night.
            if (currentHour >= getDayStartHour(displayProfile) && currentHour < getNightStartHour(displayProfile)) {
                jsonKey = "background_day_period";
                if (isMva10) { backgroundLocalUrl = displayProfile.getMva10BackgroundDay(); } else { backgroundLocalUrl = displayProfile.getBackgroundDay(); }
            } else {
                jsonKey = "background_night_period";
                if (isMva10) { backgroundLocalUrl = displayProfile.getMva10BackgroundNight(); } else { backgroundLocalUrl = displayProfile.getBackgroundNight(); }
            }

            // With no image path for this period, the default drawable is shown and no cache or
            // network work is done.
            if(backgroundLocalUrl == null || backgroundLocalUrl.isEmpty() ) {
                AppLogger.logDebug(UI, "backgroundLocalUrl was not defined, setting default wallpaper");
                setDefaultWallpaper(context, viewGroup, defaultResource, animate, isMva10);
                return;
            }

            // The profile holds a path relative to the API base URL; the joined URL is what
            // ImageCache and ImageLoader receive.
            final String baseUrl = KoinJavaComponent.<UrlBuilder>get(UrlBuilder.class).getBaseUrl();
            final String backgroundImageUrl = baseUrl + backgroundLocalUrl;

            final ImageCache imageCache = KoinJavaComponent.get(ImageCache.class);

            final String profileDescription = displayProfile.getDescription().toLowerCase();

            MediaCacheEntry cacheEntry = imageCache.loadBackgroundBitmap(
                backgroundImageUrl,
                jsonKey,
                profileDescription,
                mva
            );
            if (cacheEntry == null) {
                // On a cache miss the default is shown at once, without animation, so the view is
                // not empty while the download runs; the caller's animate flag is kept for the
                // fetched image.
                setDefaultWallpaper(context, viewGroup, defaultResource, false, isMva10);
                //delete previous images
                AppLogger.logDebug(UI, "Delete the previous background image cached if exists: " + profileDescription);
                // Clears images cached under the same period key, profile description and mva key
                // before the fetch replaces them.
                imageCache.removeImageByTimePeriod(jsonKey, profileDescription, mva);
                //now load bitmap
                AppLogger.logDebug(UI, "Fetching " + jsonKey + " image from server");
                ImageLoader.with(context, Session.getInstance()).loadDeprecated(backgroundImageUrl).intoGroupWithCallback(
                    jsonKey,
                    profileDescription,
                    mva,
                    new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onResult(boolean success, MediaCacheEntry entry) {
                            // On failure the default is applied again, animated if requested;
                            // setDefaultWallpaper skips decoding because the drawable id matches
                            // the one just set.
                            if (success) {
                                WallpaperHelper.applyBackground(entry.getBitmap(), viewGroup, animate);
                            } else {
                                setDefaultWallpaper(context, viewGroup, defaultResource, animate, isMva10);
                            }
                        }
                    }
                );
            } else {
                AppLogger.logDebug(UI, "Setting background for " + jsonKey + ". Url: " + cacheEntry.getUrl());
                applyBackground(cacheEntry.getBitmap() , viewGroup, animate);
            }
        } catch (Exception e) {
            // Any failure above, including a null profile description or a cache error, ends with
            // the default wallpaper being shown.
            AppLogger.logError(UI, "setUserWallpaper - error was " + e.getMessage() + " setting default wallpaper");
            setDefaultWallpaper(context, viewGroup, defaultResource, animate, isMva10);
        }
    }
    
    /**
     * Synchronized on the class so the decode and the update of the static bitmap and id fields
     * happen together for concurrent callers.
     */
    public synchronized static <T extends ViewGroup> void setDefaultWallpaper(
        @NonNull Context context,
        @NonNull T viewGroup,
        @DrawableRes int resource,
        boolean animate,
        boolean isMva10
        ) {
        
        // Decodes only when the requested drawable differs from the one cached for this flag.
        // Alternating two drawables on the same flag decodes each time, since only one slot is
        // kept per flag.
        if (
            (isMva10 && (primaryWallpaperRes != resource))
            ||
            (!isMva10 && (secondaryWallpaperRes != resource))
        ) {
            AppLogger.logInfo(UI, "Updating wallpaper...");
            // Tablets pass 2 instead of 1 as the sampling argument to
            // BitmapUtils.decodeSampledResource.
            boolean isTablet = KoinJavaComponent.<DeviceInfo>get(DeviceInfo.class).isTablet();
    
            if (isMva10) {
                primaryWallpaper = BitmapUtils.decodeSampledResource(context, resource, isTablet ? 2 : 1, null);
                primaryWallpaperRes = resource;
            } else {
                secondaryWallpaper = BitmapUtils.decodeSampledResource(context, resource, isTablet ? 2 : 1, null);
                secondaryWallpaperRes = resource;
            }
        }
        
        AppLogger.logInfo(UI, "Setting wallpaper...");
        if (isMva10) {
            applyBackground(primaryWallpaper, viewGroup, animate);
        } else {
            applyBackground(secondaryWallpaper, viewGroup, animate);
        }
    }
}

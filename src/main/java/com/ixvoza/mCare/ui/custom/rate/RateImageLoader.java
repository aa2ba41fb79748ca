/*
 * Loads an image URL into an MCareImageView with Glide, center-cropped, through one public method
 * that forwards to a private helper. Glide.with(imageView) ties the request to that view. The
 * listener sees both outcomes but takes over neither.
 */
package com.ixvoza.mCare.ui.custom.rate;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixvoza.mCare.ui.base.MCareImageView;

public final class RateImageLoader {
    public static void loadImage(MCareImageView imageView, String imgUrl) {
        loadImageWithGlide(imageView, imgUrl);
    }

    private static void loadImageWithGlide(MCareImageView imageView, String imgUrl) {
        Glide.with(imageView)
                            .load(imgUrl)
                            .centerCrop()
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide carry on with its own failure
                                    // handling on the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide put the drawable into the view
                                    // itself.
                                    return false;
                                }
                            })
                            .into(imageView);
    }
}

/*
 * Shows a circular profile picture with a drop shadow, two optional stack images and a secondary
 * image used for resource icons. Every constructor routes into one initializer that inflates the
 * layout, finds the child views and builds the first shadow renderer. Layout and size changes
 * rebuild the renderer with the view's new bounds. drawChild paints the shadow just before the
 * main picture, so the shadow fields must be ready before the first draw.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.graphics.shadow.ShadowRenderer;
import com.ixvoza.mCare.graphics.shadow.ShadowRendererFactory;
import com.ixvoza.mCare.utils.DisplayUtils;

public class HomeProfilePictureView extends FrameLayout {
    /*******************************
     * Static
     ******************************/

    protected static final float SHADOW_RADIUS_DP = 3F;
    /**
     * Converted to pixels once per instance in initializeLayout, so a change here only affects
     * views created afterwards.
     */
    protected static final float SHADOW_ELEVATION_DP = 1F;
    @ColorRes
    protected static final int SHADOW_COLOR_RES_ID = R.color.PALETTE_Local_Black_Transparent_77;


    /*******************************
     * Instance
     ******************************/

    protected ShadowRenderer mShadow;
    /**
     * Reused rectangle that is rewritten before each renderer rebuild. The previous renderer is
     * always passed to the factory as its last argument.
     */
    protected RectF mShadowBounds;
    /**
     * Pixel values fixed at construction and reused for every rebuild of the shadow.
     */
    protected int mShadowElevationPx;
    protected int mShadowRadiusPx;
    protected int mShadowColor;

    protected CircularImageView mProfileImageView ;
    protected CircularImageView mStackImageView0 ;
    protected CircularImageView mStackImageView1 ;
    protected ImageView mProfileSecondaryImageView;


    /*******************************
     * Initialization
     ******************************/


    public HomeProfilePictureView(final Context context) {
        super(context);
        initializeLayout(context, null, 0, 0);
    }

    public HomeProfilePictureView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeProfilePictureView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeProfilePictureView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Order matters here. Shadow parameters must exist before the renderer is built, and children
     * can only be found after inflation. mShadow must be non-null before the first draw because
     * drawChild calls it without a check.
     */
    private void initializeLayout(final Context context,
                                  final AttributeSet attrs,
                                  final int defStyleAttr,
                                  final int defStyleRes) {
        // Init params
        mShadowBounds = new RectF();
        mShadowColor = ContextCompat.getColor(context, SHADOW_COLOR_RES_ID);

        mShadowRadiusPx = DisplayUtils.dpToPx(context, SHADOW_RADIUS_DP);
        mShadowElevationPx = DisplayUtils.dpToPx(context, SHADOW_ELEVATION_DP);

        // Inflate layout
        LayoutInflater.from(context)
                .inflate(R.layout.view_home_profile_picture, this);


        // Get Sub Views
        mProfileImageView = (CircularImageView) findViewById(R.id.view_home_profile_picture_main);
        mStackImageView0 = (CircularImageView) findViewById(R.id.view_home_profile_picture_stack_0);
        mStackImageView1 = (CircularImageView) findViewById(R.id.view_home_profile_picture_stack_1);
        mProfileSecondaryImageView = (ImageView) findViewById(R.id.view_home_profile_picture_secondary);

        // Animations
        setLayoutTransition(new LayoutTransition());


        // Render shadow for the first time
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mProfileImageView.getLayoutParams();
        mShadowBounds.set(0, 0, layoutParams.width, layoutParams.height);
        mShadow = ShadowRendererFactory.create(mShadowBounds, mShadowRadiusPx, mShadowElevationPx, mShadowColor, mShadow);
    }


    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Re-Calculate bounds
        mShadowBounds.set(0, 0, right - left, bottom - top);
        mShadow = ShadowRendererFactory.create(mShadowBounds, mShadowRadiusPx, mShadowElevationPx, mShadowColor, mShadow);
    }


    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Re-Calculate bounds
        mShadowBounds.set(0, 0, w, h);
        mShadow = ShadowRendererFactory.create(mShadowBounds, mShadowRadiusPx, mShadowElevationPx, mShadowColor, mShadow);
    }


    /**
     * The shadow is drawn on the same canvas right before the main picture, so it sits beneath
     * that image but above any child drawn earlier. Other children are drawn unchanged.
     */
    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        // Render shadow before drawing the profile image view
        if (child == mProfileImageView) mShadow.draw(canvas);

        // Call super class
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Hides the secondary image so only the bitmap shows. The background set by the resource
     * overload is left as it is.
     */
    public void setImageBitmap(final Bitmap bitmap) {
        mProfileImageView.setImageBitmap(bitmap);
        mProfileSecondaryImageView.setVisibility(View.GONE);
    }

    public void setImageDrawable(final Drawable drawable) {
        mProfileImageView.setImageDrawable(drawable);
        mProfileSecondaryImageView.setVisibility(View.GONE);
    }

    /**
     * Clears the main image to transparent so the grey circle background shows through. The
     * resource is then shown in the now-visible secondary image.
     */
    public void setImageDrawable(final @DrawableRes int id) {
        mProfileImageView.setImageResource(android.R.color.transparent);
        mProfileImageView.setBackgroundResource(R.drawable.bg_generic_circ_grey_medium_light);

        mProfileSecondaryImageView.setVisibility(View.VISIBLE);
        mProfileSecondaryImageView.setImageResource(id);
    }


    /**
     * A size of 0 or less hides both stack images, 1 shows only the first, and 2 or more shows
     * both.
     */
    public void setStackSize(@IntRange int size) {
        mStackImageView0.setVisibility(size >= 1 ? VISIBLE : GONE);
        mStackImageView1.setVisibility(size >= 2 ? VISIBLE : GONE);
    }
}

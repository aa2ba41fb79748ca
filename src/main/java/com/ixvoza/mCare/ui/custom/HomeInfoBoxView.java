/*
 * Builds a horizontal box with a stripe and three text labels from view_home_info_box. Each
 * label's text is resolved once from three XML attributes: a key, an alternative text and a direct
 * text. Their order of preference differs between the layout editor and a device, where the key is
 * looked up through ActiveHomeHolder. The resolved strings go through the public setters, which
 * hide a label when its text is empty. The stripe comes from a drawable attribute or later from
 * setStripeColor, and an entrance ValueAnimator is configured last.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.res.Styleable;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.ui.base.MCareTextView;

/**
 * Custom view that displays a stripe and three text labels.
 */
public class HomeInfoBoxView extends LinearLayout {

    protected MCareTextView mTopTextView;
    protected MCareTextView mMiddleTextView;
    protected MCareTextView mBottomTextView;
    protected ValueAnimator mEntranceValueAnimator;

    ValueAnimator.AnimatorUpdateListener mOnInfoBoxEntranceUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
        }
    };

    public HomeInfoBoxView(Context context) {
        super(context);
        initializeLayout(context, null, 0, 0);
    }

    public HomeInfoBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeInfoBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeInfoBoxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initializeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Defaults used when neither attributes nor a style are given: no stripe drawable and null
        // text for all three labels.
        int stripeDrawableId = 0;
        String topLabelText = null;
        String middleLabelText = null;
        String bottomLabelText = null;
        // Indices 8, 9 and 6 feed the top label, 2, 3 and 5 the middle, and 0, 1 and 4 the bottom,
        // each as key, alternative text and direct text; index 7 gives the stripe drawable.
        if ((attrs != null) || (defStyleAttr > 0) || (defStyleRes > 0)) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.HomeInfoBoxView, defStyleAttr, defStyleRes);
            String topLabel = attributes.getString(8);
            String topLabelAlt = attributes.getString(9);
            String topLabelText2 = attributes.getString(6);
            String middleLabel = attributes.getString(2);
            String middleLabelAlt = attributes.getString(3);
            String middleLabelText2 = attributes.getString(5);
            String bottomLabel = attributes.getString(0);
            String bottomLabelAlt = attributes.getString(1);
            String bottomLabelText2 = attributes.getString(4);
            stripeDrawableId = attributes.getResourceId(7, 0);
            // The direct text survives only in edit mode and only when non-empty; on a device it
            // is always discarded, so it serves only as preview text.
            if (!isInEditMode() || StringUtils.isNullOrEmpty(topLabelText2)) {
                topLabelText2 = null;
            }
            // Edit-mode fallback: with no direct text, the alternative text is shown.
            if (isInEditMode() && topLabelText2 == null && !StringUtils.isNullOrEmpty(topLabelAlt)) {
                topLabelText2 = topLabelAlt;
            }
            // On a device the key is resolved through ActiveHomeHolder; a null result falls
            // through to the next two checks.
            if (topLabelText2 == null && !isInEditMode() && !StringUtils.isNullOrEmpty(topLabel)) {
                topLabelText2 = ActiveHomeHolder.getInstance().getLabelText(topLabel);
            }
            // Fallbacks for both modes: first the alternative text, then the raw key itself. On a
            // device with both key and alternative set, a non-null lookup wins, otherwise the
            // alternative; with no alternative, the key is shown as is.
            if (topLabelText2 == null && !StringUtils.isNullOrEmpty(topLabelAlt)) {
                topLabelText2 = topLabelAlt;
            }
            if (topLabelText2 == null && !StringUtils.isNullOrEmpty(topLabel)) {
                topLabelText2 = topLabel;
            }
            topLabelText = topLabelText2;
            // The middle label repeats the same five-step preference as the top label.
            if (!isInEditMode() || StringUtils.isNullOrEmpty(middleLabelText2)) {
                middleLabelText2 = null;
            }
            if (isInEditMode() && middleLabelText2 == null && !StringUtils.isNullOrEmpty(middleLabelAlt)) {
                middleLabelText2 = middleLabelAlt;
            }
            if (middleLabelText2 == null && !isInEditMode() && !StringUtils.isNullOrEmpty(middleLabel)) {
                middleLabelText2 = ActiveHomeHolder.getInstance().getLabelText(middleLabel);
            }
            if (middleLabelText2 == null && !StringUtils.isNullOrEmpty(middleLabelAlt)) {
                middleLabelText2 = middleLabelAlt;
            }
            if (middleLabelText2 == null && !StringUtils.isNullOrEmpty(middleLabel)) {
                middleLabelText2 = middleLabel;
            }
            middleLabelText = middleLabelText2;
            // The bottom label follows the same preference; the if/else below picks the
            // alternative text or the earlier result and gives the same outcome as the other two
            // chains.
            if (!isInEditMode() || StringUtils.isNullOrEmpty(bottomLabelText2)) {
                bottomLabelText2 = null;
            }
            if (isInEditMode() && bottomLabelText2 == null && !StringUtils.isNullOrEmpty(bottomLabelAlt)) {
                bottomLabelText2 = bottomLabelAlt;
            }
            if (bottomLabelText2 == null && !isInEditMode() && !StringUtils.isNullOrEmpty(bottomLabel)) {
                bottomLabelText2 = ActiveHomeHolder.getInstance().getLabelText(bottomLabel);
            }
            if (bottomLabelText2 == null && !StringUtils.isNullOrEmpty(bottomLabelAlt)) {
                bottomLabelText = bottomLabelAlt;
            } else {
                bottomLabelText = bottomLabelText2;
            }
            if (bottomLabelText == null && !StringUtils.isNullOrEmpty(bottomLabel)) {
                bottomLabelText = bottomLabel;
            }
            // Recycled once every attribute is read; the fallbacks above use only the local
            // strings.
            attributes.recycle();
        }

        // The layout must define the three label views and the stripe view used below.
        LayoutInflater.from(context).inflate(R.layout.view_home_info_box, this);

        // Gets references for each text view
        mTopTextView = (MCareTextView) findViewById(R.id.view_home_info_box_top_label);
        mMiddleTextView = (MCareTextView) findViewById(R.id.view_home_info_box_middle_label);
        mBottomTextView = (MCareTextView) findViewById(R.id.view_home_info_box_bottom_label);

        // A drawable is applied only for a positive resource id and is resolved against the
        // current theme; otherwise the stripe keeps the layout's background.
        if (stripeDrawableId > 0) {
            findViewById(R.id.view_home_info_box_stripe).setBackground(ResourcesCompat.getDrawable(getResources(), stripeDrawableId, getContext().getTheme()));
        }

        // initializes the text values
        setTopLabelText(topLabelText);
        setMiddleLabelText(middleLabelText);
        setBottomLabelText(bottomLabelText);

        // Set after inflation, so it overrides any orientation given in XML.
        setOrientation(HORIZONTAL);

        initializeAnimations(getContext(), attrs);
    }

    /**
     * Configures the entrance animator to run 2500 ms from 0 to 1 on a decelerating curve,
     * reporting each frame to mOnInfoBoxEntranceUpdate.
     */
    private void initializeAnimations(Context context, AttributeSet attrs) {
        mEntranceValueAnimator = new ValueAnimator();
        mEntranceValueAnimator.setDuration(2500);
        mEntranceValueAnimator.setFloatValues(0f, 1f);
        mEntranceValueAnimator.setInterpolator(new DecelerateInterpolator());
        mEntranceValueAnimator.addUpdateListener(mOnInfoBoxEntranceUpdate);
    }

    /**
     * Configure the text view as the top label text.
     *
     * @param topLabelText top label text
     */
    public void setTopLabelText(CharSequence topLabelText) {
        // Visibility follows the text: text that StringUtils.isEmpty reports as empty sets GONE,
        // so the label takes no space in the box. The middle and bottom setters use the same rule.
        mTopTextView.setText(topLabelText);

        if (!StringUtils.isEmpty(topLabelText)) {
            mTopTextView.setVisibility(VISIBLE);
        } else {
            mTopTextView.setVisibility(GONE);
        }
    }

    /**
     * Configure the text view as the middle label text.
     *
     * @param middleLabelText middle label text
     */
    public void setMiddleLabelText(CharSequence middleLabelText) {
        mMiddleTextView.setText(middleLabelText);

        if (!StringUtils.isEmpty(middleLabelText)) {
            mMiddleTextView.setVisibility(VISIBLE);
        } else {
            mMiddleTextView.setVisibility(GONE);
        }
    }

    /**
     * Configure the text view as the bottom label text.
     *
     * @param bottomLabelText bottom label text
     */
    public void setBottomLabelText(CharSequence bottomLabelText) {
        mBottomTextView.setText(bottomLabelText);

        if (!StringUtils.isEmpty(bottomLabelText)) {
            mBottomTextView.setVisibility(VISIBLE);
        } else {
            mBottomTextView.setVisibility(GONE);
        }
    }

    /**
     * Changes the color of the stripe
     *
     * @param color color value
     */
    public void setStripeColor(int color) {
        // Replaces any stripe drawable from the attributes with a flat ColorDrawable; each call
        // creates a new drawable.
        findViewById(R.id.view_home_info_box_stripe).setBackground(new ColorDrawable(color));
    }

    public void playEntranceAnimation(int itemIndex) {
    }
}

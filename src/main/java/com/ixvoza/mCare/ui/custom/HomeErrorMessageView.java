/*
 * Inflates a notification layout into a FrameLayout and manages its title text. The layout and the
 * title view's id come from XML attributes or from class defaults. setTitleTextView both sets the
 * text and hides the title when there is none. In the layout editor's preview, the whole view
 * starts hidden with an empty title.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.ui.base.MCareTextView;

public class HomeErrorMessageView extends FrameLayout {
    /**
     * Fallback ids used when no attributes are given or one is missing; the layout and title id
     * must match, since the title is looked up by that id in the inflated layout.
     */
    protected static final int DEFAULT_TITLE_TEXT_VIEW_RES_ID = R.id.view_notification_title_text;
    protected static final int DEFAULT_ICON_IMAGE_VIEW_RES_ID = R.drawable.ic_cross_red_inverted;
    protected static final int DEFAULT_LAYOUT_RES_ID = R.layout.view_notification;

    protected ImageView mIconView;
    protected MCareTextView mTitleTextView;
    protected int errorIconDrawableId;

    public HomeErrorMessageView(Context context) {
        super(context);
        initializeLayout(context, null, 0, 0);
    }

    public HomeErrorMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeErrorMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeErrorMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initializeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int layoutId = DEFAULT_LAYOUT_RES_ID;
        int titleTextViewId = DEFAULT_TITLE_TEXT_VIEW_RES_ID;
        errorIconDrawableId = DEFAULT_ICON_IMAGE_VIEW_RES_ID;

        // Only XML attributes trigger a read here; a style passed without attrs leaves every
        // default in place.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HomeErrorMessageView, defStyleAttr, defStyleRes);
            layoutId = attributes.getResourceId(2, DEFAULT_LAYOUT_RES_ID);
            titleTextViewId = attributes.getResourceId(4, DEFAULT_TITLE_TEXT_VIEW_RES_ID);
            errorIconDrawableId = attributes.getResourceId(0, errorIconDrawableId);

            isInEditMode();

            attributes.recycle();
        }

        LayoutInflater.from(context).inflate(layoutId, this);

        mIconView = (ImageView) findViewById(errorIconDrawableId);
        mTitleTextView = (MCareTextView) findViewById(titleTextViewId);

        // In edit mode the title is cleared and collapsed and the view itself is GONE, so previews
        // show no placeholder message.
        if (isInEditMode()) {
            setTitleTextView(null);
            setVisibility(GONE);
        }
    }

    /**
     * Requires the title view to exist in the inflated layout; its CharSequence is returned
     * through toString().
     */
    public String getTitleText() {
        return mTitleTextView.getText().toString();
    }

    public void setTitleTextView(String text) {
        mTitleTextView.setText(text);
        // Null or empty text collapses the title with GONE so it takes no space; any other text
        // makes it VISIBLE.
        mTitleTextView.setVisibility(StringUtils.isNullOrEmpty(text) ? GONE : VISIBLE);
    }
}

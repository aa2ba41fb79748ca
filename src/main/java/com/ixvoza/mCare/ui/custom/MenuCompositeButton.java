/*
 * A vertical menu entry that inflates view_composite_button, which holds a title, a description, a
 * small text line, a left icon and a rotating right icon. Its title and description come from XML
 * attributes through the same five-step fallback: the design-time value, the raw text in the
 * editor, the session language entry at runtime, the raw text, and finally the key. The text
 * setters show a view only when it has non-empty text and hide it otherwise. Callers can reach the
 * extra-content container and the left icon view, and performClick blocks repeat taps for half a
 * second.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.utils.StringUtils;

public class MenuCompositeButton extends MCareLinearLayout {

    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView smallTextView;
    protected ImageView leftIconView;
    protected RotatingAnimatedView rightIconView;

    public MenuCompositeButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0, 0);
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int defaultStyleAttr, int defaultStyleRes) {
        setOrientation(VERTICAL);
        // The layout must be inflated into this view before the findViewById calls below can find
        // the child views.
        LayoutInflater.from(context).inflate(R.layout.view_composite_button, this);

        titleView = (TextView) findViewById(R.id.view_composite_button_title);
        descriptionView = (TextView) findViewById(R.id.view_composite_button_description);
        smallTextView = (TextView) findViewById(R.id.view_composite_button_small_text);
        leftIconView = (ImageView) findViewById(R.id.view_composite_button_left_icon);
        rightIconView = (RotatingAnimatedView) findViewById(R.id.view_composite_button_right_icon);

        if (attributeSet != null || defaultStyleAttr > 0 || defaultStyleRes > 0) {

            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.MenuCompositeButton, defaultStyleAttr, defaultStyleRes);

            // The finally block recycles the TypedArray even if reading an attribute throws.
            try {
                final String titleKey = a.getString(7);
                final String rawTitle = a.getString(8);
                final String titleTextDesign = a.getString(5);
                final String descriptionKey = a.getString(0);
                final String rawDescription = a.getString(1);
                final String descriptionTextDesign = a.getString(4);
                // The default is true, so the layout's icon background is removed only when the
                // attribute is set to false.
                final boolean hasIconBackground = a.getBoolean(3, true);

                String title = null;
                // 1. Design time: Use design time value (if present)
                if (isInEditMode() && !StringUtils.isNullOrEmpty(titleTextDesign)) {
                    title = titleTextDesign;
                }

                // 2. Design time: Use built-in attribute value
                if (isInEditMode() && title == null && !StringUtils.isNullOrEmpty(rawTitle)) {
                    title = rawTitle;
                }

                // 3. Runtime: Get text from session controller
                if (title == null && !isInEditMode() && !StringUtils.isNullOrEmpty(titleKey)) {
                    // When the session yields null for the key, title stays null and steps 4 and 5
                    // still get a chance.
                    title = Session.getInstance().getLanguageEntry(titleKey);
                }

                // 4. If the session controller provides no value, fall back to the built-in attribute value
                if (title == null && !StringUtils.isNullOrEmpty(rawTitle)) {
                    title = rawTitle;
                }

                // 5. Last resort: fall back to the key
                if (title == null && !StringUtils.isNullOrEmpty(titleKey)) {
                    title = titleKey;
                }

                // If no step produced a title, setTitleText hides the title view instead of
                // showing empty text.
                setTitleText(title);
                String description = null;

                // Same as above
                if (isInEditMode() && !StringUtils.isNullOrEmpty(descriptionTextDesign)) {
                    description = descriptionTextDesign;
                }
                if (isInEditMode() && description == null && !StringUtils.isNullOrEmpty(rawDescription)) {
                    description = rawDescription;
                }
                if (description == null && !isInEditMode() && !StringUtils.isNullOrEmpty(descriptionKey)) {
                    description = Session.getInstance().getLanguageEntry(descriptionKey);
                }
                if (description == null && !StringUtils.isNullOrEmpty(rawDescription)) {
                    description = rawDescription;
                }
                if (description == null && !StringUtils.isNullOrEmpty(descriptionKey)) {
                    description = descriptionKey;
                }
                setDescriptionText(description);

                // Icons from the attributes replace the layout's images only when they are set;
                // otherwise the inflated layout's images stay.
                Drawable leftIcon = a.getDrawable(2);
                Drawable rightIcon = a.getDrawable(6);
                if (leftIcon != null) {
                    leftIconView.setImageDrawable(leftIcon);
                }
                if (rightIcon != null) {
                    rightIconView.setImageDrawable(rightIcon);
                }

                if (!hasIconBackground) {
                    leftIconView.setBackgroundResource(0);
                }
            } finally {
                a.recycle();
            }
        }
    }

    public void setLeftIconVisible(boolean isVisible) {
        leftIconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isRightIconActive(int resource) {
        return rightIconView.isActive(resource);
    }

    /**
     * The container is looked up again on each call rather than cached.
     */
    public ViewGroup getContentContainer() {
        return findViewById(R.id.view_composite_button_extracontent);
    }

    public ImageView getLeftIconImageView() {
        return leftIconView;
    }

    @Override
    public boolean performClick() {
        // Clicking is turned off and switched back on 500 ms later, so taps during that window are
        // not handled as clicks.
        this.setClickable(false);
        // A Handler made without a Looper is bound to the calling thread's Looper, so the
        // re-enable runs on the same thread that handled the click.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    MenuCompositeButton.this.setClickable(true);
            }
        }, 500);
        return super.performClick();
    }

    public void setDescriptionText(String descriptionText) {
        // For null or empty text the view is hidden and keeps its old text, which shows again if
        // later text is set.
        if (!StringUtils.isNullOrEmpty(descriptionText)) {
            descriptionView.setText(descriptionText);
            descriptionView.setVisibility(VISIBLE);
        } else {
            descriptionView.setVisibility(GONE);
        }
    }

    public void setLeftIcon(int resId) {
        leftIconView.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        rightIconView.setImageResource(resId);
    }

    public void setSmallText(String smallText) {
        if (!StringUtils.isNullOrEmpty(smallText)) {
            smallTextView.setText(smallText);
            smallTextView.setVisibility(VISIBLE);
        } else {
            smallTextView.setVisibility(GONE);
        }
    }

    public void setTitleText(String titleText) {
        if (!StringUtils.isNullOrEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setTitleTextUnBold(String titleText) {
        setTitleText(titleText);
        // The typeface is reset even when setTitleText has hidden the title. A null typeface with
        // NORMAL style means the default typeface without bold.
        titleView.setTypeface(null, Typeface.NORMAL);
    }

    public void setLeftIcon(Bitmap bitmap) {
        leftIconView.setImageBitmap(bitmap);
    }
}

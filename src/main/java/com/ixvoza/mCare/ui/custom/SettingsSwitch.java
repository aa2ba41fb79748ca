/*
 * Wraps a switch with a name label and a description that shows different text for the on and off
 * states. initializeLayout reads up to nine styled attributes, picks each text through a fallback
 * chain, inflates the child views and sets two listeners on the inner switch. setDescriptionText
 * renders the description from mDescriptionText and mOffDescriptionText and reads the switch's
 * current state, so the switch must be set before any rendering. A user toggle runs the internal
 * listener, which re-renders with animation and then forwards to the external listener; setChecked
 * does the same once, with the internal listener detached.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.TealiumTracker;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.ui.base.MCareSwitch;
import com.ixvoza.mCare.ui.base.MCareTextView;

public class SettingsSwitch extends FrameLayout {

    protected MCareSwitch mSwitch;
    protected MCareTextView mNameTextView;
    /**
     * A TextSwitcher, so setText moves to its other child view while setCurrentText updates the
     * shown child in place.
     */
    protected TextSwitcher mDescriptionTextView;

    /**
     * Last on and off texts passed to setDescriptionText; each state change re-renders from these.
     * Null or empty means no text for that state.
     */
    protected String mDescriptionText = null;
    protected String mOffDescriptionText = null;

    /**
     * Installed on the inner switch, so it runs on user toggles; setChecked detaches it so the
     * description is not rendered twice and the external listener is not called twice.
     */
    protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Animate the description to the new state
            setDescriptionText(mDescriptionText, mOffDescriptionText, true);

            if (mExternalListener != null) {
                mExternalListener.onCheckedChanged(buttonView, isChecked);
            }
        }
    };
    /**
     * Listener supplied through setOnCheckedChangeListener; null means nothing is forwarded.
     */
    protected CompoundButton.OnCheckedChangeListener mExternalListener = null;
    /**
     * Area and info passed to TealiumTracker.trackEvent on each click; while null, clicks are not
     * tracked.
     */
    protected Pair<String, String> mTealiumTrackInfo;

    public SettingsSwitch(Context context) {
        super(context);
        initializeLayout(context, null, 0 ,0);
    }

    public SettingsSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs, 0, 0);
    }

    @TargetApi(11)
    public SettingsSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout(context, attrs, defStyle, 0);
    }

    @TargetApi(21)
    public SettingsSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shared by all constructors.
     */
    private void initializeLayout(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        String name = null;
        String descriptionText = null;
        String offDescriptionText = null;
        boolean isChecked = false;

        // Without attributes or a style there is nothing to read, so obtainStyledAttributes is
        // skipped and the switch starts unchecked with no name or description.
        if (attrs != null || defStyle > 0 || defStyleRes > 0) {
            TypedArray styleArray = context.obtainStyledAttributes(
                    attrs, R.styleable.SettingsSwitch, defStyle, defStyleRes);
            // Attributes are read by their index in the SettingsSwitch styleable; getString gives
            // null for an attribute that is not set.
            String nameKey = styleArray.getString(2);
            String nameValue = styleArray.getString(3);
            String editModeName = styleArray
                    .getString(7);
            String descriptionTextKey = styleArray
                    .getString(0);
            String descriptionValue = styleArray
                    .getString(1);
            String offDescriptionTextKey = styleArray
                    .getString(4);
            String offDescriptionValue = styleArray
                    .getString(5);
            String editModeDescriptionText = styleArray
                    .getString(6);
            isChecked = styleArray.getBoolean(8, false);

            // Edit mode values first, then resolved keys, then raw values, then the keys themselves
            if (isInEditMode() && !StringUtils.isEmpty(editModeName)) {
                name = editModeName;
            }

            if (isInEditMode() && name == null && !StringUtils.isEmpty(nameValue)) {
                name = nameValue;
            }

            // Outside edit mode the key is resolved through the active home first. If resolve
            // gives null, the chain falls through to the raw value and then the key itself. An
            // empty non-null result is kept and hides the label. For example, with a key and a
            // value set and resolve giving null, the name becomes the value.
            if (name == null && !isInEditMode() && !StringUtils.isEmpty(nameKey)) {
                name = ActiveHomeHolder.getInstance().resolve(nameKey);
            }

            if ( name == null && !StringUtils.isEmpty(nameValue)) {
                name = nameValue;
            }
            if ( name == null && !StringUtils.isEmpty(nameKey)) {
                name = nameKey;
            }

            if (isInEditMode() && !StringUtils.isEmpty(editModeDescriptionText)) {
                descriptionText = editModeDescriptionText;
            }

            if (isInEditMode() && descriptionText == null && !StringUtils.isEmpty(descriptionValue)) {
                descriptionText = descriptionValue;
            }

            if (descriptionText == null && !isInEditMode() && !StringUtils.isEmpty(descriptionTextKey)) {
                descriptionText = ActiveHomeHolder.getInstance().resolve(descriptionTextKey);
            }

            if (descriptionText == null && !StringUtils.isEmpty(descriptionValue)) {
                descriptionText = descriptionValue;
            }

            if (descriptionText == null && !StringUtils.isEmpty(descriptionTextKey)) {
                descriptionText = descriptionTextKey;
            }
            mDescriptionText = descriptionText;

            // The off text uses the same edit-mode attribute as the on text, so a layout preview
            // shows one preview text in both states.
            if (isInEditMode() && !StringUtils.isEmpty(editModeDescriptionText)) {
                offDescriptionText = editModeDescriptionText;
            }

            if (isInEditMode() && offDescriptionText == null && !StringUtils.isEmpty(offDescriptionValue)) {
                offDescriptionText = offDescriptionValue;
            }

            if (offDescriptionText == null && !isInEditMode() && !StringUtils.isEmpty(offDescriptionTextKey)) {
                offDescriptionText = ActiveHomeHolder.getInstance().resolve(offDescriptionTextKey);
            }

            if (offDescriptionText == null && !StringUtils.isEmpty(offDescriptionValue)) {
                offDescriptionText = offDescriptionValue;
            }

            if (offDescriptionText == null && !StringUtils.isEmpty(offDescriptionTextKey)) {
                offDescriptionText = offDescriptionTextKey;
            }
            mOffDescriptionText = offDescriptionText;

            // Recycled only after every read; the array must not be used after this.
            styleArray.recycle();
        }

        // Inflating into this adds the layout's views as children, so the findViewById lookups
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_settings_switch, this);
        mSwitch = (MCareSwitch) findViewById(R.id.view_settings_switch_toggle);
        mNameTextView = (MCareTextView) findViewById(R.id.view_settings_switch_text_name);
        mDescriptionTextView = (TextSwitcher) findViewById(R.id.view_settings_switch_text_description);

        setSelected(isChecked);
        // The checked state is set before the internal listener is attached below, so the initial
        // value neither animates nor reaches a listener.
        mSwitch.setChecked(isChecked);
        setNameText(name);
        // Rendered after setChecked because setDescriptionText picks the text from the switch's
        // state; false shows it without animation.
        setDescriptionText(descriptionText, offDescriptionText, false);
        mSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Tracking fires only on clicks of the inner switch; setChecked does not trigger it.
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTealiumTrackInfo != null) {
                    TealiumTracker.trackEvent(mTealiumTrackInfo.first, mTealiumTrackInfo.second);
                }
            }
        });
    }

    /**
     * Null or empty names hide the label instead of leaving a blank line.
     */
    public void setNameText(@Nullable String name) {
        if (StringUtils.isEmpty(name)) {
            mNameTextView.setVisibility(GONE);
        } else {
            mNameTextView.setVisibility(VISIBLE);
            mNameTextView.setText(name);
        }
    }

    /**
     * Stores both texts, then shows the off text when the switch is off and an off text exists,
     * otherwise the on text. For example, off with on text "A" and an empty off text shows "A"; on
     * with an empty on text hides the description even when an off text exists.
     */
    public void setDescriptionText(@Nullable String descriptionText,
            @Nullable String offDescriptionText, boolean animate) {
        mDescriptionText = descriptionText;
        mOffDescriptionText = offDescriptionText;

        if (!mSwitch.isChecked() && !StringUtils.isEmpty(offDescriptionText)) {
            descriptionText = offDescriptionText;
        } else if ((mSwitch.isChecked() || StringUtils.isEmpty(descriptionText)) && (!mSwitch.isChecked() || StringUtils.isEmpty(descriptionText))) {
            descriptionText = null;
        }

        if (StringUtils.isEmpty(descriptionText)) {
            mDescriptionTextView.setVisibility(GONE);
        } else {
            mDescriptionTextView.setVisibility(VISIBLE);

            // setText moves to the TextSwitcher's next child and runs any in and out animations
            // set on it.
            if (animate) {
                mDescriptionTextView.setText(descriptionText);
            } else {
                mDescriptionTextView.setCurrentText(descriptionText);
            }
        }
    }

    /**
     * The state is passed to each MCareTextView child of the TextSwitcher as well, because
     * enabling a view does not enable its children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
        mNameTextView.setEnabled(enabled);
        mDescriptionTextView.setEnabled(enabled);

        // Set state for inner views
        for (int i = 0; i < mDescriptionTextView.getChildCount(); i++) {
            View child = mDescriptionTextView.getChildAt(i);
            if (child instanceof MCareTextView) {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * Nothing happens when the state is unchanged. A change renders the description once and
     * tells the external listener; the internal listener is held off meanwhile.
     */
    public void setChecked(boolean checked) {
        if (checked != isChecked()) {
            // The listener must be reattached after the change so that later user toggles still
            // update the description.
            mSwitch.setOnCheckedChangeListener(null);
            mSwitch.setChecked(checked);
            mSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
            // Animate the description only when the view is attached, laid out and shown
            boolean animate = getWindowToken() != null && ViewCompat.isLaidOut(this) && isShown();
            setDescriptionText(mDescriptionText, mOffDescriptionText, animate);
            if (mExternalListener != null) {
                // The external listener gets the inner switch as buttonView, the same as for a
                // user toggle.
                mExternalListener.onCheckedChanged(mSwitch, checked);
            }
        }
    }

    /**
     * The state lives only in the inner switch; this view keeps no copy.
     */
    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /**
     * Replaces the single external listener; the internal listener stays on the switch, and null
     * stops forwarding.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mExternalListener = listener;
    }

    public void setTealiumTrackInfo(String area, String info) {
        mTealiumTrackInfo = new Pair<>(area, info);
    }
}

package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.TypefaceCache;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edit text with a translated hint and text, sized compound drawables and an optional clear button
 * on the right. It also has validation drawable states and keyboard and selection callbacks.
 */
public class MCareEditText extends AppCompatEditText {

    // When initializing state here they should match whatever is passed in
    //  XML for the sake of the layout editor.
    protected int drawableHeightPx;
    protected int drawableWidthPx;

    protected boolean validatable;
    protected boolean valid;
    protected boolean hasClearButton;


    protected String pageName;

    // used to keep the right drawable
    protected int rightIconResId = 0;

    // used to keep the right icon click listener
    protected View.OnClickListener rightIconClickListener = null;

    private SelectionListener selectionListener;
    KeyboardListener keyboardListener;

    /**
     * Custom drawable states, merged in onCreateDrawableState only while the matching flag is set.
     */
    private static final int[] VALIDATABLE_STATE = {R.attr.state_validatable};
    private static final int[] VALID_STATE = {R.attr.state_valid};


    public MCareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    /**
     * Inflate attributes from MCareEditText attrs
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // renderer hardcoded default values
        drawableHeightPx = DimensionUtils.dpToPx(context, 15.f);
        drawableWidthPx = DimensionUtils.dpToPx(context, 15.f);
        validatable = false;
        valid = false;
        String backgroundKey = null;
        String fontAssetsKey = null;

        // Attributes are read only when there is an attribute set or a style. Without either, only
        // the default font is applied.
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            // fetching styleable attributes
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrIds.MCareEditText, defStyleAttr, defStyleRes);

            // Hint
            String additionalText;
            // Indices are positions in StyleableAttrIds.MCareEditText. The hint resolves from 4, 5
            // and 10, and the text from 15, 16 and 11, both in one order. In edit mode: override,
            // trans entry, raw entry. At run time: session lookup of the entry, trans entry, then
            // the key itself.
            String textEntry = ta.getString(4);
            String textTransEntry = ta.getString(5);
            String textOverride = ta.getString(10);

            // No need in production
            // - nothing will show up
            if (isInEditMode() && !StringUtils.isNullOrEmpty(textOverride)) {
                additionalText = textOverride;
            } else {
                additionalText = null;
            }
            if (isInEditMode() && additionalText == null && !StringUtils.isNullOrEmpty(textTransEntry)) {
                additionalText = textTransEntry;
            }

            if (additionalText == null && !isInEditMode() && !(StringUtils.isNullOrEmpty(textEntry))) {
                Session session = Session.getInstance();
                additionalText = session.getLanguageEntry(textEntry);
            }

            if (additionalText == null && !StringUtils.isNullOrEmpty(textTransEntry)) {
                additionalText = textTransEntry;
            }
            if (additionalText == null && !StringUtils.isNullOrEmpty(textEntry)) {
                additionalText = textEntry;
            }

            this.setHint(additionalText);

            // Text
            textEntry = ta.getString(15);
            textTransEntry = ta.getString(16);
            textOverride = ta.getString(11);

            // No need in production
            // - nothing will show up
            if (isInEditMode() && !StringUtils.isNullOrEmpty(textOverride)) {
                additionalText = textOverride;
            } else {
                additionalText = null;
            }
            if (isInEditMode() && additionalText == null && !StringUtils.isNullOrEmpty(textTransEntry)) {
                additionalText = textTransEntry;
            }

            if (additionalText == null && !isInEditMode() && !(StringUtils.isNullOrEmpty(textEntry))) {
                Session session = Session.getInstance();
                additionalText = session.getLanguageEntry(textEntry);
            }
            if (additionalText == null && !StringUtils.isNullOrEmpty(textTransEntry)) {
                additionalText = textTransEntry;
            }
            if (additionalText == null && !StringUtils.isNullOrEmpty(textEntry)) {
                additionalText = textEntry;
            }
            this.setText(additionalText);

            // dimens
            drawableHeightPx = (int) ta.getDimension(2, drawableHeightPx);
            drawableWidthPx = (int) ta.getDimension(3, drawableWidthPx);

            // Drawables
            if (isInEditMode()) {
                Drawable left = ta.getDrawable(7);
                Drawable top = ta.getDrawable(9);
                Drawable right = ta.getDrawable(8);
                Drawable bottom = ta.getDrawable(6);
                Drawable[] drawables = this.getCompoundDrawables();
                if (left == null) left = drawables[0];
                if (top == null) top = drawables[1];
                if (right == null) right = drawables[2];
                if (bottom == null) bottom = drawables[3];
                if (left != null || top != null || right != null || bottom != null) {
                    this.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
                }
            }
            // Passing the current drawables back through the override resizes them to
            // drawableWidthPx by drawableHeightPx.
            Drawable[] drawables = this.getCompoundDrawables();
            setCompoundDrawables(drawables[0],
                    drawables[1], drawables[2],
                    drawables[3]);

            // Background for all states
            fontAssetsKey = ta.getString(17);
            backgroundKey = ta.getString(0);

            // The clear button is on when the attribute is absent. Its watcher is attached only if
            // the view is enabled at inflation.
            hasClearButton = ta.getBoolean(1, true);

            if (hasClearButton && isEnabled()) {
                // add listener
                this.addTextChangedListener(clearTextWatcher);
            }

            // Appends an all-caps filter and keeps the existing filters.
            if (ta.getBoolean(14, false)) {
                setAllCaps();
            }

            ta.recycle();
        } else {
            fontAssetsKey = "VodafoneRegular.ttf";
        }

        if (!StringUtils.isNullOrEmpty(fontAssetsKey)) {
            setTypeface(fontAssetsKey);
        }

        if (!StringUtils.isNullOrEmpty(backgroundKey)) {
            Drawable drawable = MCareDrawableFactory.getDrawable(context, backgroundKey, isInEditMode());
            setBackground(drawable);
        }


        // Done and Next report the keyboard as closing. Returning false keeps the default IME
        // action handling.
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (keyboardListener != null)
                        keyboardListener.onKeyboardAction(MCareEditText.this, false);
                }
                return false;
            }
        });
    }


    /**
     * Sets the given drawable to the right of the edit text and sets the
     * specified listener as target for when the right icon is pressed
     */
    public void setRightIcon(int resId, View.OnClickListener listener) {
        // set the res Id var with the new resource
        rightIconResId = resId;

        // set the listener on the right icon
        if (listener != null)
            rightIconClickListener = listener;

        // Now show this icon on screen
        setDrawableRightResId(resId);

        // set the right drawable click listener
        setOnRightIconClickListener(listener);

        // Clearing both icon and listener restores the clear watcher when hasClearButton is set.
        // Any other call removes the watcher in a posted message, so it can still fire until that
        // message runs. A null listener keeps the previous rightIconClickListener.
        if (resId == 0 && listener == null) {
            if (hasClearButton) {
                // re-add the text change listener
                removeTextChangedListener(clearTextWatcher);
                addTextChangedListener(clearTextWatcher);
            }
        } else {
            // remove the text change listener
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    removeTextChangedListener(clearTextWatcher);
                }
            });
        }
    }


    /**
     * While there is text, shows the cross icon with the clear action. On empty text, removes
     * both.
     */
    protected TextWatcher clearTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Nothing to do here
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing to do here
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                setDrawableRightResId(R.drawable.ic_cross_grey_inverted);
                setOnRightIconClickListener(clearClickListener);
            } else if (s.length() < 1) {
                setDrawableRightResId(0);
                setOnRightIconClickListener(null);
            }
        }
    };

    /**
     * Logs a "clear text" event under pageName, or under the activity's screen name when pageName
     * is empty. With neither, only the text is cleared. Clearing the text makes clearTextWatcher
     * hide the cross.
     */
    protected OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker tracker = KoinJavaComponent.get(AnalyticsTracker.class);
            if (!TextUtils.isEmpty(pageName)) {
                tracker.trackScreenEvent(pageName, "clear text");
            } else {
                Context context = v.getContext();
                if (context instanceof ActivityBase) {
                    tracker.trackScreenEvent(((ActivityBase) context).getScreenName(),
                            "clear text");
                }
            }
            // Right Drawable Clicked !
            // set text field text to empty
            setText("");
        }
    };

    /**
     * Forces the text to be set in all caps.
     */
    public void setAllCaps() {
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(this.getFilters()));
        filters.add(new InputFilter.AllCaps());
        this.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /**
     * Retrieve the height in pixels for the internal drawables.
     */
    @SuppressWarnings("unused")
    public int getDrawableHeightPx() {
        return drawableHeightPx;
    }

    /**
     * Retrieve the width in pixels for the internal drawables.
     */
    @SuppressWarnings("unused")
    public int getDrawableWidthPx() {
        return drawableWidthPx;
    }

    /**
     * Set the height in pixels for the internal drawables.
     */
    @SuppressWarnings("unused")
    public void setDrawableHeightPx(int drawableHeightPx) {
        this.drawableHeightPx = drawableHeightPx;
    }

    /**
     * Set the width in pixels for the internal drawables.
     */
    @SuppressWarnings("unused")
    public void setDrawableWidthPx(int drawableWidthPx) {
        this.drawableWidthPx = drawableWidthPx;
    }

    // region Validatable Editor
    @SuppressWarnings({"unused", "SameParameterValue"})
    public void setValidatable(boolean state) {
        this.validatable = state;
        refreshDrawableState();
        invalidate();
    }

    @SuppressWarnings("unused")
    public void setValid(boolean state) {
        this.valid = state;
        refreshDrawableState();
        invalidate();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots, one each for VALIDATABLE_STATE and VALID_STATE. mergeDrawableStates
        // needs free space in the array for every state it adds.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (validatable) {
            mergeDrawableStates(drawableState, VALIDATABLE_STATE);
        }
        if (valid) {
            mergeDrawableStates(drawableState, VALID_STATE);
        }
        return drawableState;
    }
    // endregion


    /**
     * Override focus change event to notify keyboard listener
     *
     * @param focused
     * @param direction
     * @param previouslyFocusedRect
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // The listener receives true both when gaining and when losing focus.
        if (keyboardListener != null) {
            keyboardListener.onKeyboardAction(MCareEditText.this, true);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // Back released before the IME handles it reports the keyboard as closing. Super still
        // handles the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardListener != null) {
                keyboardListener.onKeyboardAction(MCareEditText.this, false);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Notifies the selection listener of any selection change on the edit text
     *
     * @param selStart
     * @param selEnd
     */

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (selectionListener != null) {
            selectionListener.onSelectionChange(selStart, selEnd);
        }
    }

    /**
     * Sets the drawables with the configured width and height.
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // setCompoundDrawablesWithIntrinsicBounds also ends here, so every non-null drawable is
        // drawn at drawableWidthPx by drawableHeightPx instead of its intrinsic size. Zero in
        // either dimension keeps the bounds the caller gave.
        if (this.drawableWidthPx != 0 && this.drawableHeightPx != 0) {
            if (left != null) {
                left.setBounds(0, 0, this.drawableWidthPx, this.drawableHeightPx);
            }
            if (top != null) {
                top.setBounds(0, 0, this.drawableWidthPx, this.drawableHeightPx);
            }
            if (right != null) {
                right.setBounds(0, 0, this.drawableWidthPx, this.drawableHeightPx);
            }
            if (bottom != null) {
                bottom.setBounds(0, 0, this.drawableWidthPx, this.drawableHeightPx);
            }
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Sets the Right Drawable associated with Resources id 'resId', or removes it when 'resId' is 0.
     * Use '{@link #setRightIcon(int, View.OnClickListener)}' method
     * to avoid conflict with clear field icon.
     *
     * @param resId
     */

    public void setDrawableRightResId(int resId) {
        // Slot 2 is the right side. Passing 0 removes it; the other sides are passed back
        // unchanged.
        Drawable[] compoundDrawables = getCompoundDrawables();
        if (resId == 0) {
            compoundDrawables[2] = null;
        } else {
            compoundDrawables[2] = this.getResources().getDrawable(resId, null);
        }
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]);
    }

    /**
     * Sets the Left Drawable associated with Resources id 'resId', or removes it when 'resId' is 0.
     *
     * @param resId
     */

    public void setDrawableLeftResId(int resId) {
        // Slot 0 is the left side. Passing 0 removes it; the other sides are kept.
        Drawable[] compoundDrawables = getCompoundDrawables();
        if (resId == 0) {
            compoundDrawables[0] = null;
        } else {
            compoundDrawables[0] = this.getResources().getDrawable(resId, null);
        }
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]);
    }

    /**
     * Slot 1 is the top side. Passing 0 removes it; the other sides are kept.
     */
    public void setDrawableTopResId(int resId) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        if (resId == 0) {
            compoundDrawables[1] = null;
        } else {
            compoundDrawables[1] = this.getResources().getDrawable(resId, null);
        }
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]);
    }

    /**
     * Slot 3 is the bottom side. Passing 0 removes it; the other sides are kept.
     */
    public void setDrawableBottomResId(int resId) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        if (resId == 0) {
            compoundDrawables[3] = null;
        } else {
            compoundDrawables[3] = this.getResources().getDrawable(resId, null);
        }
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]);
    }


    /**
     * Uses the specified listener as target for when the right icon is pressed
     *
     * @param listener
     */
    protected void setOnRightIconClickListener(final View.OnClickListener listener) {
        // A null listener removes the whole touch listener, not only the icon action.
        if (listener == null) {
            setOnTouchListener(null);
        } else {
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Right Drawable lies only on the ACTION_UP moment
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Counts as a hit when a right drawable exists and the view-relative x of
                        // the release is at or right of getWidth() minus the right drawable's
                        // width. Returning false below lets normal touch handling continue.
                        Drawable right = getCompoundDrawables()[2];
                        if (right != null && event.getX() >= (getWidth() - right.getBounds().width())) {
                            // Right Drawable clicked !
                            listener.onClick(MCareEditText.this);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Sets custom right icon listener without changing the clear text icon field.
     * Be aware of your responsibility for having a clear field button or not ...
     *
     * @param listener
     */
    @SuppressWarnings("unused")
    public void setCustomOnRightIconClickListener(View.OnClickListener listener) {

        // If clearTextWatcher is attached, the next text change replaces this listener.
        this.rightIconClickListener = listener;
        this.setOnRightIconClickListener(listener);
    }

    public void setTypeface(String fontAssetPath) {
        if (!StringUtils.isNullOrEmpty(fontAssetPath)) {
            setTypeface(TypefaceCache.getTypeface(getContext(), fontAssetPath));
        }
    }

    public void setOnSelectionChangedListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setOnKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * focused is true from focus changes, and false on Done, Next or Back.
     */
    public interface KeyboardListener {
        void onKeyboardAction(MCareEditText edit, boolean focused);
    }

    public interface SelectionListener {
        void onSelectionChange(int start, int end);
    }

    /**
     * Enables or disables the 'X' field clear icon on the right.
     * The clear text watcher is removed here; it is added again when a right icon is reset.
     *
     * @param hasClearButton
     */
    public void setHasClearButton(boolean hasClearButton) {
        // remove text listener in case the field had previously the button
        removeTextChangedListener(clearTextWatcher);

        this.hasClearButton = hasClearButton;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}

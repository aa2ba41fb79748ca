package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.annotation.IntRange;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.rows.DividerRow;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.ui.rows.Row;
import com.ixvoza.mCare.ui.rows.RowViewHolder;
import com.ixvoza.mCare.ui.rows.LargeTextRow;
import com.ixvoza.mCare.utils.ArrayUtils;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that shows the selected entry of a value list and, when clicked, opens a DropDownDialog
 * placed next to itself to pick another entry. With no selection (index -1) it shows the hint text
 * in hintColor.
 */
public class MCareComboBox extends MCareButton {
    protected int maxPopupHeight;
    protected int popupOffset;

    protected OnItemSelectedListener onItemSelectedListener;
    protected List<CharSequence> values;

    protected int selectedItem;
    protected String hintText;
    protected int hintColor;
    protected ColorStateList textColors;
    protected int gravity;
    protected DropDownDialog dropDownDialog;
    /**
     * When true, selectedItem is updated before the listener is called, so getSelectedItem()
     * inside a callback returns the new index. When false, callbacks still see the previous index.
     */
    protected boolean selectItemBeforeEvents = false;

    /**
     * Constructs an MCareComboBox
     *
     * @param context the View context
     * @param attrs   optional attributes
     */
    public MCareComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    /**
     * Click handling override
     *
     * @return super.performClick()
     */
    @Override
    public boolean performClick() {
        if (values == null) {
            return super.performClick();
        }
        // The view is made focusable in touch mode only long enough for requestFocus() to succeed
        // on a touch, then reverted so later touches act as plain clicks. The dialog's cancel()
        // clears this focus again.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
        // A new dialog is built on each click, so it always uses the current values and the view's
        // current position on screen.
        dropDownDialog = new DropDownDialog(getContext());
        dropDownDialog.show();
        return super.performClick();
    }

    public void setSelectItemBeforeEvents(boolean bSelect) {
        selectItemBeforeEvents = bSelect;
    }

    /**
     * Sets the list of values to be displayed
     *
     * @param values the value list
     */
    public void setValues(List<CharSequence> values) {
        setValuesWithIndex(values, 0, gravity);
    }

    /**
     * An initialIndex of -1 selects nothing and shows the hint. An index at or past the end throws
     * before the stored values are replaced.
     */
    public void setValuesWithIndex(List<CharSequence> values, @IntRange(from = -1) int initialIndex, int gravity) {
        if (initialIndex >= values.size()) {
            throw new IllegalArgumentException("Invalid value for initialValue");
        }

        // Copy our own copy of values with capacity, to avoid resize
        this.values = new ArrayList<>(values.size());
        this.values.addAll(values);

        // Gravity is stored as well as applied, because the dropdown rows reuse it for their text.
        this.gravity = gravity;
        setGravity(gravity);

        // Reset so the new list's text and colour are always applied, as in init.
        selectedItem = -2;
        setSelectedItem(initialIndex);
    }

    /**
     * Sets the values list as raw strings
     *
     * @param values the values list
     */
    public void setValuesAsString(List<String> values) {
        setValuesAsStringWithIndex(values, 0);
    }

    public void setValuesAsStringWithIndex(List<String> values, @IntRange(from = -1) int initialIndex) {
        List<CharSequence> convertedList = new ArrayList<>(values.size());

        for (String item : values) {
            convertedList.add(item);
        }

        setValuesWithIndex(convertedList, initialIndex, gravity);
    }

    /**
     * Sets the values list as keys
     *
     * @param values the values list
     */
    public void setValuesAsStringFromKeys(List<String> values) {
        setValuesAsStringFromKeysWithIndex(values, 0);
    }

    public void setValuesAsStringFromKeysWithIndex(List<String> values, @IntRange(from = -1) int initialIndex) {
        Session accountManager = Session.getInstance();

        List<CharSequence> convertedList = new ArrayList<>(values.size());

        for (String item : values) {
            // Keys are resolved once here. The stored values do not follow later changes to a
            // key's text.
            convertedList.add(accountManager.getStringOrKey(item));
        }

        setValuesWithIndex(convertedList, initialIndex, gravity);
    }

    public CharSequence getValue() {
        // This covers both -1 (no selection) and the -2 that init sets before the first selection.
        if (selectedItem < 0 || selectedItem >= values.size()) {
            return null;
        }

        return values.get(getSelectedItem());
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Sets the selected item in the list
     *
     * @param itemIndex the index of the item
     */
    public void setSelectedItem(@IntRange(from = -1) int itemIndex) {
        // Captured before any assignment, so the equality check below compares against the
        // previous index even after selectItemBeforeEvents has overwritten selectedItem.
        int oldSelectedItem = selectedItem;
        if (selectItemBeforeEvents) {
            selectedItem = itemIndex;
        }

        // Only checked once values exist. During init without entries, values is null and the
        // index read from XML defaults to -1.
        if (values != null && itemIndex >= values.size()) {
            throw new IllegalArgumentException("itemIndex argument must be a valid item index");
        }

        // Selecting the index that is already current leaves the text unchanged and reports
        // onNothingSelected, not onItemSelected.
        if (oldSelectedItem == itemIndex) {
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onNothingSelected(this);
            }
            return;
        } else if (itemIndex == -1) {
            setText(hintText);
            setTextColor(hintColor);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onNothingSelected(this);
            }
        } else {
            setText(values.get(itemIndex));
            setTextColor(textColors);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, itemIndex);
            }
        }

        if (!selectItemBeforeEvents) {
            selectedItem = itemIndex;
        }
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getHintText() {
        return hintText;
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private void init(Context context, AttributeSet attributeSet, int defaultStyleAttr, int defaultStyleRes) {
        maxPopupHeight = DimensionUtils.dpToPx(context, 200.0F);
        popupOffset = DimensionUtils.dpToPx(context, 7.0F);

        onItemSelectedListener = null;
        // -2 equals neither a valid index nor -1, so the first setSelectedItem call, even with -1,
        // always applies the text and colour.
        selectedItem = -2;
        values = null;
        hintText = null;
        hintColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_CC);
        // Captures the button's own colours before the hint colour is applied, so they can be
        // restored when an item is selected.
        textColors = getTextColors();
        gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        int initialIndex = -1;

        // Without attributes or style defaults there is nothing to read. The box then starts with
        // no values and index -1, showing the hint.
        if (attributeSet != null || defaultStyleAttr > 0 || defaultStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.MCareComboBox, defaultStyleAttr, defaultStyleRes);

            String hintKey = a.getString(4);
            String rawHint = a.getString(5);
            String designTimeHint = a.getString(6);

            // 1. For design time, use the preview hint (if present)
            if (isInEditMode() && !StringUtils.isNullOrEmpty(designTimeHint)) {
                hintText = designTimeHint;
            }

            // 2. For design time, use the raw hint (if no preview hint is present)
            if (isInEditMode() && hintText == null && !StringUtils.isNullOrEmpty(rawHint)) {
                hintText = rawHint;
            }

            // 3. At runtime, resolve the hint key to its text
            if (hintText == null && !isInEditMode() && !StringUtils.isNullOrEmpty(hintKey)) {
                hintText = Session.getInstance().getLanguageEntry(hintKey);
            }

            // 4. Fall back to the raw hint
            if (hintText == null && !StringUtils.isNullOrEmpty(rawHint)) {
                hintText = rawHint;
            }

            // 5. Last resort - if all else fails, use the hint key from XML to make clear what the problem is.
            if (hintText == null && !StringUtils.isNullOrEmpty(hintKey)) {
                hintText = hintKey;
            }

            hintColor = a.getColor(3, hintColor);

            CharSequence[] entries = a.getTextArray(9);
            CharSequence[] keyEntries = a.getTextArray(8);

            // Plain entries and key entries may differ in length. The longer array sets the item
            // count, and item i combines entries[i] with keyEntries[i]. Example: 3 entries and 5
            // keys give 5 values, and the last two come from keys only.
            int maxSize = Math.max(entries == null ? 0 : entries.length, keyEntries == null ? 0 : keyEntries.length);

            if (maxSize > 0) {
                values = new ArrayList<>(maxSize);
                for (int index = 0; index < maxSize; index++) {
                    CharSequence rawValue = ArrayUtils.hasMinLength(entries, index + 1) ? entries[index] : null;
                    CharSequence keyValue = ArrayUtils.hasMinLength(keyEntries, index + 1) ? keyEntries[index] : null;
                    // A resolved key wins over the plain entry at the same index.
                    String resolvedValue = Session.getInstance().getLanguageEntry((String) keyValue);

                    if (resolvedValue != null) {
                        rawValue = resolvedValue;
                    }

                    // When neither source gives text, a visible placeholder is used so later
                    // indices stay aligned with their entries.
                    if (rawValue == null) {
                        AppLogger.logWarning(AppLogger.LogCategory.UI, "Found null entry [index: " + index + "]");
                        rawValue = "(null)";
                    }

                    values.add(rawValue);
                }
            }
            // Read after the values are built, because setSelectedItem below throws for an index
            // past the end.
            initialIndex = a.getInt(0, -1);
            maxPopupHeight = a.getDimensionPixelSize(1, maxPopupHeight);
            popupOffset = a.getDimensionPixelSize(2, popupOffset);
            gravity = a.getInt(7, gravity);
            a.recycle();
        }
        setGravity(gravity);
        setSelectedItem(initialIndex);
    }

    /**
     * Interface that provides callbacks for selection events
     */
    public interface OnItemSelectedListener {
        /**
         * Called when an item is selected
         *
         * @param parent    the combo box
         * @param itemIndex the index of the selected item
         */
        void onItemSelected(MCareComboBox parent, int itemIndex);

        /**
         * Called when no item is selected
         *
         * @param parent the combo box
         */
        void onNothingSelected(MCareComboBox parent);
    }

    /**
     * A popup dialog that is positioned next to the combo box instead of in the middle of the screen.
     */
    private class DropDownDialog extends Dialog {
        protected MaskedLinearLayout maskLayout;
        protected RecyclerScrollView recyclerView;
        protected boolean opensBelow;

        public DropDownDialog(final Context context) {
            super(context, R.style.MCareComboBox__DropDown);

            // The view's context must be an Activity, or this cast fails.
            Rect screenBounds = DimensionUtils.getDisplaySize(MCareComboBox.this.getContext());
            final Rect viewBounds = DimensionUtils.getViewBounds(MCareComboBox.this);

            // Measure how much free space we have above and below the view.
            int spaceBelow = screenBounds.bottom - viewBounds.bottom - popupOffset;
            int spaceAbove = viewBounds.top - screenBounds.top - popupOffset;

            // Opens toward the larger free area. Equal space opens below.
            opensBelow = spaceAbove <= spaceBelow;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            // Make the popup window background transparent.
            getWindow().setBackgroundDrawableResource(R.color.PALETTE_Local_Transparent);

            // Load the popup layout and initialize its sub-layouts:
            setContentView(opensBelow ? R.layout.view_combo_box_popup_below : R.layout.view_combo_box_popup_above);
            maskLayout = findViewById(R.id.view_combo_box_popup_mask_layout);
            recyclerView = maskLayout.findViewById(R.id.view_combo_box_popup_recycler_view);

            // Configure margins of recycler view rows to be equal to the combo box' padding.
            recyclerView.setDefaultRowMarginLeft(getPaddingLeft());
            recyclerView.setDefaultRowMarginRight(getPaddingRight());

            // Add all"rows" to the recycler view:
            boolean firstRow = true;
            int dividerColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_CC);

            // Dividers go only between items, so item i sits at row position 2*i and dividers at
            // odd positions. rowSelectListener relies on this. Example: 3 items occupy positions
            // 0, 2 and 4.
            for (CharSequence value : values) {
                if (firstRow) {
                    firstRow = false;
                } else {
                    recyclerView.addRow(new DividerRow(dividerColor, 0, 0));
                }

                Row row = new LargeTextRow(value, gravity);
                row.setOnRowClickListener(rowSelectListener);
                recyclerView.addRow(row);
            }
            final Context finalContext = context;

            // Hook a global layout listener to props up the popup layout.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the sizing and the opening animation run only on the
                    // first layout pass.
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    // The height needed to show every row plus the recycler's vertical margins. It
                    // is then capped by maxPopupHeight and by the free space on the chosen side.
                    int optimalPopupHeight = recyclerView.getViewsHeight() + marginLayoutParams.bottomMargin + marginLayoutParams.topMargin;

                    int cornerRadius = finalContext.getResources().getDimensionPixelSize(R.dimen.view_clickable_corner_radius);
                    WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
                    windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    // Ensure the popup layout os aligned with the text in the combo box
                    windowLayoutParams.x = viewBounds.left + cornerRadius;
                    // Get the combo box width, align the popup to it.
                    windowLayoutParams.width = viewBounds.width();
                    // Set the computed popup height.
                    windowLayoutParams.height = Math.min(maxPopupHeight, optimalPopupHeight);
                    // Example with view top 400, bottom 500, offset 7 and a popup height of 150.
                    // Opening below gives y = 500 + 50 + 7 = 557. Opening above gives y = 400 + 50
                    // - 150 - 7 = 293.
                    if (opensBelow) {
                        // Limit popup height to available space, if not enough for all items.
                        windowLayoutParams.height = Math.min(windowLayoutParams.height, spaceBelow);
                        // Place popup below the combo box.
                        windowLayoutParams.y = viewBounds.bottom + viewBounds.height() / 2 + popupOffset;
                    } else {
                        // Limit popup height to available space, if not enough for all items.
                        windowLayoutParams.height = Math.min(windowLayoutParams.height, spaceAbove);
                        // Place popup above the combo box.
                        windowLayoutParams.y = viewBounds.top + viewBounds.height() / 2 - windowLayoutParams.height - popupOffset;
                    }

                    // Apply the layout.
                    getWindow().setAttributes(windowLayoutParams);

                    // Animate the mask.
                    maskLayout.setMaskFractions(0f, 0f, 0f, 1f);
                    // The mask starts with one fraction at 1, which hides the whole list. The
                    // update listener shrinks the bottom fraction (opening below) or the top
                    // fraction (opening above) to 0, revealing the list from the edge nearest the
                    // combo box.
                    animator = new ValueAnimator();
                    animator.setFloatValues(0, 1);
                    Resources resources = finalContext.getResources();
                    animator.setDuration(resources.getInteger(R.integer.tm_default_interactive_transition_time_ms));
                    animator.setInterpolator(AnimationUtils.loadInterpolator(finalContext, R.interpolator.decelerate_factor_3));
                    animator.addUpdateListener(animatorUpdateListener);
                    animator.start();
                }
            });
        }

        protected ValueAnimator animator;

        /**
         * Listener for selecting items in recycler.
         */
        protected Row.OnRowClickListener rowSelectListener = new Row.OnRowClickListener() {
            @Override
            public void onRowClick(RowViewHolder viewHolder, Row row) {
                // Rows alternate with dividers, so halve the row position to get the item index.
                int itemIndex = recyclerView.indexOfRow(row) / 2;
                setSelectedItem(itemIndex);
                cancel();
            }
        };

        protected ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (opensBelow) {
                    maskLayout.setMaskFractions(0f, 0f, 0f, 1f - (float) animation.getAnimatedValue());
                } else {
                    maskLayout.setMaskFractions(0f, 1f - (float) animation.getAnimatedValue(), 0f, 0f);
                }
            }
        };

        @Override
        public void cancel() {

            // Stops the opening run and replays it from 1 to 0, so the list closes behind the
            // mask. The dialog itself is cancelled only when this reverse run ends.
            animator.cancel();
            animator.setFloatValues(1, 0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DropDownDialog.super.cancel();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            // Focus taken in performClick is given up as soon as closing starts.
            MCareComboBox.this.clearFocus();
        }
    }
}

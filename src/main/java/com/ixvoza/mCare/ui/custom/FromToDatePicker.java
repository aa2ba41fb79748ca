package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.util.DateUtils;
import com.ixvoza.mCare.util.StringUtils;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareRelativeLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.picker.MCareDatePicker;
import com.ixvoza.mCare.ui.custom.picker.MCarePickerRecyclerView;
import com.ixvoza.mCare.ui.custom.picker.PickerContract;

import java.util.Calendar;

/**
 * Customized date picker. It does have two options in which we might land, FROM date and TO date.
 * The date picker is customized according to those two options.
 * There are minimum and maximum possible date values. If needed, those values might be customized.
 */
public class FromToDatePicker extends RelativeLayout {

    /**
     * Sentinel for a side with no date chosen. A stored time is compared against it before it is
     * used as a timestamp.
     */
    protected static final long NO_TIME_DEFINED = -1;
    protected static final String DATE_DIVIDER = "/";

    protected MCareTextView mErrorView;
    private MCareRelativeLayout mFromContainer;
    protected TextView mFromValue;
    private ImageView mFromIcon;
    private MCareRelativeLayout mToContainer;
    protected TextView mToValue;
    private ImageView mToIcon;
    private MCareButton mDatePickerButton;
    private MCareRelativeLayout mPickerContainer;
    private ImageView mDatePickerReset;

    private MCareDatePicker mDatePicker;

    enum PickerState {OPEN, OPENING, CLOSING, CLOSED}

    enum PickerSelection {NOT_SELECTED, FROM_SELECTED, TO_SELECTED}

    private PickerState mPickerState = PickerState.CLOSED;
    private PickerSelection mCurrentPickerSelected = PickerSelection.NOT_SELECTED;

    protected long mFromTime = NO_TIME_DEFINED;
    protected long mToTime = NO_TIME_DEFINED;

    /**
     * Field initializers run before the constructor body, so both bounds are already set when
     * inflateLayout passes them to MCareDatePicker.
     */
    protected Calendar mMinDate = DateUtils.addToDate(System.currentTimeMillis(), 1, -28);
    protected Calendar mMaxDate = DateUtils.toCalendar(System.currentTimeMillis());

    protected DateChangeListener mListener;

    /**
     * Interface to notify about changes on dates or reset them.
     */
    public interface DateChangeListener {

        void onPickerReset();

        void onDateChanged(Calendar from, Calendar to);
    }

    /**
     * Constructs a {@link FromToDatePicker}, using the given context and with the defined style attributes given in {@link AttributeSet}
     *
     * @param context       A {@link Context} configured for use with this custom view.
     * @param attrs         Attributes of the view, passed to the parent layout.
     * @param defStyleAttr  Default style attribute, passed to the parent layout.
     */
    public FromToDatePicker(@NonNull Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must come before setCurrentPickerSelected, because handlePickerSelected uses the
        // inflated containers, icons and error view.
        inflateLayout(context);

        setCurrentPickerSelected(PickerSelection.NOT_SELECTED);
    }

    public FromToDatePicker(@NonNull Context context) {
        this(context, null);
    }

    public FromToDatePicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set listener to this date picker.
     *
     * @param listener    {@link DateChangeListener} to notify about user interactions.
     */
    public void setOnDateChangeListener(DateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Set maximum possible date.
     *
     * @param maxDate {@link Calendar} to define maximum possible date.
     */
    public void setMaxDate(Calendar maxDate) {
        // A null argument is ignored and the previous bound is kept. The stored bound is applied
        // again by handleMaximumAndMinimumValues each time the picker opens or switches side.
        if (maxDate != null) {
            mMaxDate = maxDate;
            mDatePicker.setMaxDate(maxDate);
        }
    }

    /**
     * Set minimum possible date.
     *
     * @param minDate {@link Calendar} to define minimum possible date.
     */
    public void setMinDate(Calendar minDate) {
        if (minDate != null) {
            mMinDate = minDate;
            mDatePicker.setMinDate(minDate);
        }
    }

    /**
     * Initialize internal views.
     *
     * @param context    {@link Context} configured for use with this custom view.
     */
    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_from_to_date_picker, this, true);

        mErrorView = (MCareTextView) findViewById(R.id.tv_error);

        mFromContainer = (MCareRelativeLayout) findViewById(R.id.rl_from_container);
        mFromValue = (TextView) findViewById(R.id.tv_from_value);
        mFromIcon = (ImageView) findViewById(R.id.iv_from_icon);

        mToContainer = (MCareRelativeLayout) findViewById(R.id.rl_to_container);
        mToValue = (TextView) findViewById(R.id.tv_to_value);
        mToIcon = (ImageView) findViewById(R.id.iv_to_icon);

        // This relies only on mFromValue and mToValue, which must be looked up before this call.
        resetPickerValues();

        mPickerContainer = (MCareRelativeLayout) findViewById(R.id.rl_picker_container);

        mDatePickerButton = (MCareButton) findViewById(R.id.b_select_date);

        MCarePickerRecyclerView daysPicker = (MCarePickerRecyclerView) findViewById(R.id.rv_days);
        MCarePickerRecyclerView monthsPicker = (MCarePickerRecyclerView) findViewById(R.id.rv_months);
        MCarePickerRecyclerView yearsPicker = (MCarePickerRecyclerView) findViewById(R.id.rv_years);

        mDatePicker = new MCareDatePicker(daysPicker, monthsPicker, yearsPicker, mMinDate, mMaxDate, new PickerContract.ValuesChangeListener() {
            @Override
            public void onValuesChanged(PickerContract.ValuesChangeListener.PickerUpdateState state) {
                // The confirm button is disabled while the wheels report UPDATING, so a date
                // cannot be read halfway through a scroll.
                mDatePickerButton.setEnabled(state != PickerContract.ValuesChangeListener.PickerUpdateState.UPDATING);
            }
        });

        mDatePickerReset = (ImageView) findViewById(R.id.iv_redo);
        mDatePickerReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePickerResetClicked();
            }
        });

        mFromContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePickerClicked(PickerSelection.FROM_SELECTED);
            }
        });

        mToContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePickerClicked(PickerSelection.TO_SELECTED);
            }
        });

        mDatePickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDatePickerButtonClicked();
            }
        });
    }

    /**
     * Callback to handle when the picker was reset.
     */
    protected void handlePickerResetClicked() {
        // Does nothing until at least one side has a date. The listener is notified before the
        // values are cleared. collapsePicker has no effect unless the picker is fully OPEN.
        if (mFromTime != NO_TIME_DEFINED || mToTime != NO_TIME_DEFINED) {
            if (mListener != null) mListener.onPickerReset();

            resetPickerValues();
            collapsePicker();
        }
    }

    /**
     * Handle a click on the picker, depending on who was selected, the FROM or TO day
     *
     * @param selection    The selection, either FROM or TO
     */
    private void handlePickerClicked(PickerSelection selection) {
        // Clicks during the open or close animation are ignored, so the state cannot change until
        // the animation ends.
        if (getPickerState() != PickerState.CLOSING && getPickerState() != PickerState.OPENING) {

            togglePicker(selection);
        }
    }

    /**
     * Callback that handles when the button to pick the date is selected.
     */
    private void handleDatePickerButtonClicked() {
        Calendar calendar = DateUtils.createCalendar(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDay());
        String formattedDate = DateUtils.formatDate(calendar, DATE_DIVIDER);

        // Nothing is reported if the chosen day matches the one already stored. An unset side is
        // reported as mMinDate or mMaxDate, so the listener always gets a non-null range.
        if (shouldNotifyChanges(getCurrentPickerSelected(), calendar.getTimeInMillis())) {
            updatePickerValues(getCurrentPickerSelected(), formattedDate, calendar.getTimeInMillis());

            signalDateChanged(mFromTime != NO_TIME_DEFINED ? DateUtils.toCalendar(mFromTime) : mMinDate,
                    mToTime != NO_TIME_DEFINED ? DateUtils.toCalendar(mToTime) : mMaxDate);
        }

        // Confirming FROM moves straight on to TO. If the picker is OPEN, togglePicker switches
        // sides without collapsing. Confirming TO closes the picker.
        if (getCurrentPickerSelected() == PickerSelection.TO_SELECTED) {
            collapsePicker();
        } else {
            togglePicker(PickerSelection.TO_SELECTED);
        }
    }

    /**
     * Checks if a given value should raise a callback or not.
     *
     * @param selection    Date selection type, either FROM or TO
     * @param time         Timestamp of the selected date
     * @return True if the timestamp differs from the one already stored for the selection, false otherwise.
     */
    private boolean shouldNotifyChanges(PickerSelection selection, long time) {
        // Returns false only when the stored time for the same side is equal. Any selection other
        // than FROM or TO returns true.
        if (selection == PickerSelection.TO_SELECTED && mToTime == time) {
            return false;
        }

        return selection != PickerSelection.FROM_SELECTED || mFromTime != time;
    }

    /**
     * Set initial values for both {@code From} and {@code To} dates.
     */
    protected void resetPickerValues() {
        // Restores the placeholder labels, parsed as HTML, and clears both stored times.
        mToValue.setText(Html.fromHtml(StringUtils.getText("texts.screen.last.movements.summary.picker.until.date.button")));
        mToTime = NO_TIME_DEFINED;

        mFromValue.setText(Html.fromHtml(StringUtils.getText("texts.screen.last.movements.summary.picker.from.date.button")));
        mFromTime = NO_TIME_DEFINED;
    }

    /**
     * Updates the displayed date and the stored timestamp for the given selection.
     *
     * @param selection    Date selection type, either {@link PickerSelection#FROM_SELECTED} or {@link PickerSelection#TO_SELECTED}
     * @param dateText     String that represents the date selected
     * @param time         Timestamp of the selected date
     */
    private void updatePickerValues(PickerSelection selection, String dateText, long time) {
        if (selection == PickerSelection.TO_SELECTED) {
            mToValue.setText(dateText);
            mToTime = time;

        } else if (selection == PickerSelection.FROM_SELECTED) {
            mFromValue.setText(dateText);
            mFromTime = time;
        }
    }

    /**
     * Applies the maximum and minimum possible values to the picker for the given selection.
     *
     * @param selection    Date selection type, either {@link PickerSelection#FROM_SELECTED} or {@link PickerSelection#TO_SELECTED}
     */
    protected void handleMaximumAndMinimumValues(PickerSelection selection) {
        // A chosen TO date caps the FROM picker, and a chosen FROM date is the floor of the TO
        // picker. Both bounds are set every time, because the previous side may have narrowed one
        // of them.
        switch (selection) {
            case FROM_SELECTED: {
                if (mToTime != NO_TIME_DEFINED) {
                    mDatePicker.setMaxTime(mToTime);
                } else {
                    mDatePicker.setMaxDate(mMaxDate);
                }

                mDatePicker.setMinDate(mMinDate);
                break;
            }
            case TO_SELECTED: {
                if (mFromTime != NO_TIME_DEFINED) {
                    mDatePicker.setMinTime(mFromTime);
                } else {
                    mDatePicker.setMinDate(mMinDate);
                }

                mDatePicker.setMaxDate(mMaxDate);
                break;
            }
        }
    }

    /**
     * Handle which view is selected, being it the FROM or TO date, handles visually the selection,
     * by adding or removing a color to it.
     *
     * @param selection    Date selection type, either {@link PickerSelection#FROM_SELECTED} or {@link PickerSelection#TO_SELECTED}
     */
    private void handlePickerSelected(PickerSelection selection) {

        // The container border turns red while the error view is visible and blue otherwise.
        mPickerContainer.setBackground(ContextCompat.getDrawable(getContext(), mErrorView.getVisibility() == View.VISIBLE ? R.drawable.bg_generic_rect_border_rounded_red : R.drawable.bg_generic_rect_border_rounded_blue));

        switch (selection) {
            case FROM_SELECTED: {
                // The wheels start at the stored date, or at the current time if this side is
                // unset.
                mDatePicker.setSelectedTime(getCurrentTime(selection));

                mFromContainer.setBackground(ContextCompat.getDrawable(
                        getContext(), mErrorView.getVisibility() == View.VISIBLE ? R.drawable.bg_generic_rect_border_rounded_red_selector : R.drawable.bg_generic_rect_border_rounded_blue_selector
                ));

                mFromIcon.setImageResource(R.drawable.ic_arrow_simple_up_grey);

                mToContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_generic_rect_border_rounded_grey_selector));
                mToIcon.setImageResource(R.drawable.ic_arrow_simple_down_grey);

                break;
            }
            case TO_SELECTED: {
                mDatePicker.setSelectedTime(getCurrentTime(selection));

                mToContainer.setBackground(ContextCompat.getDrawable(
                        getContext(), mErrorView.getVisibility() == View.VISIBLE ? R.drawable.bg_generic_rect_border_rounded_red_selector : R.drawable.bg_generic_rect_border_rounded_blue_selector
                ));
                mToIcon.setImageResource(R.drawable.ic_arrow_simple_up_grey);

                mFromContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_generic_rect_border_rounded_grey_selector));
                mFromIcon.setImageResource(R.drawable.ic_arrow_simple_down_grey);
                break;
            }
            case NOT_SELECTED: {
                mToContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_generic_rect_border_rounded_grey_selector));
                mToIcon.setImageResource(R.drawable.ic_arrow_simple_down_grey);

                mFromContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_generic_rect_border_rounded_grey_selector));
                mFromIcon.setImageResource(R.drawable.ic_arrow_simple_down_grey);
                break;
            }
        }
    }

    /**
     * Open or close the date picker, and mark the current option selected.
     *
     * @param selection    Involved at the moment, "From" or "To".
     */
    private void togglePicker(PickerSelection selection) {
        // Bounds are applied even when nothing else changes. During OPENING or CLOSING the
        // open/closed state and the selection stay untouched.
        handleMaximumAndMinimumValues(selection);

        // If OPEN, the same side collapses and the other side switches. If CLOSED, the picker
        // expands. Any other state does nothing.
        if (getPickerState() == PickerState.OPEN) {
            if (mCurrentPickerSelected == selection) {
                collapsePicker();

            } else {
                setCurrentPickerSelected(selection);
            }

        } else if (getPickerState() == PickerState.CLOSED) {
            expandPicker(selection);
        }
    }

    /**
     * Notifies interested parties, if they exist, that a date has change.
     *
     * @param from    From date
     * @param to      End date
     */
    protected void signalDateChanged(Calendar from, Calendar to) {
        if (mListener != null) {
            mListener.onDateChanged(from, to);
        }
    }

    /**
     * @return Time defined on "from" and "to" fields, or the current date time.
     */
    private long getCurrentTime(PickerSelection selection) {
        // Falls back to the current time for an unset side or for NOT_SELECTED.
        if (selection == PickerSelection.FROM_SELECTED) {
            return mFromTime != NO_TIME_DEFINED ? mFromTime : System.currentTimeMillis();

        } else if (selection == PickerSelection.TO_SELECTED) {
            return mToTime != NO_TIME_DEFINED ? mToTime : System.currentTimeMillis();
        }

        return System.currentTimeMillis();
    }

    /**
     * Sets new {@link PickerState}.
     *
     * @param state New state to set.
     */
    private synchronized void setPickerState(PickerState state) {
        // All state reads and writes go through these synchronized accessors.
        mPickerState = state;
    }

    /**
     * @return The current state of the picker.
     */
    private synchronized PickerState getPickerState() {
        return mPickerState;
    }

    /**
     * Set new {@link PickerSelection} selected and updates the view related.
     *
     * @param selection New selection to set.
     */
    private synchronized void setCurrentPickerSelected(PickerSelection selection) {
        mCurrentPickerSelected = selection;

        handlePickerSelected(selection);
    }

    /**
     * @return Current picker selection.
     */
    private synchronized PickerSelection getCurrentPickerSelected() {
        return mCurrentPickerSelected;

    }

    /**
     * Expands the picker, animating its height.
     *
     * @param selection    Either "From" or "To" {@link PickerSelection}.
     */
    protected void expandPicker(final PickerSelection selection) {
        if (getPickerState() == PickerState.CLOSED) {
            // The state is set before the animation starts, so further expand or toggle requests
            // are rejected until it ends.
            setPickerState(PickerState.OPENING);

            // Target height is 250dp in pixels. For example, a density of 2.0 gives 500px.
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
            // Starts at 1px rather than 0, and the first frame's 0 is also raised to 1, so the
            // container never has zero height while expanding.
            mPickerContainer.getLayoutParams().height = 1;
            mPickerContainer.setVisibility(View.VISIBLE);
            Animation animation = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    int pxValue = (int) (height * interpolatedTime);
                    mPickerContainer.getLayoutParams().height = pxValue == 0 ? 1 : pxValue;
                    mPickerContainer.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The side is highlighted and marked selected only once the animation has
                    // finished.
                    setCurrentPickerSelected(selection);
                    setPickerState(PickerState.OPEN);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Pixel height divided by density gives about 250 ms on any screen. For example, 500px
            // / 2.0 = 250.
            animation.setDuration((int) (height / mPickerContainer.getContext().getResources().getDisplayMetrics().density));

            mPickerContainer.startAnimation(animation);
        }
    }

    /**
     * Collapse the picker to its original state, hiding it's contents
     */
    public void collapsePicker() {
        // Only an OPEN picker collapses. Calls made while it is animating or already closed are
        // ignored.
        if (getPickerState() == PickerState.OPEN) {
            setPickerState(PickerState.CLOSING);

            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
            Animation animation = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // On the last frame the container is hidden instead of being set to zero
                    // height. The next expand resets the height to 1px.
                    if (interpolatedTime == 1) {
                        mPickerContainer.setVisibility(View.GONE);

                    } else {
                        mPickerContainer.getLayoutParams().height = height - (int) (height * interpolatedTime);
                        mPickerContainer.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The selection is cleared and the state set to CLOSED only after the
                    // animation ends, so clicks stay blocked until then.
                    setCurrentPickerSelected(PickerSelection.NOT_SELECTED);
                    setPickerState(PickerState.CLOSED);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animation.setDuration((int) (height / mPickerContainer.getContext().getResources().getDisplayMetrics().density));
            mPickerContainer.startAnimation(animation);
        }
    }
}

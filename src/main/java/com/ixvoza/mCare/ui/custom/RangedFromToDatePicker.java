/*
 * Adds a range check to FromToDatePicker: a chosen range must not end before it starts, must lie
 * inside a validity window and may span at most a set number of days. The window and the default
 * range are taken from the current time and AppPreferences when the picker is built.
 * signalDateChanged runs the checks and passes only ranges that pass to the listener, otherwise
 * showing a filled-in error text. The reset handlers restore the default range saved by
 * setRangedInterval.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.data.settings.AppPreferences;
import com.ixvoza.mCare.utils.DateUtils;

import java.util.Calendar;

public class RangedFromToDatePicker extends FromToDatePicker {
    private int mRangedInterval;
    /**
     * Default range bounds, restored by resetPickerValues.
     */
    private long mOriginalFromTime;
    private long mOriginalToTime;
    /**
     * Window a range must fit in: by default from getDataInterval days ago up to now.
     */
    private Calendar mMinDateToBeValid;
    private Calendar mMaxDateToBeValid;


    public RangedFromToDatePicker(@NonNull Context context) {
        this(context, null);
    }

    public RangedFromToDatePicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangedFromToDatePicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Picker limits reach 28 years each way; the narrower validity window is checked
        // separately in signalDateChanged.
        mMinDate = DateUtils.getCalendarWithOffset(System.currentTimeMillis(), Calendar.YEAR, -28);
        mMaxDate = DateUtils.getCalendarWithOffset(System.currentTimeMillis(), Calendar.YEAR, 28);
        mMinDateToBeValid = DateUtils.getCalendarWithOffset(System.currentTimeMillis(), Calendar.DAY_OF_MONTH, -AppPreferences.getDataInterval());
        mMaxDateToBeValid = DateUtils.getCalendar(System.currentTimeMillis());
        setRangedInterval(AppPreferences.getSearchInterval());
        resetPickerValues();
    }

    public void setRangedInterval(int interval) {
        mRangedInterval = interval;
        // The default range ends now and starts interval days earlier; the current times are
        // filled in only while still -1, so a range already chosen is kept.
        long fromTime = DateUtils.getCalendarWithOffset(System.currentTimeMillis(), Calendar.DAY_OF_MONTH, -mRangedInterval).getTimeInMillis();
        if (mFromTime == -1L) mFromTime = fromTime;
        mOriginalFromTime = fromTime;

        long toTime = DateUtils.getCalendar(System.currentTimeMillis()).getTimeInMillis();
        if (mToTime == -1L) mToTime = toTime;
        mOriginalToTime = toTime;
    }

    /**
     * Fills the start, end and range placeholders of the translated text with the chosen dates and
     * the allowed span.
     */
    private void showRangeInvalidMessage(final Calendar from, final Calendar to) {
        String plainText = ActiveHomeHolder.getInstance().getText("texts.screen.last.communications.date.invalid");
        String formattedText = plainText.replace("{{start_date}}", DateUtils.formatDate(from, "/"));
        formattedText = formattedText.replace("{{end_date}}", DateUtils.formatDate(to, "/"));
        formattedText = formattedText.replace("{{range}}", Integer.toString(mRangedInterval));
        mErrorView.setText(formattedText);
        mErrorView.setVisibility(VISIBLE);
    }

    private void showDateOutsideBoundsMessage() {
        String plainText = ActiveHomeHolder.getInstance().getText("texts.screen.last.communications.date.outbounds");
        String formattedText = plainText.replace("{{date_minimum}}", DateUtils.formatDate(mMinDateToBeValid, "/"));
        formattedText = formattedText.replace("{{date_maximum}}", DateUtils.formatDate(mMaxDateToBeValid, "/"));
        mErrorView.setText(formattedText);
        mErrorView.setVisibility(VISIBLE);
    }

    private void showFromDateBiggerThanToDateMessage() {
        mErrorView.setText(ActiveHomeHolder.getInstance().getText("texts.screen.last.communications.date.start.bigger.end.message"));
        mErrorView.setVisibility(VISIBLE);
    }

    /**
     * A null argument keeps the current bound; the Calendar itself is stored, so the caller's
     * later changes to it move the bound.
     */
    public void setMaxDateToBeValid(Calendar maxDate){
        if(maxDate!=null) {
            mMaxDateToBeValid = maxDate;
        }
    }

    public void setMinDateToBeValid(Calendar minDate){
        if(minDate!=null) {
            mMinDateToBeValid = minDate;
        }
    }

    @Override
    protected void signalDateChanged(final Calendar from, final Calendar to) {
        // Checks run only with a listener attached, in order: reversed range, then outside the
        // window, then a span over mRangedInterval. With interval 30, a day count of 31 shows the
        // range message; 30 hides the error and notifies the listener.
        if (mListener != null) {
            if(to.before(from)) {
                showFromDateBiggerThanToDateMessage();
                return;
            }
            if (from.before(mMinDateToBeValid) || to.after(mMaxDateToBeValid)) {
                showDateOutsideBoundsMessage();
                return;
            }
            long range = DateUtils.getDaysBetween(from, to);
            if (range < 0 || range > mRangedInterval) {
                showRangeInvalidMessage(from, to);
            } else {
                mErrorView.setVisibility(GONE);
                mListener.onDateChanged(from, to);
            }
        }
    }

    /**
     * Left empty, so no adjustment follows a selection; limits are checked in signalDateChanged.
     */
    @Override
    protected void handleMaximumAndMinimumValues(PickerSelection selection) {
    }

    @Override
    protected void handlePickerResetClicked() {
        // Does nothing when the range already equals the defaults; otherwise the listener hears of
        // the reset before values are restored and the picker collapses.
        if( mFromTime != mOriginalFromTime || mToTime != mOriginalToTime ) {
            if (mListener != null) {
                mListener.onPickerReset();
            }
            resetPickerValues();
            collapsePicker();
        }
    }

    @Override
    protected void resetPickerValues() {
        // Skips the reset until both times are set; in the constructor setRangedInterval fills any
        // unset time first.
        if( (mFromTime == -1L) || (mToTime == -1L) ) {
            return;
        }

        mToValue.setText(DateUtils.formatDate(DateUtils.getCalendar(mOriginalToTime), "/"));
        mToTime = mOriginalToTime;
        mFromValue.setText(DateUtils.formatDate(DateUtils.getCalendar(mOriginalFromTime), "/"));
        mFromTime = mOriginalFromTime;
        if( mErrorView.getVisibility() == VISIBLE ) {
            mErrorView.setVisibility(GONE);
        }
    }

}

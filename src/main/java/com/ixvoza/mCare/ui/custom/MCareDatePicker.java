/*
 * Builds a date entry from three drop-down boxes for day, month and year, plus an error text view
 * inflated from a stub. Each list starts with an empty entry at position 0, so any field can stay
 * unset. A change in any box runs updateDateFields, which rebuilds the day list to fit the chosen
 * month and year and keeps the selected day where it can. getDate assembles a Date only once all
 * three boxes are set, and validateField shows or hides the error text according to hasValidDate.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.resources.Styleable;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.ui.base.MCareTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MCareDatePicker extends LinearLayout {

    /**
     * Attributes
     */
    private static final int DEFAULT_ERROR_TEXT_VIEW_LAYOUT_ID = R.layout.view_validated_radio_group_error_light;
    /**
     * The year list runs from the current year to 30 years ahead inclusive, so 31 years follow the
     * empty entry.
     */
    private static int YEARS_DISPLAYED = 30;

    /**
     * Views
     */
    private MCareComboBox mDateDay;
    private MCareComboBox mDateMonth;
    private MCareComboBox mDateYear;
    private MCareTextView mErrorTextView;

    /**
     * One listener serves all three boxes, so any selection change resizes the day list;
     * updateDays detaches it while it swaps the day values.
     */
    protected MCareComboBox.OnItemSelectedListener dateChangeListener = new MCareComboBox.OnItemSelectedListener()
    {

        @Override
        public void onNothingSelected(MCareComboBox parent) {
        }

        @Override
        public void onItemSelected(MCareComboBox parent, int position)
        {
            updateDateFields();
        }

    };

    public MCareDatePicker(Context context) {
        super(context);
        initializeLayout(context, null, 0, 0);
    }

    public MCareDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MCareDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MCareDatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Configures this view's layout from the XML attributes.
     *
     * @param attrs The attribute set from the View XML.
     */
    private void initializeLayout(Context context, AttributeSet attrs, int defaultStyle, int defaultStyleRes) {
        int errorTextViewLayoutId = DEFAULT_ERROR_TEXT_VIEW_LAYOUT_ID;
        String errorMessage = null;
        // Styled attributes are read only when XML or a default style can supply them. Index 0 is
        // the message key, 1 the default message and 2 the error layout; without them the default
        // layout is used and no message is set.
        if (attrs != null || defaultStyle > 0 || defaultStyleRes > 0) {
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, Styleable.MCareDatePicker, defaultStyle, defaultStyleRes);
            errorTextViewLayoutId = mTypedArray.getResourceId(2, DEFAULT_ERROR_TEXT_VIEW_LAYOUT_ID);
            String errorMessageKey = mTypedArray.getString(0);
            String defaultErrorMessageKey = mTypedArray.getString(1);
            String translatedErrorMessage = null;
            if (!StringUtils.isNullOrEmpty(errorMessageKey)) {
                translatedErrorMessage = ActiveHomeHolder.getInstance().findText(errorMessageKey);
            }
            // A translation, when found, replaces the default message. Without one, a non-empty
            // default is kept and an empty one becomes null, e.g. key "k" untranslated with
            // default "D" keeps "D".
            if (translatedErrorMessage != null || StringUtils.isNullOrEmpty(defaultErrorMessageKey)) {
                defaultErrorMessageKey = translatedErrorMessage;
            }
            // Fall back to the raw key when neither a translation nor a default message exists
            if (defaultErrorMessageKey == null && !StringUtils.isNullOrEmpty(errorMessageKey)) {
                errorMessage = errorMessageKey;
            } else {
                errorMessage = defaultErrorMessageKey;
            }
            mTypedArray.recycle();
        }
        inflate(getContext(), R.layout.view_date_picker, this);
        this.mDateDay = (MCareComboBox) findViewById(R.id.form_dd_date_day);
        this.mDateMonth = (MCareComboBox) findViewById(R.id.form_dd_date_month);
        this.mDateYear = (MCareComboBox) findViewById(R.id.form_dd_date_year);
        // Fills days 1 to 31 before any month or year is known; listeners are attached only after
        // all three lists are filled, so this setup does not run updateDateFields.
        updateDays(31);
        populateMonths();
        populateYears();
        this.mDateDay.setOnItemSelectedListener(this.dateChangeListener);
        this.mDateMonth.setOnItemSelectedListener(this.dateChangeListener);
        this.mDateYear.setOnItemSelectedListener(this.dateChangeListener);
        
        this.mDateDay.setSelectItemBeforeEvents(true);
        this.mDateMonth.setSelectItemBeforeEvents(true);
        this.mDateYear.setSelectItemBeforeEvents(true);


        // The inflated error view takes the stub's id, so a later lookup of that id finds the text
        // view instead of the stub.
        ViewStub mViewStub = (ViewStub)this.findViewById(R.id.view_date_picker_error_message);
        mViewStub.setLayoutResource(errorTextViewLayoutId);
        mViewStub.setInflatedId(R.id.view_date_picker_error_message);
        mErrorTextView = (MCareTextView) mViewStub.inflate();
        if (errorMessage != null) {
            mErrorTextView.setText(errorMessage);
        }
    }

    /**
     * Day count is the real length of the chosen month in the chosen year, the chosen month in the
     * current year when no year is set, or 31 when no month is set; February with a leap year
     * selected gives 29.
     */
    void updateDateFields() {
        Calendar tempDate = Calendar.getInstance();
        if (this.mDateMonth.getValue() != null && this.mDateYear.getValue() != null) {
            tempDate.setTime(new GregorianCalendar(getSelectedYear(), getSelectedMonth(), 1).getTime());
            updateDays(tempDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (this.mDateMonth.getValue() != null) {
            tempDate.setTime((new GregorianCalendar(getCurrentYear(), getSelectedMonth(), 1)).getTime());
            updateDays(tempDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            updateDays(31);
        }
    }

    /**
     * Day n sits at index n after the empty entry, so the selected day number doubles as its
     * index; it is clamped to the new last day, e.g. day 31 in a 30-day month becomes index 30.
     */
    private void updateDays(int numberOfDays) {
        int selectedIndex = getSelectedDay(); //get the current selected day
        ArrayList<CharSequence> values = new ArrayList<CharSequence>();
        values.add(null);
        for (int day = 1; day < numberOfDays+1; day++) {
            values.add(String.valueOf(day));
        }
        // The listener is removed while values are replaced and restored after, so any selection
        // event raised by setValues does not re-enter updateDateFields.
        MCareComboBox.OnItemSelectedListener selectionListener = this.mDateDay.getOnItemSelectedListener();
        this.mDateDay.setOnItemSelectedListener(null);
        this.mDateDay.setValues(values, Math.min(values.size()-1, selectedIndex));
        this.mDateDay.setOnItemSelectedListener(selectionListener);
    }

    private void populateMonths() {
        ArrayList<CharSequence> values = new ArrayList<CharSequence>();
        values.add(null);
        CharSequence[] localeValues = this.getResources().getTextArray(R.array.str_global_months_resid);

        values.addAll(Arrays.asList(localeValues));
        this.mDateMonth.setValues(values);
    }

    private void populateYears() {
        ArrayList<CharSequence> values = new ArrayList<CharSequence>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        values.add(null);
        for (int year = currentYear; year <= currentYear+YEARS_DISPLAYED; year++) {
            values.add(String.valueOf(year));
        }
        this.mDateYear.setValues(values);
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Turns the 1-based list position into Calendar's 0-based month, e.g. March at position 3
     * gives 2; -1 means no month is chosen.
     */
    private int getSelectedMonth() {
        if (this.mDateMonth.getValue() != null) {
            return this.mDateMonth.getSelectedItem()-1;
        } else {
            return -1;
        }
    }

    private int getSelectedYear() {
        if (this.mDateYear.getValue() != null) {
            return Integer.parseInt(this.mDateYear.getValue().toString());
        } else {
            return -1;
        }

    }

    private int getSelectedDay() {
        if (this.mDateDay.getValue() != null) {
            return Integer.parseInt(this.mDateDay.getValue().toString());
        } else {
            return -1;
        }

    }

    /**
     * Null while any field is unset; otherwise the Date falls at the start of the chosen day in
     * the default time zone.
     */
    private Date dateBuilder() {
        if (this.mDateDay.getValue() == null || this.mDateMonth.getValue() == null || this.mDateYear.getValue() == null) {
            return null;
        }
        return (new GregorianCalendar(getSelectedYear(), getSelectedMonth(), getSelectedDay())).getTime();
    }

    public Date getDate() {
        return dateBuilder();
    }

    /**
     * Position 1 holds the current year, so a date two years ahead selects position 3; the month
     * goes to its Calendar month plus one and the day to its own number. Day is set last, after
     * any day-list rebuild the month change may cause.
     */
    public void setDate(Date date) {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTime(date);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int deltaYear = tempCal.get(Calendar.YEAR) - currentYear;
        this.mDateYear.setSelectedItem(deltaYear+1);
        this.mDateMonth.setSelectedItem(tempCal.get(Calendar.MONTH)+1);
        this.mDateDay.setSelectedItem(tempCal.get(Calendar.DATE));
    }

    /**
     * An entirely empty picker counts as valid and a partly filled one as invalid. A full date,
     * which sits at the start of its day, is valid only if it is not before the current instant.
     */
    public boolean hasValidDate() {
        if (getDate() == null) {
            if (this.mDateDay.getValue() == null && this.mDateMonth.getValue() == null && this.mDateYear.getValue() == null) {
                return true;
            } else {
                return false;
            }
        } else {
            return !getDate().before(new Date());
        }
    }

    public void validateField() {
        if (!hasValidDate()) {
            mErrorTextView.setVisibility(View.VISIBLE);
        } else {
            mErrorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text as given, without the key lookup applied to the XML attribute.
     */
    public void setErrorMessage(String message) {
        this.mErrorTextView.setText(message);
    }
}

/*
 * Wraps a RadioGroup and an error label in a vertical layout so that a choice can be checked and a
 * message shown when nothing is selected. init inflates the inner layout, picks the error text
 * from attributes and language entries, inflates the error view from a stub and hides it. addView
 * then sends every other child, such as buttons declared inside this view in XML, into the inner
 * group. Selecting an option forwards the event to the caller's listener and hides the error.
 * validate checks for a selection and shows or hides the error through setState, the only place
 * the label's visibility changes.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ViewParentUtils;

public class ValidatedRadioGroup extends LinearLayout{
    /**
     * The caller's listener, set through setOnCheckedChangeListener; it may be null, and the
     * internal listener checks for that.
     */
    protected RadioGroup.OnCheckedChangeListener checkedChangeListener;

    protected MCareTextView errorText;
    protected RadioGroup radioGroup;
    /**
     * Installed on the inner group in init. Any change, including the -1 that clearCheck reports,
     * hides the error through setState(null).
     */
    protected RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if(checkedChangeListener != null) {
                        checkedChangeListener.onCheckedChanged(group, checkedId);
                    }
                    setState(null);

        }
    };

    public ValidatedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        checkedChangeListener = null;

        int errorResId = R.layout.view_validated_radio_group_error_light;

        String errorTxt = null;
        // The only constructor passes zero for both style values, so this branch runs exactly when
        // attributes are present.
        if (!(attrs == null && defStyle <= 0 && defStyleRes <= 0)) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValidatedRadioGroup, defStyle, defStyleRes);
            // attribute indexes: 0 = language key, 1 = error text, 2 = error layout
            String key = a.getString(0);
            errorResId = a.getResourceId(2, R.layout.view_validated_radio_group_error_light);
            errorTxt = a.getString(1);
            String hint = null;

            // Precedence example: if key "k" resolves to "Pick one", the text is "Pick one". If
            // "k" resolves to null and the error attribute is "Required", "Required" stays. If
            // both fail, the key "k" itself is shown. With no key and no error attribute, the text
            // stays null.
            if(!StringUtils.isEmpty(key))
                hint = Session.getInstance().getLanguageEntry(key);

            if (hint != null || StringUtils.isEmpty(errorTxt))
                errorTxt = hint;

            if (errorTxt == null && !StringUtils.isEmpty(key))
                errorTxt = key;

            a.recycle();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view sends the container and the stub through the overridden addView,
        // whose id check keeps them here rather than inside the radio group.
        inflater.inflate(R.layout.view_validated_radio_group, this, true);

        radioGroup = (RadioGroup) findViewById(R.id.view_validated_radio_group_container);

        final ViewStub errorTextStub = (ViewStub) findViewById(R.id.view_validated_radio_group_text_view);
        // The inflated label takes the stub's id, so it also passes addView's id check and lands
        // in this layout.
        errorTextStub.setLayoutResource(errorResId);
        errorTextStub.setInflatedId(R.id.view_validated_radio_group_text_view);
        errorText = (MCareTextView) errorTextStub.inflate();

        errorText.setText(errorTxt);
        setState(null);

        radioGroup.setOnCheckedChangeListener(checkedListener);
        // Order matters: the orientation that the LinearLayout constructor read from XML is handed
        // to the inner group first, and then this view is forced vertical so the group and the
        // label stack.
        radioGroup.setOrientation(getOrientation());
        setOrientation(LinearLayout.VERTICAL);
    }

    public void clearSelection(){
        radioGroup.clearCheck();
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        // Children declared inside this view in XML are added after init has run, so radioGroup
        // already exists when they are redirected.
        if(view.getId() == R.id.view_validated_radio_group_text_view || view.getId() == R.id.view_validated_radio_group_container){
            super.addView(view, index, params);
        }
        else {
            // LinearLayout params are copied as margins plus weight and gravity, so a child keeps
            // its weighting inside the RadioGroup. Plain margin params keep only their margins,
            // and any other params are passed on unchanged.
            if (params instanceof  LinearLayout.LayoutParams){
                RadioGroup.LayoutParams newParams = new RadioGroup.LayoutParams((MarginLayoutParams)params);
                newParams.weight = ((LinearLayout.LayoutParams)params).weight;
                newParams.gravity = ((LinearLayout.LayoutParams)params).gravity;
                radioGroup.addView(view, index, newParams);
            } else if (params instanceof MarginLayoutParams) {
                RadioGroup.LayoutParams newParams = new RadioGroup.LayoutParams((MarginLayoutParams)params);
                radioGroup.addView(view, index, newParams);
            } else {
                radioGroup.addView(view, index, params);
            }
        }
    }

    /**
     * RadioGroup reports -1 when nothing is checked; an id of 0 is also treated as no selection.
     */
    public boolean hasSelection(){
        return radioGroup.getCheckedRadioButtonId()!=-1 && radioGroup.getCheckedRadioButtonId()!=0;
    }

    /**
     * Side effect: shows the error when nothing is selected and hides it otherwise.
     */
    public Boolean validate(){
        boolean result = hasSelection();
        setState(result);
        return result;
    }

    @IdRes
    public int getCheckedRadioButtonId() {
        return radioGroup.getCheckedRadioButtonId();
    }

    @Override
    protected void onAttachedToWindow() {
        // A fixed size set on this view moves to the inner group while this view wraps content.
        // For example, a 200px height limits the options area, and the error label adds its own
        // height below. MATCH_PARENT and WRAP_CONTENT are negative and are left as they are.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        ViewGroup.LayoutParams childLayoutParams = radioGroup.getLayoutParams();
        if(layoutParams.height > 0){
            childLayoutParams.height = layoutParams.height;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if(layoutParams.width > 0){
            childLayoutParams.width = layoutParams.width;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        super.onAttachedToWindow();
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener){
        checkedChangeListener = listener;
    }

    /**
     * null and true both hide the label and only false shows it, so callers pass null to reset
     * without claiming the input is valid.
     */
    public void setState(@Nullable Boolean validated){
        if(getLayoutTransition() != null && ViewParentUtils.hasAncestorOfType(this, RecyclerScrollView.class)) { // don't animate the parent hierarchy inside a RecyclerScrollView
            getLayoutTransition().setAnimateParentHierarchy(false);
        }
        if (validated == null) {
            errorText.setVisibility(View.GONE);
        }
        else if (validated) {
            errorText.setVisibility(View.GONE);
        }
        else {
            errorText.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Groups several validated edit texts, taken from an inflatable layout, behind one shared error
 * message. initializeLayout inflates a container with two stubs, fills one with the error text
 * view and the other with the edit-text layout, then registers each ValidatedEditText found there
 * by its tag, turns off its own error view and attaches mListener. When any field's error
 * visibility changes, updateErrorTextView scans the fields and shows the first error message it
 * finds or hides the shared view.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.resources.Styleable;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ViewUtils;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultipleValidatedEditText extends MCareLinearLayout {

    /**
     * Attributes
     */
    private static final int DEFAULT_ERROR_TEXT_VIEW_LAYOUT_ID =
            R.layout.view_validated_edit_text_error_light;
    private static final int DEFAULT_EDIT_TEXT_LAYOUT_ID =
            R.layout.view_validated_edit_text_input_shadowed_phone;

    /**
     * Views
     */
    private MCareTextView mErrorTextView;
    /**
     * Keyed by each field's tag text; a second field with the same tag replaces the first.
     */
    private HashMap<String, ValidatedEditText> mEditTexts;

    /**
     * Ignores the reported visibility and recomputes the shared message from every registered
     * field.
     */
    private ValidatedEditText.ErrorTextViewVisibilityChangeListener mListener = new ValidatedEditText.ErrorTextViewVisibilityChangeListener() {
        @Override
        public void OnErrorTextViewVisibilityChanged(int visibility) {
            updateErrorTextView();
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MultipleValidatedEditText(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initializeLayout(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultipleValidatedEditText(Context context, AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initializeLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The shorter constructors both pass through the three-argument one, which runs
     * initializeLayout.
     */
    public MultipleValidatedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleValidatedEditText(Context context) {
        this(context, null);
    }

    private void initializeLayout(Context context, AttributeSet attrs,
                                  int defaultStyle, int defaultStyleRes) {
        this.setOrientation(VERTICAL);
        this.mEditTexts = new HashMap<>();
        int editTextErrorLayoutResource = DEFAULT_ERROR_TEXT_VIEW_LAYOUT_ID;
        int editTextLayoutResource = DEFAULT_EDIT_TEXT_LAYOUT_ID;
        // Index 0 of the styleable is the edit-text layout and index 1 the error layout; without
        // XML or a style the defaults apply.
        if(attrs != null || defaultStyle > 0 || defaultStyleRes > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    Styleable.MultipleValidatedEditText, defaultStyle,
                    defaultStyleRes);
            editTextErrorLayoutResource = typedArray.getResourceId(
                    1,
                    DEFAULT_ERROR_TEXT_VIEW_LAYOUT_ID);
            editTextLayoutResource = typedArray.getResourceId(
                    0,
                    DEFAULT_EDIT_TEXT_LAYOUT_ID);
            typedArray.recycle();
        }
        LayoutInflater.from(context).inflate(
                R.layout.view_multiple_validated_edit_text, this, true);
        ViewStub errorViewStub =
                (ViewStub) findViewById(R.id.view_multiple_validated_edit_text_text_view);
        errorViewStub.setLayoutResource(editTextErrorLayoutResource);
        ViewStub editTextViewStub =
                (ViewStub) findViewById(R.id.view_multiple_validated_edit_text_edit_text);
        editTextViewStub.setLayoutResource(editTextLayoutResource);
        // Each stub gets its layout resource before inflate is called, and the cast requires the
        // edit-text layout's root to be a MCareLinearLayout.
        this.mErrorTextView = (MCareTextView) errorViewStub.inflate();
        this.getEditTextsFromLayout((MCareLinearLayout) editTextViewStub.inflate());
    }

    private void updateErrorTextView() {
        // HashMap iteration order is unspecified, so when several fields are invalid the message
        // shown is not tied to their order on screen. An INVALID field with an empty error string
        // is passed over.
        for (ValidatedEditText editText : this.mEditTexts.values()) {
            if (editText.mCurrentState == ValidatedEditText.ValidationState.INVALID &&
                    !StringUtils.isNullOrEmpty(
                            editText.getErrorString())) {
                this.mErrorTextView.setVisibility(VISIBLE);
                this.mErrorTextView.setText(editText.getErrorString());
                return;
            }
        }

        //No error was found, hide the error text view
        this.mErrorTextView.setVisibility(GONE);
    }

    /**
     * Returns a new list, so changes to it do not alter the registered fields; its order follows
     * the map.
     */
    public List<ValidatedEditText> getEditTexts() {
        return new ArrayList<>(mEditTexts.values());
    }

    public ValidatedEditText getEditTextByTag(String tag) {
        return this.mEditTexts.get(tag);
    }

    private void getEditTextsFromLayout(MCareLinearLayout editTextLayout) {
        List<View> viewList = ViewUtils.getAllChildViews(editTextLayout);
        for (View view : viewList) {
            if (view instanceof ValidatedEditText) {
                ValidatedEditText editText = (ValidatedEditText) view;
                editText.setShowErrorTextView(false);
                editText.setErrorTextViewVisibilityChangeListener(mListener);
                // Each ValidatedEditText in the layout must carry a tag, since a null tag makes
                // toString throw NullPointerException here.
                this.mEditTexts.put(editText.getTag().toString(), editText);
            }
        }
    }
}

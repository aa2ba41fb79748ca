package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;

/**
 * Custom TextView used mainly for form fields' error states feedback.
 */
public class MCareErrorTextView extends LinearLayout {

    private MCareTextView errorBody;


    /**
     * @param context Context in which this {@link View} is being used.
     * @param attrs Optional XML attributes for this {@link View}.
     * @param defStyle Optional style for this {@link View}.
     */
    public MCareErrorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * @param context Context in which this {@link View} is being used.
     * @param attrs Optional XML attributes for this {@link View}.
     */
    public MCareErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * @param context Context in which this {@link View} is being used.
     */
    public MCareErrorTextView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Initializes the view, inflating the error layout and binding its body text.
     *
     * @param context {@link Context} in which the {@link View} is being displayed.
     */
    private void initView(Context context) {

            // Inflating with a null root drops the layout_ attributes of the inflated root, so
            // addView applies this LinearLayout's default layout params.
            View inflated = inflate(getContext(), R.layout.view_error_input_error, null);
        addView(inflated);
        // R.id.error_body in that layout must be an MCareTextView, or this cast throws
        // ClassCastException.
        errorBody = (MCareTextView) inflated.findViewById(R.id.error_body);

    }


    /**
     * Sets the error text, showing the view if it is not empty and hiding it otherwise.
     */
    public void setText(String text) {

        errorBody.setText(text);

        // text must not be null, because length() is called on it. Until the first setText the
        // view keeps its default visibility.
        if (text.length() > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}

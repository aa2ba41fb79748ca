/*
 * Holds one numbered step: an editable text field, a 1-based position label and an add-after
 * control. The owner sets the position, the UiOperations callback and an optional focus listener.
 * Tapping add-after asks UiOperations to insert a step after this one, so setUiOperations must
 * come first. Focus on the text field tints the position label and then passes on to the owner's
 * listener. updateAddAfterVisibility decides from the adapter and this step's text whether
 * add-after may be offered.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvavo.android.R;

public class StepView extends FrameLayout implements View.OnFocusChangeListener {
    EditText textField;
    TextView positionView;
    TextView addAfterView;
    /**
     * Stays null until setUiOperations; a tap on add-after before then would throw.
     */
    StepViewBinder.UiOperations operations;
    OnFocusChangeListener focusListener;
    int labelColor;
    int labelColorFocused;

    /**
     * Zero-based index; -1 until setPosition is called.
     */
    int position = -1;

    public StepView(Context context) {
        super(context);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        // Shown 1-based, so position 0 reads as 1.
        positionView.setText(String.valueOf(position + 1));
        if (position == 0) {
            // Only the first step gets this hint; every later step gets the other one.
            textField.setHint(R.string.applause_problem_action_performed_label);
        } else {
            textField.setHint(R.string.applause_problem_action_performed_hint_more);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textField = (EditText) findViewById(R.id.applause_problem_action_performed_edittext);
        positionView = (TextView) findViewById(R.id.applause_problem_action_performed_position);
        addAfterView = (TextView) findViewById(R.id.applause_problem_action_performed_add_after);
        addAfterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addStepAfter();
            }
        });

        labelColor = getResources().getColor(R.color.applause_report_problem_label_color);
        labelColorFocused = getResources().getColor(R.color.applause_report_problem_label_color_focused);
    }

    private void addStepAfter() {
        // setUiOperations must be called before the add-after view is clicked.
        operations.insertStepAfter(getPosition());
    }

    public String getText() {
        return textField.getText().toString();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void removeTextWatcher(TextWatcher watcher) {
        textField.removeTextChangedListener(watcher);
    }

    public void addTextWatcher(TextWatcher watcher) {
        textField.addTextChangedListener(watcher);
    }

    public void setAddAfterVisible(boolean visible) {
        addAfterView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListener = listener;
        textField.setOnFocusChangeListener(this);
    }

    public void setUiOperations(StepViewBinder.UiOperations o) {
        this.operations = o;
    }

    public void updateAddAfterVisibility(StepAdapter adapter) {
        // The checks run in order and the first match wins: at the step limit the control is
        // hidden whatever the text.
        if (adapter.isStepLimitReached(getPosition())) {
            setAddAfterVisible(false);
        } else if (adapter.isStepEmpty(getPosition() + 1)) {
            setAddAfterVisible(false);
        } else if (!TextUtils.isEmpty(getText())) {
            setAddAfterVisible(true);
        } else {
            setAddAfterVisible(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        positionView.setTextColor(hasFocus ? labelColorFocused : labelColor);
        // The number is tinted even with no outside listener set.
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }
}

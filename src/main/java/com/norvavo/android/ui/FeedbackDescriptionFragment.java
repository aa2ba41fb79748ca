/*
 * Fragment holding the feedback text field and copying every edit into the injected Feedback
 * object's description. The soft keyboard is hidden at start and again whenever the field loses
 * focus.
 */
package com.norvavo.android.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norvavo.android.R;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.model.Feedback;

public class FeedbackDescriptionFragment extends Fragment implements TextWatcher, View.OnFocusChangeListener {

    EditText descriptionEdit;

    Feedback feedback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection here fills feedback before onCreateView attaches the text watcher that writes
        // to it.
        Injector.get().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_feedback_description_fragment, container, false);

        descriptionEdit = (EditText) view.findViewById(R.id.applause_report_message_edit);
        descriptionEdit.addTextChangedListener(this);
        descriptionEdit.setOnFocusChangeListener(this);
        Bundle args = getActivity().getIntent().getExtras();
        // The hint comes from the host activity's intent extra HINT when present, otherwise from
        // the default string resource.
        if(args != null && args.containsKey("HINT")) {
            descriptionEdit.setHint(args.getString("HINT"));
        } else {
            descriptionEdit.setHint(R.string.applause_feedback_hint);
        }
        // Asks that the keyboard start hidden when the window opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return view;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // Only losing focus hides the keyboard; gaining focus does nothing here.
        if (!focus) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is copied on each change, so description always equals the field's
        // current content, an empty string included.
        feedback.description = s.toString();
    }
}

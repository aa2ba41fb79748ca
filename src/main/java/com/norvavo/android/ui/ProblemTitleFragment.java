/*
 * Edits the report's title in one text field, with a MagicLabel that follows the text and turns to
 * the focused color while the field has focus. Both watchers are added before setText, so the
 * existing title reaches the label and afterTextChanged writes it back into the report. After
 * that, each keystroke copies the whole text into report.title, so the report holds the field's
 * current text.
 */
package com.norvavo.android.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvavo.android.R;
import com.norvavo.android.dialog.LabelTextWatcher;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.report.Report;

public class ProblemTitleFragment extends Fragment implements TextWatcher, View.OnFocusChangeListener {
    MagicLabel label;
    EditText textField;
    Report report;
    int labelColor;
    int labelColorFocused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the report field, which onCreateView reads for the initial title.
        Injector.get().inject(this);
        labelColor = getResources().getColor(R.color.applause_report_problem_label_color);
        labelColorFocused = getResources().getColor(R.color.applause_report_problem_label_color_focused);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_problem_title_fragment, container, false);
        label = (MagicLabel) view.findViewById(R.id.applause_problem_title_label);
        textField = (EditText) view.findViewById(R.id.applause_problem_title_edittext);
        // Added before this fragment's own watcher, so the label is updated first on each change.
        textField.addTextChangedListener(new LabelTextWatcher(label));
        textField.addTextChangedListener(this);
        // Must follow both listener calls so the initial title passes through them.
        textField.setText(report.title);
        textField.setOnFocusChangeListener(this);
        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        label.setTextColor(hasFocus ? labelColorFocused : labelColor);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Also runs for the initial setText, rewriting the title with the same value.
        report.title = s.toString();
    }
}

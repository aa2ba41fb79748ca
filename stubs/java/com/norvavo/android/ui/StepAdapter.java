// Stand-in for the feedback SDK's step adapter (the SDK is not served): one StepView per step of the
// report being written, up to MAX_STEPS.
package com.norvavo.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvavo.android.R;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.report.Report;

public class StepAdapter {
    public static final int MAX_STEPS = 10;

    final Report report = Injector.get().getReport();

    public int getCount() {
        return report.steps.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StepView view = (StepView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.applause_problem_step, parent, false));
        view.setPosition(position);
        if (!view.getText().equals(report.steps.get(position))) {
            view.setText(report.steps.get(position));
        }
        return view;
    }

    public boolean isStepLimitReached(int position) {
        return position >= MAX_STEPS - 1;
    }

    public boolean isStepEmpty(int position) {
        return position < report.steps.size() && report.steps.get(position).isEmpty();
    }

    void setStep(int position, String text) {
        report.steps.set(position, text);
    }
}

/*
 * Edits the list of steps that led to a problem, one StepView per step, inside a single
 * LinearLayout. On each resume the report prepares its steps and refreshSteps walks the
 * StepAdapter, reusing child views by index and inflating, binding and appending only those
 * missing. StepView calls back through UiOperations to insert a step, drop a view or report focus,
 * and the fragment keeps the container's children and the floating label in step. The report field
 * is assigned nowhere in this class, so the inject call in onCreate must run before onResume reads
 * it.
 */
package com.norvavo.android.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvavo.android.R;
import com.norvavo.android.dialog.LabelTextWatcher;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.report.Report;

public class ProblemActionPerformedFragment extends Fragment implements StepViewBinder.UiOperations {
    Report report;
    LinearLayout stepsContainer;
    StepAdapter stepAdapter;
    int labelColor;
    int labelColorFocused;
    MagicLabel actionLabel;
    LabelTextWatcher labelWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the report field; nothing else in this class assigns it.
        Injector.get().inject(this);
        stepAdapter = new StepAdapter();
        labelColor = getResources().getColor(R.color.applause_report_problem_label_color);
        labelColorFocused = getResources().getColor(R.color.applause_report_problem_label_color_focused);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_problem_action_performed_fragment, container, false);
        stepsContainer = (LinearLayout) view.findViewById(R.id.applause_steps_container);
        actionLabel = (MagicLabel) view.findViewById(R.id.applause_problem_action_performed_label);
        labelWatcher = new LabelTextWatcher(actionLabel);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before refreshSteps so the adapter walk sees the prepared steps.
        report.prepareSteps();
        refreshSteps(); // bind steps
    }

    @Override
    public void refreshSteps() {
        for (int i = 0; i < stepAdapter.getCount(); i++) {
            // Returns null when the container has fewer children than i, which marks a step whose
            // view must still be created and added.
            View existingView = stepsContainer.getChildAt(i);
            StepView v = (StepView) stepAdapter.getView(i, existingView, stepsContainer);

            v.setUiOperations(this);
            // Each view is detached from the label watcher first, so the watcher ends up on the
            // first step only and never twice on the same field, even when a view changes index.
            v.removeTextWatcher(labelWatcher);
            if (i == 0) {
                v.addTextWatcher(labelWatcher);
            }
            // Only new views are bound and added at index i; reused views were bound when they
            // were created.
            if (existingView == null) {
                StepViewBinder.bind(v, stepAdapter, this);
                stepsContainer.addView(v, i);
            }
            v.updateAddAfterVisibility(stepAdapter);
        }

        // Reveals the label once the first step holds text, for example a restored step; the
        // visibility check keeps show from running again when the label is already up.
        if (report.steps.size() > 0 && !TextUtils.isEmpty(report.steps.get(0)) &&
                actionLabel.getVisibility() == View.INVISIBLE) {
            actionLabel.show();
        }
    }

    @Override
    public void removeStep(int index) {
        // Removes only the child view; the steps themselves are not changed here.
        stepsContainer.removeViewAt(index);
    }

    @Override
    public void onStepFocusChanged(boolean hasFocus) {
        actionLabel.setTextColor(hasFocus ? labelColorFocused : labelColor);
    }

    @Override
    public void insertStepAfter(int position) {
        // Inserts an empty step just after the tapped one, so tapping add on step 0 puts a blank
        // at index 1 before the views are rebuilt.
        report.steps.add(position + 1, "");
        refreshSteps();
    }
}

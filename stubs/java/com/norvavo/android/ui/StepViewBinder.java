// Stand-in for the feedback SDK's step binder (the SDK is not served): a step view writes its text
// into the report's step and reports its focus to the page.
package com.norvavo.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class StepViewBinder {
    public interface UiOperations {
        void refreshSteps();

        void removeStep(int index);

        void onStepFocusChanged(boolean hasFocus);

        void insertStepAfter(int position);
    }

    private StepViewBinder() {
    }

    public static void bind(final StepView view, final StepAdapter adapter, final UiOperations operations) {
        view.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.setStep(view.getPosition(), s.toString());
                view.updateAddAfterVisibility(adapter);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                operations.onStepFocusChanged(hasFocus);
            }
        });
    }
}

/*
 * Fragment showing an include-screenshot checkbox and reporting each change to its host activity
 * when that activity implements ScreenshotListener.
 */
package com.norvavo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norvavo.android.R;

public class FeedbackAttachScreenshotFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public interface ScreenshotListener {
        void onScreenshotToggled(boolean capture);

        /**
         * No-op listener used when the host does not implement the interface, so callbacks need no
         * null check.
         */
        ScreenshotListener EMPTY = new ScreenshotListener() {

            @Override
            public void onScreenshotToggled(boolean capture) {
                // Do nothing
            }
        };
    }

    ScreenshotListener listener;
    CheckBox screenshotCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_feedback_attach_screenshot_fragment, container, false);

        screenshotCheckBox = (CheckBox) view.findViewById(R.id.applause_feedback_include_screenshot_check_box);
        // Only changes after this call are reported; the checkbox's inflated starting state is
        // not.
        screenshotCheckBox.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.onScreenshotToggled(isChecked);
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so listener is set before the checkbox can fire.
        super.onAttach(activity);

        try {
            // A host that does not implement ScreenshotListener makes the cast throw
            // ClassCastException, which selects EMPTY.
            this.listener = (ScreenshotListener) activity;
        } catch (ClassCastException e) {
            this.listener = ScreenshotListener.EMPTY;
        }
    }
}

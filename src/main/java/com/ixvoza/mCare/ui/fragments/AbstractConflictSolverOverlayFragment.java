/*
 * Builds a two-block conflict overlay whose content, button texts and actions come from
 * subclasses. createContent inflates the layout and fills both button labels. It shows or hides
 * the two block titles and the extra description according to what the abstract getters return,
 * then hands the two block containers to populateBlocks. One shared listener serves both buttons:
 * execute records "next" and calls onExecute, and cancel records "go back" and calls goBack.
 * goBack closes the overlay through closeWithDefault, which always uses CloseMode.TRANSACTION.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;

abstract class AbstractConflictSolverOverlayFragment extends AbstractOverlayFragment {

    /**
     * Dispatches on the clicked view's id, so a view with any other id does nothing. The tracking
     * event is sent before the action runs.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fragment_overlay_conflict_solver_execute_button:
                    eventTracker.trackScreenEvent(getScreenName(), "next");
                    onExecute();
                    break;
                case R.id.fragment_overlay_conflict_solver_cancel_button:
                    eventTracker.trackScreenEvent(getScreenName(), "go back");
                    goBack();
                    break;
            }
        }
    };

    public AbstractConflictSolverOverlayFragment() {}

    @Override
    public View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false returns the inflated root without adding it to container. The returned
        // view is the overlay content.
        View view = inflater.inflate(R.layout.fragment_overlay_conflict_solver, container, false);
        ViewGroup firstBlockContainer = (ViewGroup) view.findViewById(R.id.fragment_overlay_conflict_solver_first_block_container);
        ViewGroup secondBlockContainer = (ViewGroup) view.findViewById(R.id.fragment_overlay_conflict_solver_second_block_container);
        Button executeButton = (Button) view.findViewById(R.id.fragment_overlay_conflict_solver_execute_button);
        executeButton.setText(getExecuteButtonText());
        executeButton.setOnClickListener(buttonClickListener);
        Button cancelButton = (Button) view.findViewById(R.id.fragment_overlay_conflict_solver_cancel_button);
        cancelButton.setText(getCancelButtonText());
        cancelButton.setOnClickListener(buttonClickListener);

        TextView firstBlockTitle = (TextView) view.findViewById(R.id.fragment_overlay_conflict_solver_first_block_title);
        // A null title hides the view with GONE, which also frees its space. Any non-null string,
        // even an empty one, makes it visible. The second title and the extra description follow
        // the same rule.
        String firstBlockTitleText = getFirstBlockTitle();
        if (firstBlockTitleText != null) {
            firstBlockTitle.setVisibility(View.VISIBLE);
            firstBlockTitle.setText(firstBlockTitleText);
        } else {
            firstBlockTitle.setVisibility(View.GONE);
        }

        TextView secondBlockTitle = (TextView) view.findViewById(R.id.fragment_overlay_conflict_solver_second_block_title);
        String secondBlockTitleText = getSecondBlockTitle();
        if (secondBlockTitleText != null) {
            secondBlockTitle.setVisibility(View.VISIBLE);
            secondBlockTitle.setText(secondBlockTitleText);
        } else {
            secondBlockTitle.setVisibility(View.GONE);
        }

        TextView extraDescription = (TextView) view.findViewById(R.id.fragment_overlay_conflict_solver_extra_description);
        String extraDescriptionText = getExtraDescription();
        if (extraDescriptionText != null) {
            extraDescription.setVisibility(View.VISIBLE);
            extraDescription.setText(extraDescriptionText);
        } else {
            extraDescription.setVisibility(View.GONE);
        }

        // Runs last, after the buttons and titles are set, and receives the same inflater so
        // subclasses can inflate their own rows into each block.
        populateBlocks(inflater, firstBlockContainer, secondBlockContainer);
        return view;
    }

    /**
     * Package-private and abstract, so every concrete subclass must sit in this package.
     */
    abstract void onExecute();

    protected abstract String getExecuteButtonText();

    protected abstract String getCancelButtonText();

    protected abstract String getFirstBlockTitle();

    protected abstract String getSecondBlockTitle();

    protected abstract String getExtraDescription();

    protected abstract void populateBlocks(LayoutInflater inflater, ViewGroup firstBlockContainer, ViewGroup secondBlockContainer);

    /**
     * Overrides must call super, otherwise cancel no longer closes the overlay.
     */
    @CallSuper
    protected void goBack() {
        closeWithDefault();
    }

    /**
     * createContent hands the current field to both buttons, so a replacement only takes effect if
     * set before createContent runs.
     */
    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public void closeWithDefault() {
        // Both the cancel path and any direct caller close in TRANSACTION mode.
        super.closeWithMode(CloseMode.TRANSACTION);
    }
}

/*
 * Maps a SeekBar onto the Severity values by dividing its range into equal steps, one per
 * severity. The current severity is applied when the view is created. While the user drags, the
 * bar and label restyle to the nearest severity; only on release does the thumb snap to that
 * severity's position and the value go into the report. applySeverityStyle swaps the progress
 * drawable, thumb and label color each time; it keeps the old drawable's bounds so the new one is
 * laid out the same.
 */
package com.norvavo.android.ui;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.model.Problem.Severity;
import com.norvavo.android.report.Report;

public class ProblemSeverityFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    SeekBar severitySlider;
    TextView severityLabel;
    Report report;
    /**
     * Progress units per severity, found by spreading getMax over the gaps between severities.
     */
    float stepSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_problem_severity_fragment, container, false);

        severitySlider = (SeekBar) view.findViewById(R.id.applause_problem_severity_seekbar);
        severitySlider.setOnSeekBarChangeListener(this);
        severityLabel = (TextView) view.findViewById(R.id.applause_problem_severity_textview);

        // With a max of 100 and five severities this is 100 / 4 = 25, which puts the severities at
        // progress 0, 25, 50, 75 and 100.
        stepSize = (float) severitySlider.getMax() / (float) (Severity.values().length - 1);

        applySeverity(report.severity);

        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress to the nearest severity index: with a step of 25, progress 60 gives 60 /
        // 25 = 2.4, rounded to index 2. Only the style changes here; the report is not touched
        // until release.
        Severity severity = Severity.fromIndex(Float.valueOf(Math.round(
                progress / stepSize)).intValue()); // nearest whole number
        applySeverityStyle(severity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        selectSeverityAt(seekBar.getProgress());
    }

    void applySeverity(Severity value) {
        // Index times step gives the bar position, e.g. index 3 times 25 is progress 75; intValue
        // truncates any fraction.
        float severity = value.getIndex() * stepSize;
        severitySlider.setProgress(Float.valueOf(severity).intValue());
        severityLabel.setText(value.getLabel());
        applySeverityStyle(value);
    }

    /**
     * Snaps the thumb to the nearest severity and stores it: with a step of 25, a release at 60
     * picks index 2 and moves the bar to 50.
     */
    void selectSeverityAt(int progress) {
        Severity severity =
                Severity.fromIndex(Float.valueOf(Math.round(progress / stepSize)).intValue()); // nearest whole number
        float barPosition = severity.getIndex() * stepSize;
        // This setProgress also fires onProgressChanged, which restyles once more for the same
        // severity.
        severitySlider.setProgress(Float.valueOf(barPosition).intValue());

        report.severity = severity;
        applySeverityStyle(severity);
    }

    void applySeverityStyle(Severity severity) {
        // The bounds are read before the swap, since a newly set drawable does not carry the old
        // drawable's bounds.
        Rect bounds = severitySlider.getProgressDrawable().getBounds();
        severitySlider.setProgressDrawable(severity.getProgressDrawable());
        severitySlider.getProgressDrawable().setBounds(bounds);

        severitySlider.setThumb(severity.getThumb());
        severityLabel.setTextColor(severity.getTextColor());
        severityLabel.setText(severity.getLabel());
    }
}

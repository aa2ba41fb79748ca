/*
 * Shows the report's attachments in a horizontal list and, when the session has a defined test
 * cycle, a line naming that cycle. While the fragment is resumed it listens to the report, and
 * each change rebuilds the list adapter from the report and the host activity's Report.Operations.
 * onAttach stores the activity as that Report.Operations, so any host activity that does not
 * implement it fails with a ClassCastException. onResume registers the listener and onPause
 * removes it, so no changes are handled while paused.
 */
package com.norvavo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.event.ReportListener;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.report.Report;
import com.norvavo.android.testcycle.TestCycle;

public class ProblemAttachmentsFragment extends Fragment implements ReportListener {
    TextView cycleNameView;
    HorizontalList attachmentsList;
    /**
     * The host activity, passed to every new adapter so attachment items can call back into it.
     */
    Report.Operations reportListener;
    Report report;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applause_report_preview_fragment, container, false);
        attachmentsList = (HorizontalList) view.findViewById(R.id.applause_report_attachments_list);

        cycleNameView = (TextView) view.findViewById(R.id.applause_report_test_cycle_name);
        TestCycle testCycle = Injector.get().getSession().getTestCycle();
        // With no defined cycle the name view's visibility is not changed here, so it keeps the
        // layout's value.
        if (testCycle.isDefined()) {
            cycleNameView.setVisibility(View.VISIBLE);
            cycleNameView.setText(
                    getString(R.string.applause_report_attachments_test_cycle_label, testCycle.getName()));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the current attachments straight away, since the listener only fires on later
        // changes; the argument is never read.
        onReportChanged(null); // bind data to view

        report.addListener(this);
    }

    @Override
    public void onPause() {
        report.removeListener(this);
        super.onPause();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        reportListener = (Report.Operations) activity;
    }

    @Override
    public void onReportChanged(String cycleName) {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so the
        // adapter is always replaced on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter for each change rather than an update to the old one, so the list
                // always shows the report as it stands.
                attachmentsList.setAdapter(new AttachmentsAdapter(report, reportListener));
            }
        });
    }
}

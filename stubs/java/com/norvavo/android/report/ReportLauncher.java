// Stand-in for the feedback SDK's report launcher (the SDK is not served): it opens the report
// screens that the host app's manifest declares.
package com.norvavo.android.report;

import android.content.Context;
import android.content.Intent;

public class ReportLauncher {
    public static final String FEEDBACK_ACTIVITY = "com.ibm.mqa.ui.FeedbackActivity";
    public static final String PROBLEM_ACTIVITY = "com.ibm.mqa.ui.ProblemActivity";

    final Context context;

    public ReportLauncher(Context context) {
        this.context = context;
    }

    public void startBugReport() {
        start(PROBLEM_ACTIVITY);
    }

    public void startFeedback() {
        start(FEEDBACK_ACTIVITY);
    }

    void start(String activity) {
        context.startActivity(new Intent().setClassName(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

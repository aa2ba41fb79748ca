// Stand-in for the feedback SDK's session (the SDK and its server are not served): its app status,
// test cycle, and the feedback and bug reports sent in it, kept here in place of the server.
package com.norvavo.android.session;

import com.norvavo.android.model.Feedback;
import com.norvavo.android.report.Report;
import com.norvavo.android.testcycle.TestCycle;

import java.util.ArrayList;
import java.util.List;

public class Session {
    AppStatus appStatus = new AppStatus();
    final TestCycle testCycle = new TestCycle();
    public final List<Object> sent = new ArrayList<>();

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public TestCycle getTestCycle() {
        return testCycle;
    }

    public void send(Feedback feedback) {
        sent.add(feedback);
    }

    public void send(Report report) {
        sent.add(report);
    }

    public void reset() {
        appStatus = new AppStatus();
        sent.clear();
    }
}

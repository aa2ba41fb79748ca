// Stand-in for the feedback SDK's bug report (the SDK is not served): what the report pages fill in.
package com.norvavo.android.report;

import com.norvavo.android.model.Problem;

import java.util.ArrayList;
import java.util.List;

public class Report {
    public String title = "";
    public List<String> steps = new ArrayList<>();
    public String actualResult = "";
    public String expectedResult = "";
    public Problem.Severity severity = Problem.Severity.MEDIUM;

    /** Leaves at least one step to fill in. */
    public void prepareSteps() {
        if (steps.isEmpty()) {
            steps.add("");
        }
    }
}

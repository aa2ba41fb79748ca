// Stand-in for the feedback SDK's test cycle (the SDK is not served): none is defined until named.
package com.norvavo.android.testcycle;

public class TestCycle {
    String name;

    public boolean isDefined() {
        return name != null;
    }

    public String getName() {
        return name;
    }
}

/*
 * Shows a test cycle's name in a list row, using the name view found once the row's layout is
 * inflated.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.testcycle.TestCycle;

public class TestCycleAdapterRow extends LinearLayout {
    TextView nameView;

    public TestCycleAdapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.applause_test_cycle_name);
    }

    public void setTestCycle(TestCycle t) {
        // Needs onFinishInflate to have run first, since nameView is null until then.
        nameView.setText(t.getName());
    }
}

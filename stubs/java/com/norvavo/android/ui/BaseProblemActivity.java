// Stand-in for the feedback SDK's bug report screen (the SDK is not served; it takes no screenshots,
// so the attachments page is not shown): the title, steps, actual and expected result and severity
// pages in one column with a send button; send hands the report to the session
// (Injector.sendReport) and closes the screen.
package com.norvavo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norvavo.android.R;
import com.norvavo.android.inject.Injector;

public class BaseProblemActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        Fragment[] pages = {new ProblemTitleFragment(), new ProblemActionPerformedFragment(),
                new ProblemActualResultFragment(), new ProblemExpectedResultFragment(), new ProblemSeverityFragment()};
        int[] ids = {R.id.applause_problem_title, R.id.applause_problem_steps, R.id.applause_problem_actual,
                R.id.applause_problem_expected, R.id.applause_problem_severity};
        for (int id : ids) {
            FrameLayout page = new FrameLayout(this);
            page.setId(id);
            column.addView(page);
        }
        Button send = new Button(this);
        send.setId(R.id.applause_problem_send);
        send.setText(R.string.applause_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Injector.get().sendReport();
                finish();
            }
        });
        column.addView(send);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
        if (savedInstanceState == null) {
            android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            for (int i = 0; i < ids.length; i++) {
                transaction.add(ids[i], pages[i]);
            }
            transaction.commitNow();
        }
    }
}

// Stand-in for the feedback SDK's feedback screen (the SDK is not served): the rating, description
// and screenshot pages in one column with a send button; send hands the feedback to the session
// (Injector.sendFeedback) and closes the screen.
package com.norvavo.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norvavo.android.R;
import com.norvavo.android.inject.Injector;

public class BaseFeedbackActivity extends Activity implements FeedbackAttachScreenshotFragment.ScreenshotListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int[] ids = {R.id.applause_feedback_rating, R.id.applause_feedback_description, R.id.applause_feedback_screenshot};
        for (int id : ids) {
            FrameLayout page = new FrameLayout(this);
            page.setId(id);
            column.addView(page);
        }
        Button send = new Button(this);
        send.setId(R.id.applause_feedback_send);
        send.setText(R.string.applause_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Injector.get().sendFeedback();
                finish();
            }
        });
        column.addView(send);
        setContentView(column);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(ids[0], new FeedbackRatingFragment())
                    .add(ids[1], new FeedbackDescriptionFragment())
                    .add(ids[2], new FeedbackAttachScreenshotFragment())
                    .commitNow();
        }
    }

    @Override
    public void onScreenshotToggled(boolean capture) {
        Injector.get().getFeedback().screenshot = capture;
    }
}

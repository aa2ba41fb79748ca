package com.ibm.mqa.ui;

import com.norvavo.android.ui.BaseFeedbackActivity;

/**
 * Activity for feedback.
 */
public class FeedbackActivity extends BaseFeedbackActivity
{
}

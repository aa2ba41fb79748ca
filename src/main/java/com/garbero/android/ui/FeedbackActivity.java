package com.garbero.android.ui;

import com.norvavo.android.ui.BaseFeedbackActivity;

/**
 * Deprecated alias kept under the old package name.
 */
@Deprecated
public class FeedbackActivity extends BaseFeedbackActivity
{

}

package com.ibm.mqa.ui;

import com.norvavo.android.ui.BaseProblemActivity;

/**
 * Activity for reporting problems.
 */
public class ProblemActivity extends BaseProblemActivity
{
}

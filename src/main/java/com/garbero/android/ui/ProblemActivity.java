package com.garbero.android.ui;

import com.norvavo.android.ui.BaseProblemActivity;

/**
 * Deprecated alias kept under the old package name.
 */
@Deprecated
public class ProblemActivity extends BaseProblemActivity
{

}

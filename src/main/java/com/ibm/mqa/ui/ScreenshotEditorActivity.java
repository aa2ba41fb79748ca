package com.ibm.mqa.ui;

import com.norvavo.android.ui.BaseScreenshotEditorActivity;

/**
 * Activity for screenshot editing.
 */
public class ScreenshotEditorActivity extends BaseScreenshotEditorActivity
{
}

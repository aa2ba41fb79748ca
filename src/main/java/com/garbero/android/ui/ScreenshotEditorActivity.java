/*
 * Deprecated alias exposing BaseScreenshotEditorActivity under the old package name.
 */
package com.garbero.android.ui;

import com.norvavo.android.ui.BaseScreenshotEditorActivity;

@Deprecated
public class ScreenshotEditorActivity extends BaseScreenshotEditorActivity
{

}

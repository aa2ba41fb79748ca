// Stand-in for the feedback SDK's tutorial (the SDK is not served; its tutorial pages are not in the
// tree): show() opens an empty tutorial pager in a dialog over the screen on top.
package com.norvavo.android.dialog.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.norvavo.android.dialog.report.ReportDialog;

public class Tutorial {
    final Context context;

    public Tutorial(Context context) {
        this.context = context;
    }

    public void show() {
        Activity top = ReportDialog.lastActivity;
        if (top != null) {
            Dialog dialog = new Dialog(top);
            dialog.setContentView(new TutorialViewPager(top));
            dialog.show();
        }
    }
}

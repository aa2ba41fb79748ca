// Stand-in for the feedback SDK's report dialog callbacks (the SDK is not served).
package com.norvavo.android.dialog.report;

public interface ReportDialogListener {
    void showSettings();

    void dismiss();

    void goBack();
}

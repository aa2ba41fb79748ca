/*
 * Lists the change-plan progress steps, each carrying a fixed text key that getText returns
 * unchanged.
 */
package com.lorrania.purchase.ui.changeplan.progress;

public enum ProgressStep {
    CHECK("purchase_change_plan_progress_step_check_text"),
    CONFIRM("purchase_change_plan_progress_step_confirm_text"),
    NONE("");

    private final String text;
    ProgressStep(String text){
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }
}

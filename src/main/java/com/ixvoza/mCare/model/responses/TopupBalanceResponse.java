/*
 * Carries two display texts, one for the current balance and one for the next movement, next to
 * the inherited BaseResponse status.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;

public final class TopupBalanceResponse extends BaseResponse {

    /**
     * Each text is set on its own and stays null until set, so callers must check both separately.
     */
    private GenericText currentBalanceText;
    private GenericText nextMovementText;

    public final GenericText getCurrentBalanceText() {
        return this.currentBalanceText;
    }

    public final GenericText getNextMovementText() {
        return this.nextMovementText;
    }

    public final void setCurrentBalanceText(GenericText genericText) {
        this.currentBalanceText = genericText;
    }

    public final void setNextMovementText(GenericText genericText) {
        this.nextMovementText = genericText;
    }
}

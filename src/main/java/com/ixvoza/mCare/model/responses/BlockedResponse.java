/*
 * Holds a single blocked flag, boxed so it may be null.
 */
package com.ixvoza.mCare.model.responses;

public final class BlockedResponse extends BaseResponse {

    private Boolean blocked;

    public final Boolean getBlocked() {
        return blocked;
    }

    public final void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }
}

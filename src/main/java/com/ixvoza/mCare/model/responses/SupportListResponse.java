/*
 * Holds a String-to-String HashMap next to the inherited BaseResponse status. The map stays null
 * until it is set.
 */
package com.ixvoza.mCare.model.responses;

import java.util.HashMap;

public final class SupportListResponse extends BaseResponse {

    private HashMap<String, String> supportList;

    public final HashMap<String, String> getSupportList() {
        return this.supportList;
    }

    public final void setSupportList(HashMap<String, String> hashMap) {
        this.supportList = hashMap;
    }
}

package com.ixvoza.mCare.model.responses;

import java.util.List;

/**
 * The deep-link labels that the app must not open (deeplinkblacklist).
 */
public class DeeplinkBlacklistResponse extends BaseResponse {

    private List<String> blackList;

    public List<String> getBlackList() {
        return blackList;
    }

    public void setBlackList(List<String> blackList) {
        this.blackList = blackList;
    }
}

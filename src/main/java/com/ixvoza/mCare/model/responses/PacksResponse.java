/*
 * Wraps a list of ChannelPack entries, stored and returned as the same reference without copying.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.ChannelPack;

import java.util.List;

public final class PacksResponse extends BaseResponse {
    private List<ChannelPack> packs;

    public final List<ChannelPack> getPacks() {
        return this.packs;
    }

    public final void setPacks(List<ChannelPack> list) {
        this.packs = list;
    }
}

/*
 * Immutable event that wraps a nullable PegaCampaignContext set in the constructor and returned
 * unchanged by getModel; nothing else is stored.
 */
package com.ixvoza.mCare.events;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.PegaCampaignContext;

public final class ModelEvent {
    @Nullable
    private final PegaCampaignContext model;

    public ModelEvent(@Nullable String id, @Nullable PegaCampaignContext model) {
        this.model = model;
    }

    @Nullable
    public final PegaCampaignContext getModel() {
        return model;
    }
}

package com.ixvoza.mCare.events;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.model.PegaCampaignContext;

/**
 * Carries a PegaCampaignContext; only the model is stored and returned by getModel.
 */
public final class ModelEvent {
    @NonNull
    private final PegaCampaignContext model;

    public ModelEvent(@NonNull String id, @NonNull PegaCampaignContext model) {
        this.model = model;
    }

    @NonNull
    public final PegaCampaignContext getModel() {
        return model;
    }
}

package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.model.types.ProductType;

/**
 * The plain SubscriptionController: an offers screen with no content of its own (subclasses such
 * as FixedServicesLandingFragment add it), and the keeper of the session's product lists after a
 * subscription changes.
 */
public class SubscriptionControllerImpl extends SubscriptionController {

    @Override
    protected void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * Drops the cached product lists, so that each section asks the server again.
     */
    public void refresh() {
        Session.getInstance().invalidateProductDetails();
    }

    /**
     * Marks the product in its cached list as subscribed or not; nothing happens when no list is
     * cached for it.
     */
    public void updateSubscription(ProductType type, @Nullable String productId, @Nullable String parentId, boolean subscribed) {
        if (productId == null) {
            return;
        }
        ShortProductsResponse response = Session.getInstance().getCachedResponse(type, productId, parentId);
        if (response == null || response.getShortProducts() == null) {
            return;
        }
        for (Product product : response.getShortProducts()) {
            if (productId.equals(product.getProductID())) {
                product.setSubscribed(subscribed);
                product.setSubscribable(!subscribed);
            }
        }
    }
}
